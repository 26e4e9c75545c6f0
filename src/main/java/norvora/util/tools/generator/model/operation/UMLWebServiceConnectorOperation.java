/*
 * Models an operation of a web service connector class; it adds no members to UMLOperationExt and
 * differs from it only by its type.
 */
package norvora.util.tools.generator.model.operation;

import norvora.util.tools.generator.message.GeneratorException;
import norvora.util.tools.generator.model.OperationVisibility;
import norvora.util.tools.generator.model.UMLClass;

/**
 * The operation class for an operation of a web service connector class.
 */
public class UMLWebServiceConnectorOperation extends UMLOperationExt {

  /**
   * Passes every argument unchanged to the superclass constructor and rethrows its
   * GeneratorException.
   */
  public UMLWebServiceConnectorOperation(String name, String stereotype, String documentation,
      String returnType, OperationVisibility visibility, UMLClass parentClass,
      String annotation) throws GeneratorException {
    super(name, stereotype, documentation, returnType, visibility,
      parentClass, annotation);
  }
}
