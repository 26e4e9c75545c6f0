package norvora.util.tools.generator.code.server;

import norvora.util.resources.StringUtil;
import norvora.util.tools.generator.Generator;
import norvora.util.tools.generator.code.CodeGenerator;
import norvora.util.tools.generator.code.CodeWriter;
import norvora.util.tools.generator.code.CodeWriterTools;
import norvora.util.tools.generator.code.Token;
import norvora.util.tools.generator.code.TokenTable;
import norvora.util.tools.generator.message.GeneratorException;
import norvora.util.tools.generator.message.MsgFactory;
import norvora.util.tools.generator.model.UMLClass;
import norvora.util.tools.generator.model.ext.UMLEntityClass;
import norvora.util.tools.generator.model.ext.UMLInterfaceClass;
import norvora.util.tools.generator.model.ext.UMLModelExt;
import norvora.util.tools.generator.model.ext.UMLWebServiceConnectorClass;

import java.io.File;

/**
 * This class defines a <code>GenerateFactoryInterface</code> object for a specific
 * class. The code for the factory instance is generated here.
 *
 * @see norvora.util.tools.generator.code.CodeGenerator
 */
public final class GenerateFactoryInterface extends

  CodeGenerator {

  /**
   * This template takes tokens APPNAME, SUBPACKAGE and COPYRIGHT.
   */
  private static final String kTemplateFileHeader =
    "package \u00a3APPNAME\u00a3\u00a3SUBPACKAGE\u00a3.fact;\n"
      + "\n" + "\u00a3COPYRIGHT\u00a3\n" + "\n" + "";

  /**
   * Begin class template for a factory that extends the implementation class.
   */
  private static final String kTemplateBeginClass =
    "\u00a3CPPCLASSCOMMENTS\u00a3" + "\u00a3DEPRECATED\u00a3"
      + "\u00a3ANNOTATION\u00a3" + "@SuppressWarnings(\"all\")\n"
      + "public final class "
      + "\u00a3CLASSNAME\u00a3Factory extends "
      + "\u00a3APPNAME\u00a3.\u00a3SUBPACKAGE\u00a3impl.\u00a3CLASSNAME\u00a3\n"
      + "{\n" + "";
  /**
   * Begin class template for a factory that extends the generated base class.
   */
  private static final String kTemplateBeginClassExtendProtected =
    "\u00a3CPPCLASSCOMMENTS\u00a3" + "\u00a3DEPRECATED\u00a3"
      + "\u00a3ANNOTATION\u00a3" + "@SuppressWarnings(\"all\")\n"
      + "public final class "
      + "\u00a3CLASSNAME\u00a3Factory\n"
      + "extends \u00a3APPNAME\u00a3.\u00a3SUBPACKAGE\u00a3base.\u00a3CLASSNAME\u00a3 {\n"
      + "";

  /**
   * Adds the '@deprecated' tag.
   */
  private static final String kTemplateDeprecatedInJavaDoc =
    "   *\n" + "   * @deprecated\n";

  /**
   * Body of the factory class: the private constructor and the newInstance()
   * method.
   */
  private static final String kTemplateBody =
    "  /** Private constructor prevents this from being instantiated directly. */\n"
      + "  private \u00a3CLASSNAME\u00a3Factory() {\n"
      + "    super();\n"
      + "  }\n"
      + "\n"
      + "  /**\n"
      + "   * Creates an appropriate instance of this class.\n"
      + "   *\n"
      + "   * @return A new instance of this class.\n"
      + "\u00a3DEPRECATEDINJAVADOC\u00a3"
      + "   */\n"
      + "\u00a3DEPRECATED\u00a3" + "\u00a3ANNOTATION\u00a3"
      + "  public static \u00a3APPNAME\u00a3.\u00a3SUBPACKAGE\u00a3intf.\u00a3CLASSNAME\u00a3 newInstance() {\n"
      + "    \u00a3APPNAME\u00a3.\u00a3SUBPACKAGE\u00a3intf.\u00a3CLASSNAME\u00a3 result =\n"
      + "      norvora.util.internal.ProcessFactory.getInstance(\u00a3APPNAME\u00a3.\u00a3SUBPACKAGE\u00a3intf.\u00a3CLASSNAME\u00a3.class);\n"
      + "    if (result == null) {\n"
      + "      result = norvora.util.internal.ProcessFactory.useInstance(new \u00a3CLASSNAME\u00a3Factory());\n"
      + "    }\n" + "    return result;\n" + "  }\n";

  /**
   * Replaced by class token, just forms part of valid return statement
   */
  private static final String kTemplateReturn =
    "result = new \u00a3REPLACEBYCLASS\u00a3Factory();";
  /**
   * This template is used when another class replaces the current one. It delegates to the
   * replacing class's own factory in that class's subpackage, SUBPACKAGE1.
   */
  private static final String kTemplateReplaceByClass =
    "result = \u00a3APPNAME\u00a3.\u00a3SUBPACKAGE1\u00a3fact.\u00a3REPLACEBYCLASS\u00a3Factory.newInstance();";

  /**
   * Template for the end of the class.
   */
  private static final String kTemplateEndClass = "}";

  /** Token table for storing generator tokens. */
  private static final TokenTable kTokens = TokenTable.getInstance();

  /* the class that we are currently generating */
  private UMLInterfaceClass currentClass;

  /**
   * Constructor. Private so that the logic here does not get called directly by
   * other generation tasks.
   *
   * @param output
   *          Output code writer for server.
   */
  private GenerateFactoryInterface(final CodeWriter output) {

    super(output);
  }

  /**
   * Creates a new instance of this generator.
   *
   * @param output
   *          Output code writer.
   *
   * @return The factory interface generator.
   */
  static GenerateFactoryInterface createInstance(final CodeWriter output) {

    return new GenerateFactoryInterface(output);
  }

  /**
   * Gets the file name of the factory class including the path and package
   * name of the factory class
   *
   * @param theClass
   *          Class element.
   *
   * @return Factory class file name.
   */
  static String getFileName(final UMLInterfaceClass theClass) {

    // The subpackage uses the file separator and its final argument is false, giving a relative
    // path such as a/b/ that already ends in a separator, so "fact" can be appended directly.
    String relocationPackage = CodeWriterTools.getSubpackageName(theClass,
      File.separator, false);

    return File.separator + relocationPackage + "fact" + File.separator
      + theClass.getName() + "Factory.java";

  }

  /**
   * Generate all code for all server interface classes.
   * This method consists of the generation of the various server side Java
   * classes.
   *
   * @throws GeneratorException
   *           Thrown if generator fails.
   */
  public static void generateAllFiles()
    throws GeneratorException {

    // Process the arrays of server classes
    processArrayOfClasses(UMLModelExt.getDefaultModel().getSortedProcesses());
    processArrayOfClasses(UMLModelExt.getDefaultModel().getSortedEntities());
    processArrayOfClasses(UMLModelExt.getDefaultModel()
      .getSortedWebServiceConnectorClasses());
  }

  /**
   * Generates the file header name, package details, copyright statement
   * and so on.
   */
  private void generateFileHeader() {

    // The header's SUBPACKAGE is computed with true, but generateBeginClass resets it with false
    // before the class templates use it. These two forms are not interchangeable.
    kTokens.putToken(Token.kSubPackage,
      CodeWriterTools.getSubpackageName(currentClass, ".", true));
    getOutput().print(kTemplateFileHeader);
  }

  /**
   * Generates the begin class of the factory class. It includes the class
   * comments, the deprecation information and annonations and so on.
   */
  private void generateBeginClass() {

    kTokens.putToken(Token.kClassName, currentClass.getName());
    kTokens.putToken(Token.kSubPackage,
      CodeWriterTools.getSubpackageName(currentClass, ".", false));

    // Put out the begin of the class. In the template
    // Fill the tokens that aren't fixed and then call it.
    String deprecationComments = "";

    String classDocumentation = currentClass.getDocumentation();

    if (classDocumentation != null) {
      // The search ignores case, but the substring keeps the original text. Everything from the
      // tag to the end of the documentation is carried into the factory comment.
      int deprecatedPos = classDocumentation.toLowerCase().indexOf(
        "@deprecated");

      if (deprecatedPos != -1) {
        deprecationComments = CodeWriterTools.formatComments(0,
          classDocumentation.substring(deprecatedPos), false);
      }
    }

    // put is used here, while the other tokens use putToken. This value is consumed at once by the
    // replaceToken call that follows.
    kTokens.put(Token.kDeprecatedInJavaDoc, deprecationComments);

    kTokens
      .putToken(
        Token.kCPPClassComments,
        kTokens
          .replaceToken("/**\n"
            + " * Factory class to create an instance of {@link \u00a3APPNAME\u00a3.\u00a3SUBPACKAGE\u00a3intf.\u00a3CLASSNAME\u00a3 \u00a3CLASSNAME\u00a3}\n"
            + " * class, one of its subclasses, a proxy for it or a mock object for it.\n"
            + "\u00a3DEPRECATEDINJAVADOC\u00a3" + " */\n"));

    String deprecated = "";

    if (currentClass.isDeprecated()) {
      deprecated = "@Deprecated\n";
    }

    kTokens.putToken(Token.kDeprecated, deprecated);
    setAnnotation(currentClass);

    // Web service connectors, and entities without handcrafted operations, extend the generated
    // base class. All other classes extend the impl class.
    boolean extendsProtectedClass = (currentClass instanceof UMLWebServiceConnectorClass)
      || ((currentClass instanceof UMLEntityClass) && !((UMLEntityClass) currentClass)
        .isHasHandcraftedOperations());
    final String templateBeginClass = extendsProtectedClass ? kTemplateBeginClassExtendProtected
      : kTemplateBeginClass;

    getOutput().print(templateBeginClass);
  }

  /**
   * Generates the body of the factory class. This generates the code for the
   * class with the specific logic of passing in the super classes.
   *
   * @param theClass
   *          Class to process.
   *
   * @throws GeneratorException
   *           Thrown if there is an exception while generating.
   */
  void generateClassBody(final UMLInterfaceClass theClass)
    throws GeneratorException {

    currentClass = theClass;
    generateClassBody();
  }

  /**
   * Generates the body of the class. The newInstance() method is where the
   * factory logic happens.
   *
   * @throws GeneratorException
   *           Thrown if there is an exception while generating.
   */
  private void generateClassBody()
    throws GeneratorException {

    if (currentClass.getInheritRelations().size() > 0) {

      UMLClass baseClass = currentClass;
      // A class with inherit relations uses its ultimate superclass name, not its own name.
      String currentClassName = baseClass.getUltimateSuperClass().getName();

      kTokens.putToken(Token.kSuperClassName, currentClassName);
    } else {
      kTokens.putToken(Token.kSuperClassName, currentClass.getName());
    }

    // First, Calculate the Replace by class if we have one.
    // Spit out the Replace by class info if we have a class
    // which replaces one that we have, else just put out
    // a generic new instance bit of code.
    UMLInterfaceClass replaceByClass = UMLModelExt
      .getDefaultModel().getClassesWhichNeedToBeReplaced().get(currentClass);

    // With no replacement, the class replaces itself, and the plain constructor template is used.
    if (replaceByClass == null) {
      replaceByClass = currentClass;
    }
    kTokens.putToken(Token.kSubPackage,
      CodeWriterTools.getSubpackageName(currentClass, ".", false));

    String retn = kTemplateReturn;

    // Reference comparison is enough here, because the lookup either returns the replacing class
    // or falls back to this exact object.
    if (currentClass != replaceByClass) {
      kTokens.putToken(Token.kSubPackage1,
        CodeWriterTools.getSubpackageName(replaceByClass, ".", false));
      retn = kTemplateReplaceByClass;
    }
    kTokens.putToken(Token.kReplaceByClass, replaceByClass.getName());

    String deprecatedAnnotation = "";
    String deprecatedJavaDoc = "";

    if (currentClass.isDeprecated()) {
      // The annotation is indented two spaces because here it marks newInstance, not the class.
      deprecatedAnnotation = "  @Deprecated\n";
      deprecatedJavaDoc = kTemplateDeprecatedInJavaDoc;
    }

    kTokens.putToken(Token.kDeprecated, deprecatedAnnotation);
    kTokens.putToken(Token.kDeprecatedInJavaDoc, deprecatedJavaDoc);
    setAnnotation(currentClass);
    // RETURN is filled with the template text after substitution. It takes the place of the
    // default creation line in the body when another class replaces this one.
    kTokens.putToken(Token.kReturn, kTokens.replaceToken(retn));
    String body = kTemplateBody;
    if (currentClass != replaceByClass) {
      body = body.replace(
        "result = norvora.util.internal.ProcessFactory.useInstance(new \u00a3CLASSNAME\u00a3Factory());",
        "\u00a3RETN\u00a3");
    }
    if (Generator.getClassHierarchy() == 2) {
      // The hierarchy-2 factory is abstract and extended by the impl class, so its constructor is
      // protected and newInstance creates the impl class.
      body = body.replace("Private constructor prevents this from being instantiated directly.",
        "Protected constructor for the impl subclass.")
        .replace("private \u00a3CLASSNAME\u00a3Factory()", "protected \u00a3CLASSNAME\u00a3Factory()")
        .replace("new \u00a3CLASSNAME\u00a3Factory()",
          "new \u00a3APPNAME\u00a3.\u00a3SUBPACKAGE\u00a3impl.\u00a3CLASSNAME\u00a3()");
    }
    getOutput().println(body);
  }

  /**
   * Generates factory code for one server interface class.
   *
   * @param theCurrentClass
   *          the interface class to be processed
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
      generateClassBody();
      generateEndClass();

    } catch (GeneratorException g) {
      throw g;
    } catch (Exception e) {
      e.printStackTrace();
      MsgFactory.msg(40260).arg(theCurrentClass).report();
    }
  }

  /**
   * Process the array of code.
   *
   * @param inputArray
   *          Convenience method used by the generateAllFiles() method above.
   *          Rather than duplicating the logic for processing arrays of
   *          interface classes we abstract this part out into this method.
   *
   * @throws GeneratorException
   *           Thrown if there is an exception while generating.
   */
  private static void processArrayOfClasses(
    final UMLInterfaceClass[] inputArray)
    throws GeneratorException {

    for (int i = 0; i < inputArray.length; i++) {

      UMLInterfaceClass currentClazz = inputArray[i];

      // Do not generate factories for abstract classes.
      if (currentClazz.getOptionAbstract()) {
        continue;
      }
      // Work out the file name and set up the code writer.
      String fileName = getFileName(currentClazz);
      CodeWriter output = CodeWriter.newCodeWriter(fileName,
        currentClazz.getComponent());
      GenerateFactoryInterface gen = createInstance(output);

      gen.generate(currentClazz);
      // The close happens only on normal return. A GeneratorException propagates and stops all
      // later classes in this array.
      output.doClose();
    }

  }

  /**
   * Generates the final code for the end class, for all the factory classes
   * this is just the end brace.
   */
  private void generateEndClass() {

    getOutput().print(kTemplateEndClass);
  }

  /**
   * Helper method to set up the annotation for the factory class.
   *
   * @param currentClass
   *          The class for which the factory is being created.
   */
  private void setAnnotation(final UMLInterfaceClass currentClass) {

    // The annotation is set again in generateClassBody, after generateBeginClass, so each template
    // reads the current class's value and not a stale one.
    String annotation = currentClass.getAnnotation();

    if (!StringUtil.isNullOrEmpty(annotation)) {
      kTokens.putToken(Token.kAnnotation, annotation.trim() + "\n");
    } else {
      kTokens.putToken(Token.kAnnotation, "");
    }
  }
}
