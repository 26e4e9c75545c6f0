/*
 * Makes the class factory produce RDO classes. Only the concrete object type differs; every other
 * step of class creation stays in UMLClassFactory.
 */
package norvora.util.tools.generator.uml;

import norvora.util.tools.generator.message.GeneratorException;
import norvora.util.tools.generator.model.ext.UMLRdoClass;

class UMLRDOClassFactory extends UMLClassFactory {

  /**
   * @see UMLClassFactory#instantiateClass(String, String, String, String,
   *      String, String)
   */
  @Override
  void instantiateClass(String name, String stereotype, String documentation,
    String qualifiedName, String component, String annotation)
    throws GeneratorException {
    // The stored target becomes the class that later population steps work on.
    setUmlTarget(new UMLRdoClass(name, stereotype, documentation, false,
      qualifiedName, component, annotation));

  }

}
