package norvora.util.tools.events;

import norvora.util.tools.util.AFileFilter;
import norvora.util.tools.util.MergeUtilities;

import java.io.File;
import java.util.LinkedList;
import java.util.List;

/**
 * Used to merge handler registration configuration files
 *
 */
public class MergeHandlerRegistrations {

  // --------------------------------------------------------------------------
  // Private Class Constants
  // --------------------------------------------------------------------------

  /**
   * The handler registrations schema definition.
   */
  private static final String kSchemaName = "handlers.xsd"; //$NON-NLS-1$

  /**
   * The handlerMerge stylesheet to merge registration fragments
   */
  private static final String kStyleSheet = "handlerMerge.xsl"; //$NON-NLS-1$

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
   * The locaton of the schema location.
   */
  private final File schemaLocation;

  /**
   * The location of the stylesheet used on the merge.
   */
  private final File styleSheetLocation;

  /**
   * The location of the list of files produced by the merge.
   */
  private final List<File> mergedFiles;

  /**
   * The location of the list of files examined during the merge.
   */
  private final List<String> filesExaminedInMerge;

  // --------------------------------------------------------------------------
  // Constructor
  // --------------------------------------------------------------------------
  /**
   * Creates a new MergeHandlerRegistrations object to be used for merging
   * handler registration configuration files.
   *
   * @param theMergeLocation The location of the merge directory.
   * @param theTempLocation The location of the temp directory.
   * @param theSchemaLocation The location of the schemas.
   */
  public MergeHandlerRegistrations(File theMergeLocation,
      File theTempLocation, File theSchemaLocation) {
    mergeDirectory = theMergeLocation;
    tempDirectory = theTempLocation;
    mergedFiles = new LinkedList<File>();
    filesExaminedInMerge = new LinkedList<String>();
    schemaLocation = new File(theSchemaLocation, kSchemaName);
    styleSheetLocation = new File(theSchemaLocation, kStyleSheet);
  }

  // --------------------------------------------------------------------------
  // Public methods
  // --------------------------------------------------------------------------

  /**
   * Method which returns List of strings.
   * Files examined during the merge.
   *
   * @return the list of Files examined in the merge
   */
  public List<String> getFilesExaminedInMerge() {
    return filesExaminedInMerge;
  }

  /**
   * Method returning List of Files which are now merged.
   *
   * @return the list of merged registration files
   */
  public List<File> getMergedFiles() {
    return mergedFiles;
  }

  /**
   * The method which merges the Handler registration files.
   *
   * @param directoryList The list of folders.
   * Search for Merge-able Event Configuration files.
   * @return The list of files that have been merged.
   * @throws Exception On merge file error.
   */
  public List<File> mergeFiles(List<File> directoryList) throws Exception {

    //Merged files result
    mergedFiles.clear();

    // Files Merged this run through
    filesExaminedInMerge.clear();

    // Search through each directory.
    for (int directoryIndex = 0; directoryIndex < directoryList.size();
        directoryIndex++) {

      File currentDirectory = directoryList.get(directoryIndex);
      File[] currentFileList = currentDirectory.listFiles();

      // For each file in the current directory.
      for (int fileIndex = 0; currentFileList != null
          && (fileIndex < currentFileList.length); fileIndex++) {

        File aFile = currentFileList[fileIndex];
        String aFileName = aFile.getName();

        // Only .xml files are merged; the first directory in the list holding a given name starts
        // its merge.
        if (aFile.isFile() && aFileName.endsWith(".xml")
            && !filesExaminedInMerge.contains(aFileName)) {

          AFileFilter fileFilter = new AFileFilter(aFile.getName());

          // Set the search for all other file with the same name
          // starting from the next directory
          for (int searchDirectoryIndex = directoryIndex + 1; searchDirectoryIndex < directoryList
              .size(); searchDirectoryIndex++) {

            // Each later directory's file with the same name is merged onto the result so far, in
            // directory order.
            File[] matchingFile =
              directoryList.get(searchDirectoryIndex).listFiles(
                  fileFilter);

            // If more than one file has the same name
            if (matchingFile != null && matchingFile.length > 0
                && !filesExaminedInMerge.contains(matchingFile[0].getName())) {

              final File currentFile = matchingFile[0];

              // Merge the file
              aFile =
                MergeUtilities.mergeTheFile(aFile, currentFile,
                    schemaLocation, styleSheetLocation, tempDirectory);
            }
          }
          // Store which files have been examined
          filesExaminedInMerge.add(aFileName);

          // Check if this file requires regeneration
          File updateFile =
            MergeUtilities.fileDependencyChecking(aFile, aFileName,
                mergeDirectory);
          // Files whose dependency check gives null or a missing file are left out of the merged
          // list.
          if ((updateFile != null) && updateFile.exists()) {
            mergedFiles.add(updateFile);
          }
        }
      }
    }
    // The returned list is the same instance kept in this object and cleared at the start of the
    // next call.
    return mergedFiles;
  }
}
