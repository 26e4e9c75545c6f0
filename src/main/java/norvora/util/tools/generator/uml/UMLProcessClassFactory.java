package norvora.util.tools.generator.uml;

import norvora.util.tools.generator.message.GeneratorException;
import norvora.util.tools.generator.model.ext.UMLProcessClass;

/**
 * Generates process classes to the data model
 *
 */
class UMLProcessClassFactory extends UMLClassFactory {

  /**
   * @see UMLClassFactory#instantiateClass(String, String, String, String,
   *      String, String)
   */
  @Override
  void instantiateClass(String name, String stereotype,
    String documentation, String qualifiedName, String component,
    String annotation) throws GeneratorException {
    // The fourth argument is always false for process classes.
    setUmlTarget(new UMLProcessClass(name, stereotype, documentation, false,
      qualifiedName, component, annotation));

  }
}
