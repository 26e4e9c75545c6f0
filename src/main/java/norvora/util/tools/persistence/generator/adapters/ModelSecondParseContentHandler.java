package norvora.util.tools.persistence.generator.adapters;

import org.xml.sax.Attributes;
import org.xml.sax.ContentHandler;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Handles the second parsing of the UML model, picking up the details of
 * structs that are still missing.
 */
class ModelSecondParseContentHandler extends DefaultHandler {

  /** The handler for subelements (e.g. class and package details). */
  private static ContentHandler stSubHandler;

  /** 
   * Clears the reference to the handler being used to
   * process subelements of the model
   * 
   */
  static void clearHandler() {
    stSubHandler = null;
  }

  /**
   * Handles the end of an XML element in the model.
   * @param uri The namespace URI, or the empty string if the element has no namespace URI or if namespace processing is not being performed.
   * @param localName The local name (without prefix), or the empty string if namespace processing is not being performed.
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
   * @param uri The namespace URI, or the empty string if the element has no namespace URI or if namespace processing is not being performed.
   * @param localName The local name (without prefix), or the empty string if namespace processing is not being performed.
   * @param qName The qualified name (with prefix), or the empty string if qualified names are not available.
   * @param attributes The attributes attached to the element. If there are no attributes, it shall be an empty Attributes object.
   * @throws SAXException Thrown if any error occurs during parsing.
   */
  @Override
  public void startElement(String uri, String localName, String qName,
    Attributes attributes) throws SAXException {

    // In this pass only struct classes are considered. Entities and domain definitions come from
    // the first pass.
    if ("CLASS".equals(localName)) {
      final String stereotype = attributes.getValue("STEREOTYPE");

      // Extract details of struct objects.
      if ("struct".equals(stereotype)) {
        String structName = attributes.getValue("NAME");
        String structQualifiedName = attributes.getValue("QUALIFIEDNAME");

        ModelPackage modelPackage =
          ModelPackage.getPackageForQualifiedName(structQualifiedName);
        String modelCodePackage = modelPackage.getCodePackage().trim();
        String modelCodePackageQualifiedName =
          (modelCodePackage.length() > 0 ? modelCodePackage + "." : "")
            + structName;

        // Only use this struct class if it's a missing struct.
        if (Struct.kMissingStructs.contains(modelCodePackageQualifiedName)) {
          stSubHandler =
            new Struct(structName, modelCodePackageQualifiedName, structQualifiedName);
          // The struct being handled is expected to call clearHandler when its element ends, so
          // later elements go back to this dispatch.
          Struct.kMissingStructs.remove(modelCodePackageQualifiedName);
        }
      }
    }

    // The opening CLASS element is forwarded, so the new Struct handler sees its own start tag.
    if (stSubHandler != null) {
      stSubHandler.startElement(uri, localName, qName, attributes);
    }
  }
}
