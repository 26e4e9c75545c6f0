package norvora.util.tools.generator.code.rules;

import norvora.util.tools.generator.code.CodeWriter;
import norvora.util.tools.generator.code.Token;
import norvora.util.tools.generator.model.ext.UMLRdoClass;

/**
 * This generates a group class for an RDO, nested one level inside it, with no loader statement.
 */
public final class GenerateRDOGroup extends GenerateRDO {

  //
  // Identation constants
  //
  // Identation for this class in the RDO.
  private static final String kIndentation = "  ";
  /**
   * This matches the two spaces of kIndentation.
   */
  private final static int kCommentsIndentation = 2;

  /**
   * Creates a generator for the given RDO.
   */
  private GenerateRDOGroup(final CodeWriter output,
    final UMLRdoClass rdoClass) {

    super(output, rdoClass);
    // Initialise tokens.
    getTokens().putToken(Token.kExtendClass, "norvora.util.rules.ItemGroup");
    // This token is always empty here, because getSetLoaderStatement is overridden below.
    getTokens().putToken(Token.kSetLoader, getSetLoaderStatement());
  }

  static GenerateRDOGroup createInstance(final CodeWriter output,
    final UMLRdoClass rdoClass) {

    return new GenerateRDOGroup(output, rdoClass);
  }

  /**
   * Groups do not set a loader, so the token expands to nothing in the generated code.
   */
  @Override
  String getSetLoaderStatement() {
    // no set loader statement required for groups.
    return "";
  }

  @Override
  void setIdentation() {

    getTokens().putToken(Token.kIndent, kIndentation);
    setCommentsIndentation(kCommentsIndentation);
  }

}
