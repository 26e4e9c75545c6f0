package norvora.util.tools.codetable;

import norvora.util.tools.persistence.generator.codetableentries.CodeTableFileContentHandler;
import norvora.util.tools.util.ComponentOrderPrecedence;
import norvora.util.tools.util.MergeUtilities;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import org.apache.xerces.parsers.SAXParser;

/**
 *
 * This class allows the generation of codetable classes from codetable
 * definition file(s).
 *
 * @see GenerateCodeTables
 */
public final class GenerateCodeTablesWrapper {

  /**
   * text for logging error message
   */
  private static final String kErrSchemaAttributeRequired =
    "schema attribute required";

  /**
   * default codetable code length
   */
  private static final int kDefaultMaxCodeTableCodeLength = 10;

  /**
   * default codetable name length
   */
  private static final int kDefaultMaxCodeTableNameLength = 25;

  /**
   * default codetable description length
   */
  private static final int kDefaultMaxCodeTableDescriptionLength = 500;

  /**
   * Error output directory not found.
   */
  private static final String kErrOutDirAttributeRequired =
    "output directory attribute is required";

  /**
   * Error temp directory is missing
   */
  private static final String kErrTempDirAttributeRequired =
    "temp directory attribute required";

  /**
   * Error Merge directory is missing
   */
  private static final String kErrMergeDirAttributeRequired =
    "merge directory attribute required";

  /** Error server locale list is missing */
  private static final String kErrServerLocaleListRequired =
    "SERVER_LOCALE_LIST required";

  /**
   * Error SERVER_DIR is missing
   */
  private static final String kErrServerDirAttributeRequired =
    "serverdirectory attribute required";

  /**
   * The maximum length of a codetable's name.
   */
  private static int stMaxCodeTableNameLength;

  /** List of supported server locales. */
  private static String stServerLocaleList;

  /**
   * List of server component source paths
   */
  private static String stServerComponentOrder;

  /**
   * switch indicating if interned strings are being used for enumerated values
   * using aliases.
   */
  private static boolean stNonInternedStrings = true;

  /**
   * Directory of the infrastructure codetable files
   */
  private static File stInfrastructureCodetableDir;

  /**
   * The maximum length of a codetable's description.
   */
  private static int stMaxCodeTableDescriptionLength;

  /**
   * indicator to tell whether or not to run the generation task in treat
   * warnings as errors mode
   */
  private static boolean stTreatWarningsAsErrors;

  /**
   * Indicating check duplicate description
   */
  private static boolean stDetectDuplicateDescription;

  /**
   * Name of the server directory
   */
  private static File stServerDirectory;

  /**
   * Name of directory where we write out the temp files.
   */
  private static File stTempDir;

  /**
   * Name of directory where files bound for merge reside.
   */
  private static File stMergeDir;

  /**
   * Name of the output directory.
   */
  private static File stOutDir;

  /**
   * Name of the location of the SQL codetable generation file.
   */
  private static File stSQLOutDir;

  /**
   * The maximum length of a codetable's code.
   */
  private static int stMaxCodeTableCodeLength;

  /**
   * Name of the location of the schema file
   */
  private static File stSchemaLocation;

  /**
   * private constructor
   */
  private GenerateCodeTablesWrapper() {
  }

  /**
   * Generate SQL files in output directory. Merge code table extension files if
   * requested.
   *
   * @param arguments
   *          command-line parameters
   * @throws RuntimeException
   *           thrown if merge failed
   */
  public static void main(final String[] arguments) throws RuntimeException {

    // Arguments are parsed into static fields before checkSettings reads them, and checkSettings
    // fills in length defaults, so this order is required.
    parseArguments(arguments);

    checkSettings();
    // Stays empty if no codetable directories are found, in which case nothing is generated.
    List<File> toBeGenerated = new ArrayList<File>();

    // set if the generation of any file fails
    boolean errorMessages = false;

    // merge files
    final boolean mergeFiles = true;

    // store the files examined in merge
    MergeCodetables mergeCodetables =
      new MergeCodetables(stMergeDir, stTempDir, stSchemaLocation);

    // Find/Merge code table files
    if (mergeFiles) {

      // Merging runs before the removal of stale generated files, because that removal uses the
      // list of names the merge examined.
      toBeGenerated = mergeFiles(mergeCodetables);

    }

    // Remove any generated files if their originals are removed from their source
    // extension or the component it is localised from
    final String outDirPath = stOutDir.getAbsolutePath();

    // Get the build server directory location
    final String buildSvrDir =
      outDirPath.substring(0, outDirPath.length() - 4);

    // The build server directory is the output path minus its last four characters, so stOutDir is
    // expected to end in a four-character segment; "/build/svr/gen" gives "/build/svr".
    MergeUtilities.removeGeneratedFilesIfOriginalRemoved(mergeCodetables
      .getFilesExaminedInMerge(), buildSvrDir);

    // Without -ctsqloutdir the SQL goes to the build's sql folder, the one the removal above cleans.
    if (stSQLOutDir == null) {
      stSQLOutDir = new File(buildSvrDir, "sql");
    }

    // Now go through all the files that we want to generate.
    for (int i = 0; i < toBeGenerated.size(); i++) {

      final File fileName = toBeGenerated.get(i);

      // generate code table
      final GenerateCodeTables generateCodeTables = new GenerateCodeTables();
      // Each file is handled on its own so one failure does not stop the rest; failures are
      // collected into a single exception at the end.
      try {

        generateCodeTables.generateOneCodetable(fileName, stOutDir,
          stMaxCodeTableCodeLength, stMaxCodeTableNameLength,
          stMaxCodeTableDescriptionLength, stNonInternedStrings,
          stSchemaLocation, stServerLocaleList, stTreatWarningsAsErrors,
          stSQLOutDir, stDetectDuplicateDescription);

        // Not all file names will end with .ctx extension.

        // Add the entry to the file name map we use to process the
        // generated java files

        if (!fileName.getName().endsWith(".itx")) {

          // Instantiate an XMLReader
          final SAXParser saxParser = new SAXParser();

          // Set content handler for message file parsing
          final CodeTableFileContentHandler messageFileContentHandler =
            new CodeTableFileContentHandler(stOutDir, fileName);

          // Set the content handler
          saxParser.setContentHandler(messageFileContentHandler);

          // Parse the xml file
          final String codetableFilePath = fileName.getAbsolutePath();
          // Only .ctx files are parsed again here for CodeTableFileContentHandler; .itx files are
          // generated but skip this step.
          saxParser.parse(codetableFilePath);

        }
      } catch (final Exception e) {

        System.err.println(e.getMessage());
        e.printStackTrace(System.out);
        // The flag makes the run fail after every file has been tried, and deleting the merged
        // source below forces it to be regenerated next time.
        errorMessages = true;

        // delete the file from the generated directory
        fileName.delete();
      }
    }

    // Now report back the error messages generated.
    if (errorMessages) {

      // Thrown only after every file was attempted, so the logs show all failures from one run.
      throw new RuntimeException("Generation of one or more codetable files failed.");
    }
  }

  /**
   * Instantiate MergeFiles object in order to merge files according to
   * component precedence order. Merge this file with all similarly named files
   * subsequent in the list to create a merged file for the existing file. Place
   * the results in the previously identified merge directory.
   *
   * @return a list of newly-merged files.
   */
  private static List<File> mergeFiles(final MergeCodetables mergeCodetables) {

    List<File> toBeGenerated = new ArrayList<File>();

    // get the directories in component order
    final List<File> directories =
      ComponentOrderPrecedence.getComponentOrder(stServerDirectory
        .getAbsolutePath(), stServerComponentOrder, stServerLocaleList);

    // Added after the component directories so infrastructure codetables have the lowest
    // precedence in the merge.
    if (stInfrastructureCodetableDir != null) {

      // Infrastructure codetables static files must be picked up last.
      directories.add(stInfrastructureCodetableDir);
    }

    // if there are no directories then return and exit
    if (directories.size() != 0) {

      // get the codetable directories in component order
      final List<File> codetableList =
        ComponentOrderPrecedence.getCodetableComponentOrder(directories);

      // only merge if any codetable directories were found
      if (codetableList.size() != 0) {

        // Get the list of code table files to be generated
        try {
          // The merge class keeps its list of files merged so far, so on failure those partial
          // outputs can be found and deleted.
          toBeGenerated = mergeCodetables.mergeCodetableFiles(codetableList);
        } catch (final Exception e) {

          // Delete any merged files listed until that point
          toBeGenerated = mergeCodetables.getFilesToRegenerate();
          for (int i = 0; i < toBeGenerated.size(); i++) {

            // Delete the file
            final File file = toBeGenerated.get(i);
            // Deleting the partial merged files keeps later runs from treating them as up to date.
            file.delete();
          }
          throw new RuntimeException(e.getMessage());
        }

      }
    }

    return toBeGenerated;
  }

  /**
   * Parse the arguments passed in and place them into final data members.
   *
   * @param arguments
   *          - the array of arguments.
   */
  private static void parseArguments(final String[] arguments) {

    // Options taking a value advance i past it; a value option given last has no value and throws
    // ArrayIndexOutOfBoundsException. Unknown options are ignored silently.
    for (int i = 0; i < arguments.length; i++) {

      if (arguments[i].equalsIgnoreCase("-maxcodetablecodelength")) {

        i++;
        // A non-numeric value throws NumberFormatException; 0 is replaced with the default in
        // checkSettings.
        stMaxCodeTableCodeLength = Integer.parseInt(arguments[i]);

      } else if (arguments[i].equalsIgnoreCase(
        "-maxcodetablenamelength")) {

        i++;
        stMaxCodeTableNameLength = Integer.parseInt(arguments[i]);
      } else if (arguments[i].equalsIgnoreCase(
        "-maxcodetabledescriptionlength")) {

        i++;
        stMaxCodeTableDescriptionLength = Integer.parseInt(arguments[i]);
      } else if (arguments[i].equalsIgnoreCase(
        "-serverlocalelist")) {

        i++;
        stServerLocaleList = arguments[i];

      } else if (arguments[i].equalsIgnoreCase(
        "-servercomponentorder")) {

        i++;
        stServerComponentOrder = arguments[i];

      } else if (arguments[i].equalsIgnoreCase("-noninternedstrings")) {

        i++;
        // Boolean.valueOf is true only for "true", ignoring case; any other value turns the switch
        // off.
        stNonInternedStrings = Boolean.valueOf(arguments[i]).booleanValue();

      } else if (arguments[i].equalsIgnoreCase(
        "-schemalocation")) {

        stSchemaLocation = new File(arguments[++i]);

      } else if (arguments[i].equalsIgnoreCase("-infrastructurecodetables")) {

        stInfrastructureCodetableDir = new File(arguments[++i]);

      }

      else if (arguments[i].equalsIgnoreCase(
        "-outdir")) {

        stOutDir = new File(arguments[++i]);

      } else if (arguments[i].equalsIgnoreCase(
        "-ctsqloutdir")) {

        stSQLOutDir = new File(arguments[++i]);

      } else if (arguments[i].equalsIgnoreCase(
        "-mergedir")) {

        stMergeDir = new File(arguments[++i]);

      } else if (arguments[i].equalsIgnoreCase(
        "-tempdir")) {

        stTempDir = new File(arguments[++i]);
      } else if (arguments[i].equalsIgnoreCase("-serverdirectory")) {

        stServerDirectory = new File(arguments[++i]);

      } else if (arguments[i].equalsIgnoreCase("-warningstoerrors")) {

        // Flags without a value do not advance i.
        stTreatWarningsAsErrors = true;

      } else if (arguments[i].equalsIgnoreCase(
        "-detectduplicatedescription")) {

        stDetectDuplicateDescription = true;
      }
    }
  }

  /**
   * Check that all required information has been supplied.
   */
  private static void checkSettings() {

    // Checks run in order and only the first missing setting is reported; each directory must
    // already exist.
    if (stOutDir == null || !stOutDir.isDirectory()) {

      throw new RuntimeException(kErrOutDirAttributeRequired);
    }

    else if (stTempDir == null || !stTempDir.isDirectory()) {

      throw new RuntimeException(kErrTempDirAttributeRequired);
    }

    else if (stServerDirectory == null || !stServerDirectory.isDirectory()) {

      throw new RuntimeException(kErrServerDirAttributeRequired);
    }

    else if (stMergeDir == null || !stMergeDir.isDirectory()) {

      throw new RuntimeException(kErrMergeDirAttributeRequired);
    }

    else if ((stServerLocaleList == null) || (stServerLocaleList.equals(""))) {

      throw new RuntimeException(kErrServerLocaleListRequired);

    } else {

      // Validate the specified server locale list
      try {

        // The parse is only for validation; the collected locales are discarded.
        MergeUtilities.parseServerLocaleList(stServerLocaleList,
          new HashSet<>());
      } catch (final Exception e) {

        throw new RuntimeException(e.getMessage());

      }

    }

    if (stSchemaLocation == null) {

      throw new RuntimeException(kErrSchemaAttributeRequired);

    }

    // Zero means the option was not given, so an explicit 0 cannot be set and becomes the default;
    // negative values pass through as given.
    if (stMaxCodeTableCodeLength == 0) {

      stMaxCodeTableCodeLength = kDefaultMaxCodeTableCodeLength;

    }

    if (stMaxCodeTableNameLength == 0) {

      stMaxCodeTableNameLength = kDefaultMaxCodeTableNameLength;

    }

    if (stMaxCodeTableDescriptionLength == 0) {

      stMaxCodeTableDescriptionLength = kDefaultMaxCodeTableDescriptionLength;

    }

  }

}
