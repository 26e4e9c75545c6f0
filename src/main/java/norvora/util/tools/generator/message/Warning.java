package norvora.util.tools.generator.message;

/**
 * Counts the warning messages reported during a generator run.
 */
public final class Warning {

  private static int stNumberWarnings;

  private Warning() {
  }

  /** Counts one more warning. */
  static void count() {
    // Called by Msg.report only for unsuppressed numbers 20000 to 29999.
    stNumberWarnings++;
  }

  /**
   * @return the number of warnings reported so far
   */
  public static int getNumberWarnings() {
    return stNumberWarnings;
  }
}
