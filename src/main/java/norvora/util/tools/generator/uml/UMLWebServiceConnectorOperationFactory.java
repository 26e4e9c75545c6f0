/*
 * Operation factory chosen when the parent class stereotype is "wsconnector". Unlike the process
 * factory, it never checks the operation stereotype. Every operation becomes a web service
 * connector operation, and none is reported as having an unknown stereotype.
 */
package norvora.util.tools.generator.uml;

import norvora.util.tools.generator.message.GeneratorException;
import norvora.util.tools.generator.model.OperationVisibility;
import norvora.util.tools.generator.model.operation.UMLOperationExt;
import norvora.util.tools.generator.model.operation.UMLWebServiceConnectorOperation;

/**
 * Generates connector class operations to the data model
 * 
 */
class UMLWebServiceConnectorOperationFactory extends UMLOperationFactory {

  /**
   * @see UMLOperationFactory#instantiateOperation(String, String, String,
   *      String, OperationVisibility, String)
   */
  @Override
  UMLOperationExt instantiateOperation(String name, String stereotype,
    String type, String documentation, OperationVisibility visibility,
    String annotation) throws GeneratorException {
    // getParentClass is already set, either by createAndPopulateOperation or by the overload that
    // takes a parent class.
    setUmlTarget(new UMLWebServiceConnectorOperation(name, stereotype,
      documentation, type, visibility, getParentClass(), annotation));
    // Returns the target just stored.
    return (UMLOperationExt) getUmlTarget();
  }
}
