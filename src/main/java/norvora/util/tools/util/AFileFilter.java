package norvora.util.tools.util;

import java.io.File;
import java.io.FileFilter;

/**
 * A FileFilter implementation that accepts a {@link File} which either matches
 * or starts with (depending on the value of the second constructor argument) a
 * filter String provided at class construction time.
 */
public class AFileFilter implements FileFilter {

  /**
   * Constructor.
   *
   * @param name
   *          The filter String.
   */
  public AFileFilter(String name) {

    nameToSearchFor = name;
    fileNameStartsWithThisString = false;
  }

  /**
   * Constructor.
   *
   * @param name
   *          The filter String.
   *
   * @param contains
   *          Indicates whether the filter String should start with the String
   *          or exactly match it.
   */
  public AFileFilter(String name, boolean contains) {

    nameToSearchFor = name;
    fileNameStartsWithThisString = contains;
  }

  /**
   * Indicates whether the file should be accepted, i.e. that it starts with or
   * exactly matches the filter String.
   *
   * {@inheritDoc}
   */
  @Override
  public boolean accept(File searchAgainst) {

    String fileName = searchAgainst.getName();
    // The prefix match ignores case, but the exact match compares case as well.
    if (fileNameStartsWithThisString
        && fileName.toLowerCase().startsWith(nameToSearchFor.toLowerCase())) {
      return true;
    } else if (fileName.equals(nameToSearchFor)) {
      return true;
    }
    return false;

  }

  /** filter String */
  private final String nameToSearchFor;

  /** Also accepts names starting with the filter String, ignoring case. */
  private final boolean fileNameStartsWithThisString;
}
