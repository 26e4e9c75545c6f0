/*
 * Builds the operations of extension classes as plain UMLOperationExt objects. Each stereotype is
 * kept as given and is neither checked nor reported.
 */
package norvora.util.tools.generator.uml;

import norvora.util.tools.generator.message.GeneratorException;
import norvora.util.tools.generator.model.OperationVisibility;
import norvora.util.tools.generator.model.operation.UMLOperationExt;

/**
 * Creates the operations of the classes stereotyped &lt;&lt;extension&gt;&gt;.
 */
class UMLExtensionOperationFactory extends UMLOperationFactory {

  @Override
  UMLOperationExt instantiateOperation(String name, String stereotype,
    String type, String documentation, OperationVisibility visibility,
    String annotation) throws GeneratorException {
    // Stores the new operation as the factory's UML target, which the next line reads back and
    // casts.
    setUmlTarget(new UMLOperationExt(name, stereotype, documentation, type,
      visibility, getParentClass(), annotation));
    return (UMLOperationExt) getUmlTarget();
  }
}
