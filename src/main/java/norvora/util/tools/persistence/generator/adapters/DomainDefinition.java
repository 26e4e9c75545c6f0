package norvora.util.tools.persistence.generator.adapters;

import norvora.util.type.Blob;
import norvora.util.type.Date;
import norvora.util.type.DateTime;
import norvora.util.type.Money;

import java.util.HashMap;
import java.util.Map;

import org.apache.tools.ant.BuildException;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Represents a domain definition modelled in the UML.
 */
class DomainDefinition extends DefaultHandler {

  /**
   * Maps from each domain definition name to a DomainDefinition instance. The
   * keys may be prefixed with '*'; lookups try the prefixed name first.
   */
  private static Map<String, DomainDefinition> stDomainDefinitions = new HashMap<String, DomainDefinition>();

  /**
   * @return The map of domain definitions parsed from the model.
   */
  public static Map<String, DomainDefinition> domainDefinitions() {
  
    // This returns the live static map, which is shared across parses and never cleared.
    return stDomainDefinitions;
  }
  
  /** The name of this domain definition. */
  private String name;

  /** The parent type of the domain definition. */
  private String type;

  /** Cache for the result of getUnwoundType(). */
  private Class<?> unwoundType;

  /**
   * Handles the end of an XML element in the model.
   * @param uri The namespace URI, or the empty string if the element has no namespace URI or if namespace processing is not being performed.
   * @param localName  The local name (without prefix), or the empty string if namespace processing is not being performed.
   * @param qName The qualified name (with prefix), or the empty string if qualified names are not available.
   * @throws SAXException Thrown on error parsing the document.
   */
  @Override
  public void endElement(String uri, String localName, String qName)
    throws SAXException {
  
    if ("CLASS".equals(localName)) {
      // The definition is registered only when its CLASS element closes, so name and type are
      // complete by then. The first-pass handler is then released for the next element.
      stDomainDefinitions.put(name, this);
      ModelFirstParseContentHandler.clearHandler();
    }
  }

  /**
   * Looks for the length of the domain definition. This may be specified in an
   * ancestor rather than this particular domain definition.
   * @return The length of the domain definition, if any. Returns null where no
   *         length details can be found.
   */
  public Integer getLength() {
  
    // The length is taken from the angle brackets in the type. For example, "SVR_STRING<64>" gives
    // 64. Text that is not numeric throws NumberFormatException.
    int leftChevronPos = type.indexOf("<");
    int rightChevronPos = type.lastIndexOf(">");
  
    // Check the length exists and is in an appropriate format for a string.
    if (leftChevronPos >= 0 && rightChevronPos >= 0) {
      String lengthString = type.substring(leftChevronPos + 1, rightChevronPos);
      return Integer.valueOf(lengthString);
    }
  
    // Domain definition's length isn't specified in this type, so check the
    // parent type's definition.
    DomainDefinition parent = this.parent();
    // This walks up the chain of ancestors. A root with no brackets and no parent yields null.
    if (parent == null) {
      return null;
  
    } else {
      return parent.getLength();
    }
  }

  /**
   * @return The name of this domain definition.
   */
  public String getName() {
  
    return name;
  }

  /**
   * Look for the class which provides the internal Java representation of
   * this domain definition.
   * 
   * For example, the internal representation for SVR_DATE is implemented in
   * the Date class, and that for SVR_FLOAT is Float.
   * @return The type which internally represents this domain definition.
   */
  public Class<?> getUnwoundType() {
  
    // The result is cached after the first lookup, so the parent chain is walked only once for
    // each definition.
    if (unwoundType == null) {
      // Check for specific domain definitions whose base types are known.
      if (type.equals("SVR_BOOLEAN")) {
        unwoundType = Boolean.class;
  
      } else if (type.equals("SVR_CHAR")) {
        unwoundType = Character.class;
  
      } else if (type.equals("SVR_DATE")) {
        unwoundType = Date.class;
  
      } else if (type.equals("SVR_DATETIME")) {
        unwoundType = DateTime.class;
  
      } else if (type.equals("SVR_DOUBLE")) {
        unwoundType = Double.class;
  
      } else if (type.equals("SVR_FLOAT")) {
        unwoundType = Float.class;
  
      } else if (type.equals("SVR_INT16")) {
        unwoundType = Short.class;
  
      } else if (type.equals("SVR_INT32")) {
        unwoundType = Integer.class;
  
      } else if (type.equals("SVR_INT64")) {
        unwoundType = Long.class;
  
      } else if (type.equals("SVR_INT8")) {
        unwoundType = Byte.class;
  
      } else if (type.equals("SVR_MONEY")) {
        unwoundType = Money.class;
  
      } else if (type.equals("SVR_UNBOUNDED_STRING")) {
        unwoundType = String.class;
  
      } else if (type.startsWith("SVR_STRING<")) {
        // Bounded strings and blobs are matched by prefix, because their type carries a length
        // such as "<64>".
        unwoundType = String.class;
  
      } else if (type.startsWith("SVR_BLOB<")) {
        unwoundType = Blob.class;
  
      } else {
        // The type seems not to have any direct representation so investigate
        // its parent definition's base type.
        DomainDefinition parent = this.parent();
        if (parent == null) {
          // An unknown base type with no parent definition fails the build instead of returning
          // null.
          throw new BuildException("Parent domain definition '" + type + "' not found");
        } else {
          unwoundType = parent.getUnwoundType();
        }
      }
    }

    return unwoundType;
  }

  /**
   * Finds the parent (antecedent) domain definition from which this domain
   * definition is derived.
   * @return The parent domain definition or {@code null} if there is no such
   *         definition.
   */
  private DomainDefinition parent() {
  
    // Look up the domain definition under its '*'-prefixed name, then if that
    // fails under its plain name.
    DomainDefinition parent = stDomainDefinitions.get("*" + type);  // Map key
    if (parent == null) {
      parent = stDomainDefinitions.get(type);  // Map key
    }
    return parent;
  }

  /**
   * Handles the start of an XML element in the model.
   * @param uri    The namespace URI, or the empty string if the element has no namespace URI or if namespace processing is not being performed.
   * @param localName The local name (without prefix), or the empty string if namespace processing is not being performed.
   * @param qName     The qualified name (with prefix), or the empty string if qualified names are not available.
   * @param attributes The attributes attached to the element. If there are no attributes, it shall be an empty Attributes object.
   * @throws SAXException Thrown on error parsing the document.
   */
  @Override
  public void startElement(String uri,
                                 String localName,
                                 String qName,
                                 Attributes attributes) throws SAXException {
  
    if ("CLASS".equals(localName)) {
      // A definition may contain several CLASS.ATTRIBUTE elements. The last TYPE value seen is the
      // one kept.
      this.name = attributes.getValue("NAME");
  
    } else if ("CLASS.ATTRIBUTE".equals(localName)) {
      this.type = attributes.getValue("TYPE");
    }
  }
}
