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
import norvora.util.tools.generator.model.ext.UMLListRdoClass;
import norvora.util.tools.generator.model.ext.UMLModelExt;
import norvora.util.tools.generator.model.ext.UMLRdoClass;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Vector;

/**
 * Base class of the generators of the rules group classes: one
 * &lt;Rdo&gt;Group class per rdo or listrdo class, holding a data item per
 * attribute, each loaded by the loader its "loader" option names.
 */
public abstract class GenerateRDO extends CodeGenerator {

  private final static String kRules = "rules";

  private final static String kRdo = "rdo";

  /**
   * Must stay in step with the "Group" suffix the class template puts on the class name, so the
   * public class matches its file name.
   */
  private final static String kFileNameSuffix = "Group.java";

  private final static String kTemplateFileHeader =
    "package \u00A3APPNAME\u00A3.rules.rdo;\n\n\u00A3COPYRIGHT\u00A3\n";

  /**
   * Generator.useEntityJavaDoc() is read once, when this class is initialized; a later change of
   * that setting does not reach this template.
   */
  private final static String kTemplateBeginClass =
    "\n/**\n" + " * This is the generated rules group of the \u00A3CLASSNAME"
      + "\u00A3 RDO.\n *\n"
      + (Generator.useEntityJavaDoc() ? " * @norvora.exclude\n" : "") + " */\n"
      + "\u00A3CPPCLASSCOMMENTS\u00A3\u00A3ANNOTATION\u00A3"
      + "@SuppressWarnings(\"all\")\n"
      + "public final class \u00A3CLASSNAME\u00A3Group extends \u00A3"
      + "EXTENDCLASS\u00A3 {\n";

  /**
   * A data item; the loader named by the attribute's loader option sets its
   * value.
   */
  private final static String kTemplateDataItem =
    "\n\u00A3CPPATTRIBUTECOMMENTS\u00A3\u00A3ANNOTATION\u00A3"
      + "\u00A3INDENT\u00A3public final norvora.util.rules.ItemBase \u00A3"
      + "FIELDNAME\u00A3 =\n"
      + "\u00A3INDENT\u00A3  new norvora.util.rules.ItemBase(this, \"\u00A3"
      + "FIELDNAME\u00A3\", \"\u00A3DISPLAYNAME\u00A3\", \"\u00A3FIELDTYPE\u00A3\",\n"
      + "\u00A3INDENT\u00A3    \u00A3APPNAME\u00A3.rules.rdo.Loaders.get\u00A3"
      + "LOADERNAME\u00A3(), \u00A3USERVISIBLE\u00A3, \u00A3"
      + "QUERYONASSESSMENT\u00A3);\n";

  private final static String kTemplateConstructor =
    "\n  /**\n" + "   * Creates the \u00A3CLASSNAME\u00A3 group.\n" + "   */\n"
      + "\u00A3ANNOTATION\u00A3"
      + "  public \u00A3CLASSNAME\u00A3Group() {\n"
      + "    super(\"\u00A3CLASSNAME\u00A3\", \"\u00A3DISPLAYNAME\u00A3\");\n"
      + "\u00A3SETLOADER\u00A3" + "  }\n";

  /**
   * A list is sized by the loader of its description item.
   */
  private final static String kTemplateSetLoader =
    "    setLoader(\u00A3APPNAME\u00A3.rules.rdo.Loaders.get\u00A3"
      + "DESCITEMLOADER\u00A3());\n";

  private final static String kTemplateEndClass = "}";

  // Token table
  private final TokenTable tokens = TokenTable.getInstance();

  // The RDO of the group generated
  private final UMLRdoClass rdoClass;

  // Indentation of the data item comments
  private int commentsIndentation;

  /**
   * Creates a generator for the given RDO and sets the tokens of the class.
   */
  GenerateRDO(final CodeWriter output, final UMLRdoClass rdoClass) {

    super(output);
    this.rdoClass = rdoClass;

    // The description item of a list RDO is its element's descriptor, and its
    // loader sizes the list.
    UMLAttribute descItem = null;
    // Only the first description attribute is taken; every attribute, this one included, still
    // gets a data item in generate().
    for (UMLAttribute attribute : rdoClass.getAttributes()) {
      if (attribute instanceof UMLDescriptionAttribute) {
        descItem = attribute;
        break;
      }
    }
    // Without a description item the name is empty and the loader is the default one.
    tokens.putToken(Token.kDescItemName,
      descItem == null ? "" : descItem.getName());
    tokens.putToken(Token.kDescItemLoader, descItem == null
      ? UMLAttribute.getOptionDefaultLoaderName() : descItem.getOptionLoaderName());
    setClassTokens();
    // setIdentation() is overridden by subclasses and runs from this constructor, before their own
    // fields are initialized, so it must not rely on them.
    setIdentation();
  }

  /**
   * Generates the group class of each rdo and listrdo class of the model.
   *
   * @throws GeneratorException
   */
  public static void generateAllFiles() throws GeneratorException {

    // Each generator is created just before its file is written, as its constructor sets the
    // description item and class tokens that generate() relies on.
    for (UMLRdoClass rdoClass : getSortedRdos()) {

      CodeWriter output =
        CodeWriter.newCodeWriter(getFileName(rdoClass), rdoClass.getComponent());

      GenerateRDO gen = (rdoClass instanceof UMLListRdoClass)
        ? GenerateListRDOGroup.createInstance(output, (UMLListRdoClass) rdoClass)
        : GenerateRDOGroup.createInstance(output, rdoClass);

      gen.generate();

      output.doClose();
    }
  }

  /**
   * Gets the data items, of all RDOs of the model, that the named loader loads.
   *
   * @param loaderName The loader name.
   *
   * @return The data items, or null if the loader loads none.
   */
  static Vector<UMLAttribute> getLoaderDataItems(String loaderName) {

    Vector<UMLAttribute> dataItems = new Vector<UMLAttribute>();
    for (UMLRdoClass rdoClass : getSortedRdos()) {
      for (UMLAttribute attribute : rdoClass.getAttributes()) {
        // loaderName must not be null. Items are collected in sorted RDO order, then in attribute
        // order.
        if (loaderName.equals(attribute.getOptionLoaderName())) {
          dataItems.add(attribute);
        }
      }
    }
    // No match gives null, not an empty vector, so callers must test for null.
    return dataItems.isEmpty() ? null : dataItems;
  }

  private static List<UMLRdoClass> getSortedRdos() {

    List<UMLRdoClass> rdoClasses = new ArrayList<UMLRdoClass>();
    for (Object c : UMLModelExt.getDefaultModel().getAllClassesArrayList()) {
      if (c instanceof UMLRdoClass) {
        rdoClasses.add((UMLRdoClass) c);
      }
    }
    // Sorted by the RDOs' natural order, which also orders the data items getLoaderDataItems()
    // returns.
    Collections.sort(rdoClasses);
    return rdoClasses;
  }

  private static String getFileName(UMLRdoClass rdoClass) {

    // For an RDO named Foo this gives "/rules/rdo/FooGroup.java".
    return File.separator + kRules + File.separator + kRdo + File.separator
      + rdoClass.getName() + kFileNameSuffix;
  }

  private void generate() {

    getOutput().println(kTemplateFileHeader);

    // Class comments start at column 0; data item comments use commentsIndentation instead.
    tokens.putToken(Token.kCPPClassComments,
      CodeWriterTools.formatComments(0, rdoClass.getDocumentation()));
    getOutput().print(kTemplateBeginClass);

    // The begin and end hooks are empty by default and are printed without a leading blank line,
    // unlike the sections given to printSection().
    getOutput().print(getBeginClassRepresentingAnElementInListRDO());

    for (UMLAttribute attribute : rdoClass.getAttributes()) {
      generateDataItem(attribute);
    }
    // The data items changed the display name and annotation tokens.
    setClassTokens();

    printSection(getDescriptionItem());
    getOutput().print(getEndClassRepresentingAnElementInListRDO());
    printSection(getCreateNewElementInListRdo());
    getOutput().print(getCurrentGroup());

    // The constructor template needs the CLASSNAME and DISPLAYNAME of the RDO, restored above, and
    // the SETLOADER token.
    getOutput().print(kTemplateConstructor);
    getOutput().print(kTemplateEndClass);
  }

  private void printSection(String template) {

    // An empty section prints nothing, not even the blank line.
    if (template.length() > 0) {
      getOutput().println();
      getOutput().print(template);
    }
  }

  private void generateDataItem(UMLAttribute attribute) {

    tokens.putToken(Token.kFieldName, attribute.getName());
    tokens.putToken(Token.kDisplayName, attribute.getOptionDisplayName());
    tokens.putToken(Token.kFieldType, attribute.getTypeName());
    // The default loader, EmptyLoader, is got through Loaders.getEmptyLoader().
    tokens.putToken(Token.kLoaderName, attribute.getOptionLoaderName());
    tokens.putToken(Token.kUserVisible,
      String.valueOf(attribute.getOptionUserVisible()));
    tokens.putToken(Token.kQueryOnAssessment,
      String.valueOf(attribute.getOptionQueryOnAssessment()));
    tokens.putToken(Token.kCPPAttributeComments,
      CodeWriterTools.formatComments(commentsIndentation,
        attribute.getDocumentation()));
    // Replaces the class annotation in the ANNOTATION token; it is set back after the last item.
    setAnnotation(attribute.getAnnotation());

    getOutput().print(kTemplateDataItem);
  }

  private void setClassTokens() {

    tokens.putToken(Token.kClassName, rdoClass.getName());
    tokens.putToken(Token.kDisplayName, rdoClass.getOptionDisplayName());
    setAnnotation(rdoClass.getAnnotation());
  }

  private void setAnnotation(String annotation) {

    if (!StringUtil.isNullOrEmpty(annotation)) {
      // Trimmed and ended by a newline so the annotation stands on its own line above the
      // declaration; null or empty gives nothing.
      tokens.putToken(Token.kAnnotation, annotation.trim() + "\n");
    } else {
      tokens.putToken(Token.kAnnotation, "");
    }
  }

  /**
   * @return The shared token table.
   */
  TokenTable getTokens() {
    return tokens;
  }

  /**
   * @param indentation The indentation of the data item comments.
   */
  void setCommentsIndentation(int indentation) {
    // Stays 0 unless set; only the data item comments use it.
    commentsIndentation = indentation;
  }

  /**
   * Sets the indentation of the data items.
   */
  abstract void setIdentation();

  /**
   * @return The statement of the group constructor setting the loader of a
   *         list, the loader of its description item.
   */
  String getSetLoaderStatement() {
    // Replaced at call time: DESCITEMLOADER holds whatever value was put last, normally by this
    // generator's constructor.
    return tokens.replaceToken(kTemplateSetLoader);
  }

  /**
   * @return The method creating a list element, none by default.
   */
  String getCreateNewElementInListRdo() {
    // An empty string makes printSection() skip the section.
    return "";
  }

  /**
   * @return The method getting the current list element, none by default.
   */
  String getCurrentGroup() {
    return "";
  }

  /**
   * @return The beginning of the class of a list element, none by default.
   */
  String getBeginClassRepresentingAnElementInListRDO() {
    return "";
  }

  /**
   * @return The end of the class of a list element, none by default.
   */
  String getEndClassRepresentingAnElementInListRDO() {
    return "";
  }

  /**
   * @return The method getting the description item, none by default.
   */
  String getDescriptionItem() {
    return "";
  }
}
