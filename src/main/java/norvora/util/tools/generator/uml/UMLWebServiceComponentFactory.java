/*
 * Module factory that produces web service components. UMLModuleFactory calls instantiateModule,
 * and the component stored here as the UML target is the object it goes on to populate.
 */
package norvora.util.tools.generator.uml;

import norvora.util.tools.generator.model.ext.UMLWebServiceComponent;

/**
 * WebService component factory class.
 * 
 * 
 */
class UMLWebServiceComponentFactory extends UMLModuleFactory {

  /**
   * Default constructor.
   */
  public UMLWebServiceComponentFactory() {
  }

  /**
   * @see norvora.util.tools.generator.uml.UMLModuleFactory#instantiateModule(java.lang.String,
   *      java.lang.String, java.lang.String, java.lang.String)
   */
  @Override
  void instantiateModule(String name, String stereotype,
    String documentation, String annotation) {
    // This creation step declares no checked exception.
    setUmlTarget(new UMLWebServiceComponent(name, stereotype, documentation,
      annotation));
  }
}
