package norvora.util.resources;

import java.io.File;
import java.io.IOException;
import java.io.StringReader;

import norvora.util.exception.AppRuntimeException;
import norvora.util.tools.util.FileUtils;

import org.jdom.Document;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;

/**
 * JDOM document helpers; files are read and written in UTF-8.
 */
public final class XMLUtil {

  private XMLUtil() {
  }

  /** The file's document, in the form of {@link #getAsString(Document)}. */
  public static String getAsString(final File file) {
    // The file is parsed and pretty-printed again, so its whitespace can differ from the file's
    // own.
    return getAsString(convertStringToJDOMDocument(FileUtils.loadFile(file)));
  }

  /** The document as it is written to a file. */
  public static String getAsString(final Document doc) {
    // Pretty format reindents the elements, so writing a parsed file back is not byte-for-byte the
    // same.
    return new XMLOutputter(Format.getPrettyFormat()).outputString(doc);
  }

  /** Writes the document to the file. */
  public static void saveXMLDocumentToFile(final File file, final Document doc) {
    FileUtils.writeFile(getAsString(doc), file);
  }

  /** Parses the XML text. */
  public static Document convertStringToJDOMDocument(final String xml) {
    try {
      return new SAXBuilder().build(new StringReader(xml));
    } catch (final JDOMException e) {
      // Parse and read failures are rethrown unchecked, so callers need no throws clause.
      throw new AppRuntimeException(e);
    } catch (final IOException e) {
      throw new AppRuntimeException(e);
    }
  }
}
