package norvora.util.resources;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import norvora.util.exception.AppException;
import norvora.util.exception.AppRuntimeException;
import norvora.util.message.INFRASTRUCTURE;

/**
 * Database names: upper-cased, and, when short names are switched on, mapped
 * through ShortNames.properties on the classpath.
 */
public final class DatabaseShortname {

  /** The longest name that needs no short name. */
  private static final int kMaxNameLength = 30;

  /** Whether short names are used; shared by every caller. */
  private static boolean stUseShortNames;

  /** The short names, loaded when first needed. */
  private static Properties stShortNames;

  private DatabaseShortname() {
  }

  public static synchronized void setUseShortNames(final boolean useShortNames) {
    stUseShortNames = useShortNames;
  }

  /**
   * Returns the database name for the name.
   *
   * @throws AppRuntimeException when short names are on and a name longer than
   * the limit has no short name
   */
  public static synchronized String shorten(final String name) {
    if (name == null) {
      return null;
    }
    final String upperName = name.toUpperCase();
    if (!stUseShortNames) {
      return upperName;
    }
    final String shortName = getShortNames().getProperty(upperName);
    if (shortName != null) {
      return shortName.trim().toUpperCase();
    }
    if (upperName.length() > kMaxNameLength) {
      throw new AppRuntimeException(new AppException(
        INFRASTRUCTURE.RUN_ID_ERR_NO_SHORT_NAME,
        new IllegalArgumentException(upperName)).arg(upperName)
        .arg(String.valueOf(kMaxNameLength)));
    }
    return upperName;
  }

  /** Loads ShortNames.properties, with its keys upper-cased. */
  private static Properties getShortNames() {
    if (stShortNames == null) {
      final Properties loaded = new Properties();
      final InputStream in = DatabaseShortname.class.getClassLoader()
        .getResourceAsStream("ShortNames.properties");
      if (in != null) {
        try {
          loaded.load(in);
          in.close();
        } catch (final IOException e) {
          throw new AppRuntimeException(e);
        }
      }
      stShortNames = new Properties();
      for (final String key : loaded.stringPropertyNames()) {
        stShortNames.setProperty(key.toUpperCase(), loaded.getProperty(key));
      }
    }
    return stShortNames;
  }
}
