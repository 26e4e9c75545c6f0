package norvora.util.tools;

import java.io.File;
import java.io.FilenameFilter;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Task;

/**
 * This class examines the contents of the outdir and ensures that the only
 * errors are package errors.
 */
public class AntCheckDocCheckResults extends Task {

  /** Value of an error if acceptable. Other errors cause a failure. */
  private static final String kAcceptableError = "PackageErrors";

  /** error */
  private static final String kNoDirectorySpecified = "output directory required";

  /** error */
  private static final String kDocCheckErrorExists = "Doc Check failed for ";

  /** out directory */
  private File outDir;

  /**
   * Sets the output directory.
   *
   * @param outdir Output directory.
   */
  public void setOutdir(final File outdir) {
    this.outDir = outdir;
  }

  /**
   * Checks the output directory for doc check errors other than package
   * errors.
   *
   * @throws BuildException If an error occurs.
   */
  public void execute() throws BuildException {
    if (outDir == null) {
      throw new BuildException(kNoDirectorySpecified);
    } else {
      checkDirectoryForFiles(outDir);
    }
  }

  /**
   * Class which only accepts directories.
   */
  static class DirectoryFilter implements FilenameFilter {

    /*
     * (non-Javadoc)
     *
     * @see java.io.FilenameFilter#accept(java.io.File, java.lang.String)
     */
    @Override
    public boolean accept(final File fileFilterDirectory,
      final String fileFilterPath) {
      // The path is built from the directory and the entry name, so the check runs against the
      // real entry rather than against the working directory.
      return new File(
        fileFilterDirectory + File.separator + fileFilterPath).isDirectory();
    }
  }

  /**
   * Class which only accepts files.
   */
  static class FileFilter implements FilenameFilter {

    /*
     * (non-Javadoc)
     *
     * @see java.io.FilenameFilter#accept(java.io.File, java.lang.String)
     */
    @Override
    public boolean accept(final File fileFilterDirectory,
      final String fileFilterPath) {
      return new File(
        fileFilterDirectory + File.separator + fileFilterPath).isFile();
    }
  }

  /**
   * Method that recursively visits nested directories.
   *
   * @param outputDirectory The directory currently being processed for files.
   */
  private void checkDirectoryForFiles(final File outputDirectory) {
    final DirectoryFilter directoryFilter = new DirectoryFilter();

    // Only subdirectories are listed here, and each is checked before any files. A directory that
    // cannot be read gives null, and the loop then fails with a NullPointerException.
    final String directoryNames[] = outputDirectory.list(directoryFilter);

    for (int directoryCount = 0; directoryCount < directoryNames.length; directoryCount++) {

      checkDirectoryForFiles(
        new File(outputDirectory + File.separator + directoryNames[directoryCount]));
    }
    // don't do anything with the output dir itself
    if (outputDirectory.equals(outDir)) {
      return;
    }
    final FileFilter fileFilter = new FileFilter();

    final String fileNames[] = outputDirectory.list(fileFilter);
    for (int fileCount = 0; fileCount < fileNames.length; fileCount++) {
      final String fileName = fileNames[fileCount];
      // The check is a substring match, so any file whose name contains the acceptable text
      // passes. The first file without it stops the build with its name.
      if (fileName.indexOf(kAcceptableError) == -1) {
        throw new BuildException(kDocCheckErrorExists + fileName);
      }
    }
  }

}
