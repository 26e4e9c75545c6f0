package norvora.util.resources;

/**
 * String helpers.
 */
public final class StringUtil {

  private StringUtil() {
  }

  /** True for null or a zero length string. */
  public static boolean isNullOrEmpty(final String s) {
    return s == null || s.length() == 0;
  }

  /** Replaces every literal occurrence of from with to; null stays null. */
  public static String replace(final String s, final String from, final String to) {
    // An empty from would match at every position and never move start forward, so it returns s
    // unchanged.
    if (s == null || isNullOrEmpty(from)) {
      return s;
    }
    final StringBuilder result = new StringBuilder();
    int start = 0;
    int found;
    while ((found = s.indexOf(from, start)) >= 0) {
      result.append(s, start, found).append(to);
      // Matches are found left to right without overlap: replace("aaa", "aa", "b") gives "ba".
      start = found + from.length();
    }
    return result.append(s.substring(start)).toString();
  }

  /** Replaces the characters from start (inclusive) to end (exclusive) with repl. */
  public static String replace(final String s, final int start, final int end,
    final String repl) {
    // Needs 0 <= start <= end <= s.length(), or substring throws.
    return s.substring(0, start) + repl + s.substring(end);
  }

  /** Removes trailing spaces only; null stays null. */
  public static String rtrimSpacesOnly(final String s) {
    if (s == null) {
      return null;
    }
    int end = s.length();
    while (end > 0 && s.charAt(end - 1) == ' ') {
      end--;
    }
    return s.substring(0, end);
  }

  /** Removes trailing white space. */
  public static String rtrim(final String s) {
    // Unlike rtrimSpacesOnly, a null s throws here.
    int end = s.length();
    while (end > 0 && Character.isWhitespace(s.charAt(end - 1))) {
      end--;
    }
    return s.substring(0, end);
  }

  /** Escapes backslashes, double quotes and line breaks as in a Java string literal. */
  public static String escapeString(final String s) {
    final StringBuilder result = new StringBuilder();
    for (int i = 0; i < s.length(); i++) {
      final char c = s.charAt(i);
      // Only these five chars are escaped; other control chars pass through unchanged.
      switch (c) {
        case '\\': result.append("\\\\"); break;
        case '"': result.append("\\\""); break;
        case '\n': result.append("\\n"); break;
        case '\r': result.append("\\r"); break;
        case '\t': result.append("\\t"); break;
        default: result.append(c);
      }
    }
    return result.toString();
  }
}
