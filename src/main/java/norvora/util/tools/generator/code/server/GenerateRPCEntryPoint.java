package norvora.util.tools.generator.code.server;

import norvora.util.resources.StringUtil;
import norvora.util.tools.generator.code.CodeWriter;
import norvora.util.tools.generator.code.CodeWriterTools;
import norvora.util.tools.generator.code.Token;
import norvora.util.tools.generator.message.GeneratorException;
import norvora.util.tools.generator.message.MsgFactory;
import norvora.util.tools.generator.model.UMLAssociation;
import norvora.util.tools.generator.model.UMLAttribute;
import norvora.util.tools.generator.model.UMLClass;
import norvora.util.tools.generator.model.UMLOperation;
import norvora.util.tools.generator.model.UMLParameter;
import norvora.util.tools.generator.model.ext.UMLDomainClass;
import norvora.util.tools.generator.model.ext.UMLInterfaceClass;
import norvora.util.tools.generator.model.ext.UMLStructClass;
import norvora.util.tools.generator.model.operation.OperationSignatureEJB;
import norvora.util.tools.generator.model.operation.UMLOperationExt;

import java.io.File;
import java.util.HashSet;
import java.util.Set;
import java.util.Vector;

/**
 * Web Services related RPC entry point generator.
 * Writes a dummy entry point class for each web service to its own output writer.
 */
public final class GenerateRPCEntryPoint extends GenerateRemoteClass {
  /**
   * Constant declaration
   */
  private static final String kWsPackage = "wsintf";

  /**
   * Template definition for a class header
   */
  private static final String kTemplateClassHeader = "/**\n"
    + " * A dummy class to enable Axis to process incoming SOAP messages.\n"
    + " */\n" + "\u00a3ANNOTATION\u00a3" + "@SuppressWarnings(\"all\")\n"
    + "public class " + "\u00a3CLASSNAME\u00a3" + " {\n";

  /**
   * Template definition for a file header
   */
  private static final String kTemplateFileHeader = "package "
    + "\u00a3APPNAME\u00a3" + "\u00a3SUBPACKAGE\u00a3" + ".wsintf;\n\n"
    + "\u00a3COPYRIGHT\u00a3" + "\n";

  /**
   * Template definition for a operation with "void" return type.
   */
  private static final String kTemplateDummyOperationVoid = " "
    + "\u00a3ANNOTATION\u00a3" + "  " + "\u00a3OPERATIONSIGNATURE\u00a3" + " {}";

  /**
   * Template definition for an operation with non primitive return type (other
   * than the objects corresponding to primitive wrapper classes). For e.g.
   * String,MyClassetc.
   */
  private static final String kTemplateDummyOperationNonVoid = " "
    + "\u00a3ANNOTATION\u00a3" + "  " + "\u00a3OPERATIONSIGNATURE\u00a3" + " {return null;}";

  /**
   * Template definition for an operation with primitive return type along with
   * objects corresponding to primitive wrapper classes.
   */
  private static final String kTemplateDummyOperationPrimitive = " "
    + "\u00a3ANNOTATION\u00a3" + "  " + "\u00a3OPERATIONSIGNATURE\u00a3" + " {return "
    + "\u00a3INITVALUE\u00a3" + ";}";

  /**
   * Template definition for ending a dummy class definition.
   */
  private static final String kTemplateClassEnd = "}\n\n";

  /**
   * Structs currently being checked along the aggregation path.
   */
  private final Set<UMLStructClass> structsInCheck = new HashSet<UMLStructClass>();

  /**
   * Constructor for GenerateRPCEntryPoint
   *
   * @param output
   * Source file
   * @param interfaceClass
   * interface class
   */
  public GenerateRPCEntryPoint(CodeWriter output,
    UMLInterfaceClass interfaceClass) {
    super(output, interfaceClass);
  }

  /**
   * Generate all source files.
   *
   * @throws GeneratorException
   */
  public static void generateAllFiles() throws GeneratorException {
    // Reads the static web service list filled by collectUserDrivenBusinessObjects, so that
    // collection must run first or this loop writes no files.
    Vector<UMLClass> webServiceObjects = getWebserviceObjects();
    int numberOfWebServices = webServiceObjects.size();
    for (int i = 0; i < numberOfWebServices; i++) {
      // The cast assumes every collected web service object is a UMLInterfaceClass; any other
      // class type fails with ClassCastException.
      UMLInterfaceClass currentWebService = (UMLInterfaceClass) webServiceObjects.get(i);
      String fileName = getFileName(currentWebService);
      CodeWriter output = WebServicesCodeGenerator.getCodeWriter(fileName);
      GenerateRPCEntryPoint gen = new GenerateRPCEntryPoint(output,
        currentWebService);
      gen.generate();
      // Each web service gets its own writer, closed here before the next one opens; an exception
      // from generate skips this close.
      output.doClose();
    }
  }

  /**
   * Builds the relative path of the generated entry point source file.
   *
   * @param interfaceClass
   * @return the file name
   */
  private static String getFileName(UMLInterfaceClass interfaceClass) {
    String relocationPackage = CodeWriterTools.getSubpackageName(
      interfaceClass, File.separator, false);
    // Example: a class named Foo with an empty subpackage gives "/wsintf/Foo.java" on a Unix
    // separator.
    return File.separator + relocationPackage + kWsPackage + File.separator
      + interfaceClass.getName() + "." + "java";
  }

  /**
   * Writes the dummy rpc entry point class: file header, class header, one
   * dummy operation per public operation and the class end.
   *
   * @throws GeneratorException
   */
  @Override
  void generate() throws GeneratorException {
    // Overrides the base template sequence entirely and prints its own fixed templates instead of
    // the base file and class headers.
    UMLInterfaceClass currentClass = getUserDrivenBusinessObject();
    getTokens().putToken(Token.kClassName, currentClass.getName());
    // Token values are shared through the singleton table, so these must be set before the header
    // templates are printed.
    getTokens().putToken(Token.kSubPackage,
      CodeWriterTools.getSubpackageName(currentClass, ".", true));
    // Initialize any tokens used in templates for this
    // class/interface/whatever.
    setClassAnnotation(currentClass);
    getOutput().println(kTemplateFileHeader);
    getOutput().println(kTemplateClassHeader);
    // Distinct own and inherited operations, so an operation inherited along several paths yields
    // one dummy method.
    UMLOperation[] allOperations = currentClass.getOwnAndInheritedOperationsDistinct();
    int operationsSize = allOperations.length;
    // Non-public operations are skipped and get no dummy method.
    for (int i = 0; i < operationsSize; i++) {
      UMLOperationExt currentOp = (UMLOperationExt) allOperations[i];
      if (currentOp.isPublic()) {
        processOneOperation(currentClass, currentOp);
      }
    }
    getOutput().println(kTemplateClassEnd);

  }

  /**
   * Iterates the operation and generates the different types of dummy
   * operations
   *
   * @param currentClass
   * @param currentOp
   * @throws GeneratorException
   */
  private void processOneOperation(UMLInterfaceClass currentClass,
    UMLOperationExt currentOp) throws GeneratorException {
    String operationSignature;
    String operationTemplate;
    int numParams = currentOp.getParameters().size();
    // Message style replaces the whole signature and skips all parameter checks, since parameters
    // are not exposed individually.
    boolean isMsgStyle = currentClass.getOptionXMLDocument();
    if (isMsgStyle) {
      operationSignature = OperationSignatureEJB.getSignatureForSkeletonMsgStyleWSImpl(currentOp);
    } else {
      for (int i = 0; i < numParams; i++) {
        UMLParameter currentParam = currentOp.getParameter(i);
        UMLClass parameterTypeClass = currentParam.getParameterTypeClass();
        // Parameter checks only report messages; generation of the operation continues either way.
        if (parameterTypeClass instanceof UMLStructClass) {
          checkStructParam(currentClass, currentOp, currentParam,
            (UMLStructClass) parameterTypeClass);
        }
        if (parameterTypeClass instanceof UMLDomainClass) {
          checkDomainParam(currentClass, currentOp, currentParam,
            (UMLDomainClass) parameterTypeClass);
        }

      }
      operationSignature = OperationSignatureEJB.getSignatureForSkeletonImplementation(currentOp);
    }
    getTokens().putToken(Token.kOperationSignature, operationSignature);

    // Message style always returns an object, so the null-returning template is used whatever the
    // model return type.
    if (isMsgStyle) {
      operationTemplate = kTemplateDummyOperationNonVoid;
    } else if (currentOp.isVoid()) {
      operationTemplate = kTemplateDummyOperationVoid;
    } else {
      UMLClass returnType = currentOp.getTypeClass();
      if (returnType instanceof UMLDomainClass) {
        UMLDomainClass domain = (UMLDomainClass) returnType;
        checkDomainReturnType(currentClass, currentOp, domain);
        // Domain return types use the template with INITVALUE so a primitive return gets a valid
        // literal instead of null.
        String initialValue = domain.getJavaInitialValue();
        getTokens().putToken(Token.kInitValue, initialValue);
        operationTemplate = kTemplateDummyOperationPrimitive;
      } else if (returnType instanceof UMLStructClass) {
        checkStructReturnType(currentClass, currentOp,
          (UMLStructClass) returnType);
        operationTemplate = kTemplateDummyOperationNonVoid;
      } else {
        // Any other return type is assumed to be a reference type for which returning null
        // compiles.
        operationTemplate = kTemplateDummyOperationNonVoid;
      }
    }
    // Must run just before printing, because the annotation token is shared with the class header
    // and with earlier operations.
    setOperationAnnotation(currentOp);
    getOutput().println(operationTemplate);
  }

  /**
   * Reports a struct parameter that is not a valid web service struct.
   */
  private void checkStructParam(UMLInterfaceClass currentClass,
    UMLOperationExt currentOp,
    UMLParameter currentParam,
    UMLStructClass currentStruct) throws GeneratorException {
    if (!isValidWebServiceStruct(currentStruct)) {
      // Same message number as the domain parameter check; both report class, operation and
      // parameter names.
      MsgFactory.msg(31230).arg(currentClass.getName()).arg(
        currentOp.getName()).arg(currentParam.getName()).report();
    }
  }

  /**
   * Reports a domain parameter whose type is not a supported web service type.
   */
  private void checkDomainParam(UMLInterfaceClass currentClass,
    UMLOperationExt currentOp,
    UMLParameter currentParam,
    UMLDomainClass currentDomain) throws GeneratorException {
    if (!currentDomain.getDataTypeMappings().isSupportedWebServiceType()) {
      MsgFactory.msg(31230).arg(currentClass.getName()).arg(
        currentOp.getName()).arg(currentParam.getName()).report();
    }
  }

  /**
   * Reports a struct return type that is not a valid web service struct.
   *
   * @param currentClass
   * @param currentOp
   * @param returnClass
   * @throws GeneratorException
   */
  private void checkStructReturnType(UMLInterfaceClass currentClass,
    UMLOperationExt currentOp, UMLStructClass returnClass)
    throws GeneratorException {
    if (!isValidWebServiceStruct(returnClass)) {
      // Return type problems use a different message from parameters and carry no parameter name.
      MsgFactory.msg(31220).arg(currentClass.getName()).arg(
        currentOp.getName()).report();
    }
  }

  /**
   * Reports a domain return type that is not a supported web service type.
   *
   * @param currentClass
   * @param currentOp
   * @param domainReturned
   * @throws GeneratorException
   */
  private void checkDomainReturnType(UMLInterfaceClass currentClass,
    UMLOperationExt currentOp, UMLDomainClass domainReturned)
    throws GeneratorException {
    if (!domainReturned.getDataTypeMappings().isSupportedWebServiceType()) {
      MsgFactory.msg(31220).arg(currentClass.getName()).arg(
        currentOp.getName()).report();
    }
  }

  /**
   * Checks for structs to ensure that they are valid web service structs.
   *
   * @param currentStruct
   * The struct being checked.
   * @return True if the struct is a valid web service struct, otherwise false.
   */
  private boolean isValidWebServiceStruct(UMLStructClass currentStruct) {
    if (!structsInCheck.add(currentStruct)) {
      return true;
    }
    boolean isValid = true;

    // Every attribute is checked without stopping at the first failure.
    int attribCount = currentStruct.getAttributes().size();
    for (int i = 0; i < attribCount; i++) {
      UMLAttribute currentAttrib = currentStruct.getAttribute(i);
      UMLDomainClass domain = currentAttrib.getTypeClass();
      if (!domain.getDataTypeMappings().isSupportedWebServiceType()) {
        isValid = false;
      }
    }
    // Now recurse structure of aggregate classes or associations
    UMLAssociation[] aggregateAssociations = currentStruct.getAggregateAssociations();
    for (int i = 0; i < aggregateAssociations.length; i++) {
      // Follows aggregate associations to the struct on the other end; a struct already being
      // checked on the current path is not entered again.
      UMLClass otherClass = aggregateAssociations[i].getOtherRole(currentStruct).getRoleClass();
      if (otherClass instanceof UMLStructClass) {
        // Recursion is called before the && so nested structs are still walked after an earlier
        // failure.
        isValid = isValidWebServiceStruct((UMLStructClass) otherClass) && isValid;
      }

    }
    structsInCheck.remove(currentStruct);
    return isValid;
  }

  /**
   * Retrieves the class annotation of interface , which is set in tokens.
   *
   * @param currentClass
   */
  private void setClassAnnotation(UMLInterfaceClass currentClass) {
    String annotation = currentClass.getAnnotation();
    if (!StringUtil.isNullOrEmpty(annotation)) {
      // Annotation is trimmed and ends with a newline so it sits on its own line before the
      // declaration; empty or null gives an empty token.
      getTokens().putToken(Token.kAnnotation, annotation.trim() + "\n");
    } else {
      getTokens().putToken(Token.kAnnotation, "");
    }
  }

  /**
   * Retrieves the operation's annotation, which is set in tokens.
   *
   * @param operation
   */
  private void setOperationAnnotation(UMLOperationExt operation) {
    String annotation = operation.getAnnotation();
    if (!StringUtil.isNullOrEmpty(annotation)) {
      getTokens().putToken(Token.kAnnotation, annotation.trim() + "\n");
    } else {
      getTokens().putToken(Token.kAnnotation, "");
    }
  }
}
