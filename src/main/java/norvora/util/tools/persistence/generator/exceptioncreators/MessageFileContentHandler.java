/*
 * Drives code generation from SAX events for one message catalog file. The messages element opens
 * a Java source file for a generated ExceptionCreator class, each message element collects its
 * locales, and at the end of each message the entry writes its factory methods into that open
 * file. State is carried between callbacks in fields, so elements must nest as messages, then
 * message, then locale, and a norvora-deprecated processing instruction applies to the next
 * message that starts. Problems are printed to standard error and recorded, and the caller checks
 * errorsOccurred after parsing.
 */
package norvora.util.tools.persistence.generator.exceptioncreators;

import norvora.util.tools.persistence.generator.common.OutputFileWriter;

import java.io.File;
import java.io.IOException;
import java.util.StringTokenizer;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * SAX2 ContentHandler which parses Norvora message catalog XML files (e.g.
 * MESSAGEID.xml).
 */
public class MessageFileContentHandler extends DefaultHandler {
  /**
   * Non-null only between the start and end of a locale element, so text found elsewhere is
   * ignored.
   */
  private StringBuffer characters;

  private Locale currentLocale;

  private Message currentMessage;

  private String deprecationMessage;

  private boolean errorsOccurred;

  private String messageClassFullName;

  private String messageClassName;

  final private File messageFile;

  final private File outputDir;

  private OutputFileWriter writer;

  public MessageFileContentHandler(File outputDir, File messageFile) {
    this.outputDir = outputDir;
    this.messageFile = messageFile;
  }

  void addError(String message) {
    System.err.println(message);
    errorsOccurred = true;
  }

  @Override
  public void characters(char ch[], int start, int length)
      throws SAXException {
    if (characters != null) {
      characters.append(ch, start, length);
    }
  }

  @Override
  public void endElement(String uri, String localName, String qName)
      throws SAXException {
    try {
      if ("messages".equals(localName)) {
        // Closes the generated class body and the file, then clears the per-file state.
        writer.write("}\n");
        writer.close();
        writer = null;
        messageClassName = null;
        messageClassFullName = null;
      } else if ("message".equals(localName)) {
        currentMessage.write(writer, this);
        currentMessage = null;
      } else if ("locale".equals(localName)) {
        // The locale's text is every character chunk received since the locale element started,
        // joined in order.
        currentLocale.setMessageText(characters.toString());
        characters = null;
        currentLocale = null;
      }
    } catch (IOException e) {
      // IOExceptions from the writer are rethrown unchecked and propagate out of the SAX callback.
      throw new RuntimeException(e);
    }
  }

  public boolean errorsOccurred() {
    return errorsOccurred;
  }

  @Override
  public void processingInstruction(String target, String data)
      throws SAXException {
    if ("norvora-deprecated".equals(target)) {
      // A missing payload becomes an empty string, so the next message is still marked deprecated.
      deprecationMessage = data == null ? "" : data;
    }
  }

  @Override
  public void startElement(String uri, String localName, String qName,
      Attributes attributes) throws SAXException {
    try {
      if ("messages".equals(localName)) {
        String messageCodePackage = attributes.getValue("package");
        // Example: package 'a.b' and file 'messageid.xml' give class a.b.MESSAGEID and output file
        // outputDir/a/b/impl/MESSAGEIDExceptionCreator.java; the class name is the file name up to
        // its first dot, upper-cased.
        String exceptionCreatorCodePackage = messageCodePackage + ".impl";
        String exceptionCreatorRelativeDirectory =
            exceptionCreatorCodePackage.replace('.', File.separatorChar);
        File generationDirectory =
            new File(outputDir, exceptionCreatorRelativeDirectory);
        generationDirectory.mkdirs();
        StringTokenizer stringTokenizer =
            new StringTokenizer(messageFile.getName(), ".");
        messageClassName = stringTokenizer.nextToken().toUpperCase();
        messageClassFullName =
            messageCodePackage + "." + messageClassName;
        String generatedClassName =
            messageClassName + "ExceptionCreator";
        File generationFile =
            new File(generationDirectory, generatedClassName + ".java");
        writer = new OutputFileWriter(generationFile);
        writer.writeCopyright();
        writer.write("package " + exceptionCreatorCodePackage + ";\n\n");
        writer.write("/**\n");
        writer.write(
            " * Helper class to create strongly-typed exceptions from the "
                + messageClassName + " message catalog.\n");
        writer.write(" */\n");
        writer.write("public final class " + generatedClassName + " {\n\n");
        writer.write("  private " + generatedClassName + "() {\n");
        writer.write("    // static access only\n");
        writer.write("  }\n\n");
      } else if ("message".equals(localName)) {
        String name = attributes.getValue("name");
        boolean removed =
            String.valueOf(true).equals(attributes.getValue("removed"));
        currentMessage = new Message(messageClassFullName, name, removed,
            deprecationMessage);
        // Cleared here so the instruction affects only this one message.
        deprecationMessage = null;
      } else if ("locale".equals(localName)) {
        String language = attributes.getValue("language");
        String country = attributes.getValue("country");
        currentLocale = new Locale(language, country);
        currentMessage.addLocale(currentLocale);
        characters = new StringBuffer();
      }
    } catch (IOException e) {
      throw new RuntimeException(e);
    }
  }
}
