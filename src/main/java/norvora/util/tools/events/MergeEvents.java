package norvora.util.tools.events;

import norvora.util.tools.util.AFileFilter;
import norvora.util.tools.util.MergeUtilities;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * This class merges EVX definition fragments.
 *
 */
public class MergeEvents {

  // --------------------------------------------------------------------------
  // Private Class Constants
  // --------------------------------------------------------------------------

  /**
   * The configuration style sheet to merge EVX fragments
   */
  private static final String kStyleSheet = "eventMerge.xsl"; //$NON-NLS-1$

  /**
   * The events schema name
   */
  private static final String kSchemaName = "events.xsd"; //$NON-NLS-1$

  // --------------------------------------------------------------------------
  // Private variables
  // --------------------------------------------------------------------------
  /**
   * The location of the merge directory.
   */
  private final File mergeDirectory;

  /**
   * The location of the temp directory.
   */
  private final File tempDirectory;

  /**
   * The location of the schemas.
   */
  private final File schemaLocation;

  /**
   * The location of the stylesheet used on the merge.
   */
  private final File styleSheetLocation;

  /**
   * The location of the list of files be be regenerated.
   */
  private final List<File> regenerateFiles;

  /**
   * The location of the list of files examined during the merge.
   */
  private final List<String> filesExaminedInMerge;

  // --------------------------------------------------------------------
  // Constructor
  // --------------------------------------------------------------------

  /**
   * Creates a new MergeEvents object to be used for merging event
   * definition files.
   *
   * @param theMergeLocation The location of the merge directory.
   * @param theTempLocation The location of the temp directory.
   * @param theSchemaLocation The location of the schemas.
   */
  public MergeEvents(File theMergeLocation, File theTempLocation,
      File theSchemaLocation) {
    mergeDirectory = theMergeLocation;
    tempDirectory = theTempLocation;
    regenerateFiles = new ArrayList<File>();
    filesExaminedInMerge = new LinkedList<String>();
    // Schema and stylesheet paths are fixed file names inside the given schema folder.
    schemaLocation = new File(theSchemaLocation, kSchemaName);
    styleSheetLocation = new File(theSchemaLocation, kStyleSheet);
  }

  // --------------------------------------------------------------------------
  // Public methods
  // --------------------------------------------------------------------------

  /**
   * Method returning List of File objects. To be regenerated
   *
   * @return the list of regenerated files
   */
  public List<File> getFilesToRegenerate() {
    return regenerateFiles;
  }

  /**
   * Method returning List of strings. Files examined in the merge
   *
   * @return the list of Files examined in the merge
   */
  public List<String> getFilesExaminedInMerge() {
    return filesExaminedInMerge;
  }

  /**
   * Method merge event definition files with the same name.
   *
   * @param directoryList List of folders. Search for Event definition files.
   * @return List of Files that have been merged, or generated
   * @throws Exception on merge file error
   */
  public List<File> mergeEventFiles(List<File> directoryList)
    throws Exception {

    // Merged files result
    regenerateFiles.clear();

    // Files Merged this run through
    filesExaminedInMerge.clear();

    // Search through each directory.
    for (int directoryIndex = 0; directoryIndex < directoryList.size();
        directoryIndex++) {

      // Get All files
      File currentDirectory = directoryList.get(directoryIndex);
      // listFiles returns null for a missing or unreadable directory; the loop condition below
      // treats that as empty.
      File[] currentFileList = currentDirectory.listFiles();

      // For each file in the current directory.
      for (int fileIndex = 0; currentFileList != null
          && fileIndex < currentFileList.length; fileIndex++) {

        File currentFile = currentFileList[fileIndex];
        String currentFileName = currentFile.getName();

        //Look for event definition files
        if (currentFile.isFile()
            && !filesExaminedInMerge.contains(currentFileName)
            && currentFileName.endsWith(".evx")) {//$NON-NLS-1$

          AFileFilter fileFilter = new AFileFilter(currentFileName);

          // Set the search for all other file with the same name
          // starting from the next directory
          for (int searchDirectoryIndex = directoryIndex + 1; searchDirectoryIndex < directoryList
              .size(); searchDirectoryIndex++) {

            // Later directories are merged into the running result in list order, each result
            // feeding the next merge.
            File[] matchingFile =
              directoryList.get(searchDirectoryIndex).listFiles(
                  fileFilter);

            // If more than one file has the same name
            if (matchingFile != null && matchingFile.length > 0
                && !filesExaminedInMerge.contains(matchingFile[0].getName())) {

              // Merge the file
              currentFile =
                MergeUtilities.mergeTheFile(currentFile, matchingFile[0],
                    schemaLocation, styleSheetLocation, tempDirectory);
            }
          }
          // Store which files have been examined
          filesExaminedInMerge.add(currentFileName);

          // Check if this file requires regeneration
          File updateFile =
            MergeUtilities.fileDependencyChecking(currentFile,
                currentFileName, mergeDirectory);
          // Only files the dependency check returns and that exist are queued for regeneration.
          if (updateFile != null && updateFile.exists()) {
            regenerateFiles.add(updateFile);
          }
        }
        // End if
      }
      // End files for this folder
    }
    // End folders

    // Return files to be regenerated
    return regenerateFiles;
  }
}
