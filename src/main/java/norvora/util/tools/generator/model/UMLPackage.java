package norvora.util.tools.generator.model;

import norvora.util.tools.generator.code.CodeWriterTools;
import norvora.util.tools.generator.message.GeneratorException;
import norvora.util.tools.generator.message.MsgFactory;

import java.util.HashSet;

/**
 * UMLPackage specifies package options
 * 
 */

public class UMLPackage {

  /** The blanked constant for codePackage '$' */
  private static final String kCodePackageBlankedByDollar = "$"; //$NON-NLS-1$

  /**
   * The default value for the CODE_PACKAGE option value. See isBlankCodePackage
   * for a list of values that can be considered blank
   */
  private static String stDefaultOptionCodePackage = ""; //$NON-NLS-1$

  /** Set of known code packages, if any */
  private static HashSet<String> stAllKnownCodePackages = new HashSet<String>();

  /** The name of the Package. */
  private final String packageName;

  /**
   * The code package configured for this package.
   */
  private String optionCodePackage = stDefaultOptionCodePackage;

  /**
   * getAllKnownCodePackageNames returns the set of all known code packages,
   * recorded whenever a code package is set on a package.
   * 
   * @return array of code packages in the model (may be empty array)
   */
  public static String[] getAllKnownCodePackageNames() {
    String[] result = new String[stAllKnownCodePackages.size()];

    // The array is built from a HashSet, so its order is not defined.
    stAllKnownCodePackages.toArray(result);
    return result;
  }

  /**
   * getEffectiveCodePackage returns the code package to use for this package.
   * If the configured code package is blank, the default code package is
   * returned.
   * 
   * @return code package value to use, which may be empty ("") if not set via
   *         option on package. To check for emptiness, use
   *         isBlankCodePackage().
   * 
   * @see norvora.util.tools.generator.model.UMLPackage#setOptionCodePackage
   * @see norvora.util.tools.generator.model.UMLPackage#setOneOption
   */
  public String getEffectiveCodePackage() {
    if (isBlankCodePackage(optionCodePackage)) {
      // Blank values fall back to the default, which is itself "" unless changed.
      return stDefaultOptionCodePackage;
    }

    return optionCodePackage;
  }

  /**
   * isBlankCodePackage tests for blankedness. The following kinds of values
   * are considered "blank":
   * <ul>
   * <li>null</li>
   * <li>zero-length</li>
   * <li>"."</li>
   * <li>"$"</li>
   * </ul>
   * 
   * @param codePackageSpecifier
   * 
   * @see norvora.util.tools.generator.model.UMLPackage#stDefaultOptionCodePackage
   * @see norvora.util.tools.generator.model.UMLPackage#getEffectiveCodePackage
   * @see norvora.util.tools.generator.model.UMLPackage#setOptionCodePackage
   * @return is true if the specified codepackage is "blank".
   */
  public static boolean isBlankCodePackage(String codePackageSpecifier) {
    return (null == codePackageSpecifier || 0 == codePackageSpecifier.length()
        || codePackageSpecifier.equals(".") //$NON-NLS-1$
        || codePackageSpecifier.equals(kCodePackageBlankedByDollar));
  }

  /**
   * getOptionCodePackage returns the code package set on this package, if
   * any. See getEffectiveCodePackage() for the code package to actually use.
   * 
   * @return the code package set.
   * 
   * @see norvora.util.tools.generator.model.UMLPackage#getEffectiveCodePackage
   */
  public String getOptionCodePackage() {
    return optionCodePackage;
  }

  /**
   * setOptionCodePackage sets the code package value, for the UMLPackage, and
   * records it as a known code package!
   * 
   * @param codePackage
   */
  public void setOptionCodePackage(String codePackage) {
    optionCodePackage = codePackage;
    // The effective value is recorded, so every blank input is stored as the default and the set
    // holds one entry for all blank forms. The set is static and shared across every package.
    stAllKnownCodePackages.add(getEffectiveCodePackage());
  }

  /**
   * @param optionName
   *          The name of the option to parse. E.g.:
   *          TAB_LENGTH|CREATE_DEFAULT_CONSTRUCTOR
   * @param optionValue
   *          The option's value. E.g.: YES|NO
   */
  public void setOneOption(String optionName, String optionValue)
      throws GeneratorException {
    if (optionName.equals("CODE_PACKAGE")) { //$NON-NLS-1$
      // The value is lower-cased before storing and validating; the name must match "CODE_PACKAGE"
      // exactly.
      setOptionCodePackage(optionValue.toLowerCase());

      // An invalid name is only reported; it has already been stored and recorded as known.
      validateCodePackageName(optionCodePackage);
    }
    else {
      MsgFactory.msg(21000).arg(optionName).arg(optionValue).arg(getName())
          .report();
    }
  }

  /**
   * Converts the UMLPackage object into a string.
   * 
   * @return The legal String representation
   */
  @Override
  public String toString() {
    return "(UMLPackage: '" + packageName + "')"; //$NON-NLS-1$ //$NON-NLS-2$
  }

  /**
   * Adds the specified class to the package.
   * 
   * @param childClass
   *          UMLClass <b>[in]</b> The child class to add.
   */
  public void addChildClass(UMLClass childClass) {
    // Only the child's back reference is set; this package keeps no list of its classes.
    childClass.setParentPackage(this);

  }

  public UMLPackage(String name) {
    packageName = name;
  }

  /**
   * Gets the name of this package.
   * 
   * @return the name of this package.
   */
  public String getName() {
    return packageName;
  }

  /**
   * Validates the code package name and reports it if it is not valid.
   * 
   * @param codePackageName
   *          String <b>[in]</b> The code package name to check.
   */
  private void validateCodePackageName(String codePackageName)
      throws GeneratorException {
    if (!CodeWriterTools.isValidCodePackage(codePackageName)) {
      MsgFactory.msg(31430).arg(codePackageName).arg(getName()).report();
    }
  }

}
