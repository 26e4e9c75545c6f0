package norvora.util.tools.generator.model.ext;

import norvora.util.tools.generator.message.GeneratorException;
import norvora.util.tools.generator.model.UMLClass;

/**
 * Class stereotyped &lt;&lt;extension&gt;&gt;: its attributes and operations
 * are added to the class it extends.
 */
public class UMLExtensionClass extends UMLClass {

  public UMLExtensionClass(String name, String stereotype, String documentation,
      boolean isGenerated, String qualifiedName, String component,
      String annotation) throws GeneratorException {
    // Adds no fields or overrides to UMLClass. Only the class type marks an extension.
    super(name, stereotype, documentation, isGenerated, qualifiedName,
      component, annotation);
  }
}
