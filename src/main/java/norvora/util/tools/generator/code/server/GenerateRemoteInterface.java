package norvora.util.tools.generator.code.server;

import norvora.util.tools.generator.code.CodeWriter;
import norvora.util.tools.generator.code.CodeWriterTools;
import norvora.util.tools.generator.code.Token;
import norvora.util.tools.generator.message.GeneratorException;
import norvora.util.tools.generator.model.UMLClass;
import norvora.util.tools.generator.model.UMLOperation;
import norvora.util.tools.generator.model.UMLParameter;
import norvora.util.tools.generator.model.ext.UMLDomainClass;
import norvora.util.tools.generator.model.ext.UMLInterfaceClass;
import norvora.util.tools.generator.model.operation.UMLOperationExt;

import java.io.File;

/**
 * Generator for Java Interface Classes. A class derived from CodeGenerator to
 * write the Java interface classes (e.g. for "Facade-Remote.java").
 *
 */
public final class GenerateRemoteInterface extends GenerateRemoteClass {
  /**
   * Constant for remote, the sub package in which the remote interfaces are
   * generated.
   */
  private static final String kRemote = "remote";

  /** Constant for Java extension */
  private static final String kJava = "java";

  /** Constant for W3C document class */
  private static final String kXercesDocument = "org.w3c.dom.Document";

  /** Parameter list used for message style web service operations */
  private static final String kParamListMsgStyle = "org.w3c.dom.Document xmlMessage";

  /**
   * Template definition for a class method.
   */
  private static final String kTemplateClassMethod = "  public "
    + "\u00a3RETURNTYPE\u00a3" + " " + "\u00a3OPNAME\u00a3" + "(" + "\u00a3ARGLIST\u00a3" + ")\n"
    + "    throws norvora.util.exception.AppException, "
    + "norvora.util.exception.SvrRemoteException;\n";

  /** Variable to hold the params list */
  private String paramList = "";

  // ___________________________________________________________________________
  /**
   * This value determines if the user defined interface can be a Message
   * styleobject.
   */
  private final boolean isMsgStyleWebService;

  // ___________________________________________________________________________
  /**
   * Constructor for GenerateRemoteInterface, which is called from
   * {@link #createInstance}.
   *
   * @param output
   * CodeWriter to generate source file.
   * @param interfaceClass
   * the interface class associated with this instance
   *
   */
  private GenerateRemoteInterface(CodeWriter output,
    UMLInterfaceClass interfaceClass) {
    super(output, interfaceClass);
    // The subpackage token is filled in generateFileHeader before this template is printed.
    setTemplateFileHeader("package " + "\u00a3APPNAME\u00a3"
      + "\u00a3SUBPACKAGE\u00a3" + ".remote;\n\n" + "\u00a3COPYRIGHT\u00a3" + "\n\n");
    setTemplateClassHeader("public interface " + "\u00a3CLASSNAME\u00a3" + "\n{\n");
    // Tell Generatefacade... what default class should be inherited from.
    setTemplateExtendsObject("norvora.util.internal.NorvoraFacade");
    // The class header holds no extend token: this base is a class, which the bean of
    // GenerateRemoteInterfaceBean extends, and the interface lists inherited operations itself.
    setTemplateExtendsInterface(getTemplateExtendsObject());
    // Can determine whether the generation should be an MsgStyle.
    isMsgStyleWebService = interfaceClass.getOptionXMLDocument();
  }

  // ___________________________________________________________________________
  /**
   * Static creational method that delegates to the private constructor.
   *
   * @param output
   * the file which will be written to
   *
   * @return the new generator instance
   */
  private static GenerateRemoteInterface createInstance(CodeWriter output,
    UMLInterfaceClass interfaceClass) {
    return new GenerateRemoteInterface(output, interfaceClass);
  }

  // ___________________________________________________________________________
  /**
   * Iterate over the public operations of the class and write the operation
   * prototype from the template.
   *
   *
   */
  @Override
  void generateClassBody() {
    UMLOperation[] callableOperations = getUserDrivenBusinessObject().getOwnAndInheritedOperationsDistinct();
    int operationsSize = callableOperations.length;
    for (int i = 0; i < operationsSize; i++) {
      UMLOperationExt currentOperation = (UMLOperationExt) callableOperations[i];

      if (currentOperation.isPublic()) {
        UMLClass typeClass = currentOperation.getTypeClass();
        String typeName;

        // Message style returns a W3C Document regardless of the modelled return type.
        if (isMsgStyleWebService) {
          typeName = kXercesDocument;
        } else if (typeClass instanceof UMLDomainClass) {
          typeName = ((UMLDomainClass) typeClass).getJavaMapping();
        } else {
          typeName = currentOperation.getTypeFullQualifiedName();
        }

        getTokens().putToken(Token.kReturnType, typeName);
        getTokens().putToken(Token.kOpName, currentOperation.getName());
        // Fills the paramList field as a side effect; it must run before the argument list token
        // is set.
        getParamList(currentOperation);
        getTokens().putToken(Token.kArgList, paramList);
        getOutput().println(kTemplateClassMethod);
      }
    }
  } // end of method generateClassBody

  // ___________________________________________________________________________
  /**
   * Builds the corresponding parameter list string into paramList.
   *
   * @param operation
   * The current operation
   */
  private void getParamList(UMLOperationExt operation) {
    // Reset per operation so parameters from the previous operation do not carry over.
    paramList = "";
    String typeName;

    if (isMsgStyleWebService) {
      // Message style takes a single Document parameter in place of all modelled parameters.
      paramList = kParamListMsgStyle;
    } else {
      int parametersSize = operation.getParameters().size();

      for (int i = 0; i < parametersSize; i++) {

        UMLParameter currentParameter = operation.getParameter(i);
        UMLClass paramTypeClass = currentParameter.getParameterTypeClass();

        // Example: parameters a and b of types int and Foo give "int a, Foo b"; no parameters give
        // an empty string.
        if (i > 0) {
          paramList += ", ";
        }

        if (paramTypeClass instanceof UMLDomainClass) {
          typeName = ((UMLDomainClass) paramTypeClass).getJavaMapping();
        } else {
          typeName = currentParameter.getTypeFullQualifiedName();
        }

        paramList += typeName + " " + currentParameter.getName();
      }
    }
  }

  /**
   * Builds the relative path of the generated remote interface source file.
   *
   * @param interfaceClass
   * @return the file name
   */
  private static String getFileName(UMLInterfaceClass interfaceClass) {
    String relocationPackage = CodeWriterTools.getSubpackageName(
      interfaceClass, File.separator, false);
    return File.separator + relocationPackage + kRemote + File.separator
      + interfaceClass.getName() + "." + kJava;
  }

  /**
   * Main Generator for Java Interface Classes. Emits one remote interface file
   * for each user driven business object for which facade generation is
   * enabled.
   *
   *
   */
  public static void generateAllFiles() throws GeneratorException {

    // Fills the static lists that the RPC entry point generator reads later, so this generator
    // must run before it.
    GenerateRemoteClass.collectUserDrivenBusinessObjects();
    int userDrivenBusinessObjectsSize = getUserDrivenBusinessObjects().size();
    GenerateRemoteInterface gen;

    for (int i = 0; i < userDrivenBusinessObjectsSize; i++) {

      boolean generateThisFacade;

      // The cast assumes every collected object, including inbound web service classes, is a
      // UMLInterfaceClass.
      UMLInterfaceClass userDrivenBusinessObject = (UMLInterfaceClass) getUserDrivenBusinessObjects().elementAt(i);

      // A global switch enables every facade; otherwise each class opts in through its own option.
      if (GenerateRemoteInterfaceBean.isEnableFacadeGeneration()) {
        generateThisFacade = true;
      } else {
        generateThisFacade = userDrivenBusinessObject.getOptionGenerateFacadeBean();
      }

      if (generateThisFacade) {
        CodeWriter output = CodeWriter.newCodeWriter(
          getFileName(userDrivenBusinessObject), null);
        gen = GenerateRemoteInterface.createInstance(output,
          userDrivenBusinessObject);
        gen.generate();
        output.doClose();
      }
    }
  } // end - generateAllFiles

} // GenerateRemoteInterface
