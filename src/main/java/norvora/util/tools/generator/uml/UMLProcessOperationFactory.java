/*
 * Builds the operation objects for classes whose stereotype is "process", the factory
 * UMLOperationFactory.getFactoryForOperation picks for that case. The operation stereotype picks
 * the concrete type, and the object stored as the UML target is what createAndPopulateOperation
 * then fills with options and parameters and validates.
 */
package norvora.util.tools.generator.uml;

import norvora.util.tools.generator.message.GeneratorException;
import norvora.util.tools.generator.message.MsgFactory;
import norvora.util.tools.generator.model.OperationVisibility;
import norvora.util.tools.generator.model.operation.QueueConnectorOperation;
import norvora.util.tools.generator.model.operation.UMLOperationExt;

/**
 * Generates process operation to the data model
 *
 */
public class UMLProcessOperationFactory extends UMLOperationFactory {

  /**
   * @see UMLOperationFactory#instantiateOperation(String, String, String,
   *      String, OperationVisibility, String)
   */
  @Override
  UMLOperationExt instantiateOperation(String name, String stereotype,
    String type, String documentation, OperationVisibility opVisibility,
    String annotation) throws GeneratorException {
    // The stereotype arrives already lower-cased by createAndPopulateOperation, so these exact
    // comparisons match any letter case in the model.
    if (stereotype.equals("") || stereotype.equals("batch") //$NON-NLS-1$ //$NON-NLS-2$
        || stereotype.equals("wmdpactivity")) { //$NON-NLS-1$
      setUmlTarget(new UMLOperationExt(name, stereotype, documentation, type,
        opVisibility, getParentClass(), annotation));
    }
    else if (stereotype.equals("qconnector")) {//$NON-NLS-1$
      setUmlTarget(new QueueConnectorOperation(name, stereotype, documentation,
        type, opVisibility, getParentClass(), annotation));
    }
    else {
      // An unknown stereotype is reported, not thrown, so the operation is still generated.
      MsgFactory.msg(20060).arg(name).arg(getParentClass().getName()).arg(
        stereotype).report();
      // Clearing the stereotype to "" makes the operation behave like the plain case that was not
      // reported.
      setUmlTarget(new UMLOperationExt(name, "", documentation, type, //$NON-NLS-1$
        opVisibility, getParentClass(), annotation));
    }

    // Returns the object just stored as the target in whichever branch ran.
    return (UMLOperationExt) getUmlTarget();
  }

}
