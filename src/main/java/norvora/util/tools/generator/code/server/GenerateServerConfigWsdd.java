package norvora.util.tools.generator.code.server;

import norvora.util.tools.generator.message.GeneratorException;

/**
 * Placeholder until issue 6 writes this generator: only the members that
 * the other generator classes call, writing nothing, so that the generator
 * builds and its other modes run.
 */
public final class GenerateServerConfigWsdd {

  public static void generateFile() throws GeneratorException {
  }
}
