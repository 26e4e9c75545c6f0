package norvora.util.tools.generator.code.rules;

import norvora.util.tools.generator.code.CodeGenerator;
import norvora.util.tools.generator.code.CodeWriter;
import norvora.util.tools.generator.code.TokenTable;
import norvora.util.tools.generator.message.GeneratorException;
import norvora.util.tools.generator.model.UMLAttribute;
import norvora.util.tools.generator.model.ext.UMLRdoClass;

import java.util.Vector;

/**
 * Placeholder until issue 6 writes this generator: only the members that
 * the other generator classes call, writing nothing, so that the generator
 * builds and its other modes run.
 */
public class GenerateRDO extends CodeGenerator {

  private final TokenTable tokens = TokenTable.getInstance();

  GenerateRDO(CodeWriter output, UMLRdoClass rdoClass) {
    super(output);
  }

  public static void generateAllFiles() throws GeneratorException {
  }

  static Vector<UMLAttribute> getLoaderDataItems(String loaderName) {
    return null;
  }

  TokenTable getTokens() {
    return tokens;
  }

  void setCommentsIndentation(int indentation) {
  }

  void setIdentation() {
  }

  String getSetLoaderStatement() {
    return "";
  }

  String getCreateNewElementInListRdo() {
    return "";
  }

  String getCurrentGroup() {
    return "";
  }

  String getBeginClassRepresentingAnElementInListRDO() {
    return "";
  }

  String getEndClassRepresentingAnElementInListRDO() {
    return "";
  }

  String getDescriptionItem() {
    return "";
  }
}
