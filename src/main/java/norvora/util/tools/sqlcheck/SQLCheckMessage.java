package norvora.util.tools.sqlcheck;

import java.util.ResourceBundle;

/**
 * The texts of the SQL checker, read from sqlcheckmessage.properties in this
 * package.
 */
final class SQLCheckMessage {

  private static final String kBundleName = "norvora.util.tools.sqlcheck.sqlcheckmessage"; //$NON-NLS-1$

  /**
   * Loaded once, on first use of the class; get throws MissingResourceException for a key the
   * bundle lacks.
   */
  private static final ResourceBundle kResourceBundle = ResourceBundle
      .getBundle(kBundleName);

  private SQLCheckMessage() {
  }

  /**
   * Returns the text of a message.
   *
   * @param key the message key
   * @return the text
   */
  static String get(final String key) {
    return kResourceBundle.getString(key);
  }
}
