package norvora.util.tools.generator.code.server;

import norvora.util.tools.generator.Generator;
import norvora.util.tools.generator.code.CodeGenerator;
import norvora.util.tools.generator.code.CodeWriter;
import norvora.util.tools.generator.code.CodeWriterTools;
import norvora.util.tools.generator.code.Token;
import norvora.util.tools.generator.code.TokenTable;
import norvora.util.tools.generator.message.GeneratorException;
import norvora.util.tools.generator.model.UMLOperation;
import norvora.util.tools.generator.model.UMLParameter;
import norvora.util.tools.generator.model.ext.UMLEntityClass;
import norvora.util.tools.generator.model.ext.UMLInterfaceClass;
import norvora.util.tools.generator.model.ext.UMLModelExt;
import norvora.util.tools.generator.model.ext.UMLWebServiceConnectorClass;

import java.io.File;

/**
 * Generates the base classes (package <code>base</code>) of class hierarchy
 * 1: an abstract class implementing the business interface, which declares
 * each protected operation as a protected abstract method for the
 * implementation class to write. Each such method is recorded for
 * <code>overriddenmethods.xml</code>. The base class of an entity extends its
 * data access class. The class body is also written into the hierarchy-2
 * factory classes.
 *
 * @see GenerateProtectClass
 */
public final class GenerateProtectInterface extends CodeGenerator {

  /**
   * This template takes tokens APPNAME, SUBPACKAGE and COPYRIGHT.
   */
  private static final String kTemplateFileHeader =
    "package \u00a3APPNAME\u00a3\u00a3SUBPACKAGE\u00a3.base;\n\n"
      + "\u00a3COPYRIGHT\u00a3\n";

  /**
   * This template takes tokens APPNAME, SUBPACKAGE, CLASSNAME, DEPRECATED,
   * ANNOTATION and EXTENDCLASS.
   */
  private static final String kTemplateBeginClass = "/**\n"
    + " * Generated base class of {@link \u00a3APPNAME\u00a3.\u00a3SUBPACKAGE\u00a3intf."
    + "\u00a3CLASSNAME\u00a3 \u00a3CLASSNAME\u00a3}.\n"
    + " */\n" + "\u00a3DEPRECATED\u00a3\u00a3ANNOTATION\u00a3@SuppressWarnings(\"all\")\n"
    + "public abstract class \u00a3CLASSNAME\u00a3\u00a3EXTENDCLASS\u00a3\n"
    + "  implements \u00a3APPNAME\u00a3.\u00a3SUBPACKAGE\u00a3intf.\u00a3CLASSNAME\u00a3 {\n";

  /**
   * The base class of an entity extends its data access class.
   */
  private static final String kTemplateExtendDataaccess =
    " extends \u00a3APPNAME\u00a3.\u00a3SUBPACKAGE\u00a3dataaccess.\u00a3CLASSNAME\u00a3";

  /**
   * The base class of a subclass extends the implementation of the superclass.
   */
  private static final String kTemplateExtendSuperclass =
    " extends \u00a3APPNAME\u00a3.\u00a3SUBPACKAGEOFOTHERCLASS\u00a3impl.\u00a3SUPERCLASSNAME\u00a3";

  /**
   * The protected abstract method; takes RETURNTYPE, OPNAME and ARGLIST.
   */
  private static final String kTemplateProtectedMethod =
    "protected abstract \u00a3RETURNTYPE\u00a3 \u00a3OPNAME\u00a3(\u00a3ARGLIST\u00a3)";

  /** Token table for storing generator tokens. */
  private static final TokenTable kTokens = TokenTable.getInstance();

  /**
   * Constructor.
   *
   * @param output
   *          Output code writer.
   */
  private GenerateProtectInterface(final CodeWriter output) {

    super(output);
  }

  /**
   * Creates a new instance of this generator.
   *
   * @param output
   *          Output code writer.
   *
   * @return The generator.
   */
  static GenerateProtectInterface createInstance(final CodeWriter output) {

    return new GenerateProtectInterface(output);
  }

  /**
   * Generates the base classes of all processes, entities and web service
   * connectors.
   *
   * @throws GeneratorException
   *           Thrown if generator fails.
   */
  public static void generateAllFiles() throws GeneratorException {

    generateBaseClasses(false);
  }

  /**
   * Generates the base classes of all processes, entities and web service
   * connectors.
   *
   * @param includeDataaccess
   *          true to write the data access code of entities into their base
   *          class (hierarchy 3); false to extend the data access class.
   *
   * @throws GeneratorException
   *           Thrown if generator fails.
   */
  static void generateBaseClasses(final boolean includeDataaccess)
    throws GeneratorException {

    UMLModelExt model = UMLModelExt.getDefaultModel();

    // Each array comes sorted from the model. Processes, entities and connectors are written in
    // that order.
    processArrayOfClasses(model.getSortedProcesses(), includeDataaccess);
    processArrayOfClasses(model.getSortedEntities(), includeDataaccess);
    processArrayOfClasses(model.getSortedWebServiceConnectorClasses(),
      includeDataaccess);
  }

  /**
   * Writes the base class of each class of the array.
   *
   * @param inputArray
   *          The classes.
   * @param includeDataaccess
   *          See {@link #generateBaseClasses(boolean)}.
   *
   * @throws GeneratorException
   *           Thrown if generator fails.
   */
  private static void processArrayOfClasses(final UMLInterfaceClass[] inputArray,
    final boolean includeDataaccess) throws GeneratorException {

    for (UMLInterfaceClass currentClass : inputArray) {
      // For example, subpackage "sales/" and class Order give "/sales/base/Order.java".
      String fileName = File.separator
        + CodeWriterTools.getSubpackageName(currentClass, File.separator, false)
        + "base" + File.separator + currentClass.getName() + ".java";
      CodeWriter output = CodeWriter.newCodeWriter(fileName,
        currentClass.getComponent());

      createInstance(output).generate(currentClass, includeDataaccess);
      // Each class gets its own writer, which is closed before the next class is written.
      output.doClose();
    }
  }

  /**
   * Writes the base class of one class.
   *
   * @param currentClass
   *          The class.
   * @param includeDataaccess
   *          See {@link #generateBaseClasses(boolean)}.
   *
   * @throws GeneratorException
   *           Thrown if generator fails.
   */
  private void generate(final UMLInterfaceClass currentClass,
    final boolean includeDataaccess) throws GeneratorException {

    GenerateBizInterface.generateFile(getOutput(), currentClass, kTemplateFileHeader, () -> {

      UMLInterfaceClass superclass = currentClass.getSuperclass();
      String extendClass = "";

      // In hierarchy 1, an entity extends its data access class and any modelled superclass is
      // ignored. In hierarchy 3, the data access code goes into the body instead, so the
      // superclass branch applies to entities too.
      if (currentClass instanceof UMLEntityClass && !includeDataaccess) {
        extendClass = kTokens.replaceToken(kTemplateExtendDataaccess);
      } else if (superclass != null) {
        kTokens.putToken(Token.kSuperClassName, superclass.getName());
        kTokens.putToken(Token.kSubPackageOfOtherClass,
          CodeWriterTools.getSubpackageName(superclass, ".", false));
        extendClass = kTokens.replaceToken(kTemplateExtendSuperclass);
      }
      // This token is always set, even to empty, because the token table is shared. Otherwise the
      // previous class's extends clause would reach this header.
      kTokens.putToken(Token.kExtendClass, extendClass);
      getOutput().print(kTemplateBeginClass);

      generateClassBody(currentClass);
      // The data access code follows the class body, so it sits inside the same closing brace.
      if (includeDataaccess) {
        GenerateDataaccessEntity.createInstance(getOutput()).generateClassBody(
          currentClass);
      }
      getOutput().println("}");
    });
  }

  /**
   * Writes the body of a base class: the calls of a web service connector's
   * operations, and a protected abstract method for each protected operation,
   * which is recorded for the check of the implementation class.
   *
   * @param theClass
   *          The class.
   *
   * @throws GeneratorException
   *           Thrown if generator fails.
   */
  void generateClassBody(final UMLInterfaceClass theClass)
    throws GeneratorException {

    // Only a connector's base class holds the web service calls. Its protected operations follow
    // as abstract methods like those of any class.
    if (theClass instanceof UMLWebServiceConnectorClass) {
      GenerateProtectClass.generateConnectorMethods(getOutput(),
        (UMLWebServiceConnectorClass) theClass);
    }

    // The implementation class, which must implement the methods.
    String implClassName = Generator.getProjectPackageName() + "."
      + CodeWriterTools.getSubpackageName(theClass, ".", false) + "impl."
      + theClass.getName();

    for (UMLOperation operation : theClass.getDeclaredOperations()) {
      // Only non-public operations become protected abstract methods for the implementation class.
      if (!operation.isPublic()) {
        StringBuffer qualifiedArgs = new StringBuffer();

        // The check compares the parameter types with the names reflection
        // gives, so types of java.lang are qualified.
        for (UMLParameter parameter : operation.getParameters()) {
          String type = GenerateBizInterface.getJavaType(
            parameter.getParameterTypeClass(), parameter.getTypeFullQualifiedName());

          // A bare type starting with an upper case letter gets the java.lang prefix, e.g. String
          // gives java.lang.String and String[] gives java.lang.String[]. Primitives such as int
          // and names containing a dot stay as they are. The type must not be empty, or charAt
          // throws.
          qualifiedArgs.append(qualifiedArgs.length() == 0 ? "" : ", ")
            .append(type.indexOf('.') < 0 && Character.isUpperCase(type.charAt(0))
              ? "java.lang." + type : type).append(' ').append(parameter.getName());
        }
        GenerateBizInterface.setOperationTokens(operation);
        // The source method is built first, from the argument list set by setOperationTokens, so
        // the generated code keeps the types as modelled.
        String method = kTokens.replaceToken(kTemplateProtectedMethod);

        // ARGLIST is overwritten with the qualified types only for the record. Moving this line
        // above the previous one would put the qualified types into the source as well.
        kTokens.putToken(Token.kArgList, qualifiedArgs.toString());
        OverriddenMethodsCollector.putMethodToXML(implClassName,
          kTokens.replaceToken(kTemplateProtectedMethod) + ";");
        // Any tokens left in the text, such as comments and deprecation, are replaced when it is
        // printed. The method text is already substituted.
        getOutput().println("\n\u00a3CPPATTRIBUTECOMMENTS\u00a3\u00a3DEPRECATED\u00a3  "
          + method + GenerateBizInterface.kThrows + ";");
      }
    }
    // The factory generator reads CLASSNAME next.
    kTokens.putToken(Token.kClassName, theClass.getName());
  }
}
