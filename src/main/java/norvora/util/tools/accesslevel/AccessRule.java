package norvora.util.tools.accesslevel;

import norvora.util.type.AccessLevelType;

/**
 * Used to define the rules for access to various parts of the product.
 * <p>
 * It is important to ensure that the "pattern" field is defined correctly. Be
 * especially observant of the use of dots "&#x002e;" and forward slashes "/" as
 * a separator between elements of a canonical class name. To define the rule
 * for the "norvora.util.Test" class, the pattern should be
 * "norvora&#x002f;util&#x002f;Test". To define the rule for a package, the
 * pattern should be "norvora&#x002f;util&#x002f;*".
 * </p>
 *
 */
public final class AccessRule {

  // ___________________________________________________________________________
  // Instance variables
  /**
   * The type of the access rule.
   */
  private AccessRuleType type;

  /**
   * Defines which classes or packages are being targeted by the rule. (Packages
   * are defined by having a "package-info" class in every package that is
   * targeted.)
   * 
   */
  private final String pattern;

  // ___________________________________________________________________________
  // Method
  /**
   * Builds an access rule.
   * 
   * @param type
   * The type of the access rule.
   * @param pattern
   * Defines which classes or packages are being targeted by the rule.
   * (Packages are defined by having a "package-info" class in every package
   * that is targeted.)
   */
  public AccessRule(final AccessRuleType type, final String pattern) {
    // Patterns use "/" separators, such as "norvora/util/Test"; dots are not converted.
    this.type = type;
    this.pattern = pattern;
  }

  /**
   * Builds an access rule from an AccessLevelType
   * 
   * 
   * @param accessLevelType
   * The access level to map to an access rule type.
   * @param pattern
   * Defines which classes or packages are being targeted by the rule.
   */
  public AccessRule(final AccessLevelType accessLevelType,
    final String pattern) {
    // Maps EXTERNAL to ACCESSIBLE, INTERNAL to DISCOURAGED and RESTRICTED to NONACCESSIBLE; any
    // other value leaves type null, and a null argument throws NullPointerException.
    if (accessLevelType.equals(AccessLevelType.EXTERNAL)) {
      this.type = AccessRuleType.ACCESSIBLE;
    } else if (accessLevelType.equals(AccessLevelType.INTERNAL)) {
      this.type = AccessRuleType.DISCOURAGED;
    } else if (accessLevelType.equals(AccessLevelType.RESTRICTED)) {
      this.type = AccessRuleType.NONACCESSIBLE;
    }
    this.pattern = pattern;
  }

  // ___________________________________________________________________________
  // Method
  /**
   * Gets which classes or packages are being targeted by the rule. (Packages
   * are defined by having a "package-info" class in every package that is
   * targeted.)
   * 
   * @return Which classes or packages are being targeted by the rule.
   * 
   */
  public String getPattern() {
    return this.pattern;
  }

  // ___________________________________________________________________________
  // Method
  /**
   * Gets the type of the access rule.
   * 
   * @return The type of the access rule.
   * 
   */
  public AccessRuleType getType() {
    // May return null when the AccessLevelType constructor saw an unmapped level.
    return this.type;
  }

}
