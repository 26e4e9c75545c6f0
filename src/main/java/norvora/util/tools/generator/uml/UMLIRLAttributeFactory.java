/*
 * Builds every attribute of a rule class as a plain UMLAttribute, whatever its stereotype, and
 * keeps that stereotype unchanged.
 */
package norvora.util.tools.generator.uml;

import norvora.util.tools.generator.message.GeneratorException;
import norvora.util.tools.generator.model.UMLAttribute;

/**
 * Creates the attributes of the classes stereotyped &lt;&lt;rule&gt;&gt;.
 */
class UMLIRLAttributeFactory extends UMLAttributeFactory {

  @Override
  UMLAttribute instantiateAttribute(String name, String stereotype,
    String type, String documentation, String annotation)
    throws GeneratorException {
    // The new attribute becomes the factory's UML target and is returned from it.
    setUmlTarget(new UMLAttribute(name, stereotype, documentation, type,
      getParentClass(), annotation));
    return (UMLAttribute) getUmlTarget();
  }
}
