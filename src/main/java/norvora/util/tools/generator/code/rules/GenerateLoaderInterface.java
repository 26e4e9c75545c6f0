/*
 * Writes one Java interface per loader in the default model, under rules/loaders/intf, declaring a
 * no-argument setter for each data item that loader fills. generateAllFiles walks the sorted
 * loaders, opening a CodeWriter for each, running generate and then closing the writer. generate
 * emits the header, class opening, body and closing brace in that order. Each step first puts
 * values into the TokenTable returned by TokenTable.getInstance() and then prints a template that
 * names those tokens. So a token must be set before its template is printed, and a loader-specific
 * token is reset when it could otherwise carry over from the previous loader.
 */
package norvora.util.tools.generator.code.rules;

import norvora.util.resources.StringUtil;
import norvora.util.tools.generator.Generator;
import norvora.util.tools.generator.code.CodeGenerator;
import norvora.util.tools.generator.code.CodeWriter;
import norvora.util.tools.generator.code.CodeWriterTools;
import norvora.util.tools.generator.code.Token;
import norvora.util.tools.generator.code.TokenTable;
import norvora.util.tools.generator.message.GeneratorException;
import norvora.util.tools.generator.model.UMLAttribute;
import norvora.util.tools.generator.model.ext.UMLDescriptionAttribute;
import norvora.util.tools.generator.model.ext.UMLInterfaceClass;
import norvora.util.tools.generator.model.ext.UMLLoaderClass;
import norvora.util.tools.generator.model.ext.UMLModelExt;
import norvora.util.tools.generator.model.ext.UMLRdoClass;

import java.io.File;
import java.util.Vector;

/**
 * Class which generates the loader interface.
 *
 */
public final class GenerateLoaderInterface extends CodeGenerator {

  /**
   * Path segments joined with File.separator by getFileName.
   */
  private final static String kRules = "rules";

  private final static String kLoaders = "loaders";

  private final static String kIntf = "intf";

  private final static String kJava = "java";

  /**
   * The EXTENDCLASS placeholder is empty or holds the already-expanded kTemplateExtendsClass,
   * depending on whether the loader has a superclass.
   */
  private final static String kTemplateBeginClass =
    "\n/**\n" + " * This is a generated \u00A3CLASSNAME"
      + "\u00A3 interface.\n *\n"
      + (Generator.useEntityJavaDoc() ? " * @norvora.exclude\n" : "") + " */\n"
      + "\u00A3CPPCLASSCOMMENTS\u00A3" + "\u00A3ANNOTATION"
      + "\u00A3" +"@SuppressWarnings(\"all\")\n"
      + "public interface \u00A3CLASSNAME\u00A3" + " \u00A3"
      + "EXTENDCLASS\u00A3 {\n";

  private final static String kLoadersIntfPackage = "rules.loaders.intf";

  /**
   * Expanded right away in generateBeginClass, so the APPNAME and SUPERCLASSNAME values current at
   * that moment are fixed into the kExtendClass token.
   */
  private final static String kTemplateExtendsClass =
    "\n  extends \u00A3APPNAME\u00A3."
      + GenerateLoaderInterface.kLoadersIntfPackage + ".\u00A3"
      + "SUPERCLASSNAME\u00A3";

  /**
   * Printed while FIELDNAME still holds the data item name as given in the model, before it is
   * capitalised.
   */
  private final static String kTemplateMethodSignatureForDataItemComments =
    "\n  // method to set \u00A3FIELDNAME\u00A3 on \u00A3"
      + "RDOGROUPNAME\u00A3";

  private final static String kTemplateMethodSignatureForDataItem =
    "  public void set\u00A3FIELDNAME\u00A3On\u00A3"
      + "RDOGROUPNAME\u00A3();";

  /**
   * Emitted only for description attributes, after their setter.
   */
  private final static String kTemplateSetLoopSize =
    "\n  // set the loop size for the list RDO \u00A3RDOGROUPNAME"
      + "\u00A3\n" + "  public void setLoopSizeOn\u00A3"
      + "RDOGROUPNAME\u00A3();";

  private final static String kTemplateFileHeader =
    "package \u00A3APPNAME"
      + "\u00A3.rules.loaders.intf;\n\n\u00A3COPYRIGHT\u00A3\n";

  private final static String kTemplateEndClass = "\n" + "}";

  // Member variables
  private final UMLLoaderClass currentLoaderClass;

  // Token table
  private final TokenTable tokens;

  /**
   * Creates a generator for the given loader class.
   */
  GenerateLoaderInterface(final CodeWriter output,
    final UMLLoaderClass loaderClass) {
    // All generators share the table from getInstance, so values left by another generator stay
    // until overwritten here.
    super(output);
    tokens = TokenTable.getInstance();
    currentLoaderClass = loaderClass;
  }

  private static GenerateLoaderInterface createInstance(
    final CodeWriter output, final UMLLoaderClass loaderClass) {
    return new GenerateLoaderInterface(output, loaderClass);
  }

  private void generate() throws GeneratorException {
    generateFileHeader();

    // Generate class definition
    generateBeginClass();

    // Generate the data items for this loader
    generateClassBody();

    // Generate the corresponding end of class
    generateEndClass();
  }

  /**
   * For example, an item "amount" on RDO "Policy" prints the comment "method to set amount on
   * Policy" and then "public void setAmountOnPolicy();".
   */
  private void generateClassBody() {

    // Get the loader data items for this loader
    Vector<UMLAttribute> loaderDataItems =
      GenerateRDO.getLoaderDataItems(currentLoaderClass.getName());

    // A loader with no data items gets an interface with an empty body.
    if (loaderDataItems == null) {
      return;
    }

    // Iterate through the data items and generate for each
    int loaderDataItemsSize = loaderDataItems.size();

    for (int i = 0; i < loaderDataItemsSize; i++) {

      UMLAttribute dataItem = loaderDataItems.elementAt(i);
      String dataItemName = dataItem.getName();

      // Need RDO to generate Javadoc.
      UMLRdoClass rdoClass = (UMLRdoClass) dataItem.getParentObject();

      tokens.putToken(Token.kFieldName, dataItemName);
      tokens.putToken(Token.kRDOGroupName, rdoClass.getName());

      getOutput().println(
        GenerateLoaderInterface.kTemplateMethodSignatureForDataItemComments);

      // field name should have upper case initial character
      dataItemName =
        dataItemName.substring(0, 1).toUpperCase()
          + dataItemName.substring(1);

      // Overwrites the raw name set earlier, so the signature template sees the capitalised form.
      tokens.putToken(Token.kFieldName, dataItemName);

      getOutput().println(
        GenerateLoaderInterface.kTemplateMethodSignatureForDataItem);

      // A description attribute also gets a setLoopSizeOn method for its list RDO, with
      // RDOGROUPNAME still set from this item.
      if (dataItem instanceof UMLDescriptionAttribute) {

        getOutput().println(
          GenerateLoaderInterface.kTemplateSetLoopSize);
      }
    }
  }

  /**
   * Generate Java loader interface files for all loaders in the model
   *
   * @throws GeneratorException
   */
  public static void generateAllFiles() throws GeneratorException {

    UMLLoaderClass[] loaderClasses = UMLModelExt.getDefaultModel()
        .getSortedLoaders();

    // Generate loader interface source file.
    int loaderClassesLength = loaderClasses.length;

    // If a loader throws a GeneratorException, the loop stops and the writers of later loaders are
    // never opened.
    for (int i = 0; i < loaderClassesLength; i++) {

      UMLLoaderClass loaderClass = loaderClasses[i];

      // Generate loader interface for the current loader.
      CodeWriter output =
        CodeWriter.newCodeWriter(GenerateLoaderInterface.getFileName(
          loaderClass), loaderClass.getComponent());

      GenerateLoaderInterface generateLoaderInterface =
        GenerateLoaderInterface.createInstance(output, loaderClass);

      generateLoaderInterface.generate();

      // Close file.
      output.doClose();
    }
  }

  private static String getFileName(UMLLoaderClass umlLoaderClass) {

    // For a loader named PolicyLoader on Unix this yields "/rules/loaders/intf/PolicyLoader.java",
    // a path the writer resolves together with the loader's component.
    return File.separator + GenerateLoaderInterface.kRules + File.separator
      + GenerateLoaderInterface.kLoaders + File.separator
      + GenerateLoaderInterface.kIntf + File.separator
      + umlLoaderClass.getName() + "." + GenerateLoaderInterface.kJava;
  }

  private void generateEndClass() {

    getOutput().print(GenerateLoaderInterface.kTemplateEndClass);
  }

  private void generateFileHeader() {
    // Classname token
    tokens.put(Token.kClassName, (currentLoaderClass.getName()));
    getOutput().println(GenerateLoaderInterface.kTemplateFileHeader);
  }

  /**
   * Generate the begin of the class.
   *
   * @throws GeneratorException
   */
  private void generateBeginClass() throws GeneratorException {
    // Include any documentation
    String classComment =
      CodeWriterTools.formatComments(0, currentLoaderClass
          .getDocumentation());
    tokens.putToken(Token.kCPPClassComments, classComment);

    // Reset first so that an extends clause from a previous loader does not appear on a loader
    // without a superclass.
    tokens.putToken(Token.kExtendClass, "");

    // Add extension to the super interface if there is one.
    UMLInterfaceClass superclass =
      currentLoaderClass.getSuperclass();

    if (null != superclass) {
      // Superclass name token
      tokens.putToken(Token.kSuperClassName, superclass.getName());
      // replaceToken is called only after SUPERCLASSNAME has been set on the line above.
      tokens.putToken(Token.kExtendClass, tokens
          .replaceToken(GenerateLoaderInterface.kTemplateExtendsClass));
    }

    // Set the class annotation tokens
    this.setClassAnnotation(currentLoaderClass);

    // Printed last, after the comment, extends and annotation tokens it uses are all set.
    getOutput().println(GenerateLoaderInterface.kTemplateBeginClass);
  }

  private void setClassAnnotation(UMLLoaderClass currentClass) {

    String annotation = currentClass.getAnnotation();

    if (!StringUtil.isNullOrEmpty(annotation)) {
      // The annotation is trimmed and given one newline, so it sits on its own line before
      // @SuppressWarnings.
      tokens.putToken(Token.kAnnotation, annotation.trim() + "\n");
    } else {
      // Cleared so that the previous loader's annotation is not reused.
      tokens.putToken(Token.kAnnotation, "");
    }

  }

}
