package norvora.util.tools.persistence.generator.adapters;

import org.xml.sax.Attributes;
import org.xml.sax.ContentHandler;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Parses the XML representation of the UML model the first time while
 * searching for class and package definitions that can be analysed on
 * subsequent passes.
 */
class ModelFirstParseContentHandler extends DefaultHandler {

  /** The handler for subelements (e.g. class and package details). */
  private static ContentHandler stSubHandler;

  /**
   * Clears the sub handler instance ready for processing of additional elements.
   */
  static void clearHandler() {

    // Each sub handler calls this on its own closing element, which sends later events back to the
    // top-level dispatch.
    stSubHandler = null;
  }

  /**
   * Handles characters in the model's XML.
   * @param ch The characters.
   * @param start The start position in the character array.
   * @param length The number of characters to use from the character array.
   * @throws SAXException Thrown on error parsing the document.
   */
  @Override
  public void characters(char[] ch, int start, int length) throws SAXException {

    // Characters and end tags are only forwarded while a sub handler is active; outside one they
    // are ignored.
    if (stSubHandler != null) {
      stSubHandler.characters(ch, start, length);
    }
  }

  /**
   * Handles the end of an XML element in the model.
   * @param uri The namespace URI, or the empty string if the element has no namespace URI or if namespace processing is not being performed
   * @param localName The local name (without prefix), or the empty string if namespace processing is not being performed
   * @param qName The qualified name (with prefix), or the empty string if qualified names are not available.
   * @throws SAXException Thrown on error parsing the document.
   */
  @Override
  public void endElement(String uri, String localName, String qName)
    throws SAXException {

    if (stSubHandler != null) {
      stSubHandler.endElement(uri, localName, qName);
    }
  }

  /**
   * Handles the start of an XML element in the model.
   * @param uri The namespace URI, or empty string if the element has no namespace URI or if namespace processing is not being performed.
   * @param localName The local name (without prefix), or the empty string if namespace processing is not being performed.
   * @param qName The qualified name (with prefix), or the empty string if qualified names are not available.
   * @param attributes The attributes attached to the element. If there are no attributes, it shall be an empty Attributes object.
   * @throws SAXException Thrown on error parsing the document.
   */
  @Override
  public void startElement(String uri, String localName, String qName,
    Attributes attributes) throws SAXException {

    // A CLASS with any other stereotype leaves the current handler as it is.
    if ("CLASS".equals(localName)) {
      String stereotype = attributes.getValue("STEREOTYPE");
      if ("entity".equals(stereotype)) { //$NON-NLS-1$
        stSubHandler = new Entity();

      } else if ("Domain Definition".equals(stereotype)) {
        stSubHandler = new DomainDefinition();
      }

    } else if ("PACKAGE".equals(localName)) {
      stSubHandler = new ModelPackage();

    } else if ("PACKAGE".equals(localName)) {
      stSubHandler = new ModelPackage();
    }

    // The opening element is forwarded too, so a new sub handler sees its own start tag, for
    // example to read the NAME attribute.
    if (stSubHandler != null) {
      stSubHandler.startElement(uri, localName, qName, attributes);
    }
  }
}
