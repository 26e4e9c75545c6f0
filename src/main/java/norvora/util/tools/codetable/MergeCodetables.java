package norvora.util.tools.codetable;

import norvora.util.tools.util.AFileFilter;
import norvora.util.tools.util.MergeUtilities;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * This class merges files which share the same name when multiple components
 * exist. This adds some intelligence in that a group of the same file
 * extensions of a certain name will be merged according the number of
 * locations the files are found. Those files that have been merged are placed
 * within a singular location and any new or merged files are reported for
 * generation.
 */
public class MergeCodetables {

  /** original stylesheet for merging files */
  private static final String kStyleSheet = "codetableMerge.xsl";

  /** name of the codetable schema */
  private static final String kSchemaName = "codetables.xsd";

  /** Directory where the merged output is being written to */
  private final File mergeDirectory;

  /** Directory where the merged intermediate files are being written to */
  private final File tempDirectory;

  /** Filename of the schema to be used for merging */
  private final File schemaLocation;

  /** Filename of the style sheet to be used for merging */
  private final File styleSheetLocation;

  /**
   * the files to be regenerated (newly merged or updated files)
   */
  private final List<File> regenerateFiles = new ArrayList<File>();

  /** the list of file names that have been examined in the merge */
  private final List<String> filesExaminedInMerge = new LinkedList<String>();

  /**
   * Constructor for the MergeCodetables object
   *
   * @param mergeFileLocation
   *          directory where we are placing the merged file output
   * @param tempLocation
   *          directory where all the merged intermediate files are going to
   * @param theLocation
   *          schema location
   */
  public MergeCodetables(final File mergeFileLocation, final File tempLocation,
    final File theLocation) {

    // Set the folder where we store the merged files
    mergeDirectory = mergeFileLocation;
    // Set the folder where we store the intermediate temporary files generated
    // during the merge
    tempDirectory = tempLocation;

    // set the schema file
    schemaLocation = new File(theLocation, kSchemaName);
    // set the stylesheet file
    styleSheetLocation = new File(theLocation, kStyleSheet);
  }

  /**
   * Returns list of files to be regenerated
   *
   * @return List The list of files to be regenerated
   */
  public List<File> getFilesToRegenerate() {

    // The live internal list is returned, so callers see and can change what a later merge will
    // reset.
    return regenerateFiles;
  }

  /**
   * Returns the list of file names that were examined in the merge
   *
   * @return List The list of examined file names
   */
  public List<String> getFilesExaminedInMerge() {

    return filesExaminedInMerge;
  }

  /**
   * Get all the codetable files within each directory and for each of them
   * find files of the same name in the directories after it in the list. The
   * matching files are merged and the results checked against the specified
   * merge directory. All files that need to be regenerated are returned.
   *
   * @param directoryList
   *          the directories to merge files from, in precedence order
   * @return List of updated files
   * @throws Exception
   *           thrown if any error occurs while copying to merge directory or
   *           merging the codetables
   */
  public List<File> mergeCodetableFiles(final List<File> directoryList)
    throws Exception {

    // reset the lists every time
    regenerateFiles.clear();
    // Both lists are cleared so repeated calls on one instance do not mix results from earlier
    // merges.
    filesExaminedInMerge.clear();

    // go through each of the directory in the list
    for (int directoryIndex = 0; directoryIndex < directoryList.size(); directoryIndex++) {

      // Directories are in precedence order; each file is merged with same-named files in later
      // directories.
      final File currentDirectory = directoryList.get(directoryIndex);

      // get files within the current directory
      final File currentFileList[] = currentDirectory.listFiles();

      // loop through all files
      // within current directory
      for (int fileIndex = 0; currentFileList != null
          && fileIndex < currentFileList.length; fileIndex++) {

        // currentFile is replaced by each merge result, so the merges build up in directory order.
        File currentFile = currentFileList[fileIndex];

        // get filename
        final String currentFileName = currentFile.getName();

        // only process if we haven't processed it yet
        if (currentFile.isFile() && !filesExaminedInMerge.contains(currentFileName) &&
            // Only support codetable extension files
            (currentFileName.endsWith(".ctx") ||
            currentFileName
              .endsWith(".itx"))) {

          // create a file filter for the name of the file to merge
          final AFileFilter fileFilter =
            new AFileFilter(currentFileName);

          // loop through the remaining directories
          for (int searchDirectoryIndex = directoryIndex + 1; searchDirectoryIndex < directoryList
            .size(); searchDirectoryIndex++) {

            // check if we have a similar file name within another directory
            final File[] matchingFile =
              directoryList.get(searchDirectoryIndex).listFiles(fileFilter);

            // check whether it was found and that we haven't already used it
            // for
            // the merge
            if (matchingFile != null && matchingFile.length > 0 &&
                !filesExaminedInMerge.contains(matchingFile[0].getName())) {

              // use xsl transform to merge the files
              currentFile =
                MergeUtilities.mergeTheFile(currentFile,
                  matchingFile[0], schemaLocation,
                  styleSheetLocation, tempDirectory);
            } // end if matching file

          } // end for searchDirectoryIndex

          // record the file as examined
          filesExaminedInMerge.add(currentFileName);

          // current File is returned as newFile or null
          final File updateFile =
            MergeUtilities.fileDependencyChecking(currentFile,
              currentFileName, mergeDirectory);

          // if file needs updating
          if (updateFile != null && updateFile.exists()) {

            // add file to list to update
            regenerateFiles.add(updateFile);
          }

        }
      }
    }

    return regenerateFiles;
  }
}
