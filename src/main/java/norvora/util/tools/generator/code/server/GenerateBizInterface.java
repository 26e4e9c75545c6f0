package norvora.util.tools.generator.code.server;

import norvora.util.resources.StringUtil;
import norvora.util.tools.generator.code.CodeGenerator;
import norvora.util.tools.generator.code.CodeWriter;
import norvora.util.tools.generator.code.CodeWriterTools;
import norvora.util.tools.generator.code.Token;
import norvora.util.tools.generator.code.TokenTable;
import norvora.util.tools.generator.code.util.CodeConstants;
import norvora.util.tools.generator.message.GeneratorException;
import norvora.util.tools.generator.message.MsgFactory;
import norvora.util.tools.generator.model.UMLClass;
import norvora.util.tools.generator.model.UMLObject;
import norvora.util.tools.generator.model.UMLOperation;
import norvora.util.tools.generator.model.UMLParameter;
import norvora.util.tools.generator.model.ext.UMLDomainClass;
import norvora.util.tools.generator.model.ext.UMLInterfaceClass;
import norvora.util.tools.generator.model.ext.UMLModelExt;

import java.io.File;

/**
 * Generates the business interface (package <code>intf</code>) of each
 * process, entity and web service connector class: one method declaration per
 * public operation. The helpers that turn an operation into Java types and
 * argument lists are shared with the other server code generators.
 *
 * @see norvora.util.tools.generator.code.CodeGenerator
 */
public final class GenerateBizInterface extends CodeGenerator {

  /**
   * This template takes tokens APPNAME, SUBPACKAGE and COPYRIGHT.
   */
  private static final String kTemplateFileHeader =
    "package \u00a3APPNAME\u00a3\u00a3SUBPACKAGE\u00a3.intf;\n\n"
      + "\u00a3COPYRIGHT\u00a3\n";

  /**
   * This template takes tokens CPPCLASSCOMMENTS, DEPRECATED, ANNOTATION,
   * CLASSNAME and EXTENDCLASS.
   */
  private static final String kTemplateBeginClass =
    "\u00a3CPPCLASSCOMMENTS\u00a3\u00a3DEPRECATED\u00a3\u00a3ANNOTATION\u00a3"
      + "@SuppressWarnings(\"all\")\n"
      + "public interface \u00a3CLASSNAME\u00a3\u00a3EXTENDCLASS\u00a3 {\n";

  /**
   * The interface of a subclass extends the interface of its superclass.
   */
  private static final String kTemplateExtends =
    " extends \u00a3APPNAME\u00a3.\u00a3SUBPACKAGEOFOTHERCLASS\u00a3intf.\u00a3SUPERCLASSNAME\u00a3";

  /**
   * The throws clause of every business method.
   */
  static final String kThrows = "\n    throws " + CodeConstants.kAppExceptionClass;

  /**
   * One business method; takes CPPATTRIBUTECOMMENTS, DEPRECATED, RETURNTYPE,
   * OPNAME and ARGLIST.
   */
  private static final String kTemplateMethod =
    "\u00a3CPPATTRIBUTECOMMENTS\u00a3\u00a3DEPRECATED\u00a3"
      + "  \u00a3RETURNTYPE\u00a3 \u00a3OPNAME\u00a3(\u00a3ARGLIST\u00a3)" + kThrows + ";\n";

  /** Token table for storing generator tokens. */
  private static final TokenTable kTokens = TokenTable.getInstance();

  /**
   * Constructor.
   *
   * @param output
   *          Output code writer.
   */
  private GenerateBizInterface(final CodeWriter output) {

    super(output);
  }

  /**
   * Generates the business interfaces of all processes, entities and web
   * service connectors.
   *
   * @throws GeneratorException
   *           Thrown if generator fails.
   */
  public static void generateAllFiles() throws GeneratorException {

    processArrayOfClasses(UMLModelExt.getDefaultModel().getSortedProcesses());
    processArrayOfClasses(UMLModelExt.getDefaultModel().getSortedEntities());
    processArrayOfClasses(UMLModelExt.getDefaultModel()
      .getSortedWebServiceConnectorClasses());
  }

  /**
   * Writes one interface file for each class of the array.
   *
   * @param inputArray
   *          The classes.
   *
   * @throws GeneratorException
   *           Thrown if generator fails.
   */
  private static void processArrayOfClasses(final UMLInterfaceClass[] inputArray)
    throws GeneratorException {

    for (UMLInterfaceClass currentClass : inputArray) {
      // The sub-package path is put right before "intf", so it must be empty or end in
      // File.separator.
      String fileName = File.separator
        + CodeWriterTools.getSubpackageName(currentClass, File.separator, false)
        + "intf" + File.separator + currentClass.getName() + ".java";
      CodeWriter output = CodeWriter.newCodeWriter(fileName,
        currentClass.getComponent());

      // A fresh generator per file, as each one writes to its own CodeWriter.
      new GenerateBizInterface(output).generate(currentClass);
      output.doClose();
    }
  }

  /**
   * Writes the interface of one class.
   *
   * @param currentClass
   *          The class.
   *
   * @throws GeneratorException
   *           Thrown if generator fails.
   */
  private void generate(final UMLInterfaceClass currentClass)
    throws GeneratorException {

    generateFile(getOutput(), currentClass, kTemplateFileHeader, () -> {

      UMLInterfaceClass superclass = currentClass.getSuperclass();
      // EXTENDCLASS is always set, to blank when there is no superclass, so the clause of a
      // previous class cannot carry over in the shared token table.
      String extendClass = "";

      if (superclass != null) {
        kTokens.putToken(Token.kSuperClassName, superclass.getName());
        kTokens.putToken(Token.kSubPackageOfOtherClass,
          CodeWriterTools.getSubpackageName(superclass, ".", false));
        // Resolved now, so EXTENDCLASS holds the finished clause built from this superclass's
        // tokens.
        extendClass = kTokens.replaceToken(kTemplateExtends);
      }
      kTokens.putToken(Token.kExtendClass, extendClass);
      getOutput().print(kTemplateBeginClass);

      for (UMLOperation operation : currentClass.getDeclaredOperations()) {
        // Non-public operations get no declaration.
        if (operation.isPublic()) {
          setOperationTokens(operation);
          // println after the template's own newline leaves a blank line between methods.
          getOutput().println(kTemplateMethod);
        }
      }
      getOutput().println("}");
    });
  }

  /** The part of a class's file that follows its header. */
  interface ClassBody {
    /**
     * Lets the body throw checked exceptions, which generateFile() handles.
     */
    void write() throws Exception;
  }

  /**
   * Writes the file of a class: sets its class tokens, prints the header with
   * the sub-package of getSubpackageName(.., true), then the body with that of
   * getSubpackageName(.., false). Any failure but a GeneratorException is
   * reported as message 40260.
   */
  static void generateFile(final CodeWriter output, final UMLClass currentClass,
    final String header, final ClassBody body) throws GeneratorException {

    try {
      // Header and body see different SUBPACKAGE values: the header is printed with the true form,
      // and the token is switched only after it.
      setClassTokens(currentClass);
      kTokens.putToken(Token.kSubPackage,
        CodeWriterTools.getSubpackageName(currentClass, ".", true));
      output.print(header);
      kTokens.putToken(Token.kSubPackage,
        CodeWriterTools.getSubpackageName(currentClass, ".", false));
      // The body runs with the false form; templates printed in it use that value.
      body.write();
    } catch (GeneratorException g) {
      // Rethrown as is, so a generator error is not turned into message 40260.
      throw g;
    } catch (Exception e) {
      e.printStackTrace();
      // Other failures are printed and reported as 40260, not rethrown from here.
      MsgFactory.msg(40260).arg(currentClass).report();
    }
  }

  /**
   * Sets the tokens CLASSNAME, CPPCLASSCOMMENTS, DEPRECATED and ANNOTATION of
   * a class.
   *
   * @param currentClass
   *          The class.
   */
  static void setClassTokens(final UMLClass currentClass) {

    kTokens.putToken(Token.kClassName, currentClass.getName());
    kTokens.putToken(Token.kCPPClassComments,
      CodeWriterTools.formatComments(0, currentClass.getDocumentation()));
    // Class-level DEPRECATED and ANNOTATION carry no indent; the operation ones get two spaces to
    // line up with the method declarations.
    kTokens.putToken(Token.kDeprecated,
      currentClass.isDeprecated() ? "@Deprecated\n" : "");
    setAnnotation(currentClass, "");
  }

  /**
   * Sets the tokens CPPATTRIBUTECOMMENTS, DEPRECATED, ANNOTATION, RETURNTYPE,
   * OPNAME, ARGLIST and ARGNAMELIST of an operation.
   *
   * @param operation
   *          The operation.
   */
  static void setOperationTokens(final UMLOperation operation) {

    // Indent 2 matches the two-space indent of the method templates.
    kTokens.putToken(Token.kCPPAttributeComments,
      CodeWriterTools.formatComments(2, operation.getDocumentation()));
    kTokens.putToken(Token.kDeprecated,
      operation.isDeprecated() ? "  @Deprecated\n" : "");
    setAnnotation(operation, "  ");
    kTokens.putToken(Token.kReturnType, getReturnType(operation));
    kTokens.putToken(Token.kOpName, operation.getName());
    kTokens.putToken(Token.kArgList, getArgList(operation));
    // The interface template does not use ARGNAMELIST; the data access method template passes it
    // as the argument array.
    kTokens.putToken(Token.kArgNameList, getArgNameList(operation));
  }

  /**
   * Sets the ANNOTATION token: blank, or the trimmed annotation on its own
   * line.
   *
   * @param object
   *          The class or operation.
   * @param indent
   *          The indentation.
   */
  private static void setAnnotation(final UMLObject object,
    final String indent) {

    String annotation = object.getAnnotation();

    // Null or empty gives a blank token, so no empty line is printed.
    if (!StringUtil.isNullOrEmpty(annotation)) {
      kTokens.putToken(Token.kAnnotation, indent + annotation.trim() + "\n");
    } else {
      kTokens.putToken(Token.kAnnotation, "");
    }
  }

  /**
   * Gets the Java type of a model type: the Java mapping of a domain, else the
   * qualified output name.
   *
   * @param typeClass
   *          The type class.
   * @param qualifiedName
   *          The qualified output name of a struct type.
   *
   * @return The Java type name.
   */
  static String getJavaType(final UMLClass typeClass,
    final String qualifiedName) {

    // Domains use their Java mapping; any other type, struct included, uses the qualified name
    // passed in.
    if (typeClass instanceof UMLDomainClass) {
      return ((UMLDomainClass) typeClass).getJavaMapping();
    }
    return qualifiedName;
  }

  /**
   * @param operation
   *          The operation.
   *
   * @return The Java return type of the operation, "void" if it has none.
   */
  static String getReturnType(final UMLOperation operation) {

    // A void operation's type class is not looked up.
    if (operation.isVoid()) {
      return "void";
    }
    return getJavaType(operation.getTypeClass(),
      operation.getTypeFullQualifiedName());
  }

  /**
   * @param operation
   *          The operation.
   *
   * @return The parameter declarations, e.g. "int a, b.C c".
   */
  static String getArgList(final UMLOperation operation) {

    StringBuffer result = new StringBuffer();

    for (UMLParameter parameter : operation.getParameters()) {
      // The separator goes only between entries; no parameters give an empty list, printed as
      // "()".
      if (result.length() > 0) {
        result.append(", ");
      }
      result.append(getJavaType(parameter.getParameterTypeClass(),
        parameter.getTypeFullQualifiedName()));
      result.append(' ').append(parameter.getName());
    }
    return result.toString();
  }

  /**
   * @param operation
   *          The operation.
   *
   * @return The parameter names separated by commas.
   */
  static String getArgNameList(final UMLOperation operation) {

    // Names come in parameter order, the same order as getArgList(), so the generated argument
    // array lines up with the declaration.
    StringBuffer result = new StringBuffer();

    for (UMLParameter parameter : operation.getParameters()) {
      if (result.length() > 0) {
        result.append(", ");
      }
      result.append(parameter.getName());
    }
    return result.toString();
  }
}
