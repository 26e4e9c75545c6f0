package norvora.util.tools.generator.model.ext;

import norvora.util.tools.generator.model.UMLModule;

/**
 * Module representing a server component.
 */
public class UMLServerComponent extends UMLModule {

  /**
   * Create a new UMLServerComponent instance, using the supplied parameters. 
   * 
   * @param name_ The name of this instance. 
   * @param stereotype_ The stereotype of this instance.
   * @param documentation_ The UML documentation of this instance.
   * @param annotation_ The generator annotation string for this instance.
   */
  UMLServerComponent(String name_, String stereotype_, String documentation_,
    String annotation_) {
    
    // Constructor is package-private, so instances are created only from within this package or by
    // subclasses.
    super(name_, stereotype_, documentation_, annotation_);
  }

}
