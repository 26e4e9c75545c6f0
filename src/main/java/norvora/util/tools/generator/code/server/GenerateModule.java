package norvora.util.tools.generator.code.server;

/**
 * Generation step for the module of the current layer (-layer), run in
 * every mode. No layer module is written, so this step never selects a mode
 * by itself.
 */
public final class GenerateModule {

  /** Static methods only. */
  private GenerateModule() {
  }

  /**
   * Step for the module of the named layer: writes no file.
   *
   * @param layerName The layer name; null, empty or "\0" when no layer is
   *          named.
   * @return False: no file is written for the layer.
   */
  public static boolean generateAllFile(String layerName) {
    // The layer name is never read, so null, empty and "\0" all give false, like any named layer.
    return false;
  }
}
