package norvora.util.tools.persistence.generator.adapters;

import java.util.HashMap;
import java.util.Map;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Represents packages in the model.
 */
class ModelPackage extends DefaultHandler {

  /**
   * Maps from qualified package names to {@code ModelPackage} instances. The
   * keys are of the form 'package1::package2::...::packageN'.
   */
  private static Map<String, ModelPackage> stModelPackages =
    new HashMap<String, ModelPackage>();

  /**
   * Gets the package for the given qualified name. A qualified name is the name
   * of a package or entity prefixed by the names of any parent packages. For
   * example, "Product::Catalogue::Widget".
   * @param qualifiedName The qualified name of an entity or package.
   * @return The package owning the entity or package with the given qualified
   *         name.
   */
  public static ModelPackage getPackageForQualifiedName(String qualifiedName) {

    // Extract the model package qualified name from the entity's qualified name.
    int lastQualifiedNameSegmentPos = qualifiedName.lastIndexOf("::");
    // A name with no "::" gives -1 here, and substring then throws
    // StringIndexOutOfBoundsException. For example, "A::B::C" gives "A::B".
    String packageQualifiedName =
      qualifiedName.substring(0, lastQualifiedNameSegmentPos);

    // Return the package.
    ModelPackage modelPackage = stModelPackages.get(packageQualifiedName); // map key
    if (modelPackage == null) {
      throw new RuntimeException("Could not find model package for qualified "
        + "entity name '" + qualifiedName + "'");
    }
    return modelPackage;
  }

  /** The model code package if one is defined. Use getCodePackage to access. */
  private String codePackage;

  /** The qualified model package name (e.g. "modelname::packagename"). */
  private String name;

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

    if ("PACKAGE".equals(localName)) {
      // Packages are keyed by qualified name, so a later package with the same name replaces the
      // earlier one.
      stModelPackages.put(name, this);
      ModelFirstParseContentHandler.clearHandler();
    }
  }

  /**
   * Gets the code package name for the package. If this package does not define
   * one then its parent's code package is used.
   * @return The code package name to use, or a message naming the parent
   *         package when that cannot be found.
   */
  public String getCodePackage() {

    // The value is resolved lazily from the nearest ancestor that defines one, then cached in
    // codePackage.
    if (codePackage == null) {
      // A code package is not defined for this package - use the parent's.
      int finalSegmentPos = name.lastIndexOf("::");
      // A top-level name with no "::" throws here, because lastIndexOf returns -1.
      String parentPackageName = name.substring(0, finalSegmentPos);
      ModelPackage parent = stModelPackages.get(parentPackageName); // map key
      if (parent == null) {
        // The error text itself is cached and returned as the code package, so callers receive it
        // as a package name rather than an exception.
        codePackage = "Could not find package '" + parentPackageName + "'";

      } else {
        // Inherit the parent's code package.
        codePackage = parent.getCodePackage();
      }
    }

    return codePackage;
  }

  /**
   * @return The qualified model package name.
   */
  public String getName() {

    return name;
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

    if ("PACKAGE".equals(localName)) {
      // The name is read from the NAME attribute, but stModelPackages keys are expected in 'a::b'
      // form. getPackageForQualifiedName depends on that.
      this.name = attributes.getValue("NAME");

    } else if ("PACKAGE.OPTION".equals(localName)
      && "CODE_PACKAGE".equals(attributes.getValue("NAME"))) {
      this.codePackage = attributes.getValue("VALUE");
    }
  }
}
