package norvora.util.tools.generator.uml;

import norvora.util.tools.generator.message.GeneratorException;
import norvora.util.tools.generator.model.ext.UMLShadowClass;

/**
 *
 * Generates shadow classes to the data model
 */
class UMLShadowClassFactory extends UMLClassFactory {

  /**
   * @see UMLClassFactory#instantiateClass(String, String, String, String,
   *      String, String)
   */
  @Override
  void instantiateClass(String name, String stereotype, String documentation,
    String qualifiedName, String component, String annotation)
    throws GeneratorException {
    // The fourth argument is always false; the class is stored as the factory's target.
    setUmlTarget(new UMLShadowClass(name, stereotype, documentation, false,
      qualifiedName, component, annotation));
  }
}
