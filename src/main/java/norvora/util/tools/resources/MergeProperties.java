package norvora.util.tools.resources;

import norvora.util.tools.util.AFileFilter;
import norvora.util.tools.util.ComponentOrderPrecedence;
import norvora.util.tools.util.MergeUtilities;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * Class for merging changes in .prx files (properties) from different directories.
 * 
 */
public final class MergeProperties {

   /**
    * Messages raised by checkSettings when a required argument is missing or invalid.
    */
   private static final String kErrSchemaAttributeRequired = "schema attribute required";

   private static final String kErrOutDirAttributeRequired = "output directory attribute is required";

   private static final String kErrTempDirAttributeRequired = "temp directory attribute required";

   private static final String kErrServerDirAttributeRequired = "serverdirectory attribute required";

   
   /**
    * Resolved against the schema location, like the schema named below.
    */
   private static final String kStyleSheet = "propertyMerge.xsl";
   
   private static final String kSchemaName = "properties.xsd";

   // The component order, this is the order the components were built in.
   private static String stServerComponentOrder;

   // The locale for the different installations
   private static String stServerLocaleList;

   // The server directory.
   private static File stServerDirectory;

   // The temp directory
   private static File stTempDir;

   // Root output directory.
   private static File stOutDir;

   // The location of the required schema and XSL stylesheet.
   private static File stSchemaLocation;

   // List of files to be regenerated.
   private static List stRegenerateFiles = new ArrayList();

   // List of files that have been - already - examined in a merge so that
   // they are not examined again.
   private static List stFilesExaminedInMerge = new LinkedList();
   
  /**
   * Constructor; class is not instantiable.
   */
  private MergeProperties() {
    super();
  }

  // The main method which will be used to merge properties files.
  public static void main(String[] arguments)
    throws RuntimeException {

    // Read attributes and pass to local variables for processing.
    parseArguments(arguments);

    // Check we have all the required settings.
    checkSettings();

    // Now do the processing.
    mergeFiles();

  }

  /**
   * Do the required merge processing.
   */
  private static List mergeFiles() {

    // Return List.
    List toBeGenerated = new ArrayList();

    // Create a list of files to process and cycle through them.
    List directories = ComponentOrderPrecedence.getComponentOrderForData(
      stServerDirectory.getAbsolutePath(), stServerComponentOrder,
      stServerLocaleList);

    // An empty component order leaves nothing to merge, and an empty list is returned.
    if (directories.size() != 0) {

      // Directories holding the properties files.
      directories = ComponentOrderPrecedence
          .getPropertiesComponentOrder(directories);

      if (directories.size() != 0) {

        // Merge the files together.
        try {
          // The returned list is the static stRegenerateFiles itself, not a copy.
          toBeGenerated = mergePropertyFiles(directories);
        } catch (Exception e) {
          // On failure delete the files recorded for regeneration.
          for (int i = 0; i < stRegenerateFiles.size(); i++) {
            // Deletes the outputs updated so far, so a failed run does not leave part of the merge
            // in the output directory.
            File file = (File) stRegenerateFiles.get(i);
            file.delete();
          }
          e.printStackTrace();
          // Only the message is kept; the original exception is not attached as the cause.
          throw new RuntimeException(e.getMessage());
        }

      }

    }

    return toBeGenerated;

  }

  /**
   * This does the .prx file merging. It uses norvora.util.tools.util.MergeUtilities
   * class to implement the main logic.
   * 
   * @param directoryList
   * @return List of files to be regenerated
   * @throws Exception
   */

  private static List mergePropertyFiles(List directoryList)
    throws Exception {

    // If erroring delete any of these files.
    stRegenerateFiles.clear();
    // Cleared so a second call in the same JVM starts without names left over from a previous run.
    stFilesExaminedInMerge.clear();

    // Do merge for each file in the directory checking that it is not 
    // present in other directories.
    for (int directoryIndex = 0; directoryIndex < directoryList.size();
    directoryIndex++) {

      // Get the current directory.
      File currentDirectory = (File) directoryList.get(directoryIndex);

      // listFiles gives null for a directory that is missing or unreadable; the loop condition
      // below treats that as empty.
      File[] currentFileList = currentDirectory.listFiles();

      // Process each file in the list.
      for (int fileIndex = 0; currentFileList != null
      && fileIndex < currentFileList.length; fileIndex++) {

        // The current file to be passed on for processing.
        File currentFile = currentFileList[fileIndex];

        // The current file name.
        String currentFileName = currentFile.getName();

        // Is a file that hasn't already been merged in - dont process twice.
        if (currentFile.isFile()
            && !stFilesExaminedInMerge.contains(currentFileName)
            && (currentFileName
                .endsWith(".prx"))) {

          // Initialise a file filter object and run across the rest
          // of the directories.
          AFileFilter fileFilter = new AFileFilter(currentFileName);

          // Loop round all the remaining directory paths for the same files.
          for (int searchDirectoryIndex = directoryIndex + 1; searchDirectoryIndex < directoryList
              .size(); searchDirectoryIndex++) {

            // List just for the file currently being checked.
            File[] matchingFile = ((File) directoryList
                .get(searchDirectoryIndex)).listFiles(fileFilter);

            // If there is a matching file and it hasn't been examined then
            // merge the files together.
            if (matchingFile != null
                && matchingFile.length > 0
                && !stFilesExaminedInMerge.contains(matchingFile[0].getName())) {

              // Will now merge the strings in the file with the same file from
              // other directories.
              currentFile = MergeUtilities.mergeTheFile(currentFile,
                  matchingFile[0], new File(stSchemaLocation, kSchemaName),
                  new File(stSchemaLocation, kStyleSheet), MergeProperties.stTempDir);

            }

          }

          // This file has now been passed for merging.
          stFilesExaminedInMerge.add(currentFileName);

          // Check for the existence of current file in the output directory.
          File updateFile = MergeUtilities.fileDependencyChecking(currentFile,
              currentFileName, stOutDir);

          // If file has changed then save a list of it so that
          // it can be deleted if problems occur.
          if (updateFile != null && updateFile.exists()) {
            // Recorded so that mergeFiles can delete it if a later file fails.
            stRegenerateFiles.add(updateFile);
          }

        }

      }

    }

    return stRegenerateFiles;

  }

  /**
   * Parse the input Arguments and set up the class directory variables to
   * be used in the build.
   */
  private static void parseArguments(String[] arguments) {

    // Do the setting up for command line arguments.
    for (int i = 0; i < arguments.length; i++) {

      // Flags are matched case-insensitively; unknown arguments are skipped. A flag given last
      // with no value makes arguments[++i] throw ArrayIndexOutOfBoundsException.
      if (arguments[i].equalsIgnoreCase("-servercomponentorder")) {
        stServerComponentOrder = arguments[++i];
      } else if (arguments[i].equalsIgnoreCase("-serverlocalelist")) {
        stServerLocaleList = arguments[++i];
      } else if (arguments[i].equalsIgnoreCase("-schemalocation")) {
        stSchemaLocation = new File(arguments[++i]);
      } else if (arguments[i].equalsIgnoreCase("-outdir")) {
        stOutDir = new File(arguments[++i]);
      } else if (arguments[i].equalsIgnoreCase("-tempdir")) {
        stTempDir = new File(arguments[++i]);
      } else if (arguments[i].equalsIgnoreCase("-serverdirectory")) {
        stServerDirectory = new File(arguments[++i]);
      }

    }

  }

  /**
   * Check all the settings for the application are correct.
   * 
   * @throws RuntimeException
   *           if any required attributes are missing
   */
  private static void checkSettings()
    throws RuntimeException {

    // Report missing setups as errors.
    if (stOutDir == null || !stOutDir.isDirectory()) {
      throw (new RuntimeException(kErrOutDirAttributeRequired));
    }

    if (stTempDir == null || !stTempDir.isDirectory()) {
      throw (new RuntimeException(kErrTempDirAttributeRequired));
    }

    // The server, output and temp directories must already exist as directories; none of them is
    // created here.
    if ((stServerDirectory == null || !stServerDirectory.isDirectory())) {
      throw (new RuntimeException(kErrServerDirAttributeRequired));
    }

    // The schema location is only checked for null; a missing schema or stylesheet shows up later,
    // during the merge.
    if (stSchemaLocation == null) {
      throw (new RuntimeException(kErrSchemaAttributeRequired));
    }

  }

}
