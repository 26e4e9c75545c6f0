package norvora.util.tools.persistence.generator.common;

import java.io.File;
import java.io.Serializable;

/**
 * Immutable value object class for a file and last modified timestamps.
 */
final class FileTimestamp implements Serializable {

  /**
   * The serial version UID.
   */
  private static final long serialVersionUID = 1L;

  /** The file. */
  private final File file;

  /**
   * Boxed so that equality compares values, not references.
   */
  private final Long timestamp;

  /**
   * Creates a new instance of this class.
   *
   * @param file
   *            the file reference
   * @param timestamp
   *            the last modified timestamp
   */
  public FileTimestamp(final File file, final Long timestamp) {

    this.file = file;
    this.timestamp = timestamp;
  }

  /**
   * {@inheritDoc}
   *
   * @see java.lang.Object#equals(java.lang.Object)
   */
  @Override
  public boolean equals(final Object obj) {

    if (obj instanceof FileTimestamp) {
      final FileTimestamp fileTimestamp = (FileTimestamp) obj;
      // Two entries are equal only when both the file and its timestamp match; null fields would
      // throw here.
      return fileTimestamp.file.equals(file)
          && fileTimestamp.timestamp.equals(timestamp);
    }
    return false;
  }

  /**
   * {@inheritDoc}
   *
   * @see java.lang.Object#hashCode()
   */
  @Override
  public int hashCode() {

    // Consistent with equals, since it uses the same two fields.
    return file.hashCode() + timestamp.hashCode();
  }

}
