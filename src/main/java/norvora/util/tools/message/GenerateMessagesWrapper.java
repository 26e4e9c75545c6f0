package norvora.util.tools.message;

import norvora.util.tools.persistence.generator.exceptioncreators.MessageFileContentHandler;
import norvora.util.tools.util.ComponentOrderPrecedence;
import norvora.util.tools.util.MergeUtilities;

import java.io.File;
import java.util.HashSet;
import java.util.List;

import org.apache.xerces.parsers.SAXParser;

/**
 * Command-line entry point for merging and regenerating server message files. Settings are held in
 * static fields, so only one run per class loader is supported at a time.
 */
public final class GenerateMessagesWrapper {

  /* Error Messages */
  private static final String kErrSchemaAttributeRequired =
    "A schema attribute is required which must be an existing directory";
  private static final String kErrServerLocaleListRequired =
    "SERVER_LOCALE_LIST required";
  private static final String kErrOutDirAttributeRequired =
    "output directory attribute is required";
  private static final String kErrTempDirAttributeRequired =
    "temp directory attribute required";
  private static final String kErrMergeDirAttributeRequired =
    "merge directory attribute required";
  private static final String kErrServerDirAttributeRequired =
    "serverdirectory attribute required";

  private static File stSchemaLocation;
  private static File stOutDir;
  private static File stTempDir;
  private static File stMergeDir;
  private static File stServerDirectory;
  private static File stInfrastructureMessagesDir;
  private static String stServerLocaleList;
  private static String stServerComponentOrder;
  private static boolean stTreatWarningsAsErrors;

  /**
   * Enforce static behaviour.
   */
  private GenerateMessagesWrapper() {
  }

  /**
   * Merges the message files of all components and regenerates those that
   * changed.
   *
   * @param arguments Arguments to be parsed/ignored/actioned.
   * @throws RuntimeException If the settings are invalid or merging or
   *           generation fails.
   */
  public static void main(String[] arguments) throws RuntimeException {

    // Parse and check our required arguments.
    parseArguments(arguments);
    checkSettings();

    /*
     * Files that exist in multiple components are merged, obeying the
     * component order precedence.
     *
     * So we obtain the list of component directories in component order.
     */
    List<File> files = ComponentOrderPrecedence.
        getComponentOrder(stServerDirectory.getAbsolutePath(),
            stServerComponentOrder, stServerLocaleList);

    // The infrastructure messages directory is appended last, so it has the lowest precedence in
    // the merge.
    if (stInfrastructureMessagesDir != null){
      files.add(stInfrastructureMessagesDir);
    }

    // should we do anything?
    if (files.size() != 0) {
      /*
       * Now we need to get the messages directory inside each of these
       * directories
       */
      List<File> messageComponentList =
        ComponentOrderPrecedence.getMessageComponentOrder(files);

      // If we have a non empty list we continue
      if (messageComponentList.size() != 0) {

        // Get an instance of the MergeMessages class
        MergeMessages mergeMessages = new MergeMessages(stMergeDir,
            stTempDir, stSchemaLocation);

        List<File> messageFilesToRegenerate;
        // perform the message file merging
        try {
          // The list returned here is the same object that getFilesToRegenerate returns, so the
          // catch block sees whatever was queued before the failure.
          messageFilesToRegenerate = mergeMessages.mergeFiles(messageComponentList);
        } catch (Exception e) {

          // If the merge fails, delete the files so they get rebuilt.

          messageFilesToRegenerate = mergeMessages.getFilesToRegenerate();
          // On a failed merge, every file queued so far for regeneration is deleted, so the next
          // run finds it missing and rebuilds it instead of keeping a half-merged result.
          for (int i = 0; i < messageFilesToRegenerate.size(); i++) {
            File file = messageFilesToRegenerate.get(i);
            file.delete();
          }

          // Only the message of the cause is kept; its stack trace and exception type are lost.
          throw new RuntimeException(e.getMessage());
        }

        // The last four characters of the output directory path are cut off to get the build
        // directory, so -outdir must end in a four-character segment such as "/gen"; a shorter
        // path throws StringIndexOutOfBoundsException.
        String buildDir = stOutDir.getAbsolutePath().substring(0,stOutDir.getAbsolutePath().length() - 4);

        // Uses every file name looked at in the merge, including unchanged ones, so generated
        // output whose source is gone from all components can be removed.
        MergeUtilities.removeGeneratedFilesIfOriginalRemoved
          (mergeMessages.getFilesExaminedInMerge(), buildDir);

        // The generation for all message files is done here in the
        // wrapper. The messageFilesToRegenerate is the list of files that
        // either need to be newly created or regenerated.
        if (messageFilesToRegenerate.size() > 0) {
          // Nothing is generated when the merge found no changed files, so an up-to-date build
          // does no generation work.
          regenerateMessageFiles(messageFilesToRegenerate, stSchemaLocation,
              stOutDir);
        }
      }
    }

  }

  /**
   * Regenerates the given message files.
   *
   * @param messageFilesToRegenerate List of message files to generate. Every
   *          file in the list should be of type File.
   * @param schemaLocation Directory containing the messages schema.
   * @param outputDir Output directory for generated files.
   * @throws RuntimeException If generation of one or more files failed.
   */
  private static void regenerateMessageFiles(
      List<File> messageFilesToRegenerate, File schemaLocation, File outputDir)
      throws RuntimeException {

    // Errors are collected across all files instead of stopping at the first one, so one run
    // reports every failing file.
    boolean errorMessages = false;
    GenerateMessages generator = new GenerateMessages();
    File messageOriginalFile;
    // MessageFileContentHandler checks the content of each generated
    // message file and reports whether errors occurred.
    MessageFileContentHandler messageFileContentHandler;

    // The parent of the output directory is passed to
    // removePropertyArtefacts.
    File svrDirectory = new File(outputDir.getParent());
    // Iterate over the list of files
    for (int i = 0; i < messageFilesToRegenerate.size(); i++) {
      messageOriginalFile = messageFilesToRegenerate.get(i);
      // Old property artefacts are removed before generating, so output left over from an earlier
      // version of the file does not survive.
      MergeUtilities.removePropertyArtefacts(messageOriginalFile,
          svrDirectory);
      try {
        generator.generateOneMessage(messageOriginalFile, stServerLocaleList,
            schemaLocation, outputDir, stTreatWarningsAsErrors);

        // The content check is only done for files that are not .iml files.
        if (messageOriginalFile.getName().endsWith(".iml")) {
          // .iml files are generated but skip the content check below.
          continue;
        }

        SAXParser saxParser = new SAXParser();

        messageFileContentHandler = new MessageFileContentHandler(
            stOutDir, messageOriginalFile);

        saxParser.setContentHandler(messageFileContentHandler);

        String messageFilePath = messageOriginalFile.getAbsolutePath();

        // The source message file is parsed here, not the generated output; the handler receives
        // the output directory to compare against.
        saxParser.parse(messageFilePath);

        if (messageFileContentHandler.errorsOccurred()) {
          errorMessages = true;
          // delete the merged copy so the next run sees it as changed
          messageOriginalFile.delete();
        }

      } catch (Exception e) {
        // Report the failing message file
        System.err.println("Processing: " + messageOriginalFile);
        // Some exceptions carry a null message, in which case "null" is printed.
        System.err.println(e.getMessage());

        errorMessages = true;
        messageOriginalFile.delete();
      }
    }
    if (errorMessages) {
      // Thrown only after every file has been tried, so one bad file does not stop the others from
      // being generated.
      throw new RuntimeException("Generation of one or more message files failed.");
    }
  }

  /**
   * Parse the arguments. Recognised are -schemalocation, -outdir, -mergedir,
   * -tempdir, -serverdirectory, -infrastructuremessages, -serverlocalelist,
   * -servercomponentorder and -warningstoerrors; everything else is ignored.
   *
   * @param theArguments The command line arguments.
   */
  private static void parseArguments(String theArguments[]) {

    // A flag that takes a value reads the next element. A flag given last with no value throws
    // ArrayIndexOutOfBoundsException. If a flag is repeated, the later value wins.
    for (int i = 0; i < theArguments.length; i++) {
      if (theArguments[i].equalsIgnoreCase("-schemalocation")) {
        stSchemaLocation = new File(theArguments[++i]);
      } else if (theArguments[i].equalsIgnoreCase("-outdir")) {
        stOutDir = new File(theArguments[++i]);
      } else if (theArguments[i].equalsIgnoreCase("-mergedir")) {
        stMergeDir = new File(theArguments[++i]);
      } else if (theArguments[i].equalsIgnoreCase("-tempdir")) {
        stTempDir = new File(theArguments[++i]);
      } else if (theArguments[i].equalsIgnoreCase("-serverdirectory")) {
        stServerDirectory = new File(theArguments[++i]);
      } else if (theArguments[i].equalsIgnoreCase("-infrastructuremessages")) {
        stInfrastructureMessagesDir = new File(theArguments[++i]);
      } else if (theArguments[i].equalsIgnoreCase("-serverlocalelist")) {
        stServerLocaleList = theArguments[++i];
      } else if (theArguments[i].equalsIgnoreCase("-servercomponentorder")) {
        stServerComponentOrder = theArguments[++i];
      } else if (theArguments[i].equalsIgnoreCase("-warningstoerrors")) {
        // This flag takes no value; it only switches warnings to errors.
        stTreatWarningsAsErrors = true;
      }
    }
  }

  /**
   * Check that required settings are present.
   *
   */
  private static void checkSettings() {

    if (stOutDir == null || !stOutDir.isDirectory()) {
      throw new RuntimeException(kErrOutDirAttributeRequired);
    }
    if (stTempDir == null || !stTempDir.isDirectory()) {
      throw new RuntimeException(kErrTempDirAttributeRequired);
    }
    if (stServerDirectory == null || !stServerDirectory.isDirectory()) {
      throw new RuntimeException(kErrServerDirAttributeRequired);
    }

    if (stMergeDir == null || !stMergeDir.isDirectory()) {
      throw new RuntimeException(kErrMergeDirAttributeRequired);
    }
    if (stSchemaLocation == null || !stSchemaLocation.isDirectory()) {
      throw new RuntimeException(kErrSchemaAttributeRequired);
    }
    
    // An empty locale list counts as missing. A non-empty one must also parse, which the next step
    // checks.
    if (stServerLocaleList == null || stServerLocaleList.equals("")) {
      throw new RuntimeException(kErrServerLocaleListRequired);
    }
    try {
      // Parsing is done only to validate the list; the set that gets filled is discarded.
      MergeUtilities.parseServerLocaleList(stServerLocaleList, new HashSet<>());
    } catch (Exception e) {
      throw new RuntimeException(e.getMessage());
    }
    
  }

}
