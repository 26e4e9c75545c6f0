package norvora.util.tools.generator.code.xml;

import norvora.util.tools.generator.Generator;
import norvora.util.tools.generator.message.GeneratorException;
import norvora.util.tools.generator.message.MsgFactory;
import norvora.util.tools.generator.model.UMLClass;
import norvora.util.tools.generator.model.UMLModule;
import norvora.util.tools.generator.model.UMLOperation;
import norvora.util.tools.generator.model.ext.UMLInterfaceClass;
import norvora.util.tools.generator.model.ext.UMLModelExt;
import norvora.util.tools.generator.model.ext.UMLProcessClass;
import norvora.util.tools.generator.model.ext.UMLWSInboundClass;
import norvora.util.tools.generator.model.ext.UMLWebServiceComponent;
import norvora.util.tools.generator.model.operation.UMLOperationExt;

import org.jdom.Element;

/**
 * This class populates data into Fid xml file through dom tree.
 */
class GenerateFidXML extends GenerateDatabaseXML {

  /**
   * Indicator values written to the fidenabled and iswebservice attributes.
   */
  private static final String kFidEnabled = "Y";
  private static final String kFidDisabled = "N";  
  /**
   * Populates fids into Fid xml file.
   * @throws GeneratorException
   */
  void handleFids() throws GeneratorException {

    UMLOperationExt currentOp = null;
    UMLProcessClass currentClass = null;
    try {
      UMLProcessClass[] processClasses = UMLModelExt.getDefaultModel()
          .getSortedProcesses();

      for (int i = 0; i < processClasses.length; i++) {
        currentClass = processClasses[i];

        // To check whether an assigned server component exists or
        // whether it is an inbound web service class. If so,
        // we want to process all operations, whether they
        // are activities and their enclosed operations or
        // just plain methods as choice then lies with the user
        // based on the current method run-time settings.
        boolean isClientVisible = currentClass.
            getAssignedServerComponent() !=
        null || currentClass instanceof UMLWSInboundClass;

        UMLOperation[] operations = currentClass.
            getOwnAndInheritedOperationsDistinct();

        for (int j = 0; j < operations.length; j++) {

          // The cast assumes every operation in the model is a UMLOperationExt; otherwise the
          // exception is reported and the loop ends.
          currentOp = (UMLOperationExt) operations[j];

          // If we have reached here, the operation can be a method
          // call or a more sophisticated "activity" operation.Is it
          // an operation that we want to generate a fid for?
          if (isClientVisible ||
              currentOp.getStereotype().equalsIgnoreCase(
            "wmdpactivity") ||
              currentOp.getStereotype().equalsIgnoreCase(
                  "batch")) {
            processFIDOperation(currentClass, currentOp);
          }
        }
      }
    } catch (GeneratorException g) {
      throw g;
    } catch (Exception e) {
      e.printStackTrace();
      // Reports the class and operation that were current when the error occurred.
      MsgFactory.msg(40260).arg(currentClass).arg(currentOp).report();
    }
  }

/**
 * Processes current operation and retrieve required elements and attributes then populate into fid xml file.
 * @param currentClass current process class.
 * @param currentOperation current operation.
 * @throws GeneratorException
 */
  private void processFIDOperation(UMLClass currentClass,
      UMLOperation currentOperation) throws GeneratorException {

    // Non-public operations never get a fid, even on client-visible classes.
    if (!currentOperation.isPublic()) {

      return;
    }
    
    String fidDescription = ""; //$NON-NLS-1$
    String fidEnabledInd = ""; //$NON-NLS-1$
    String isWebserviceInd = kFidDisabled; //$NON-NLS-1$

    Element fidTag = new Element("fid");

    UMLOperationExt currentOperationExt = (UMLOperationExt) currentOperation;

    String fidName = currentOperationExt.getFIDName(currentClass);

    // Runs before the tag is built so duplicates and overlong names are reported, though the fid
    // is still emitted.
    checkGeneratedFidNames(fidName);
    fidTag.setAttribute("name", fidName);

    fidTag.setAttribute("codepackage",
        currentClass.getOptionCodePackage());

    fidTag.setAttribute("projectpackage",
        Generator.getProjectPackageName());

    fidDescription = currentOperationExt.getFIDDescription(currentClass);
    fidTag.setAttribute("operation",
        fidDescription);

    if (currentOperationExt.getOptionGenerateSecurity()) {

      fidEnabledInd = kFidEnabled;
    } else {

      fidEnabledInd = kFidDisabled;
    }

    fidTag.setAttribute("fidenabled",
        fidEnabledInd);

    // The cast assumes every class reaching here is a UMLInterfaceClass.
    UMLModule assignedComponent = ((UMLInterfaceClass) currentClass)
        .getAssignedServerComponent();

    if (assignedComponent instanceof UMLWebServiceComponent) {

      isWebserviceInd = kFidEnabled;
    }

    fidTag.setAttribute("iswebservice",
        isWebserviceInd);

    setStFids(getStFids().addContent(fidTag));

    // Reported only when the empty-description check is switched off and the operation has no
    // documentation.
    if (!Generator.isCheckEmptyFidDescriptions()
        && currentOperation.getDocumentation() == null) {

      MsgFactory.msg(21350).arg(currentClass.getName()).arg(
          currentOperation.getName()).report();
    }
  }

  /**
  * This method reports an error if the fid name has already been used. 
  * Used to display a duplicate fid error during code generation
  *
  * This method also reports an error if the fid name is greater than 100 characters.
  * 
  * @param fidNameToBeExamined Name representing the fid name that is ready to be used
  * in the generation
  * @throws GeneratorException
  */
   private void checkGeneratedFidNames(String fidNameToBeExamined)
     throws GeneratorException {
     //fid name to be examined has already been used, report an error

     if (!getFidNamesGenerated().isEmpty() &&
          getFidNamesGenerated().containsKey(fidNameToBeExamined)){
         MsgFactory.msg(20590).arg(fidNameToBeExamined).
         arg(UMLModelExt.getDefaultModel().  getApplicationName()+
           "_Fids.xml").report();
     }
     // The limit is 100 characters; 101 or more triggers the report.
     if (fidNameToBeExamined.length() > 100) {
      MsgFactory.msg(21070).arg(fidNameToBeExamined).arg(
          String.valueOf(100)).report();
    }
     //record the fid name so that later duplicates are detected
     getFidNamesGenerated().put(fidNameToBeExamined,fidNameToBeExamined);

  }
}
