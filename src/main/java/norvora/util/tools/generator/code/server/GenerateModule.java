package norvora.util.tools.generator.code.server;

/**
 * Generation step for the module of the current layer (-layer), run in
 * every mode. The tree holds no template or reader of a layer module, so this
 * step writes nothing and never selects a mode by itself.
 */
public final class GenerateModule {

  /** Static methods only. */
  private GenerateModule() {
  }

  /**
   * Generates the files of the module of the named layer.
   *
   * @param layerName The layer name; null, empty or "\0" when no layer is
   *          named.
   * @return True if files were generated for the layer, false otherwise.
   */
  public static boolean generateAllFile(String layerName) {
    return false;
  }
}
