package norvora.util.tools.persistence.generator.common;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.DirectoryScanner;
import org.apache.tools.ant.Task;
import org.apache.tools.ant.types.FileSet;

/**
 * ANT task for checking if files and their timestamps within a fileset have
 * changed compared to a previously saved fileset representation. See
 * {@link WriteFileSetTimestamps} to obtain a representation of a fileset
 * compatible with {@link #setTimestampsFile(File)}.
 */
public final class CheckFileSetTimestampsChanges extends Task {

  /**
   * Holds all nested filesets, combined into one set of file timestamps.
   */
  private final List<FileSet> filesets = new ArrayList<FileSet>();

  private String property;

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
   * Add a set of files related to with timestamps that needs checking.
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
          "Must set attribute 'timestampsFile' to the file where the timestamp data will be read from.");

    if (property == null)
      throw new BuildException(
          "Must set attribute 'property' to the name of the property "
              + "to set if the files/timestamps on the file system are identical "
              + "to those in the filesets");

    // Get current timestamps in the file system
    final Set<FileTimestamp> fileTimestampsCurrentFileSystem = getFileTimestamps(filesets);

    // Get the previous timestamp representation, if any
    Set<FileTimestamp> fileTimestampsRetrieved;
    try {
      // The stream is closed only when reading succeeds.
      final ObjectInputStream objectInputStream = new ObjectInputStream(
          new FileInputStream(timestampsFile));
      fileTimestampsRetrieved = (Set<FileTimestamp>) objectInputStream
          .readObject();
      objectInputStream.close();
    } catch (final IOException e) {
      // An absent, unreadable or incompatible timestamps file counts as changed, so the property
      // stays unset.
      fileTimestampsRetrieved = null;
    } catch (final ClassNotFoundException e) {
      fileTimestampsRetrieved = null;
    }

    // The property is set only when the same files with the same timestamps exist; any added,
    // removed or touched file leaves it unset.
    if (fileTimestampsCurrentFileSystem.equals(fileTimestampsRetrieved))
      getProject().setProperty(property, String.valueOf(true));
  }

  /**
   * Sets the property to set if the file timestamps representation in the
   * file system equals the previous representation.
   *
   * @param property
   *            the property name
   */
  public void setProperty(final String property) {

    this.property = property;
  }

  /**
   * Sets the location to read the previous file timestamps representation
   * from.
   *
   * @param timestampsFile
   *            the timestamp file
   */
  public void setTimestampsFile(final File timestampsFile) {

    this.timestampsFile = timestampsFile;
  }

}
