package norvora.util.tools.generator.model;

import norvora.util.tools.generator.model.ext.UMLInterfaceClass;

/**
 * A class which describes a relationship between classes in the application
 * model.
 *
 * <p>
 * We record the supplier class in two ways: as a name and as an object,
 * because the object may not always exist when the relationship is created.
 * </p>
 */
public class UMLInheritRelation extends UMLObject {

  /** Name of the supplier. */
  private String supplierClassName;

  /**
   * Fully qualified name of the supplier.
   */
  private String supplierClassNameQualified;
  /**
  * The supplier class object, once it has been set.
  */
  private UMLInterfaceClass supplierClass;

  /**
  * @param supplierName The name of the supplier.
  * @param qualifiedSupplierName The fully qualified name of the supplier.
  */
  public UMLInheritRelation(String supplierName, String qualifiedSupplierName) {
    super("", "", "", "");
    // The supplier object starts as null; callers must fall back to the qualified name until
    // setSupplierClass is called.
    setSupplierClassName(supplierName, qualifiedSupplierName);
  }

  /**
  * Possible supplier class object.
  *
  * @return  supplierClass
  */
  public UMLInterfaceClass getSupplierClass() {
    return supplierClass;
  }

  /**
  * @return  supplierClassName
  */
  public String getSupplierClassName() {
    return supplierClassName;
  }

  /**
  * @return  qualifiedSupplierClassName
  */
  public String getSupplierQualifiedClassName() {
    return supplierClassNameQualified;
  }

  /**
  * Sets the supplier class object and its associated properties.
  *
  * @param   umlInterfaceClass
  */
  public void setSupplierClass(UMLInterfaceClass umlInterfaceClass) {
    supplierClass = umlInterfaceClass;
    // The names are overwritten from the class object, so the two ways of naming the supplier
    // always agree once the object is set; a null argument throws.
    setSupplierClassName(umlInterfaceClass.getName(), umlInterfaceClass.getQualifiedName());
  }

  /**
   * Set supplier's name.
   *
   * @param name Supplier's name.
   * @param qualifiedName Supplier's fully qualified name.
   */
  public void setSupplierClassName(String name, String qualifiedName) {
    supplierClassName = name;
    supplierClassNameQualified = qualifiedName;
  }

}
