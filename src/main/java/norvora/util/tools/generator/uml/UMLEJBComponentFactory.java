package norvora.util.tools.generator.uml;

import norvora.util.tools.generator.model.ext.UMLEJBComponent;

/**
 * This class creates subtypes of {@link UMLModule}.
 */
class UMLEJBComponentFactory extends UMLModuleFactory
  {

  /**
   * @see UMLModuleFactory#instantiateModule(String, String, String, String)
   */
  @Override
  void
    instantiateModule(String name,
                      String stereotype,
                      String documentation,
                      String annotation)
      {

      // The stereotype is passed through unchanged; the new module becomes the target.
      setUmlTarget(new UMLEJBComponent(name, stereotype, documentation,
        annotation));
    }

  }
