package norvora.util.tools.generator.code.xml;

import norvora.util.tools.generator.message.GeneratorException;

/**
 * Placeholder until issue 6 writes this generator: only the members that
 * the other generator classes call, writing nothing, so that the generator
 * builds and its other modes run.
 */
public final class BOPIModelGenerator {

  public static void generateXML() throws GeneratorException {
  }
}
