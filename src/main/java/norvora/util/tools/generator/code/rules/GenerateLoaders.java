/*
 * Writes the single Loaders class to rules/rdo/Loaders.java, which holds one constant and getter
 * per loader in the model plus a map from loader name to loader. generateFile opens the writer,
 * runs generate and closes it. generate prints the header, the class opening, the per-loader
 * members with a static initialiser, and the closing brace, in that order. Per-loader values pass
 * through the shared TokenTable. The member template is printed right after its tokens are set.
 * The name-registration lines, however, are expanded at once with replaceToken and buffered,
 * because the next loop pass overwrites the same tokens.
 */
package norvora.util.tools.generator.code.rules;

import norvora.util.resources.StringUtil;
import norvora.util.tools.generator.Generator;
import norvora.util.tools.generator.code.CodeGenerator;
import norvora.util.tools.generator.code.CodeWriter;
import norvora.util.tools.generator.code.Token;
import norvora.util.tools.generator.code.TokenTable;
import norvora.util.tools.generator.message.GeneratorException;
import norvora.util.tools.generator.model.ext.UMLInterfaceClass;
import norvora.util.tools.generator.model.ext.UMLLoaderClass;
import norvora.util.tools.generator.model.ext.UMLModelExt;

import java.io.File;

/**
 * Class to generate the Loaders class which contains instances of each loader.
 */
public final class GenerateLoaders extends CodeGenerator {

  /**
   * The generated getLoader looks the name up in stLoadersMap and falls back to ItemGroupGlobals'
   * empty loader for unknown names. Callers therefore never get null from it.
   */
  private final static String kTemplateBeginClass =
    "\n/**\n"
      + " * Loaders class contains instances of each loader.\n *\n"
      + (Generator.useEntityJavaDoc() ? " * @norvora.exclude\n" : "") + " */\n"
      + "@SuppressWarnings(\"all\")\n"
      + "public final class Loaders {\n\n" + "  /**\n"
      + "   * HashMap stores loader names and objects. \n "
      + "  */\n"
      + "  private static final java.util.HashMap"
      + "<String, norvora.util.rules.Loader>\n    stLoadersMap ="
      + " new java.util.HashMap" + "<String, norvora.util.rules.Loader>();\n\n"
      + "  /**\n"
      + "   * Private constructor ensures that this "
      + "class cannot be instantiated." + "\n" + "   */\n"
      + "  private Loaders() {\n" + "    super();\n" + "  }\n\n" + "  /**\n"
      + "   * Returns the Loader object based on the given name.\n" + "   *\n"
      + "   * @param loaderName Loader name.\n" + "   *\n"
      + "   * @return an empty loader.\n" + "   */\n"
      + "  public static norvora.util.rules.Loader "
      + "getLoader(final String loaderName)" + " {\n"
      + "    norvora.util.rules.Loader loader =\n" + "      stLoadersMap.get("
      + "loaderName" + ");\n" + "    if (loader == null) {\n"
      + "      return getEmptyLoader();\n" + "    }\n"
      + "    return loader;\n" + "  }\n\n" + "  /**\n"
      + "   * Get an empty loader which does not load any data items.\n"
      + "   * It can be used for the data items which do not require "
      + "retrieval of\n" + "   * external data.\n" + "   *\n"
      + "   * <p> Empty loader is usually used by the data items "
      + "which are used\n"
      + "   * in data item assignments or global items as the "
      + "values for these\n"
      + "   * are set at the beginning of rules execution.\n" + "   *\n"
      + "   * @return an empty loader\n" + "   */\n" + "  public static "
      + "norvora.util.rules.Loader" + " getEmptyLoader() {\n"
      + "    return norvora.util.rules.ItemGroupGlobals.getEmptyLoader();\n"
      + "  }\n";

  private final static String kTemplateEndClass = "}";

  private final static String kTemplateFileHeader =
    "package \u00A3APPNAME"
      + "\u00A3.rules.rdo;\n\n\u00A3COPYRIGHT\u00A3\n";

  /**
   * Each constant is named k plus the loader name but instantiates SUBLOADERNAME. When a
   * replacement class exists, the replacement is built while the original name is kept. For
   * example, loader A replaced by B gives "kA = new <app>.rules.loaders.B()".
   */
  private final static String kTemplateLoader =
    "  /**\n" + "   * Constant containing the \u00A3"
      + "LOADERNAME\u00A3 name.\n" + "   */\n"
      + "  private static final norvora.util.rules.Loader k\u00A3"
      + "LOADERNAME\u00A3 =\n    new \u00A3APPNAME"
      + "\u00A3.rules.loaders.\u00A3SUBLOADERNAME\u00A3();\n\n"
      + "  /**\n" + "   * Get \u00A3LOADERNAME\u00A3 loader.\n"
      + "   *\n" + "   * @return \u00A3LOADERNAME\u00A3 loader\n"
      + "   */\n"+
      "\u00A3OPERATIONANNOTATION\u00A3" +
      "  public static norvora.util.rules.Loader get\u00A3LOADERNAME" +
      "\u00A3() {\n" + "\n"+
      "    return k\u00A3LOADERNAME\u00A3;\n" +
      "  }\n";
  
  /**
   * Emitted after all constants. Java runs static initialisers in textual order, so each kX and
   * stLoadersMap are already set when the block calls getX().
   */
  private final static String kStaticInitialiserHeader = 
      "  /**\n" +
      "   * Automatically set the loader name during the construction of \n" +
      "   * this loader. \n" +
      "   */\n" +
      "  static { \n";
  
  /**
   * Gives each loader instance its model name and registers it in stLoadersMap, which getLoader
   * reads.
   */
  private final static String kTemplateSetLoaderNames = 
      "    get\u00A3LOADERNAME\u00A3().setName" +
      "(\"\u00A3LOADERNAME\u00A3\");\n" +
      "    stLoadersMap.put(\"\u00A3LOADERNAME\u00A3\", get\u00A3" 
      + "LOADERNAME\u00A3());\n";
  
  private final static String kStaticInitialiserFooter = 
      "  }\n";

  private final static String kRules = "rules";

  private final static String kRdo = "rdo";

  private final static String kFileName = "Loaders.java";

  // Token table
  private final TokenTable tokens;

  /**
   * Creates a generator writing to the given output.
   */
  private GenerateLoaders(final CodeWriter output) {

    super(output);
    tokens = TokenTable.getInstance();
  }

  private void generate() {

    generateFileHeader();

    // Generate class definition
    generateBeginClass();

    // Generate the constant and accessor for each loader
    generateClassBody();

    // Generate the corresponding end of class
    generateEndClass();
  }

  private void generateFileHeader() {

    getOutput().println(GenerateLoaders.kTemplateFileHeader);
  }

  private void generateClassBody() {

    UMLLoaderClass[] loaders =
      UMLModelExt.getDefaultModel().getSortedLoaders();

    StringBuffer setLoaderNames = new StringBuffer();

    int loadersSize = loaders.length;
    for (int i = 0; i < loadersSize; i++) {

      UMLLoaderClass loader = loaders[i];

      // Looks the loader up in the model's replacement map. With no entry, the loader's own class
      // is instantiated.
      UMLInterfaceClass replaceByLoader =
        UMLModelExt.getDefaultModel()
          .getClassesWhichNeedToBeReplaced().get(loader);

      String loaderName = loader.getName();

      String subLoaderName =
        (replaceByLoader == null) ? loaderName
          : replaceByLoader.getName();

      tokens.putToken(Token.kLoaderName, loaderName);
      tokens.putToken(Token.kSubLoaderName, subLoaderName);

      // Set the annotation token
      this.setOperationAnnotation(loader);

      // Printed immediately, while LOADERNAME, SUBLOADERNAME and OPERATIONANNOTATION still hold
      // this loader's values.
      getOutput().println(GenerateLoaders.kTemplateLoader);

      // Expanded now rather than later, because the loader-name token is overwritten on the next
      // iteration.
      setLoaderNames.append(tokens.replaceToken(
        GenerateLoaders.kTemplateSetLoaderNames));
      
    }

    // if we need to set the loader names
    if (!setLoaderNames.toString().isEmpty()) {

      // declare and open the static initialiser
      getOutput().println(GenerateLoaders.kStaticInitialiserHeader);

      // set the loader names
      getOutput().println(setLoaderNames.toString());

      // close it 
      getOutput().println(GenerateLoaders.kStaticInitialiserFooter);
    }

  }

  private void generateEndClass() {

    getOutput().print(GenerateLoaders.kTemplateEndClass);
  }

  private void generateBeginClass() {

    getOutput().println(GenerateLoaders.kTemplateBeginClass);
  }

  public static void generateFile() throws GeneratorException {

    String fileName = GenerateLoaders.getFileName();

    // The writer gets a null component, unlike the per-loader interfaces, which pass the loader's
    // component.
    CodeWriter output = CodeWriter.newCodeWriter(fileName, null);

    GenerateLoaders gen = new GenerateLoaders(output);
    gen.generate();

    // doClose closes the CodeWriter.
    output.doClose();
  }

  private static String getFileName() {

    // Yields "rules/rdo/Loaders.java" with a leading separator, matching the package in
    // kTemplateFileHeader.
    return File.separator + GenerateLoaders.kRules + File.separator
      + GenerateLoaders.kRdo + File.separator
      + GenerateLoaders.kFileName;
  }

  private void setOperationAnnotation(UMLLoaderClass operation) {

    String annotation = operation.getAnnotation();

    if (!StringUtil.isNullOrEmpty(annotation)) {
      // The annotation is placed before the generated getter, not before the constant. It is
      // trimmed and ended with one newline.
      tokens.putToken(Token.kOperationAnnotation, annotation.trim() + "\n");
    } else {
      // Reset so that one loader's annotation does not leak onto the next loader's getter.
      tokens.putToken(Token.kOperationAnnotation, "");
    }

  }

}
