package norvora.util.tools.generator.client;

import norvora.util.tools.generator.code.Token;
import norvora.util.tools.generator.code.TokenTable;
import norvora.util.tools.generator.model.ext.UMLDomainClass;
import norvora.util.tools.generator.model.ext.UMLModelExt;

import java.util.TreeMap;

/**
 * Generates the JavaScript type definitions of the model's domains for the
 * client: the base type, length and code table of each domain definition.
 */
final class GenerateTypedefs {

  /** Start of the file; takes token COPYRIGHT. */
  private static final String kTemplateBegin =
    "\u00a3COPYRIGHT\u00a3\n" + "var TypeDefinitions = {\n";

  /**
   * One domain; takes tokens DOMAINDEFINITION, TYPENAME, LENGTH and
   * CODETABLENAME.
   */
  private static final String kTemplateTypedef =
    "  \"\u00a3DOMAINDEFINITION\u00a3\": {typename: \"\u00a3TYPENAME\u00a3\", "
      + "length: \u00a3LENGTH\u00a3, codetablename: \"\u00a3CODETABLENAME\u00a3\"}";

  /** End of the file. */
  private static final String kTemplateEnd = "\n};\n";

  private final TokenTable tokens;

  /**
   * Constructor.
   *
   * @param tokens The token table.
   */
  GenerateTypedefs(TokenTable tokens) {
    this.tokens = tokens;
  }

  /**
   * @return The JavaScript defining the type of every domain of the model,
   *         sorted by domain name.
   */
  String getTypedefs() {

    // A TreeMap sorts the output by domain name. Of two domains with the same name, the later one
    // in model order is kept.
    TreeMap<String, UMLDomainClass> domains =
      new TreeMap<String, UMLDomainClass>();
    for (Object oneClass : UMLModelExt.getDefaultModel()
      .getAllClassesArrayList()) {
      if (oneClass instanceof UMLDomainClass) {
        domains.put(((UMLDomainClass) oneClass).getName(),
          (UMLDomainClass) oneClass);
      }
    }

    StringBuilder result = new StringBuilder(tokens.replaceToken(kTemplateBegin));
    String separator = "";
    for (UMLDomainClass domain : domains.values()) {
      String type = domain.getEventualTypeName();
      int length = 0;
      // Only a type with '<' after its first character gets a length; any other type gets length
      // 0.
      if (type.indexOf('<') > 0) {
        length = UMLModelExt.getStringLengthSpecifier(type);
        type = UMLModelExt.removeUMLLengthSpecifier(type);
      }
      String codetable = domain.getEffectiveCodetableName();

      // These tokens are overwritten in the shared token table for every domain. After the loop it
      // holds the last domain's values.
      tokens.putToken(Token.kDomainDefinition, domain.getName());
      tokens.putToken(Token.kTypeName, type);
      tokens.putToken(Token.kLength, String.valueOf(length));
      // A domain without a code table gets an empty string.
      tokens.putToken(Token.kCodeTableName, codetable == null ? "" : codetable);
      result.append(separator).append(tokens.replaceToken(kTemplateTypedef));
      // The separator comes before each entry after the first, so the last entry has no trailing
      // comma.
      separator = ",\n";
    }
    return result.append(kTemplateEnd).toString();
  }
}
