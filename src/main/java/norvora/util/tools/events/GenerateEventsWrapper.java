package norvora.util.tools.events;

import norvora.util.tools.util.ComponentOrderPrecedence;
import norvora.util.tools.util.MergeUtilities;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * This class is the entry point for generating the EVX file.
 * It merges the product delivered EVX fragments,
 * and runs the generation of the events class file.
 *
 */
public final class GenerateEventsWrapper {

  // --------------------------------------------------------------------------
  // Private Class Constants
  // --------------------------------------------------------------------------

  /**
   * ErrorMessage when the schema attribute is not set
   */
  private static final String kErrSchemaAttributeRequired =
    "schema attribute required";//$NON-NLS-1$
  /**
   * ErrorMessage when the output directory attribute is not set
   */
  private static final String kErrOutDirAttributeRequired =
    "output directory attribute is required";//$NON-NLS-1$
  /**
   * ErrorMessage when themp directory attribute is not set
   */
  private static final String kErrTempDirAttributeRequired =
    "temp directory attribute required";//$NON-NLS-1$
  /**
   * ErrorMessage when the merge directory attribute is not set
   */
  private static final String kErrMergeDirAttributeRequired =
    "merge directory attribute required";//$NON-NLS-1$
  /**
   * ErrorMessage when the server directory attribute is not set
   */
  private static final String kErrServerDirAttributeRequired =
    "serverdirectory attribute required";//$NON-NLS-1$

  /**
   * Handler Config Folder
   */
  private static final String kHandlerConfigFolder = "config";//$NON-NLS-1$

  // --------------------------------------------------------------------------
  // Private/JavaDoc/Test Static Variables
  // --------------------------------------------------------------------------

  /**
   * The component order
   */
  private static String stServerComponentOrder;
  /**
   * The locale list
   */
  private static String stServerLocaleList;
  /**
   * The server directory
   */
  private static File stServerDirectory;
  /**
   * The temporary directory
   */
  private static File stTempDir;
  /**
   * The merge directory
   */
  private static File stMergeDir;
  /**
   * The output directory
   */
  private static File stOutDir;
  /**
   * The schema location
   */
  private static File stSchemaLocation;

  /**
   * private constructor
   */
  private GenerateEventsWrapper() {
    // end constructor
  }

  /**
   * The main method to merge product delivered
   * EVX fragments and generate the registration file.
   *
   * @param arguments
   *          The arguments passed in on the command line.
   * @throws RuntimeException
   *           An exception when generation fails.
   */
  public static void main(String[] arguments) throws RuntimeException {

    // A flag given as the last argument makes arguments[++i] run past the end and throw
    // ArrayIndexOutOfBoundsException.
    parseArguments(arguments);

    // --- check parameters ---
    checkSettings();

    // Must merge handler registration files first
    mergeHandlerRegistrationFiles();

    // --- initialise ---
    List<File> toBeGenerated = new ArrayList<File>();
    boolean errorMessages = false;
    boolean mergeFiles = true;

    final MergeEvents mergeEvents =
      new MergeEvents(stMergeDir, stTempDir, stSchemaLocation);

    // --- Merge new/modified event definitions files ---
    toBeGenerated = mergeEventDefinitionFiles(mergeEvents);

    // remove generated files if the original product
    // delivered file has been deleted.
    String outDirPath = stOutDir.getAbsolutePath();
    // Strips the last four characters of the absolute output path, so the output directory name is
    // expected to end in a four-character suffix such as a separator plus a three-letter folder.
    String buildSvrDir = outDirPath.substring(0,
      outDirPath.length() - 4);
    // Uses the list of files seen in the merge just done, so it must run after
    // mergeEventDefinitionFiles.
    MergeUtilities
      .removeGeneratedFilesIfOriginalRemoved(
        mergeEvents.getFilesExaminedInMerge(), buildSvrDir);

    // --- Generate DMX, EVX and Java event class files ---
    for (int i = 0; i < toBeGenerated.size(); i++) {

      File fileName = toBeGenerated.get(i);
      // first try creating the java class
      GenerateEvents generateEvents = new GenerateEvents();

      try {
        // Each file is generated independently; one failure does not stop the rest.
        generateEvents.generateOneEvent(fileName, stOutDir,
          stSchemaLocation);
      } catch (Exception e) {
        System.err.println(e.getMessage());
        e.printStackTrace(System.out);
        // set error messages encountered
        errorMessages = true;
        // The merged evx is deleted on failure so the next run sees it as changed and regenerates
        // it.
        fileName.delete();
      }
    }
    if (errorMessages) {
      // Thrown only after every file has been tried, so all failures are reported in one run.
      throw new RuntimeException(
        "Generation of one or more events files failed."); //$NON-NLS-1$
    }
  }

  /**
   * Method to call the merge EVX
   *
   * @param mergeEvents
   *          mergeEvents object
   * @return List of File's to be generated
   */
  private static List<File> mergeEventDefinitionFiles(
      final MergeEvents mergeEvents) {
    List<File> toBeGenerated = new ArrayList<File>();
    List<File> directories =
      ComponentOrderPrecedence.getComponentOrder(
        stServerDirectory.getAbsolutePath(), stServerComponentOrder,
        stServerLocaleList);

    if (directories.size() != 0) {
      // Get the events directories component
      List<File> codetableList =
        ComponentOrderPrecedence.getEventsComponentOrder(directories);

      // With no events directories nothing is merged and an empty list is returned.
      if (codetableList.size() != 0) {
        // Merge the event files
        try {
          toBeGenerated = mergeEvents.mergeEventFiles(codetableList);
        } catch (Exception e) {
          // On failure every file recorded for regeneration so far is deleted, forcing a full redo
          // next run, and the error is rethrown with its message only.
          toBeGenerated = mergeEvents.getFilesToRegenerate();
          for (int i = 0; i < toBeGenerated.size(); i++) {
            final File file = toBeGenerated.get(i);
            // try deleting the merged file
            file.delete();
          }
          e.printStackTrace(System.out);
          throw new RuntimeException(e.getMessage());
        }
      }
    }
    return toBeGenerated;

  }

  /**
   * Mehtod to merge handler registration files
   *
   */
  private static void mergeHandlerRegistrationFiles() {
    //Make a list of all component order folders
    List<File> files =
      ComponentOrderPrecedence.getComponentOrder(
          stServerDirectory.getAbsolutePath(), stServerComponentOrder,
          stServerLocaleList);

    if (files.size() != 0) {
      // Get the events directories component
      List<File> eventsComponentList =
        ComponentOrderPrecedence.getEventsComponentOrder(files);

      if (eventsComponentList.size() != 0) {
        //Get the Component Configuration location
        final File configLocation =
          new File(stMergeDir, kHandlerConfigFolder);

        final MergeHandlerRegistrations mergeHandlers =
          new MergeHandlerRegistrations(configLocation, stTempDir,
            stSchemaLocation);

        List<File> mergedEventFiles;

        try {
          mergedEventFiles = mergeHandlers.mergeFiles(eventsComponentList);
        } catch (Exception e) {
          mergedEventFiles = mergeHandlers.getMergedFiles();
          for (int i = 0; i < mergedEventFiles.size(); i++) {
            final File file = mergedEventFiles.get(i);
            // try deleting the merged file
            file.delete();
          }
          // Merged files are deleted before rethrowing so a partial merge is not taken as up to
          // date next time.
          throw new RuntimeException(e.getMessage());
        }

      }
    }
  }

  /**
   * The parameters passed in on the command line.
   *
   * @param arguments
   *          Server component order path etc.
   */
  private static void parseArguments(String[] arguments) {

    for (int i = 0; i < arguments.length; i++) {
      if (arguments[i].equalsIgnoreCase("-servercomponentorder")) {//$NON-NLS-1$
        // Argument names match case-insensitively; unknown arguments are skipped, and a repeated
        // flag keeps its last value.
        stServerComponentOrder = arguments[++i];
      } else if (arguments[i].equalsIgnoreCase("-serverlocalelist")) {//$NON-NLS-1$
        stServerLocaleList = arguments[++i];
      } else if (arguments[i].equalsIgnoreCase("-schemalocation")) {//$NON-NLS-1$
        stSchemaLocation = new File(arguments[++i]);
      } else if (arguments[i].equalsIgnoreCase("-outdir")) {//$NON-NLS-1$
        stOutDir = new File(arguments[++i]);
      } else if (arguments[i].equalsIgnoreCase("-mergedir")) {//$NON-NLS-1$
        stMergeDir = new File(arguments[++i]);
      } else if (arguments[i].equalsIgnoreCase("-tempdir")) {//$NON-NLS-1$
        stTempDir = new File(arguments[++i]);
      } else if (arguments[i].equalsIgnoreCase("-serverdirectory")) {//$NON-NLS-1$
        stServerDirectory = new File(arguments[++i]);
      }

    }
  }

  /**
   * The parameters passed in on the command line.
   *
   * @throws RuntimeException
   *           If some parameters are missing etc
   */
  private static void checkSettings()
  {
    // --- check parameters ---
    if ((stOutDir == null) || !stOutDir.isDirectory()) {
      throw new RuntimeException(kErrOutDirAttributeRequired);
    }
    if ((stTempDir == null) || !stTempDir.isDirectory()) {
      throw new RuntimeException(kErrTempDirAttributeRequired);
    }
    if ((stServerDirectory == null) || !stServerDirectory.isDirectory()) {
      throw new RuntimeException(kErrServerDirAttributeRequired);
    }
    if ((stMergeDir == null) || !stMergeDir.isDirectory()) {
      throw new RuntimeException(kErrMergeDirAttributeRequired);
    }

    // Only the schema location is checked for null; its existence as a directory is not tested
    // here.
    if (stSchemaLocation == null) {
      throw new RuntimeException(kErrSchemaAttributeRequired);
    }

  }
}
