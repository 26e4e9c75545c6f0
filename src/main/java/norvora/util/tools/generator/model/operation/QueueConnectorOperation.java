package norvora.util.tools.generator.model.operation;

import norvora.util.tools.generator.message.GeneratorException;
import norvora.util.tools.generator.model.OperationVisibility;
import norvora.util.tools.generator.model.UMLClass;

/**
 * The operation class for a process operation stereotyped qconnector, which puts its call on a queue.
 */
public class QueueConnectorOperation extends UMLOperationExt {

  /**
   * State and options come from UMLOperationExt; the subclass marks an operation of a qconnector
   * process by its type.
   */
  public QueueConnectorOperation(String name, String stereotype, String documentation,
      String returnType, OperationVisibility visibility, UMLClass parentClass,
      String annotation) throws GeneratorException {
    super(name, stereotype, documentation, returnType, visibility,
      parentClass, annotation);
  }
}
