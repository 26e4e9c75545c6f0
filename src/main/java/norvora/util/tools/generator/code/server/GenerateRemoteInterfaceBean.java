package norvora.util.tools.generator.code.server;

import norvora.util.tools.generator.message.GeneratorException;

/**
 * Placeholder until issue 5 writes this generator: only the members that
 * the other generator classes call, writing nothing, so that the generator
 * builds and its other modes run.
 */
public final class GenerateRemoteInterfaceBean {

  /** True if a facade is generated for every business object (-enablefacadegen). */
  private static boolean stEnableFacadeGeneration;

  public static void setEnableFacadeGeneration(boolean enable) {
    stEnableFacadeGeneration = enable;
  }

  public static boolean isEnableFacadeGeneration() {
    return stEnableFacadeGeneration;
  }

  public static void generateAllFiles() throws GeneratorException {
  }
}
