package norvora.util.tools.generator.model.ext;

import norvora.util.tools.generator.message.GeneratorException;
import norvora.util.tools.generator.message.MsgFactory;
import norvora.util.tools.generator.model.UMLClass;
import norvora.util.tools.generator.model.UMLInheritRelation;

/**
 * Corresponds to stereotype "rule",
 * has one additional optional tagged value (attribute).
 */
public class UMLIrlClass extends UMLClass {

  /**
   * An additional optional attribute rdo.
   */
  private String rdoClassName = "";

  /**
   * Class constructor
   * 
   * @param name
   *          a name of the class
   * @param stereotype
   *          a stereotype of the class
   * @param documentation
   *          documentation of the class
   * @param isGenerated
   *          <true> if class is generated, <false> otherwise
   * @param qualifiedName
   *          qualified name of the class
   * @param component
   *          name of the model component, which the class belongs to
   * @param annotation
   *          annotation value
   * @exception GeneratorException
   *              when the stereotype is not allowed
   */
  public UMLIrlClass(String name, String stereotype, String documentation, boolean isGenerated, String qualifiedName,
      String component, String annotation) throws GeneratorException {

    super(name, stereotype, documentation, isGenerated, qualifiedName, component, annotation);
  }

  /**
   * Class has one additional optional tagged value rdo.
   * 
   * @param optionName
   *          a name of the optional property
   * @param optionValue
   *          a value of the optional property defined by optionName
   * @exception GeneratorException
   *              when the optional property does not exist
   */
  @Override
  public void setOneOption(String optionName, String optionValue) throws GeneratorException {
    // The rdo option is kept locally; any other name is passed to the superclass, which reports
    // unknown options.
    if (optionName.equals(UMLModelConstants.kRDOStereotype)) {
      rdoClassName = optionValue;
    } else {
      super.setOneOption(optionName, optionValue);
    }
  }

  /**
   * A UMLIrlClass is not allowed to have parents.
   * 
   * @param rel
   *          a UMLInheritRelation to be added
   * 
   * @exception GeneratorException
   *              when a parent is defined
   */
  @Override
  public void addInheritRelation(UMLInheritRelation rel)
      throws GeneratorException {

    // Rule classes may not have parents, so every call is reported and nothing is added.
    MsgFactory
        .msg(30240)
        .arg(this.getName()).arg(this.getStereotype())
        .arg(rel.getSupplierClassName()).report();
  }

  /**
   * Retrieves the name of the rdo class.
   * 
   * @return the name of the rdo class
   */
  public String getRDOClassName() {
    return rdoClassName;
  }

  /**
   * Sets rdo class name.

   * @param theClass
   *          rdo class.
   */
  public void setRDOClassName(UMLRdoClass theClass) {
    // Stores only the name; later renaming of the rdo class is not reflected.
    rdoClassName = theClass.getName();
  }

}
