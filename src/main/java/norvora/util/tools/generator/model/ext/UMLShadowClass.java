package norvora.util.tools.generator.model.ext;

import norvora.util.tools.generator.message.GeneratorException;
import norvora.util.tools.generator.message.MsgFactory;
import norvora.util.tools.generator.model.UMLAssociation;
import norvora.util.tools.generator.model.UMLAttribute;
import norvora.util.tools.generator.model.UMLClass;
import norvora.util.tools.generator.model.UMLInheritRelation;
import norvora.util.tools.generator.model.UMLOperation;

/**
 * A class stereotyped ''shadow'' stands in for another class. Its name and
 * qualified name are those of the shadowed class with "/Shadow" appended.
 * Operations, attributes and inheritance are not allowed on it.
 */
public class UMLShadowClass extends UMLClass {

  /** The name of the shadowed class */
  private final String shadowedClass;

  /** The full name of the shadowed class */
  private String fullNameOfShadowedClass;

  /** The original qualified name of the shadowed class */
  private final String originalQualifiedNameOfShadowClass;

  /*--------------------------------------------------------------------------*/
  /**
   * Creates a new instance of UMLShadowClass, with the same parameters as the
   * UMLClass constructor, but with "/Shadow" appended to the given name and
   * qualified name.
   *
   * @see UMLClass
   */
  public UMLShadowClass(final String name,final String stereotype,
	        final String doc,final boolean fulldoc,final String qual,
	        final String compName,final String annoText)
	  throws GeneratorException {

    // Both the name and the qualified name get "/Shadow" appended, e.g. name "Person" becomes
    // "Person/Shadow", so the shadow does not clash with the shadowed class.
    super(name + "/Shadow", stereotype, doc, fulldoc,
        qual + "/Shadow", compName, annoText);

    // Keeps the unsuffixed name so the shadowed class can still be found by its own name.
    this.shadowedClass = name;

    // Keeps the qualified name before the suffix was added; the superclass only holds the suffixed
    // form.
    this.originalQualifiedNameOfShadowClass = qual;
  }

  /*--------------------------------------------------------------------------*/

  /**
   * A shadow class cannot have operations added to it; an error is reported
   * instead.
   *
   * @see norvora.util.tools.generator.model.UMLClass#addOperation(norvora.util.tools.generator.model.UMLOperation)
   */
  @Override
  public void addOperation(UMLOperation operation)
	  throws GeneratorException {

    // Reported in place of adding, so the operation is dropped and the class stays without
    // operations.
    MsgFactory.msg(30230)
    .arg(getName()).arg(operation.getName()).report();
  }

  /*--------------------------------------------------------------------------*/
  /**
   * A shadow class cannot inherit; an error is reported instead.
   *
   * @see norvora.util.tools.generator.model.UMLClass#addInheritRelation(norvora.util.tools.generator.model.UMLInheritRelation)
   */
  @Override
  public void addInheritRelation(UMLInheritRelation rel)
  throws GeneratorException {

    // Same message number as the struct and rdo classes use for rejected inheritance.
    MsgFactory.msg(30240)
    .arg(getName()).arg(getStereotype()).arg(rel.getSupplierClassName())
    .report();
  }

  /*--------------------------------------------------------------------------*/
  /**
   * A shadow class cannot have attributes added to it; an error is reported
   * instead.
   *
   * @see norvora.util.tools.generator.model.UMLClass#addAttribute(
   *    norvora.util.tools.generator.model.UMLAttribute)
   */
  @Override
  public void addAttribute(UMLAttribute attribute)
 throws GeneratorException {
    // Attributes are rejected; any data comes only through the associations accepted below.
    MsgFactory.msg(31130)
    .arg(getName()).arg(attribute.getName()).report();
  }

  /*--------------------------------------------------------------------------*/
  /**
   * Adds the association if it is assignable or either end is aggregate;
   * otherwise an error is reported.
   *
   * @param assoc
   * @throws GeneratorException
   */
  @Override
  public void addAssociation(UMLAssociation assoc)
 throws GeneratorException {
    // if neither UMLAssociationEnd is aggregate then it is only valid
    // to have an UMLAssociation of type assignable.
    if (assoc.getStereotype().equals("assignable") ||
      assoc.getRoleA().isAggregate() || assoc.getRoleB().isAggregate()) {
      // Accepted when the stereotype is exactly "assignable" or when at least one end is
      // aggregate.
      super.addAssociation(assoc);
    } else {
      // The message names the class at each end of the rejected association.
      MsgFactory.msg(31150)
      .arg(assoc.getRoleA().getRoleClassName())
      .arg(assoc.getRoleB().getRoleClassName())
      .report();
    }

  }

  /*--------------------------------------------------------------------------*/
  /**
   * @return The name of the shadowed class
   */
  public String getNameOfShadowedClass() {
    return this.shadowedClass;
  }

  /*--------------------------------------------------------------------------*/
  /**
   * Set the full name of the shadowed class
   */
  public void setFullNameOfShadowedClass(String qualifiedName_Of_ShadowedClass) {
    // Nothing sets this in the constructor, so it stays null until this setter is called.
    this.fullNameOfShadowedClass = qualifiedName_Of_ShadowedClass;
  }

  /*--------------------------------------------------------------------------*/
  /**
   * @return The fully qualified name of the shadowed class
   */
  public String getFullNameOfShadowedClass() {
    return this.fullNameOfShadowedClass;
  }

  /*--------------------------------------------------------------------------*/
  /**
   * @return The original qualified name of the shadowed class
   */
  public String getOriginalQualifiedNameOfShadowedClass() {
    return this.originalQualifiedNameOfShadowClass;
  }

}
