package norvora.util.tools.util;

import java.io.File;

/**
 * Represents a component directory under the components directory.
 */
class ComponentDirectory {

  /** The one and only attribute of this component */
  private final File directory;

  /**
   * Constructor.
   *
   * @param directory
   *          The component directory.
   *
   */
  ComponentDirectory(File directory) {

    this.directory = directory;
  }

  /**
   * Returns the directory name. The directory name should be the same
   * name of the component.
   *
   * @return The component name.
   */
  public String getComponentName() {

    return directory.getName();
  }

  /**
   * Returns the complete underlying component directory location.
   *
   * @return The componentDir attribute value
   */
  public File getDirectory() {

    return directory;
  }

  /**
   * Indicates if two component objects are equal in order to be able represent
   * a Set of component object.
   *
   * {@inheritDoc}
   */
  @Override
  public boolean equals(Object compareTo) {

    // Equality depends only on the directory's last name component, so two directories with the
    // same name in different parents are equal.
    if (compareTo == null) {
      return false;
    }

    if (compareTo == this) {
      return true;
    }

    if (compareTo instanceof ComponentDirectory) {
      if (((ComponentDirectory) compareTo).getComponentName() != null
          && ((ComponentDirectory) compareTo).getComponentName().equals(
              this.getComponentName())) {
        return true;
      }
    }

    return false;

  }

  /**
   * Returns the hash code.
   *
   * {@inheritDoc}
   */
  @Override
  public int hashCode() {

    // hashCode is name-based, consistent with equals.
    return getComponentName().hashCode();
  }

}
