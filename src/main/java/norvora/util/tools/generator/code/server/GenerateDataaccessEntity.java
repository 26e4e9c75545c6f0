package norvora.util.tools.generator.code.server;

import norvora.util.tools.generator.code.CodeGenerator;
import norvora.util.tools.generator.code.CodeWriter;
import norvora.util.tools.generator.message.GeneratorException;
import norvora.util.tools.generator.model.ext.UMLInterfaceClass;

/**
 * Placeholder until issue 5 writes this generator: only the members that
 * the other generator classes call, writing nothing, so that the generator
 * builds and its other modes run.
 */
public final class GenerateDataaccessEntity extends CodeGenerator {

  private GenerateDataaccessEntity(CodeWriter output) {
    super(output);
  }

  static GenerateDataaccessEntity createInstance(CodeWriter output) {
    return new GenerateDataaccessEntity(output);
  }

  void generateClassBody(UMLInterfaceClass interfaceClass)
    throws GeneratorException {
  }

  public static void generateAllFiles() throws GeneratorException {
  }
}
