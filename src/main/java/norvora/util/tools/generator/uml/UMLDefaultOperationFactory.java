package norvora.util.tools.generator.uml;

import norvora.util.tools.generator.message.GeneratorException;
import norvora.util.tools.generator.model.OperationVisibility;
import norvora.util.tools.generator.model.operation.UMLOperationExt;

/**
 * Derived class for creating operation objects of all stereotypes as
 * instances of {@link UMLOperationExt}.
 * This class may be extended to perform stereotype specific actions
 * to operations.
 */
public class UMLDefaultOperationFactory extends UMLOperationFactory {

  /**
   * Create operation of type <code>UMLOperationExt</code>.
   *
   * @see norvora.util.tools.generator.uml.UMLOperationFactory#instantiateOperation(String, String, String, String, OperationVisibility, String)
   */
  @Override
  UMLOperationExt instantiateOperation(final String name, final String stereotype,
      final String returnType, final String documentation,
      final OperationVisibility opVisibility,
      final String annotation)
  throws GeneratorException {

    // The parent class must already be set by the base factory; the operation is stored as the
    // target and then returned.
    setUmlTarget(new UMLOperationExt(name, stereotype, documentation, returnType,
        opVisibility, getParentClass(), annotation));
    return (UMLOperationExt) getUmlTarget();
  }

}
