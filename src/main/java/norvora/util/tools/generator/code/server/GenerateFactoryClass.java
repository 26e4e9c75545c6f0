package norvora.util.tools.generator.code.server;

import norvora.util.resources.StringUtil;
import norvora.util.tools.generator.code.CodeGenerator;
import norvora.util.tools.generator.code.CodeWriter;
import norvora.util.tools.generator.code.CodeWriterTools;
import norvora.util.tools.generator.code.Token;
import norvora.util.tools.generator.code.TokenTable;
import norvora.util.tools.generator.message.GeneratorException;
import norvora.util.tools.generator.message.MsgFactory;
import norvora.util.tools.generator.model.ext.UMLInterfaceClass;
import norvora.util.tools.generator.model.ext.UMLModelExt;

/**
 * Generates the different server based factory classes.
 *
 */
public final class GenerateFactoryClass extends

  CodeGenerator {

  /**
   * This template takes tokens APPNAME and COPYRIGHT.
   */
  private static final String kTemplateFileHeader =
    "package \u00a3APPNAME\u00a3.fact;\n\n"
      + "\u00a3COPYRIGHT\u00a3\n" + "\n"
      + "";

  /**
   * This template takes tokens APPNAME and the other interface classname.
   */
  private static final String kTemplateImplementBizinterface =
    "  implements \u00a3APPNAME\u00a3.intf.\u00a3CLASSNAME\u00a3";

  /**
   * This template takes tokens APPNAME and SUPERCLASSNAME.
   */
  private static final String kTemplateExtendBizobject =
    "extends \u00a3APPNAME\u00a3.impl.\u00a3SUPERCLASSNAME\u00a3\n";

  /**
   * This template takes tokens CPPCLASSCOMMENTS, CLASSNAME and IMPLEMENTS.
   */
  private static final String kTemplateBeginClass =
    "\u00a3CPPCLASSCOMMENTS\u00a3" + "\u00a3ANNOTATION\u00a3"
      + "@SuppressWarnings(\"all\")\n" + "public abstract class "
      + "\u00a3CLASSNAME\u00a3Factory\n" + "  \u00a3IMPLEMENTS\u00a3\n" + "{\n"
      + "";

  /**
   * Template for the end of the class.
   */
  private static final String kTemplateEndClass = "}";

  /** Token table for storing generator tokens. */
  private static final TokenTable kTokens = TokenTable.getInstance();

  /* the class that we are currently generating */
  private UMLInterfaceClass currentClass;

  /** Code writer for server. */
  private static CodeWriter stOutput;

  /**
   * Constructor. Private so that the logic here does not get called directly by
   * other generation tasks.
   *
   * @param output
   *          Output code writer for server.
   */
  private GenerateFactoryClass(final CodeWriter output) {

    // Instances are made only through createInstance, one for each generated file.
    super(output);
  }

  /**
   * Creates a new instance of this generator.
   *
   * @param output
   *          Output code writer.
   *
   * @return The factory class generator.
   */
  private static GenerateFactoryClass createInstance(
    final CodeWriter output) {

    return new GenerateFactoryClass(output);
  }

  /**
   * Creates the file header, in this case it adds the package name and the
   * copyright information.
   */
  private void generateFileHeader() {

    stOutput.print(kTemplateFileHeader);
  }

  /**
   * Generates the begin class docs and begin class code, in this case it
   * fills in the begin class template above and puts that template token
   * filled data to the output stream.
   *
   * @throws GeneratorException
   *           Thrown if there is an exception while generating.
   */
  private void generateBeginClass()
    throws GeneratorException {

    // Put out the begin of the class. In the template
    // Fill the tokens that aren't fixed and then call it.
    kTokens.putToken(Token.kClassName, currentClass.getName());

    // An indent of 0 formats the comments for a top-level class declaration.
    String classComments = CodeWriterTools.formatComments(0,
      currentClass.getDocumentation());

    kTokens.putToken(Token.kCPPClassComments, classComments);
    String annotation = currentClass.getAnnotation();

    if (!StringUtil.isNullOrEmpty(annotation)) {
      // The annotation is trimmed and given exactly one newline so it sits on its own line above
      // @SuppressWarnings. When there is none, the empty string clears any value left in the
      // shared table from the previous class.
      kTokens.putToken(Token.kAnnotation, annotation.trim() + "\n");
    } else {
      kTokens.putToken(Token.kAnnotation, "");
    }
    UMLInterfaceClass superclass = currentClass.getSuperclass();

    // The superclass name must be set before replaceToken is called, because the extends template
    // reads it. The resulting clause is "extends X.impl.Super" on one line, followed by
    // "implements X.intf.Name".
    if (null != superclass) {
      // we must extend the correct base class
      kTokens.putToken(Token.kSuperClassName, superclass.getName());
      kTokens.putToken(Token.kImplements,
        kTokens.replaceToken(kTemplateExtendBizobject + kTemplateImplementBizinterface));
    } else {

      kTokens.putToken(Token.kImplements,
        kTokens.replaceToken(kTemplateImplementBizinterface));
    }

    // Within the print function the tokens are substituted
    // Now write/print out the begin class code
    stOutput.print(kTemplateBeginClass);

  }

  /**
   * Generates the body of the class.
   * This is the bulk of the generation work. Inside the body we generate
   * the protected interface, the data access entities and the factory
   * interface.
   *
   * @param interfaceClass
   *          Interface class to generate.
   *
   * @throws GeneratorException
   *           Thrown if generator fails.
   */
  private void generateClassBody(final UMLInterfaceClass interfaceClass)
    throws GeneratorException {

    // The three generators all write into the same writer in this order: protected interface,
    // data-access entity, then factory interface. Changing the order changes the order of members
    // in the generated class.
    GenerateProtectInterface genProtectedInterface = GenerateProtectInterface
      .createInstance(stOutput);

    genProtectedInterface.generateClassBody(interfaceClass);

    GenerateDataaccessEntity genDataaccessEntity = GenerateDataaccessEntity
      .createInstance(stOutput);

    genDataaccessEntity.generateClassBody(interfaceClass);

    GenerateFactoryInterface genFactoryInterface = GenerateFactoryInterface
      .createInstance(stOutput);

    genFactoryInterface.generateClassBody(interfaceClass);
  }

  /**
   * Generates the end class doc and final code in this case it puts out the
   * end template string.
   */
  private void generateEndClass() {

    // Put out any end class code
    stOutput.print(kTemplateEndClass);
  }

  /**
   * Generate all code for all server interface classes.<br>
   * In this method all the classes are retrieved from the model and processed
   * via the processArrayOfClasses method.
   *
   * @throws GeneratorException
   *           Thrown if there is an exception while generating.
   */
  public static void generateAllFiles()
    throws GeneratorException {

    // Process the arrays of processes, entities and web service connectors
    processArrayOfClasses(UMLModelExt.getDefaultModel().getSortedProcesses());
    // Unlike GenerateFactoryInterface, abstract classes are not skipped here.
    processArrayOfClasses(UMLModelExt.getDefaultModel().getSortedEntities());
    processArrayOfClasses(UMLModelExt.getDefaultModel()
      .getSortedWebServiceConnectorClasses());

  }

  /**
   * Process the array of classes.
   *
   * @param inputArray
   *          Array of interface classes.
   *
   * @throws GeneratorException
   *           Thrown if the generator fails.
   */
  private static void processArrayOfClasses(
    final UMLInterfaceClass[] inputArray)
    throws GeneratorException {

    for (int i = 0; i < inputArray.length; i++) {

      UMLInterfaceClass currentClazz = inputArray[i];
      // The file name comes from GenerateFactoryInterface. For the same class, both generators
      // target the same path, <subpackage>fact/<Name>Factory.java.
      String fileName = GenerateFactoryInterface.getFileName(currentClazz);

      // stOutput is static and is replaced for each class, so this generator must not run on more
      // than one thread or be re-entered.
      stOutput = CodeWriter.newCodeWriter(fileName,
        currentClazz.getComponent());

      GenerateFactoryClass gen = createInstance(stOutput);

      gen.generate(currentClazz);

      // The writer is closed only when generate returns. A GeneratorException skips the close and
      // ends the whole loop.
      stOutput.doClose();
    }

  }

  /**
   * Function that actually does the code generation.
   *
   * @param theCurrentClass
   *          Class that is currently being generated.
   *
   * @throws GeneratorException
   *           Thrown if there is an exception while generating.
   */
  private void generate(final UMLInterfaceClass theCurrentClass)
    throws GeneratorException {

    try {
      currentClass = theCurrentClass;

      generateFileHeader();
      generateBeginClass();
      generateClassBody(theCurrentClass);
      generateEndClass();

    } catch (GeneratorException g) {
      // Generator errors are passed up unchanged. Any other exception is printed and reported as
      // message 40260, and processing continues.
      throw g;
    } catch (Exception e) {
      e.printStackTrace();
      MsgFactory.msg(40260).arg(theCurrentClass).report();
    }
  }

}
