package norvora.util.tools.emx2xml;

import java.io.File;
import java.io.InputStream;
import java.util.Stack;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Contains variables and utiltity methods for the purposes of handling
 * xml.
 */
public final class XMLUtil {
  /**
   * The model encoding type.
   */
  private static final String kStandardModelEncoding = "ISO-8859-1"; //$NON-NLS-1$


  /** used for creating DOM document instances */
  private final static DocumentBuilderFactory kDocBuilder = DocumentBuilderFactory
      .newInstance();
  /**
   * Shared by every call; a transformer is created per call in serializeDoc, so the factory itself
   * is the only shared state used here.
   */
  private final static TransformerFactory kTransFactory = TransformerFactory
      .newInstance();

  /** timer measurements to improve performance */
  private static long stTimer;

  /** enable serialisation timing statistics */
  private static boolean stTiming = true;

  /**
   * Private constructor for static methods only.
   *
   */
  private XMLUtil() {
  }

  /**
   * Writes the given document to a file with the given outputName.
   *
   * @param doc the source document
   * @param outputName the name of the output file
   */
  static void serializeDoc(Document doc, String outputName) {
    try {
      Transformer t = kTransFactory.newTransformer();
      t.setOutputProperty("encoding", kStandardModelEncoding); //$NON-NLS-1$
      t.setOutputProperty("indent", "yes"); //$NON-NLS-1$ //$NON-NLS-2$
      t.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "2");//$NON-NLS-1$ //$NON-NLS-2$
      // The timer is a static field, so overlapping calls from several threads would overwrite
      // each other's start time.
      stTimer = System.currentTimeMillis();
      // StreamResult with a String treats it as a system id, so the file is written to that
      // location, replaced if it exists.
      t.transform(new DOMSource(doc), new StreamResult(outputName));
      if (stTiming) {
        stTimer = System.currentTimeMillis() - stTimer;
        System.out.printf("%s ms serialize of %s%n", stTimer, outputName); //$NON-NLS-1$
      }
    } catch (TransformerException e) {
      // Checked transform failures are rethrown unchecked, so callers never see a partly handled
      // error; the output file may already be partly written.
      throw new RuntimeException(e);
    }
  }

  /**
   * Creates a new DOM document.
   *
   * @return the newly created DOM document
   */
  static Document newDocument() {
    try {
      // A new builder per call, since DocumentBuilder instances are not meant to be shared between
      // threads.
      DocumentBuilder docBuilder = kDocBuilder.newDocumentBuilder();
      return docBuilder.newDocument();
    } catch (ParserConfigurationException e) {
      throw new RuntimeException(e);
    }
  }

  /**
   * Parses the given xml file.
   *
   * @param xmlFile the file to parse
   * @return the DOM document
   */
  static Document simpleParse(File xmlFile) {
    try {
      DocumentBuilder docBuilder = kDocBuilder.newDocumentBuilder();
      // Any parse or I/O failure, including a missing file, surfaces as a RuntimeException
      // wrapping the cause.
      return docBuilder.parse(xmlFile);
    } catch (Exception e) {
      throw new RuntimeException(e);
    }
  }

  /**
   * Parses the given input stream.
   *
   * @param is the input stream to parse
   * @return the resulting DOM document.
   */
  static Document simpleParse(InputStream is) {
    try {
      DocumentBuilder docBuilder = kDocBuilder.newDocumentBuilder();
      return docBuilder.parse(is);
    } catch (Exception e) {
      throw new RuntimeException(e);
    }
  }

  /**
   * Internally parses the given file to produce a document.
   *
   * @param xmlFile the file to use for parsing
   * @return the resulting DOM document
   */
  static Document internParse(File xmlFile) {
    DocumentBuilder docBuilder = null;
    try {
      docBuilder = kDocBuilder.newDocumentBuilder();
    } catch (ParserConfigurationException e) {
      throw new RuntimeException(e);
    }
    // The SAX handler below builds this DOM itself instead of letting the builder parse it, so
    // only element structure, attributes and documentation text are kept.
    final Document doc = docBuilder.newDocument();
    DefaultHandler dh = new DefaultHandler() {
      private final Stack<XMLElement> elemStack = new Stack<XMLElement>();
      private boolean isDocumentationElement;
      private StringBuilder documentation;

      @Override
      public void startElement(String uri, String localName, String name,
          Attributes attributes)
          throws SAXException {
        XMLElement elem = null;
        // The first element seen becomes the document element; every later one is appended under
        // the element on top of the stack.
        if (elemStack.isEmpty()) {
          elem = XMLElement.appendDocumentElement(doc, name);
        } else {
          elem = elemStack.peek().appendNewChild(name);
        }
        elemStack.push(elem);
        // Only elements whose name ends in ".DOCUMENTATION" or ".ANNOTATION" collect text; all
        // other character data is dropped.
        isDocumentationElement = name.endsWith(".DOCUMENTATION") //$NON-NLS-1$
            || name.endsWith(".ANNOTATION"); //$NON-NLS-1$
        // A fresh buffer per documentation element, so text from an earlier one never leaks into
        // the next.
        if (isDocumentationElement) {
          documentation = new StringBuilder();
        }
        for (int i = 0; i < attributes.getLength(); i++) {
          String attrName = attributes.getQName(i);
          String attrValue = attributes.getValue(i);
          elem.setAttribute(attrName, attrValue);
        }
      }

      @Override
      public void endElement(String uri, String localName, String name)
          throws SAXException {
        // The stack is popped on every end tag, so it mirrors the current nesting; the flag is a
        // single boolean and is reset when any element closes while it is set.
        XMLElement elem = elemStack.pop();
        if (isDocumentationElement) {
          // The collected text is added once, at the end tag, so text split over several
          // characters() calls ends up as one text node.
          elem.createTextChildOf(documentation.toString());
          isDocumentationElement = false;
        }
      }

      @Override
      public void characters(char[] ch, int start, int length)
          throws SAXException {
        if (isDocumentationElement) {
          documentation.append(ch, start, length);
        }
      }
    };
    try {
      long t0 = System.currentTimeMillis();
      // A new SAX parser per call; the handler keeps per-parse state and is not reused.
      SAXParserFactory.newInstance().newSAXParser().parse(xmlFile, dh);
      if (stTiming) {
        t0 = System.currentTimeMillis() - t0;
        System.out.printf("%s ms intern parse of %s%n", t0, xmlFile); //$NON-NLS-1$
      }
    } catch (Exception e) {
      throw new RuntimeException(e);
    }
    return doc;
  }

}
