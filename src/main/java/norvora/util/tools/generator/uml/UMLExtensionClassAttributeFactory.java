package norvora.util.tools.generator.uml;

import norvora.util.tools.generator.message.GeneratorException;
import norvora.util.tools.generator.model.UMLAttribute;
import norvora.util.tools.generator.model.ext.UMLKeyAttribute;

/**
 * Creates the attributes of the classes stereotyped &lt;&lt;extension&gt;&gt;;
 * key attributes are kept as such for the entities they extend.
 */
class UMLExtensionClassAttributeFactory extends UMLAttributeFactory {

  @Override
  UMLAttribute instantiateAttribute(String name, String stereotype,
    String type, String documentation, String annotation)
    throws GeneratorException {
    // Only the exact stereotype "key", compared case-sensitively, yields a UMLKeyAttribute; any
    // other stereotype, including an empty one, gives a plain attribute.
    if (stereotype.equals("key")) {
      setUmlTarget(new UMLKeyAttribute(name, stereotype, documentation, type,
        getParentClass(), annotation));
    } else {
      setUmlTarget(new UMLAttribute(name, stereotype, documentation, type,
        getParentClass(), annotation));
    }
    return (UMLAttribute) getUmlTarget();
  }
}
