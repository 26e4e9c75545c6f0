/*
 * Supplies the fixed templates and indentation for generating the group class of a list RDO,
 * nested four spaces deep. It overrides GenerateRDO methods so that each returns one of these
 * templates, whose placeholders are marked with the pound sign. The constructor makes the
 * generated group extend ItemListGroup and fills the loader-statement token.
 */
package norvora.util.tools.generator.code.rules;

import norvora.util.tools.generator.Generator;
import norvora.util.tools.generator.code.CodeWriter;
import norvora.util.tools.generator.code.Token;
import norvora.util.tools.generator.model.ext.UMLListRdoClass;

/**
 * This class generates a group class for a list RDO, nested one indentation
 * level deeper than the list RDO itself.
 */
final class GenerateListRDOGroup extends GenerateRDO {

  //
  // Templates
  //
  private static final String kTemplateGetDescriptionItem =
    "    /**\n" +
    "     * Return the item describing this element.\n" +
    "     */\n" +
    "    public norvora.util.rules.ItemBase getDescItem() {\n" +
    "     return \u00A3DESCITEMNAME\u00A3;\n" +
    "    }\n";

  /**
   * Opens a nested static class named after the list RDO plus "GroupDtls", extending
   * ItemListGroupDtls. Its constructor passes the class name and display name to the superclass.
   * The exclude tag is decided once, when this class is initialised, from
   * Generator.useEntityJavaDoc().
   */
  private static final String kBeginClassRepresentingAnElementInListRDO =
    "  /**\n" +
    "   * This class represents an element in the \u00A3CLASSNAME\u00A3.\n" +
    "   *\n" + (Generator.useEntityJavaDoc() ? "   * @norvora.exclude\n" : "") +
    "   */\n" +
    "  public static class \u00A3CLASSNAME\u00A3GroupDtls extends " +
      "norvora.util.rules.ItemListGroupDtls" + " {\n" +
      "\n" +
      "    /**\n" +
      "     * Create a new element.\n" +
      "     */\n" +
      "\u00A3ANNOTATION\u00A3" +
      "    public \u00A3CLASSNAME\u00A3GroupDtls() {\n" +
      "      super(\"\u00A3CLASSNAME\u00A3\", \"\u00A3DISPLAYNAME\u00A3\");\n" +
      "    }\n";

  /**
   * Only a closing brace, so the members emitted between the begin and end templates land inside
   * the nested class.
   */
  private static final String kEndClassRepresentingAnElementInListRDO =
    "  }\n";

  /**
   * The generated newDtlsInstance returns the nested GroupDtls class, so new list elements get the
   * generated subtype.
   */
  private static final String kTemplateCreateNewElement =
    "  /**\n" +
    "   * Create a new element in \u00A3CLASSNAME\u00A3.\n" +
    "   *\n" +
    "   * @return the new element\n" +
    "   */\n" +
    "\u00A3ANNOTATION\u00A3" +
    "  protected norvora.util.rules.ItemListGroupDtls newDtlsInstance() {\n" +
    "    return new \u00A3CLASSNAME\u00A3GroupDtls();\n" +
    "  }\n\n";

  /**
   * The generated current() casts getCurrentGroup() to the nested GroupDtls type, so callers need
   * no cast of their own.
   */
  private static final String kTemplateGetCurrentGroup =
    "  /**\n" +
    "   * Get current group.\n" +
    "   *\n" +
    "   * @return current element in the \u00A3CLASSNAME\u00A3.\n" +
    "   */\n" +
    "\u00A3ANNOTATION\u00A3" +
    "  public \u00A3CLASSNAME\u00A3GroupDtls current() {\n" +
    "    return (\u00A3CLASSNAME\u00A3GroupDtls) getCurrentGroup();\n" +
    "  }\n\n";

  // Identation for this class in the list RDO
  private static final String kIndentation = "    ";
  /**
   * Matches the four spaces of kIndentation, so generated comments line up with the nested code.
   */
  private static final int kCommentsIndentation = 4;

  /**
   * Creates a generator for the given list RDO.
   */
  private GenerateListRDOGroup(final CodeWriter output,
    final UMLListRdoClass listRdoClass) {

    super(output, listRdoClass);
    // Initialise tokens.
    getTokens().putToken(Token.kExtendClass, "norvora.util.rules.ItemListGroup");
    // This class does not override getSetLoaderStatement, so the inherited statement is used,
    // unlike GenerateRDOGroup, which returns an empty one.
    getTokens().putToken(Token.kSetLoader, getSetLoaderStatement());
  }

  static GenerateListRDOGroup createInstance(final CodeWriter output,
    final UMLListRdoClass listRdoClass) {

    return new GenerateListRDOGroup(output, listRdoClass);
  }

  @Override
  void setIdentation() {
    // Indentation used by the generated code of this group.
    getTokens().putToken(Token.kIndent, kIndentation);
    // Comment indentation is kept separately from the kIndent token and must change with it.
    setCommentsIndentation(kCommentsIndentation);
  }

  @Override
  String getCreateNewElementInListRdo() {
    return kTemplateCreateNewElement;
  }

  @Override
  String getCurrentGroup() {
    return kTemplateGetCurrentGroup;
  }

  @Override
  String getBeginClassRepresentingAnElementInListRDO() {
    return  kBeginClassRepresentingAnElementInListRDO;
  }

  @Override
  String getEndClassRepresentingAnElementInListRDO() {
    return  kEndClassRepresentingAnElementInListRDO;
  }

  @Override
  String getDescriptionItem() {
    return kTemplateGetDescriptionItem;
  }
}
