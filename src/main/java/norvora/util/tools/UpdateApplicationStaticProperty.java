package norvora.util.tools;

import norvora.util.resources.Configuration;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Task;

/**
 * Updates an application static property.
 *
 */
public class UpdateApplicationStaticProperty extends Task {

  /** Ant attribute: location of the static properties */
  private String propLocation;

  /** Ant attribute: name of the property to update */
  private String propertyName;

  /** Ant attribute: new value of the property */
  private String propValue;

  /**
   * Prints the attributes and updates the static property.
   */
  public void execute() throws BuildException {

    // Any failure, including a null attribute reaching Configuration, is rethrown as a
    // BuildException carrying only the exception text, so the original stack trace is not kept.
    try {
      // The location, name and value are echoed in that order, separated by single spaces, before
      // the update is attempted.
      System.out.println(this.propLocation + " "
          + this.propertyName
          + " " + this.propValue);
      Configuration.updateStaticProperty(this.propLocation,
          this.propertyName,
          this.propValue);
    } catch (final Exception ex) {
      throw new BuildException(ex.toString());
    }

  }

  /**
   * Ant calls these setters from the task's XML attributes; an attribute left out stays null.
   */
  public void setPropLocation(final String propLocation) {
    this.propLocation = propLocation;
  }

  public void setPropertyName(final String propertyName) {
    this.propertyName = propertyName;
  }

  public void setPropValue(final String propValue) {
    this.propValue = propValue;
  }

}
