package norvora.util.tools;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.Arrays;
import java.util.SortedMap;
import java.util.TreeMap;
import java.util.Vector;

import org.apache.bcel.classfile.ClassParser;
import org.apache.bcel.classfile.JavaClass;
import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Project;
import org.apache.tools.ant.taskdefs.MatchingTask;
import org.apache.tools.ant.types.Path;

/**
 * Deletes built files from the output directory for which corresponding
 * source files cannot be identified.
 *
 * The source files are stored in a structure that can be searched
 * efficiently. Then the built files are iterated over and, as each one is
 * processed, matches for it are looked up in that structure.
 */
public class AntDeleteNonMappedFiles extends MatchingTask {

  /** sorted map to store a reversed version of the source file names */
  private final TreeMap<String, String> sourceFileNamesTreeMap = new TreeMap<>();

  /** no of built files deleted */
  private int deletionCount;

  /** The 'build' directory being processed. The root of all the built files. */
  private File outDir;

  /** A Path containing all the source directories */
  private Path src;

  /**
   * The source file extension, <code>'.java'</code> if not set.
   */
  private String srcFileExtension;

  /**
   * The build file extension, <code>'.class'</code> if not set.
   */
  private String bldFileExtension;

  // ___________________________________________________________________________
  /**
   * This method sets the 'out' directory where the class files are being
   * built and where we could potentially delete files from if they are no
   * longer required.
   * @param outDirectory attribute
   */
  public void setOutdir(final File outDirectory) {
    this.outDir = outDirectory;
  }

  // ___________________________________________________________________________
  /**
   * This method creates a Path containing all of the build source
   * directories.
   *
   * @return A Path object for the source directories.
   */
  public Path createSrc() {
    if (this.src == null) {
      // Each nested src element adds a path to a single shared Path, so every src element is
      // searched.
      this.src = new Path(getProject());
    }
    return this.src.createPath();
  }

  // ___________________________________________________________________________
  /**
   * This method sets the source file extension. For example, '.java'.
   * @param srcFileExt extension of source file
   */
  public void setSrcFileExtension(final String srcFileExt) {
    this.srcFileExtension = srcFileExt;
  }

  // ___________________________________________________________________________
  /**
   * This method sets the build file extension. For example, '.class'.
   *
   * @param bldFileExt The build file extension.
   */
  public void setBldFileExtension(final String bldFileExt) {
    this.bldFileExtension = bldFileExt;
  }

  // ___________________________________________________________________________
  /**
   * This method gets the build file extension. For example, '.class'.
   *
   * @return The build file extension.
   */
  String getBldFileExtension() {
    return this.bldFileExtension;
  }

  // ___________________________________________________________________________
  /**
   * This method substitutes the first occurrence of a String for another
   * within a String.
   *
   * @return The resultant string.
   */
  private static String substitute(final String input, final String orig,
    final String sub) {
    final int index = input.indexOf(orig);
    // Only the first occurrence is replaced. If orig is absent, indexOf returns -1 and substring
    // throws an exception. For a/B.class, .class becomes .java and gives a/B.java.
    return input.substring(0, index) + sub
      + input.substring(index + orig.length());
  }

  // ___________________________________________________________________________
  /**
   * This method is the entry point to the whole process when this Ant task is
   * executed.
   *
   * @throws BuildException If an error occurs.
   */
  public void execute() throws BuildException {
    // check out dir
    if (this.outDir == null) {
      throw new BuildException("output directory required");
    }
    // check source path
    if (this.src == null) {
      throw new BuildException(
        "Nopatht specified. Nothing to process.");
    }
    // default source file extension
    if (this.srcFileExtension == null) {
      this.srcFileExtension = ".java";
    }
    // default build file extension
    if (this.bldFileExtension == null) {
      this.bldFileExtension = ".class";
    }
    // build up a list of source file names only
    final Vector<String> fileNames = new Vector<>(200, 20);

    final String[] list = src.list();
    for (int i = 0; i < list.length; i++) {

      final File srcDir = getProject().resolveFile(list[i]);
      // The included names are relative to each source directory, so the same relative name from
      // two directories becomes a single map entry.
      fileNames.addAll(Arrays.asList(
        getDirectoryScanner(srcDir).getIncludedFiles()));
    }

    // store this vector of file names in a format that can be searched
    // efficiently.
    addToKnownSourceFiles(fileNames);

    // remove files that cannot be mapped back to source files
    removeFilesFromDirectory(this.outDir, fileNames);
    log("Deleted " + deletionCount + " redundant '" + bldFileExtension
      + "' files.", Project.MSG_INFO);

  }

  /**
   * Inner class used to filter the file output by extension. The search is
   * not recursive.
   */
  class OutFilter implements FilenameFilter {
    /*
     * (non-Javadoc)
     *
     * @see java.io.FilenameFilter#accept(java.io.File, java.lang.String)
     */
    @Override
    public boolean accept(final File ffDir, final String ffPath) {
      return ffPath.endsWith(getBldFileExtension());
    }
  }

  /**
   * Inner class used to accept only directories. The search is not
   * recursive.
   */
  static class DirFilter implements FilenameFilter {
    /*
     * (non-Javadoc)
     *
     * @see java.io.FilenameFilter#accept(java.io.File, java.lang.String)
     */
    @Override
    public boolean accept(final File ffDir, final String ffPath) {
      return (new File(ffDir + File.separator + ffPath)).isDirectory();
    }

  }

  /**
   * Recursive method which walks the processed directories and deletes the
   * redundant built files.
   *
   * @param currentOutputDir The directory currently being processed for files.
   * @param sourceFileNames Vector
   */
  private void removeFilesFromDirectory(final File currentOutputDir,
    final Vector<String> sourceFileNames) {
    // extract all the files from the 'out' directory;
    // this is the baseline that we compare the build source files to

    final int baseOutputDirNameLength = 1 + outDir.getAbsolutePath().length();

    /**
     * Process all sub directories recursively.
     */
    final DirFilter dirFilter = new DirFilter();
    final File dirNames[] = currentOutputDir.listFiles(dirFilter);
    if (dirNames == null) {
      return;
    }

    for (int dirCount = 0; dirCount < dirNames.length; dirCount++) {
      removeFilesFromDirectory(dirNames[dirCount], sourceFileNames);
    }

    // to filter the file output by extension
    final OutFilter outFilter = new OutFilter();
    final File[] fileNames = currentOutputDir.listFiles(outFilter);

    for (int fileCount = 0; fileCount < fileNames.length; fileCount++) {
      final File currentBuiltFile = fileNames[fileCount];

      // Names containing '$', such as inner class files, are never deleted. They have no source
      // file of their own.
      if (currentBuiltFile.getName().indexOf('$') < 0) {
        final String bldFileNameAbsolute = currentBuiltFile.getAbsolutePath();
        final String bldFileNameRelative = bldFileNameAbsolute
          .substring(baseOutputDirNameLength);
        // the path relative to the output directory of the source there
        // should be
        final String srcFileNameRelative = substitute(bldFileNameRelative,
          bldFileExtension, srcFileExtension);

        /**
         * Is this source file known or not?
         */
        if (!isKnownSourceFile(srcFileNameRelative, currentBuiltFile)) {

          deletionCount++;
          log("Deleting file " + currentBuiltFile.getAbsolutePath() + " - "
            + srcFileNameRelative, Project.MSG_INFO);

          // delete
          if (!currentBuiltFile.delete()) {
            throw new BuildException("Cannot delete "
              + currentBuiltFile.getAbsolutePath());
          }
        }
      }
    }
  }

  /***
   * Ths method copies the vector of known file names into a sorted map and
   * reverses each file name. This enables searched using a tail map
   * operation. This operation functions much faster than attempting a string
   * containment operating on a vector.
   *
   * The reverses string is used as the key in the map (and not the value)
   * because we want to search for matches with respect to the string end. The
   * first key potentially matching an incoming key would be the smallest
   * matching key that is bigger then the incoming key (unless an exact match
   * exists in which case only that key matches).
   *
   * @param fileNames Incoming list of file names.
   */
  private void addToKnownSourceFiles(final Vector<String> fileNames) {
    for (int i = 0; i < fileNames.size(); i++) {
      final String currentFileName = fileNames.get(i);
      final StringBuffer fileNameFragmentBuffer = new StringBuffer(
        currentFileName);
      // Reversed names let a suffix lookup become a prefix lookup. For example, a/B.java is stored
      // as avaj.B/a.
      fileNameFragmentBuffer.reverse();

      this.sourceFileNamesTreeMap.put(fileNameFragmentBuffer.toString(),
        currentFileName);
    }
  }

  /***
   * This method determines whether a file name is known with respect to the
   * largest known list of source file names.
   *
   * If the file name is not known and the built file is a .class file, the
   * package and source file name recorded in the class file are looked up
   * instead.
   *
   * @param searchForFragment The file name to check.
   * @param currentBuiltFile name of built files
   *
   * @return <code>true</code> if this file name is known, <code>false</code>
   * otherwise.
   */
  private boolean isKnownSourceFile(final String searchForFragment,
      final File currentBuiltFile) {

    boolean result = lookupSourceFile(searchForFragment);
    // The class file check catches classes whose file name differs from their source file, such as
    // several top-level classes in one source. It applies only to built files ending in .class.
    if ( !result && currentBuiltFile.getName().endsWith(".class")) {
      try {
        ClassParser parser = new ClassParser( currentBuiltFile.getAbsolutePath());
        JavaClass clazz = parser.parse();
        String packageName = clazz.getPackageName();
        String className = clazz.getSourceFileName();
        // For package p.q and source file X.java, the fragment is p/q/X.java on a system that uses
        // '/' as its separator. The default package gives a leading separator.
        String fragment = packageName.replace(".", File.separator)
          + File.separator + className;
        result = lookupSourceFile(fragment);
      } catch (IOException e) {
        throw new BuildException(e);
      }
    }
    return result;
  }

  /**
   * Checks whether any known source file name ends with the given fragment.
   *
   * @param searchForFragment The file name fragment to look up.
   *
   * @return <code>true</code> if a matching source file is known.
   */
  private boolean lookupSourceFile( final String searchForFragment) {
    boolean result = false;
    final String lookupKey = new StringBuffer(searchForFragment).reverse()
      .toString();
    // The first key at or above the reversed fragment is the only one that can start with it. If
    // that key does not start with it, no known name ends with the fragment.
    final SortedMap<String, String> possibleMatches = this.sourceFileNamesTreeMap
      .tailMap(lookupKey);

    if ( !possibleMatches.isEmpty()){
      final String firstPossibleMatch = possibleMatches.firstKey();
      // This is a suffix match, so the fragment B.java also matches x/AB.java. A built file can
      // then be kept because of an unrelated source file.
      if (firstPossibleMatch.startsWith(lookupKey)) {
        result = true;
      }
    }
    return result;
  }


}
