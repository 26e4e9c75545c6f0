package norvora.util.resources;

import java.util.Properties;

/**
 * Database names: upper-cased, and, when short names are switched on (the
 * setting norvora.database.shortnames), mapped through ShortNames.properties
 * on the classpath.
 */
public final class DatabaseShortname {

  /** The setting that switches short names on. */
  private static final String kShortNamesKey = "norvora.database.shortnames";

  /** The short names, loaded when first needed. */
  private static Properties stShortNames;

  private DatabaseShortname() {
  }

  public static synchronized void setUseShortNames(final boolean useShortNames) {
    // Written into the default configuration store, so shorten sees the change on its next call.
    Configuration.setProperty(kShortNamesKey, String.valueOf(useShortNames));
  }

  /** Returns the database name for the name. */
  public static synchronized String shorten(final String name) {
    if (name == null) {
      return null;
    }
    final String upperName = name.toUpperCase();
    // Read on every call, so switching the setting takes effect at once.
    if (!Configuration.getBooleanProperty(kShortNamesKey)) {
      return upperName;
    }
    final String shortName = getShortNames().getProperty(upperName);
    if (shortName != null) {
      // Mapped values are trimmed and upper-cased like the names that have no mapping.
      return shortName.trim().toUpperCase();
    }
    return upperName;
  }

  /** Loads ShortNames.properties, with its keys upper-cased. */
  private static Properties getShortNames() {
    // Loaded once; it is only reached from the synchronized shorten. With no ShortNames.properties
    // the map is empty and names only get upper-cased.
    if (stShortNames == null) {
      final Properties loaded = Configuration.loadResource(new Properties(),
        "ShortNames.properties");
      stShortNames = new Properties();
      for (final String key : loaded.stringPropertyNames()) {
        // Keys are upper-cased so that a lookup with the upper-cased name matches whatever case
        // the file uses.
        stShortNames.setProperty(key.toUpperCase(), loaded.getProperty(key));
      }
    }
    return stShortNames;
  }
}
