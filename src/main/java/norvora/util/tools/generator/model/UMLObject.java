package norvora.util.tools.generator.model;

import norvora.util.tools.generator.message.GeneratorException;
import norvora.util.tools.generator.message.MsgFactory;
import norvora.util.tools.generator.message.Trace;

/**
 * An object in the UML model. Provides attributes common to all UML objects,
 * such as filename, documentation, and component.
 */
public class UMLObject implements Comparable<UMLObject> {
  /** The name of the UMLObject. Not necessarily unique. */
  private final String name;

  /** The unique ID in the repository for this UML object */
  private String quid;

  /** The stereotype on the UMLObject */
  private String stereotype;

  /** The documentation string for the object. */
  private String documentation;

  /** The annotation string for the object. */
  private String annotation;

  /** Name of the file containing this entity */
  private String fileName;

  /** Has this UMLObject been generated? */
  private boolean generated;

  /** The qualified name of the object */
  private String qualifiedname;

  /** The component that contains the object */
  private String component;

  /**
   * The stereotype, documentation and annotation go through their setters, so a subclass that
   * overrides a setter is already called during construction.
   */
  UMLObject(String name, String stereotype, String documentation,
      String comment) {
    this.name = name;
    setStereotype(stereotype);
    setDocumentation(documentation);
    setAnnotation(comment);
  }

  /**
   * Generates and displays an invalid option error according to the name of
   * 'qualifyingObject' and 'target'.
   * 
   * @param qualifyingObject
   *          A qualifying object; may be 'null'.
   * 
   * @param target
   *          The object containing the option; must not be 'null'.
   * 
   * @param optionName
   *          The name of the invalid option.
   * 
   * @param optionValue
   *          The value specified for the invalid option.
   * 
   */
  private static void warnInvalidOption(UMLObject qualifyingObject,
      UMLObject target, String optionName, String optionValue)
      throws GeneratorException {
    String objectName = null;

    if (qualifyingObject != null) {
      // For example, qualifier "Order" and target "find" are reported as "Order.find".
      objectName = qualifyingObject.getName() + "."; //$NON-NLS-1$
    } else {
      objectName = ""; //$NON-NLS-1$
    }

    objectName += target.getName();
    MsgFactory.msg(30050).arg(optionName).arg(objectName).arg(optionValue)
        .report();
  }

  /**
   * Converts the given option value to a Boolean.
   * 
   * @param qualifyingObject
   *          A qualifying object for the target of the specified option; may be
   *          'null'.
   * 
   * @param target
   *          The object containing the option; must not be 'null'.
   * 
   * @param optionName
   *          The name of the option; must not be 'null'.
   * 
   * @param optionValue
   *          The value for the option specified by 'optionName'; must not be
   *          'null'.
   * 
   * @return Boolean - the Boolean equivalent of 'optionValue'.
   * 
   */
  protected static boolean optionToBoolean(UMLObject qualifyingObject,
      UMLObject target, String optionName, String optionValue)
      throws GeneratorException {
    boolean result = false;
    String lowerValue = null;

    // Matching ignores case, so "YES", "Yes" and "yes" all give true. A null value throws
    // NullPointerException.
    lowerValue = optionValue.toLowerCase();

    if (lowerValue.equals("no")) { //$NON-NLS-1$
      result = false;
    } else if (lowerValue.equals("yes")) { //$NON-NLS-1$
      result = true;
    } else {
      // Any value other than yes or no is reported twice, once as a bad boolean and once as an
      // invalid option, and is then treated as false.
      MsgFactory.msg(30040).arg(optionValue).report();
      warnInvalidOption(qualifyingObject, target, optionName, optionValue);
      result = false;
    }

    return result;
  }

  /**
   * Converts the specified option value to an integer.
   * 
   * @param qualifyingObject
   *          - An object qualifying the target of this option ; may be 'null'.
   * 
   * @param target
   *          The object containing the option. Must not be 'null'.
   * 
   * @param optionName
   *          The name of the option; must not be 'null'.
   * 
   * @param optionValue
   *          The value for the option specified by 'optionName'; must not be
   *          'null'.
   */
  protected static int optionToInteger(UMLObject qualifyingObject,
      UMLObject target, String optionName, String optionValue)
      throws GeneratorException {
    Integer result = null;

    try {
      // Leading or trailing spaces, or a value outside the int range, fail here and fall through
      // to the invalid-option path.
      result = new Integer(optionValue);
    } catch (NumberFormatException e) {
      MsgFactory.msg(30030).arg(optionValue).report();
      warnInvalidOption(qualifyingObject, target, optionName, optionValue);
      // Invalid input gives 0, so the caller cannot tell it apart from an explicit "0".
      return 0;
    }

    return result;
  }

  /**
   * Compares this object to another for sorting. The comparison is based on
   * the qualified name of the object.
   * 
   * @param otherObject
   *          The object being compared with this one.
   * 
   * @return a negative value, zero or a positive value as the qualified name
   *         of this object is less than, equal to or greater than the other.
   */
  @Override
  public int compareTo(UMLObject otherObject) {
    // A null qualified name on either object throws NullPointerException, so qualified names must
    // be set before sorting.
    return getQualifiedName().compareTo(otherObject.getQualifiedName());
  }

  /**
   * Gets the documentation string for the UMLObject.
   * 
   * @return The UMLObject's documentation string
   */
  public String getDocumentation() {
    return documentation;
  }

  /**
   * Gets the annotation string for the UMLObject.
   * 
   * @return The UMLObject's annotation string
   */
  public String getAnnotation() {
    return annotation;
  }

  /**
   * Gets the name of this UMLObject.
   * 
   * @return the name of this UMLObject.
   */
  public String getName() {
    return name;
  }

  /**
   * Gets the stereotype of this UMLObject. This may be null.
   * 
   * @return the stereotype of this UMLObject.
   */
  public String getStereotype() {
    return stereotype;
  }

  /**
   * Has the object been generated?
   * 
   * @return true if the object has been generation; false otherwise.
   */
  public boolean isGenerated() {
    return generated;
  }

  /**
   * Sets the documentation string for the UMLObject.
   * 
   * @param d
   *          The UMLOjbect's documentation string
   */
  public void setDocumentation(String d) {
    documentation = d;
  }

  /**
   * Sets the annotation string for the UMLObject.
   * 
   * @param a
   *          The UMLOjbect's annotation string
   */
  public void setAnnotation(String a) {
    annotation = a;
  }

  /**
   * Sets the generated flag for the object.
   * 
   * @param generatedFlag
   *          A boolean as to whether this object has been generated.
   */
  protected void setGenerated(boolean generatedFlag) {
    generated = generatedFlag;
  }

  /**
   * Sets the component that contains the object.
   */
  void setComponent(String component) {
    this.component = component;
  }

  /**
   * Returns the name of the component that contains the object.
   */
  public String getComponent() {
    return component;
  }

  /**
   * Sets the qualified name of this component/subsystem/UMLObject
   * 
   * @param qualifiedName
   *          The qualified name
   */
  void setQualifiedName(String qualifiedName) {
    qualifiedname = qualifiedName;
  }

  /**
   * Gets the qualified name of this component/subsystem/UMLObject.
   * 
   * @return The qualified name.
   */
  public String getQualifiedName() {
    return qualifiedname;
  }

  /**
   * Sets the quid for the UMLObject.
   * 
   * @param newQuid
   *          The UMLObject's quid
   */
  public void setQuid(String newQuid) {
    quid = newQuid;
  }

  /**
   * Gets the quid of the UMLObject.
   * 
   * @return The UMLObject's quid
   */
  public String getQuid() {
    return quid;
  }

  /**
   * Set the stereotype for this object.
   * 
   * @param s
   *          A String to set the stereotype to.
   */
  public void setStereotype(String s) {
    stereotype = s;
  }

  /**
   * Returns the object's name followed by the default string representation.
   */
  @Override
  public String toString() {
    return "'" + getName() + "' " + super.toString(); //$NON-NLS-1$ //$NON-NLS-2$
  }

  /**
   * Set the specified option for the UMLObject. Subclasses that handle options
   * override this method and may use the optionToBoolean and optionToInteger
   * methods to convert any obtained parameters. This implementation reports
   * the option as not handled.
   * 
   * @param optionName
   *          The name of the option to parse. E.g.:
   *          TAB_LENGTH|CREATE_DEFAULT_CONSTRUCTOR
   * @param optionValue
   *          The option's value. E.g.: YES|NO
   */
  public void setOneOption(String optionName, String optionValue)
      throws GeneratorException {
    // The base class accepts no options and reports every one as unhandled.
    MsgFactory.msg(20010).arg(optionName).arg(optionValue).arg(getName())
        .report();
  }

  /**
   * Determines whether the UMLObject is valid after the UML model is
   * constructed. This version of isValid always returns true (i.e. is always
   * valid.) Subclasses that need more stringent validity checks must override
   * this method.
   * 
   * @return True
   */
  public boolean isValid() throws GeneratorException {
    return true;
  }

  /**
   * Set the name of the file containing this entity.
   */
  public void setFileName(String fileName) {
    this.fileName = fileName;
  }

  /**
   * Get the name of the file containing this entity.
   */
  public String getFileName() {
    return fileName;
  }

  /**
   * Translates a storage type option to a storage type.
   * 
   * @param targetName
   *          The name of the option
   * @param optionValue
   *          A value for the option
   * @param storageTypeOut
   *          If the option is valid, this is filled out with the storage
   *          size.
   * 
   * @return True if the option is valid
   */
  protected boolean translateAndCheckStorageTypeOption(String targetName,
      String optionValue, StringBuffer storageTypeOut) throws GeneratorException {
    boolean result;

    // A missing or blank value is valid and leaves storageTypeOut unchanged.
    if (optionValue == null || optionValue.trim().length() == 0) {
      result = true;
    } else if (optionValue.equalsIgnoreCase("medium")) //$NON-NLS-1$
    {
      result = true;
      // The buffer is cleared first so it holds only the mapped constant.
      storageTypeOut.setLength(0);
      storageTypeOut.append("SVR_STRING_MEDIUM"); //$NON-NLS-1$
    } else if (optionValue.equalsIgnoreCase("large")) //$NON-NLS-1$
    {
      result = true;
      storageTypeOut.setLength(0);
      storageTypeOut.append("SVR_STRING_LARGE"); //$NON-NLS-1$
    } else if (optionValue.equalsIgnoreCase("small")) //$NON-NLS-1$
    {
      result = true;
      storageTypeOut.setLength(0);
      storageTypeOut.append("SVR_STRING_SMALL"); //$NON-NLS-1$
    } else {
      // An unknown value is reported and leaves storageTypeOut unchanged.
      result = false;
      MsgFactory.msg(30050).arg("storage_type").arg(targetName) //$NON-NLS-1$
          .arg(optionValue).report();
    }

    return result;
  }

  /**
   * Is the expansion factor valid?
   * 
   * @param factor
   *          String <b>[in]</b> The expansion factor to check
   * 
   * @return true if the factor is absent or a number from 1 to 4.
   */
  protected boolean isValidExpansionFactor(String factor) {
    if (factor == null || factor.trim().length() == 0) {
      return true; // valid because optional option
    }

    try {
      // Float parsing accepts decimals, so "2.5" is valid; the bounds 1 and 4 are themselves
      // valid.
      float floatValue = Float.valueOf(factor);

      if (floatValue < 1.0f || floatValue > 4.0f) {
        {
          return false;
        }
      } else {
        return true;
      }
    } catch (NumberFormatException e) {
      if (Trace.isStTraceProgress()) {
        // A value that cannot be parsed only prints a trace when progress tracing is enabled; it
        // is not reported.
        e.printStackTrace();
      }
    }

    return false; // default to invalid
  }
}
