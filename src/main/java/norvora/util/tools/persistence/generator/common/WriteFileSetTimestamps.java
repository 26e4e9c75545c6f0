package norvora.util.tools.persistence.generator.common;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.DirectoryScanner;
import org.apache.tools.ant.Task;
import org.apache.tools.ant.types.FileSet;

/**
 * ANT task to represent a set of files and their timestamps within a
 * fileset as a file for later checking.
 */
public final class WriteFileSetTimestamps extends Task {

  /**
   * Nested filesets whose file timestamps are saved together in one set.
   */
  private final List<FileSet> filesets = new ArrayList<FileSet>();

  private File timestampsFile;

  /**
   * Reads the timestamps of the files included by the given file sets.
   *
   * @param filesets
   *            the list of file sets
   * @return the set of file timestamps
   */
  static Set<FileTimestamp> getFileTimestamps(
      final Iterable<FileSet> filesets) {

    final Set<FileTimestamp> fileTimestamps = new HashSet<FileTimestamp>();

    for (final FileSet fileset : filesets) {
      final DirectoryScanner directoryScanner = fileset.getDirectoryScanner();
      final String[] fileNames = directoryScanner.getIncludedFiles();

      for (final String fileName : fileNames) {
        final File file = new File(fileset.getDir(), fileName);
        final FileTimestamp fileTimestamp = new FileTimestamp(file,
            file.lastModified());
        fileTimestamps.add(fileTimestamp);
      }
    }
    return fileTimestamps;
  }

  /**
   * Add a set of files whose timestamps are to be recorded.
   *
   * @param fileset
   *            the file set
   */
  public void addConfiguredFileset(final FileSet fileset) {

    filesets.add(fileset);
  }

  /**
   * {@inheritDoc}
   *
   * @see org.apache.tools.ant.Task#execute()
   */
  @Override
  public void execute() throws BuildException {

    if (timestampsFile == null)
      throw new BuildException(
          "Must set attribute 'timestampsFile' to the file where the timestamp data will be stored.");

    final Set<FileTimestamp> fileTimestamps = getFileTimestamps(filesets);

    try {
      // Written with Java serialization, so the check task must read it with the same
      // FileTimestamp class; an existing file is replaced.
      final ObjectOutputStream objectOutputStream = new ObjectOutputStream(
          new FileOutputStream(timestampsFile));
      objectOutputStream.writeObject(fileTimestamps);
      objectOutputStream.close();
    } catch (final IOException e) {
      // Unlike the check task, a write failure stops the build.
      throw new BuildException(e);
    }
  }

  /**
   * Sets the location to write the file timestamps to.
   *
   * @param timestampsFile
   *            the timestamp file
   */
  public void setTimestampsFile(final File timestampsFile) {

    this.timestampsFile = timestampsFile;
  }

}
