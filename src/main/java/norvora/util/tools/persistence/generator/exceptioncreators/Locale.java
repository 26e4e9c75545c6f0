/*
 * Holds one locale's message text from a catalog entry and scans it for argument placeholders
 * written as '%', one or more digits, then a type character. The text must be set through
 * setMessageText before getPlaceholders is called, and the static table kMessageArgTypes decides
 * which type characters are accepted and which Java classes each one allows.
 */
package norvora.util.tools.persistence.generator.exceptioncreators;

import norvora.util.type.CodeTableItemIdentifier;
import norvora.util.type.Date;
import norvora.util.type.DateTime;
import norvora.util.type.Money;

import java.util.HashMap;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;

/**
 * Provides information for a single locale. Used during parsing of a message
 * catalog XML file. Note that this class is not thread-safe.
 */
class Locale {
  /**
   * Maps each placeholder type character to the argument classes it accepts; 'n' lists two
   * classes, so a numeric placeholder yields one generated overload per class.
   */
  final private static Map<Character, Class<?>[]> kMessageArgTypes =
      new HashMap<Character, Class<?>[]>();

  static {
    addMessageArgType('s', String.class);
    addMessageArgType('d', Date.class);
    addMessageArgType('t', DateTime.class);
    addMessageArgType('z', DateTime.class);
    addMessageArgType('c', CodeTableItemIdentifier.class);
    addMessageArgType('n', Number.class, Money.class);
  }

  private static void addMessageArgType(char c, Class<?>... classes) {
    kMessageArgTypes.put(Character.valueOf(c), classes);
  }

  final private String country;

  final private String language;

  private String messageText;

  public Locale(String language, String country) {
    this.language = language;
    this.country = country;
  }

  public String getMessageText() {
    return messageText;
  }

  public SortedMap<Integer, Placeholder> getPlaceholders(
      MessageFileContentHandler messageFileContentHandler) {
    SortedMap<Integer, Placeholder> placeholders =
        new TreeMap<Integer, Placeholder>();

    String messagePart = messageText;
    while (true) {
      // Each pass continues right after the previous '%', so in '%%1s' the first '%' is rejected
      // and the second '%' is examined again as a placeholder start.
      int placeholderPos = messagePart.indexOf('%');
      if (placeholderPos < 0) {
        return placeholders;
      }
      messagePart = messagePart.substring(placeholderPos + 1);
      StringBuffer index = new StringBuffer();
      // Digits are gathered until the first non-digit, which is taken as the type character; for
      // example 'at %12d' gives index 12 and type 'd'. Digits that run to the end of the text
      // produce no placeholder.
      for (char messageChar : messagePart.toCharArray()) {
        if (Character.isDigit(messageChar)) {
          index.append(messageChar);
        } else {
          if (index.length() <= 0) {
            // No digits follow the '%', so this is not a placeholder.
            break;
          }
          Character placeholderType = Character.valueOf(messageChar);
          Class<?>[] messageArgClasses = kMessageArgTypes.get(placeholderType);
          if (messageArgClasses != null) {
            Integer indexNumber = Integer.valueOf(index.toString());
            Placeholder placeholder =
                new Placeholder(indexNumber, placeholderType,
                    messageArgClasses);
            // A repeated index replaces the earlier entry, and the TreeMap keeps entries ordered
            // by index whatever their order in the text.
            placeholders.put(indexNumber, placeholder);
            break;
          }
          messageFileContentHandler.addError("Unrecognised argument placeholder type '"
              + placeholderType + "'");
          break;
        }
      }
    }
  }

  public void setMessageText(String value) {
    messageText = value;
  }

  @Override
  public String toString() {
    return language + (country == null ? "" : "_" + country);
  }
}
