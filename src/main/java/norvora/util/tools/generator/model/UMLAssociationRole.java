package norvora.util.tools.generator.model;

import java.util.Vector;

/**
 * One end of an association: the class playing the role, its cardinality
 * and the keys of the role.
 */
public class UMLAssociationRole extends UMLObject {

  private final CardinalityType cardinality;

  private final boolean aggregate;

  private final boolean navigable;

  private final String roleClassName;

  /**
   * Stays null until setRoleClass is called. roleClassName is the modelled name and is always set.
   */
  private UMLClass roleClass;

  private UMLAssociation association;

  private final Vector<UMLAttribute> keys = new Vector<UMLAttribute>();

  public UMLAssociationRole(String name, String stereotype,
      CardinalityType roleCardinality, boolean isAggregate,
      boolean isNavigable, String className) {
    // An association role has no documentation or annotation of its own, so both are passed as "".
    super(name, stereotype, "", "");
    cardinality = roleCardinality;
    aggregate = isAggregate;
    navigable = isNavigable;
    roleClassName = className;
  }

  public UMLClass getRoleClass() {
    return roleClass;
  }

  public void setRoleClass(UMLClass umlClass) {
    roleClass = umlClass;
  }

  public void setAssociation(UMLAssociation assoc) {
    association = assoc;
  }

  public String getRoleClassName() {
    return roleClassName;
  }

  /**
   * @return the full name of the role class, or its modelled name while the
   *         class has none
   */
  public String getRoleFullClassName() {
    // The resolved class may not have a full name yet. In that case, and before resolution, the
    // modelled name is returned.
    if (roleClass != null && roleClass.getFullName() != null) {
      return roleClass.getFullName();
    }
    return roleClassName;
  }

  public boolean isAggregate() {
    return aggregate;
  }

  public boolean isBlankCardinality() {
    return cardinality == CardinalityType.kBlank;
  }

  /**
   * @return true if at most one instance plays the role
   */
  public boolean isSingularCardinality() {
    return cardinality == CardinalityType.kOne;
  }

  public void addKey(UMLAttribute key) {
    keys.add(key);
  }

  /**
   * Returns the field itself, so changes made by the caller change the role's keys.
   */
  public Vector<UMLAttribute> getKeys() {
    return keys;
  }
}
