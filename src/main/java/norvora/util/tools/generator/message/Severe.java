package norvora.util.tools.generator.message;

/**
 * Counts the error messages reported during a generator run; a fatal message throws instead.
 */
public final class Severe {

  /**
   * Static and never reset. Suppressed errors are not counted.
   */
  private static int stNumberSeveres;

  private Severe() {
  }

  /** Counts one more severe message. */
  static void count() {
    stNumberSeveres++;
  }

  /**
   * @return the number of errors reported so far
   */
  public static int getNumberSeveres() {
    return stNumberSeveres;
  }
}
