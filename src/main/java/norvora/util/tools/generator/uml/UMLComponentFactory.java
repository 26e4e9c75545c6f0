package norvora.util.tools.generator.uml;

import norvora.util.tools.generator.model.ext.UMLComponent;

/**
 * This class creates subtypes of {@link UMLModule}.
 */
class UMLComponentFactory extends UMLModuleFactory {

  /**
   * @see UMLModuleFactory#instantiateModule(String, String, String, String)
   */
  @Override
  void instantiateModule(String name, 
      String stereotype, 
      String documentation,
      String annotation) {

    // The stereotype is passed through unchanged.
    setUmlTarget(new UMLComponent(name, stereotype, documentation, annotation));
  }

}
