package norvora.util.tools.generator.code.server;

import norvora.util.resources.StringUtil;
import norvora.util.tools.generator.code.CodeGenerator;
import norvora.util.tools.generator.code.CodeWriter;
import norvora.util.tools.generator.code.CodeWriterTools;
import norvora.util.tools.generator.code.Token;
import norvora.util.tools.generator.code.TokenTable;
import norvora.util.tools.generator.message.GeneratorException;
import norvora.util.tools.generator.model.UMLClass;
import norvora.util.tools.generator.model.UMLModule;
import norvora.util.tools.generator.model.ext.UMLEJBComponent;
import norvora.util.tools.generator.model.ext.UMLInterfaceClass;
import norvora.util.tools.generator.model.ext.UMLModelExt;
import norvora.util.tools.generator.model.ext.UMLWSInboundClass;
import norvora.util.tools.generator.model.ext.UMLWebServiceComponent;

import java.util.List;
import java.util.Vector;

/**
 * The base class for all the Business Outer Façade Interface code generation.
 *
 */
public abstract class GenerateRemoteClass extends CodeGenerator {

  /** Template definition of a class footer (for Java this is a single '}') */
  private static final String kTemplateClassFooter = "}";

  /** Vector for storing of UserDrivenBusinessObjects */
  private static Vector<UMLClass> stUserDrivenBusinessObjects = new Vector<UMLClass>();

  /** Vector for storing of WebServices Objects */
  private static Vector<UMLClass> stWebserviceObjects = new Vector<UMLClass>();

  /** Template definition for a file header */
  private String templateFileHeader;

  /** Template definition for a class header */
  private String templateClassHeader;

  /** Class inheritance for interface */
  private String templateExtendsInterface = "";

  /** Definition for superclass of the class */
  private String templateExtendsObject = "";

  /**
   * The user driven object associated with this instance of
   * GenerateRemoteClass.<br>
   * This is set by the constructor and should not be changed.
   */
  private final UMLInterfaceClass userDrivenBusinessObject;

  /**
   * Token table singleton used to substitute values for token placeholders in
   * templates.
   */
  private final TokenTable tokens = TokenTable.getInstance();

  /**
   * Constructor
   *
   * @param output
   * @param interfaceClass
   */
  GenerateRemoteClass(CodeWriter output, UMLInterfaceClass interfaceClass) {
    super(output);
    userDrivenBusinessObject = interfaceClass;
  }

  /**
   * Prints the common file header for all code generators by replacing tokens
   */
  private void generateFileHeader() {
    // Set non-default token values
    tokens.putToken(Token.kSubPackage,
      CodeWriterTools.getSubpackageName(userDrivenBusinessObject, ".", true));
    // Print file header
    getOutput().print(templateFileHeader);
  }

  /**
   * Prints the common class header for Java code generators by replacing tokens
   *
   * @throws GeneratorException
   */
  private void generateClassHeader() throws GeneratorException {

    // set non-default token values
    tokens.putToken(Token.kClassName, userDrivenBusinessObject.getName());
    // Class documentation quotes are escaped because the value is placed into a token that may
    // land inside string literals.
    getClassDocumentation();
    setClassAnnotation(userDrivenBusinessObject);
    UMLInterfaceClass superclass = userDrivenBusinessObject.getSuperclass();
    // With a superclass, the extends-interface template is expanded now, using the superclass
    // tokens set just above, and stored as the extend token.
    if (null != superclass) {
      tokens.putToken(Token.kSuperClassName, superclass.getName());
      tokens.putToken(Token.kSubPackageOfOtherClass,
        CodeWriterTools.getSubpackageName(superclass, ".", false));
      // Replace tokens in extendsInterface template and copy to the extend class token.
      tokens.putToken(Token.kExtendClass, tokens
        .replaceToken(templateExtendsInterface));
    } else {
      // Without a superclass the extends-object template is stored raw, with no token replacement.
      tokens.putToken(Token.kExtendClass, templateExtendsObject);
    }

    // Print class header using header & superclass templates
    getOutput().print(templateClassHeader);
  }

  /** Gets the Documentation of the Class */
  private void getClassDocumentation() {
    String classDocumentation = userDrivenBusinessObject.getDocumentation();
    if (null != classDocumentation) {
      // Needs to escape the quotes please
      tokens.putToken(Token.kCPPClassComments, StringUtil.replace(
        classDocumentation, "\"", "\\\""));
    } else {
      tokens.putToken(Token.kCPPClassComments, "");
    }
  }

  /**
   * Generates the class body. We have non op here but sub-classes might want to
   * do something here.
   */
  void generateClassBody() {
    // default do nothing.
  }

  /**
   * Outputs the footer of the code generators
   */
  private void generateClassFooter() {
    getOutput().print(kTemplateClassFooter);
  }

  /**
   * Iterates the default model and extracts all the modules
   */
  static void collectUserDrivenBusinessObjects() {
    // Only EJB and web service components contribute classes; other server modules are skipped.
    UMLModule[] serverModules = UMLModelExt.getDefaultModel().getServerModules();
    int serverModulesLength = serverModules.length;
    for (int i = 0; i < serverModulesLength; i++) {
      UMLModule serverModule = serverModules[i];
      int assignedClassesSize = serverModule.getAssignedClasses().size();
      for (int iClass = 0; iClass < assignedClassesSize; iClass++) {
        // The module type check does not depend on iClass, so modules of other types still loop
        // but add nothing.
        if ((serverModule instanceof UMLEJBComponent)
          || (serverModule instanceof UMLWebServiceComponent)) {
          UMLClass userDrivenBusinessObj = serverModule.getAssignedClass(iClass);
          // Contains checks keep both static lists free of duplicates when a class is assigned to
          // several modules.
          if (!stUserDrivenBusinessObjects.contains(userDrivenBusinessObj)) {
            stUserDrivenBusinessObjects.add(userDrivenBusinessObj);
          }
          // Web service classes go into both lists; EJB-only classes go only into the business
          // object list.
          if ((serverModule instanceof UMLWebServiceComponent)
            && !stWebserviceObjects.contains(userDrivenBusinessObj)) {
            stWebserviceObjects.add(userDrivenBusinessObj);
          }
        }
      }
    }

    // Inbound web service classes join the business object list but not the web service list, so
    // no RPC entry point is written for them.
    addWsInboundClassesToList(stUserDrivenBusinessObjects);
  }

  /**
   * Adds the model's inbound web service classes to the list, skipping those
   * already present.
   */
  private static void addWsInboundClassesToList(
    List<UMLClass> userDrivenBusinesObjects) {

    UMLWSInboundClass[] sortedWSInboundClasses = UMLModelExt.getDefaultModel().getSortedWSInboundClasses();
    for (UMLWSInboundClass cls : sortedWSInboundClasses) {
      if (!userDrivenBusinesObjects.contains(cls)) {
        userDrivenBusinesObjects.add(cls);
      }
    }

  }

  /**
   * Template method design pattern
   *
   * @throws GeneratorException
   */
  void generate() throws GeneratorException {
    // Fixed order: file header, class header, body, footer; the header steps set tokens that later
    // templates read.
    generateFileHeader();
    generateClassHeader();
    generateClassBody();
    generateClassFooter();
  }

  /**
   * @return stUserDrivenBusinessObjects
   */
  static Vector<UMLClass> getUserDrivenBusinessObjects() {
    // Returns the live static vector, not a copy; callers that add to it change it for all
    // generators.
    return stUserDrivenBusinessObjects;
  }

  /**
   * @return stWebserviceObjects
   */
  static Vector<UMLClass> getWebserviceObjects() {
    return stWebserviceObjects;
  }

  /**
   * @return tokens.
   */
  TokenTable getTokens() {
    return tokens;
  }

  /**
   * @param templateFileHeader
   */
  void setTemplateFileHeader(String templateFileHeader) {
    this.templateFileHeader = templateFileHeader;
  }

  /**
   * @param templateClassHeader
   */
  void setTemplateClassHeader(String templateClassHeader) {
    this.templateClassHeader = templateClassHeader;
  }

  /**
   * @param templateExtendsInterface
   */
  void setTemplateExtendsInterface(String templateExtendsInterface) {
    this.templateExtendsInterface = templateExtendsInterface;
  }

  /**
   * @return userDrivenBusinessObject.
   */
  UMLInterfaceClass getUserDrivenBusinessObject() {
    return userDrivenBusinessObject;
  }

  /**
   * @param templateExtendsObject
   */
  void setTemplateExtendsObject(String templateExtendsObject) {
    this.templateExtendsObject = templateExtendsObject;
  }

  /**
   * @return templateExtendsObject.
   */
  String getTemplateExtendsObject() {
    return templateExtendsObject;
  }

  /**
   * Retrieves the class annotation of interface , and update tokens
   *
   * @param currentClass
   */
  private void setClassAnnotation(UMLInterfaceClass currentClass) {
    String annotation = currentClass.getAnnotation();
    if (!StringUtil.isNullOrEmpty(annotation)) {
      tokens.putToken(Token.kAnnotation, annotation.trim() + "\n");
    } else {
      tokens.putToken(Token.kAnnotation, "");
    }
  }

}
