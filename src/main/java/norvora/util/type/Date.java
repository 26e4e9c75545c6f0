package norvora.util.type;

/**
 * A date; the current date follows the current date and time of DateTime.
 */
public class Date {

  /**
   * Holds only the date; toString gives the yyyy-mm-dd form of java.sql.Date.
   */
  private final java.sql.Date date;

  public Date(final long millis) {
    date = new java.sql.Date(millis);
  }

  /** True when the current date has been overridden. */
  public static boolean hasBeenOverridden() {
    return DateTime.hasBeenOverridden();
  }

  /**
   * Follows the DateTime override, so an overridden clock also gives an overridden date.
   */
  public static Date getCurrentDate() {
    return new Date(DateTime.currentMillis());
  }

  @Override
  public String toString() {
    return date.toString();
  }
}
