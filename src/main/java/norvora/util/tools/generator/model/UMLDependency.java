package norvora.util.tools.generator.model;

/**
  * A class which describes a relationship between classes in the application
  * model.
  */
public class UMLDependency extends UMLObject {
  /** Name of the supplier. */
  private String supplierClassName;
  /**
  * The supplier class object.
  */
  private UMLClass supplierClass;
  /**
  * Creates a dependency on the given supplier class.
  *
  * @param   depSupplier
  */
  public UMLDependency(UMLClass depSupplier) {
    // Both constructors that take a class dereference it, so a null supplier throws
    // NullPointerException; the name is set again in setSupplierClass.
    super("", "", "", "");
    this.supplierClassName = depSupplier.getName();
    setSupplierClass(depSupplier);
  }

  /**
   *
   * @param depName
   * @param depStereotype
   * @param depSupplier
   */
  public UMLDependency(String depName,
      String depStereotype,
      UMLClass depSupplier) {
    super(depName, depStereotype, "", "");
    this.supplierClassName = depSupplier.getName();
    setSupplierClass(depSupplier);
  }

  /**
   *
   * @param depName
   * @param depStereotype
   * @param depSupplier
   */
  public UMLDependency(String depName, String depStereotype, String depSupplier) {
    super(depName, depStereotype, "", "");
    // Only the name is known here, so getSupplierClass returns null and addDependency will not
    // register a dependant.
    this.supplierClassName = depSupplier;
  }

  /**
  *
  * @return  supplierClass
  */
  public UMLClass getSupplierClass() {
    return supplierClass;
  }

  /**
  *
  * @return  supplierClassName
  */
  public String getSupplierClassName() {
    return supplierClassName;
  }

    /**
    *
    *
    * @param   umlClass
    */
    private void setSupplierClass(UMLClass umlClass) {
       supplierClass = umlClass;
       supplierClassName = supplierClass.getName();
    }
}
