/*
 * Represents one catalog entry and writes, into the generated creator class, a static factory
 * method for each combination of placeholder argument types. write checks that every locale's
 * placeholders match those of the first locale and reports any mismatch through the content
 * handler. It then passes the first locale's placeholders, ordered by index, to generateOverloads.
 * That method recurses once per placeholder, choosing each accepted class in turn, and emits a
 * complete method, with Javadoc listing every locale's text, once a class has been chosen for all
 * placeholders.
 */
package norvora.util.tools.persistence.generator.exceptioncreators;

import norvora.util.exception.AppException;
import norvora.util.tools.persistence.generator.common.OutputFileWriter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.SortedMap;

/**
 * Models a message from the catalog XML file. Note that this class is not
 * thread-safe.
 */
class Message {

  final private String deprecationMessage;

  final private List<Locale> locales = new ArrayList<Locale>();

  final private String messageClassFullName;

  final private String messageName;

  final private boolean removed;

  public Message(String messageClassFullName, String messageName,
      boolean removed, String deprecationMessage) {
    this.messageClassFullName = messageClassFullName;
    this.messageName = messageName;
    this.removed = removed;
    this.deprecationMessage = deprecationMessage;
  }

  public void addLocale(Locale locale) {
    locales.add(locale);
  }

  /**
   * classList holds the types chosen so far, and its size is the position of the next placeholder
   * to choose for. For '%1s %2n', 'n' accepts Number and Money, so two methods are written:
   * (String, Number) and (String, Money). With no placeholders a single method without arguments
   * is written.
   */
  private void generateOverloads(OutputFileWriter writer,
      List<Placeholder> placeholders, List<Class<?>> classList)
          throws IOException {
    int placeholderIndex = classList.size();
    if (placeholderIndex >= placeholders.size()) {
      writer.write("  /**\n");
      writer.write("   * Constructs an {@link " + AppException.class.getName()
          + "} for the message catalog entry " + "{@link "
          + messageClassFullName + "#" + messageName + "}.\n");
      writer.write("   *\n");
      for (Locale locale : locales) {
        writer.write("   * " + locale.toString() + " = "
            + locale.getMessageText() + " \n");
      }
      writer.write("   *\n");
      for (Placeholder placeholder : placeholders) {
        writer.write("   * @param " + placeholder.getArgumentName() + " "
            + placeholder.getPlaceholderName() + "\n");
      }
      writer.write("   *\n");
      writer.write(
          "   * @return an exception containing the specified argument value(s)\n");
      if (deprecationMessage != null) {
        writer.write("   *\n");
        writer.write("   * @deprecated " + deprecationMessage + "\n");
      }
      writer.write("   */\n");
      if (deprecationMessage != null) {
        writer.write("   @Deprecated\n");
      }
      writer.write("  public static " + AppException.class.getName() + " "
          + messageName + "(");
      boolean first = true;
      int i = 0;
      for (Placeholder placeholder : placeholders) {
        if (first) {
          first = false;
        } else {
          writer.write(", ");
        }
        // classList.get(i) pairs the i-th placeholder in index order with the type chosen for it;
        // parameter names come from the placeholder index, so a lone '%3s' gives parameter arg3.
        writer.write("final " + classList.get(i).getName() + " "
            + placeholder.getArgumentName());
        ++i;
      }
      writer.write("){\n");
      writer.write("    return new " + AppException.class.getName() + "("
          + messageClassFullName + "." + messageName + ")");
      for (Placeholder placeholder : placeholders) {
        writer.write(".arg(" + placeholder.getArgumentName() + ")");
      }
      writer.write(";\n");
      writer.write("  }\n\n");
    } else {
      Placeholder placeholder = placeholders.get(placeholderIndex);
      Class<?>[] placeholderClasses = placeholder.getMessageArgClasses();
      for (Class<?> placeholderClass : placeholderClasses) {
        // Copying the list keeps each branch's choices separate, so sibling recursions do not see
        // one another's additions.
        List<Class<?>> newClassList = new ArrayList<Class<?>>(classList);
        newClassList.add(placeholderClass);
        generateOverloads(writer, placeholders, newClassList);
      }
    }
  }

  public void write(OutputFileWriter writer,
      MessageFileContentHandler messageFileContentHandler) throws IOException {
    // Entries without locales, or marked removed, produce no method at all.
    if (locales.size() == 0) {
      return;
    }
    if (removed) {
      return;
    }
    Locale initialLocale = locales.get(0);
    SortedMap<Integer, Placeholder> initialLocalePlaceholders =
        initialLocale.getPlaceholders(messageFileContentHandler);
    for (Locale locale : locales) {
      if (locale != initialLocale) {
        SortedMap<Integer, Placeholder> localePlaceholders =
            locale.getPlaceholders(messageFileContentHandler);
        // SortedMap equality compares the index, type character and class array of each
        // placeholder; a mismatch is reported, but generation still goes on with the first
        // locale's placeholders.
        if (!localePlaceholders.equals(initialLocalePlaceholders)) {
          String message = "Error processing catalog entry '" + messageName
              + "':\nArgument placeholders for locale " + locale.toString()
              + " do not agree with argument placeholders for locale "
              + initialLocale.toString();
          messageFileContentHandler.addError(message);
        }
      }
    }
    List<Class<?>> classList = new ArrayList<Class<?>>();
    generateOverloads(writer, new ArrayList<Placeholder>(
        initialLocalePlaceholders.values()), classList);
  }
}
