/*
 * Appends a batch element to the inherited batch section for each public operation, own or
 * inherited, whose stereotype matches the batch stereotype ignoring case, across the model's
 * sorted process classes. Each element carries the function identifier name, the application and
 * the qualified interface operation, then the parameters, with struct parameters flattened into
 * their attributes.
 */
package norvora.util.tools.generator.code.xml;

import norvora.util.tools.generator.Generator;
import norvora.util.tools.generator.code.CodeWriterTools;
import norvora.util.tools.generator.message.GeneratorException;
import norvora.util.tools.generator.message.MsgFactory;
import norvora.util.tools.generator.model.UMLAttribute;
import norvora.util.tools.generator.model.UMLClass;
import norvora.util.tools.generator.model.UMLOperation;
import norvora.util.tools.generator.model.UMLParameter;
import norvora.util.tools.generator.model.ext.UMLModelConstants;
import norvora.util.tools.generator.model.ext.UMLModelExt;
import norvora.util.tools.generator.model.ext.UMLProcessClass;
import norvora.util.tools.generator.model.ext.UMLStructClass;
import norvora.util.tools.generator.model.operation.UMLOperationExt;

import org.jdom.Element;

/**
 * This class populates the batch processes of the Batch xml file: one
 * batch element for each public batch operation of a process class.
 */
class GenerateBatchXML extends GenerateDatabaseXML {

  /**
   * Populates the batch processes into the Batch xml file.
   * @throws GeneratorException
   */
  void handleBatch() throws GeneratorException {

    // Kept outside the try so the catch can name the class and operation in hand when a failure
    // struck; both stay null if it struck before the first process.
    UMLProcessClass currentClass = null;
    UMLOperation currentOp = null;
    try {
      String application = UMLModelExt.getDefaultModel().getApplicationName();
      for (UMLProcessClass processClass : UMLModelExt.getDefaultModel()
        .getSortedProcesses()) {
        currentClass = processClass;
        for (UMLOperation operation : processClass
          .getOwnAndInheritedOperationsDistinct()) {
          currentOp = operation;
          // Calling equalsIgnoreCase on the constant means an operation without a stereotype is
          // skipped rather than failing.
          if (!operation.isPublic() || !UMLModelConstants.kBatchStereotype
            .equalsIgnoreCase(operation.getStereotype())) {
            continue;
          }
          Element batchTag = new Element("batch");
          batchTag.setAttribute("process",
            ((UMLOperationExt) operation).getFIDName(processClass));
          batchTag.setAttribute("application", application);
          // The path is the project package, the class's subpackage, then .intf, the class name
          // and the operation name.
          batchTag.setAttribute("operation", Generator.getProjectPackageName()
            + CodeWriterTools.getSubpackageName(processClass, ".", true)
            + ".intf." + processClass.getName() + "." + operation.getName());

          for (UMLParameter parameter : operation.getParameters()) {
            UMLClass type = parameter.getParameterTypeClass();
            // The fields of a struct parameter are the batch parameters.
            if (type instanceof UMLStructClass) {
              for (UMLAttribute attribute : type.getAttributes()) {
                addParameter(batchTag, attribute.getName(),
                  attribute.getTypeName());
              }
            } else {
              // Non-struct parameters keep their own name, whereas a struct parameter is replaced
              // by its attribute names.
              addParameter(batchTag, parameter.getName(), type.getName());
            }
          }
          // JDOM's addContent returns the element it was called on, so the same batch section is
          // stored back with its new child.
          setStBatches(getStBatches().addContent(batchTag));
        }
      }
    } catch (Exception e) {
      e.printStackTrace();
      // Any exception ends the loop over all remaining processes; 40260 is in the error range, so
      // it is counted and the run goes on.
      MsgFactory.msg(40260).arg(currentClass).arg(currentOp).report();
    }
  }

  /**
   * Adds a parameter element to the batch element.
   */
  private static void addParameter(Element batchTag, String name,
    String type) {
    Element parameterTag = new Element("parameter");
    parameterTag.setAttribute("name", name);
    parameterTag.setAttribute("type", type);
    batchTag.addContent(parameterTag);
  }
}
