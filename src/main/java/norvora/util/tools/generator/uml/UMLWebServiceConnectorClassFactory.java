/*
 * Class factory for web service connector classes. It passes the class data unchanged to
 * UMLWebServiceConnectorClass and stores the result as the UML target for UMLClassFactory's later
 * population steps.
 */
package norvora.util.tools.generator.uml;

import norvora.util.tools.generator.message.GeneratorException;
import norvora.util.tools.generator.model.ext.UMLWebServiceConnectorClass;

/**
 * Generates connector classes to the data model
 */
class UMLWebServiceConnectorClassFactory extends UMLClassFactory {
  /**
   * 
   * @see norvora.util.tools.generator.uml.UMLClassFactory#instantiateClass(java.lang.String,
   *      java.lang.String, java.lang.String, java.lang.String,
   *      java.lang.String, java.lang.String)
   */
  @Override
  void instantiateClass(String name,String stereotype, String documentation,
    String qualifiedName,String component,String annotation) throws GeneratorException {
    // Same argument order and false flag as the other class factories; only the concrete class
    // differs.
    setUmlTarget(new UMLWebServiceConnectorClass(name,
      stereotype,documentation,false,qualifiedName, component, annotation));
  }
}
