package norvora.util.tools.generator.uml;

import norvora.util.tools.generator.message.GeneratorException;
import norvora.util.tools.generator.model.ext.UMLStructClass;

/**
 * Generates struct classes to the data model
 */
class UMLStructClassFactory extends UMLClassFactory {

  /**
   * @see UMLClassFactory#instantiateClass(String, String, String, String,
   *      String, String)
   */
  @Override
  void instantiateClass(String name, String stereotype, String documentation,
    String qualifiedName, String component, String annotation)
    throws GeneratorException {
    // The fourth argument is always false; the class is stored as the factory's target.
    setUmlTarget(new UMLStructClass(name, stereotype, documentation, false,
      qualifiedName, component, annotation));

  }
}
