package norvora.util.tools.ddl;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.xpath.XPath;

/**
 * Class for defining unique constraints (careful unique indices may also be
 * appended).
 * 
 */
public class UniqueConstraintsType extends DDLType {

  /**
   * Name of the merged constraints file.
   * 
   * @return file name.
   */
  @Override
  String getFileName() {
    // Unique indices and unique constraints share this output file.
    return "Merged_UniqueConstraints.xml";
  }

  /**
   * Special merge is needed for the unique indices class type.
   * 
   * @param newDocument New document to merge into document.
   * @param childName Name of the elements to be merged.
   * @throws JDOMException Thrown if error occurs.
   */
  @Override
  void merge(Document newDocument, String childName) throws JDOMException {

    if (document == null) {
      // Create initial document based on first file processed.
      document = new Document().setRootElement(newDocument.detachRootElement());
    } else {
      // Both sections are merged on every call, whatever childName is; a file missing either
      // section causes a NullPointerException.
      XPath xpath = XPath.newInstance("//uniqueindices");
      Element locationToAddFrom = (Element) xpath.selectSingleNode(newDocument.getRootElement());
      Element locationToAddTo = (Element) xpath.selectSingleNode(document.getRootElement());
      // Content is appended with no check for duplicates.
      locationToAddTo.addContent(locationToAddFrom.cloneContent());

      xpath = XPath.newInstance("//uniqueconstraints");
      locationToAddFrom = (Element) xpath.selectSingleNode(newDocument.getRootElement());
      locationToAddTo = (Element) xpath.selectSingleNode(document.getRootElement());
      locationToAddTo.addContent(locationToAddFrom.cloneContent());
    }

  }
}
