package norvora.util.tools.message;

import norvora.util.resources.Configuration;
import norvora.util.tools.util.AFileFilter;
import norvora.util.tools.util.MergeUtilities;

import java.io.File;
import java.util.LinkedList;
import java.util.List;

/**
 * Merges same-named .xml and .iml message files across component directories and records which
 * merged files must be regenerated.
 */
public class MergeMessages {

  private static final String kSchemaName = "messages.xsd";

  // deprecation reporting status
  private static final boolean kReportDeprecation = Configuration.getBooleanProperty(
      "norvora.deprecation.reporting", true);

  /*
   * The stylesheet use to do the actual merging/additive work.
   */
  private static final String kStyleSheet = "messageMerge.xsl";

  private final File mergeDirectory;
  private final File tempDirectory;
  private final File schemaLocation;
  private final File styleSheetLocation;
  // this field contains the list of files that should be regenerated
  private final List<File> regenerateFiles = new LinkedList<File>();
  /**
   * Holds bare file names, not paths, so a name is merged once no matter which directory it first
   * appears in.
   */
  private final List<String> filesExaminedInMerge = new LinkedList<String>();

  /**
   * Constructor to initialize the member variables.
   *
   * @param mergeFileLocation Merge directory.
   * @param tempLocation Temporary directory.
   * @param theLocation Location where to search for the messages schema.
   */
  public MergeMessages(File mergeFileLocation, File tempLocation,
      File theLocation) {

    mergeDirectory = mergeFileLocation;
    tempDirectory = tempLocation;

    schemaLocation = new File(theLocation, kSchemaName);
    styleSheetLocation = new File(theLocation, kStyleSheet);
  }

  /**
   * @return names of the files examined in the merge. List of type String
   */
  public List<String> getFilesExaminedInMerge() {
    return filesExaminedInMerge;
  }

  /**
   *
   * @return the list of files that need to be regenerated.
   */
  public List<File> getFilesToRegenerate() {
    return regenerateFiles;
  }

  /**
   * Merge files.
   *
   * @param directoryList List of directories to scan for files. nb:
   *          List must be in priority order.
   * @return A list containing the merged message files, all of type class File.
   * @throws Exception If merging fails.
   */
  public List<File> mergeFiles(List<File> directoryList) throws Exception {

    // make sure regenerateFiles & filesExaminedInMerge list are empty,
    regenerateFiles.clear();
    // Both lists are reused across calls, so they are cleared to keep results from a previous
    // merge out of this one.
    filesExaminedInMerge.clear();
    File currentDirectory;
    File[] currentFileList;
    File aFile;
    String aFileName;
    // Iterate over directories in priority order
    for (int directoryIndex = 0; directoryIndex < directoryList.size(); directoryIndex++) {

      // current directory to merge for
      currentDirectory = directoryList.get(directoryIndex);
      // listFiles returns null for a missing or unreadable directory; the loop condition treats
      // that as empty.
      currentFileList = currentDirectory.listFiles();

      // for each file in the directory
      for (int fileIndex = 0; (currentFileList != null && fileIndex < currentFileList.length); fileIndex++) {
        aFile = currentFileList[fileIndex];
        aFileName = aFile.getName();

        // if it is a file with the xml or iml extension that has not been
        // examined yet
        if (aFile.isFile()
            && (aFileName.endsWith(".xml") || aFileName.endsWith(".iml"))
             && !filesExaminedInMerge.contains(aFileName)) {
          // we'll merge
          // setup file filter
          AFileFilter fileFilter = new AFileFilter(aFile.getName());

          // scan remaining directories
          for (int searchDirectoryIndex = directoryIndex + 1;
            searchDirectoryIndex < directoryList.size(); searchDirectoryIndex++) {

            // list files matching the filter
            File[] matchingFile = directoryList.get(searchDirectoryIndex).listFiles(fileFilter);

            // A higher-priority file is merged with each later match. Each merge result feeds into
            // the next, so all lower-priority copies are folded in.
            if (matchingFile != null && matchingFile.length > 0 &&
                !filesExaminedInMerge.contains(matchingFile[0].getName())) {

              // merge the files
              aFile = MergeUtilities.mergeTheFile(aFile, matchingFile[0],
                  schemaLocation, styleSheetLocation, tempDirectory,
                  kReportDeprecation);
            }
          }
          // Added only after the inner scan, so lower-priority copies of this name are still
          // merged here but are skipped when their own directory is reached.
          filesExaminedInMerge.add(aFileName);
          // Check the merged file against the one in the merge directory;
          // a returned file needs to be regenerated.
          File updateFile = MergeUtilities.fileDependencyChecking(aFile,
              aFileName, mergeDirectory);
          // A null or non-existent result means the merged output matches what is already in the
          // merge directory, so nothing is regenerated.
          if (updateFile != null && updateFile.exists()) {
            regenerateFiles.add(updateFile);
          }
        }
      }
    }

    return regenerateFiles;
  }
}
