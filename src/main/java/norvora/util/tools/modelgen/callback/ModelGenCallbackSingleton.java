package norvora.util.tools.modelgen.callback;

/**
 * Static singleton interface used to
 * set and get a callback to be notified when a file
 * is created or deleted
 *
 */
public final class ModelGenCallbackSingleton {

  // singleton prevent instantiation - access all methods statically
  private ModelGenCallbackSingleton() {

  }

  /**
   * Holds at most one callback; setting a new one replaces the previous one, and it stays null
   * until setInstance is called.
   */
  static private ModelGenCallback stInstance;

  /**
   *Set the model generation callback
   *
   * @param instance The model generation callback
   *
   */
  public static void setInstance(ModelGenCallback instance) {
    // Passing null unregisters the current callback, so getInstance then returns null.
    stInstance = instance;
  }
  /**
   * Get the registered callback implementation or null if none is
   * registered
   * @return The callback or null if not implementation registered
   */
  public static ModelGenCallback getInstance() {
    return stInstance;
  }
}
