package norvora.util.tools.generator.code.server;

import norvora.util.tools.generator.message.GeneratorException;

/**
 * Placeholder until issue 5 writes this generator: only the members that
 * the other generator classes call, writing nothing, so that the generator
 * builds and its other modes run.
 */
public final class GenerateStruct {

  public static void generateAllFiles() throws GeneratorException {
  }

  public static void generateAllStructBeanFiles() throws GeneratorException {
  }
}
