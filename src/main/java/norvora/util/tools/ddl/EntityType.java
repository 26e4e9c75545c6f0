package norvora.util.tools.ddl;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.xpath.XPath;

/**
 * Class for defining tables (an entity whose table name is already merged is
 * not added again).
 * 
 */
public class EntityType extends DDLType {

  /**
   * Name of the merged file.
   * 
   * @return file name.
   */
  @Override
  String getFileName() {
    // Merged table definitions go to this file.
    return "Merged_Tables.xml";
  }

  /**
   * Special merge is needed for the entity class type.
   * 
   * @param newDocument New document to merge into document.
   * @param childName Name of the elements to be merged.
   * @throws JDOMException Thrown if error occurs.
   */
  @Override
  void merge(Document newDocument, String childName) throws JDOMException {

    // The first file is taken whole, so duplicate table names inside it are kept.
    if (document == null) {
      document = new Document().setRootElement(newDocument.detachRootElement());
    } else {
      XPath xpath = XPath.newInstance("//" + childName);
      Element locationToAddFrom = (Element) xpath.selectSingleNode(newDocument.getRootElement());
      Element locationToAddTo = (Element) xpath.selectSingleNode(document.getRootElement());
      for (Object child : locationToAddFrom.getChildren()) {
        Element childElement = (Element) child;
        // The table name is placed inside quotes without escaping, so a name that contains an
        // apostrophe breaks the XPath expression.
        xpath = XPath.newInstance("//" + "entity[@tablename='"
          + childElement.getAttributeValue("tablename") + "']");
        // The leading "//" makes the search cover the whole merged document, not only
        // locationToAddTo; only the first entity seen for a table name is kept, so component order
        // decides which one wins.
        if (xpath.selectSingleNode(locationToAddTo) == null) {
          locationToAddTo.addContent((Element) childElement.clone());
        }
      }
    }
  }
}
