package norvora.util.type;

import norvora.util.resources.Configuration;

/**
 * A date and time in epoch milliseconds. The current date and time can be
 * overridden by the setting norvora.datetime.override (epoch milliseconds).
 */
public class DateTime {

  /** The setting that overrides the current date and time. */
  static final String kOverrideKey = "norvora.datetime.override";

  private final long millis;

  public DateTime(final long millis) {
    this.millis = millis;
  }

  /** True when the current date and time are overridden. */
  public static boolean hasBeenOverridden() {
    // Any value of the setting counts as an override, even one that does not parse.
    return Configuration.getProperty(kOverrideKey) != null;
  }

  public static DateTime getCurrentDateTime() {
    return new DateTime(currentMillis());
  }

  /**
   * The setting is read on every call, so setting or clearing it takes effect at once. A value
   * that is not a long throws NumberFormatException here.
   */
  static long currentMillis() {
    return hasBeenOverridden() ? Long.parseLong(Configuration.getProperty(kOverrideKey))
      : System.currentTimeMillis();
  }

  public long asLong() {
    return millis;
  }

  @Override
  public String toString() {
    // Prints in the Timestamp form yyyy-mm-dd hh:mm:ss.f, in the JVM's default time zone.
    return new java.sql.Timestamp(millis).toString();
  }
}
