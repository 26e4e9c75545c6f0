package norvora.util.tools.generator.model;

/**
 * An association between two classes, made of two roles.
 */
public class UMLAssociation extends UMLObject {

  private UMLAssociationRole roleA;

  private UMLAssociationRole roleB;

  public UMLAssociation(String name, String stereotype) {
    super(name, stereotype, "", "");
  }

  /**
   * Adds a role: the first call sets role A, the second role B.
   */
  public void addRole(UMLAssociationRole role) {
    // A third call replaces role B; role A is never replaced.
    if (roleA == null) {
      roleA = role;
    } else {
      roleB = role;
    }
  }

  public UMLAssociationRole getRoleA() {
    return roleA;
  }

  public UMLAssociationRole getRoleB() {
    return roleB;
  }

  /**
   * @return the role played by the given class, or null
   */
  public UMLAssociationRole getCorrespondingRole(UMLClass umlClass) {
    // Classes are compared by identity. In an association of a class with itself, role A is
    // returned, so getOtherRole gives role B.
    if (roleA != null && roleA.getRoleClass() == umlClass) {
      return roleA;
    }
    if (roleB != null && roleB.getRoleClass() == umlClass) {
      return roleB;
    }
    return null;
  }

  /**
   * @return the role opposite to the one played by the given class, or null
   */
  public UMLAssociationRole getOtherRole(UMLClass umlClass) {
    UMLAssociationRole role = getCorrespondingRole(umlClass);
    if (role == null) {
      return null;
    }
    // While role B is unset, the class of role A gets null here.
    return (role == roleA) ? roleB : roleA;
  }

  /**
   * @return the class name of the role holding keys, or null if no role has
   *         keys
   */
  public String classNameOfRoleContainingKeys() {
    // Role A is checked first, so if both roles have keys, role A's class name is returned.
    if (roleA != null && !roleA.getKeys().isEmpty()) {
      return roleA.getRoleClassName();
    }
    if (roleB != null && !roleB.getKeys().isEmpty()) {
      return roleB.getRoleClassName();
    }
    return null;
  }
}
