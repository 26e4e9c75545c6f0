package norvora.util.resources;

/**
 * General constants.
 */
public final class GeneralConstants {

  /** The platform line separator. */
  public static final String kLineSeparator = System.getProperty("line.separator");

  /**
   * Holds constants only and is not meant to be instantiated.
   */
  private GeneralConstants() {
  }
}
