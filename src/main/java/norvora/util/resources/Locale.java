package norvora.util.resources;

/**
 * Locale helpers.
 */
public final class Locale {

  /** The fallback locale of the application. */
  private static final String kFallbackLocale = "en";

  private Locale() {
  }

  /** True for null (the default applies) and for names of the form ll or ll_CC. */
  public static boolean isValidLocale(final String locale) {
    // The case is fixed: en and en_GB pass, but EN, en_gb and en-GB do not.
    return locale == null || locale.matches("[a-z]{2}(_[A-Z]{2})?");
  }

  /** Returns the default (and fallback) locale. */
  public static String getFallbackLocale() {
    return kFallbackLocale;
  }
}
