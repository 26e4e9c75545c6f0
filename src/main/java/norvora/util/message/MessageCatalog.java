package norvora.util.message;

import java.util.List;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import norvora.util.resources.Configuration;

/**
 * A message catalog: the texts of a generated catalog class, read from
 * &lt;Base&gt;_&lt;locale&gt;.properties beside it on the classpath, for the default
 * locale with a fallback to en.
 */
public final class MessageCatalog {

  /** The locale every catalog has. */
  private static final String kFallbackLocale = "en";

  /** A place holder: %, the argument number, and the format letter. */
  private static final Pattern kPlaceHolder = Pattern.compile("%([0-9]+)[scdntz]");

  private final String baseName;

  private Properties texts;

  public MessageCatalog(final String baseName) {
    this.baseName = baseName;
  }

  /** Returns the entry of the id. */
  public CatEntry entry(final String id) {
    return new CatEntry(this, id);
  }

  /** Returns the text of the id with the arguments put in its place holders. */
  String format(final String id, final List<String> args) {
    final String text = getTexts().getProperty(id);
    if (text == null) {
      // A missing text gives the catalog, id and arguments, so the message is never lost.
      return baseName + ":" + id + " " + args;
    }
    final Matcher matcher = kPlaceHolder.matcher(text);
    final StringBuffer result = new StringBuffer();
    while (matcher.find()) {
      // Place holders are 1-based: %1s takes args[0]. A number with no argument, e.g. %0s, or %3s
      // with two arguments, is left in the text as it is.
      final int index = Integer.parseInt(matcher.group(1)) - 1;
      final String value = index >= 0 && index < args.size()
        ? String.valueOf(args.get(index)) : matcher.group();
      // quoteReplacement keeps $ and \ in an argument literal instead of being read as group
      // references.
      matcher.appendReplacement(result, Matcher.quoteReplacement(value));
    }
    matcher.appendTail(result);
    return result.toString();
  }

  private synchronized Properties getTexts() {
    if (texts == null) {
      texts = new Properties();
      // Loaded from general to specific, so later files override earlier ones: en, then fr, then
      // fr_CA.
      load(kFallbackLocale);
      load(java.util.Locale.getDefault().getLanguage());
      load(java.util.Locale.getDefault().toString());
    }
    return texts;
  }

  /** Adds the texts of the locale, if the catalog has them. */
  private void load(final String locale) {
    Configuration.loadResource(texts, baseName.replace('.', '/') + "_" + locale + ".properties");
  }
}
