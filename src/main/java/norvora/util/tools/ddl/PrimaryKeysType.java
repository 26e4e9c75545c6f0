package norvora.util.tools.ddl;

import norvora.util.resources.StringUtil;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.xpath.XPath;

/**
 * Class for defining primary keys (careful duplicates not defined).
 * 
 */
public class PrimaryKeysType extends DDLType {

  /**
   * Name of the merged keys file.
   * 
   * @return file name.
   */
  @Override
  String getFileName() {
    // Merged primary keys go to this file.
    return "Merged_PrimaryKeys.xml";
  }

  /**
   * Special merge is needed for the keys class type.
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
      XPath xpath = XPath.newInstance("//" + childName);
      Element locationToAddFrom = (Element) xpath.selectSingleNode(newDocument.getRootElement());
      Element locationToAddTo = (Element) xpath.selectSingleNode(document.getRootElement());

      // Append keys data - only add key if not already defined
      for (Object child : locationToAddFrom.getChildren()) {
        Element childElement = (Element) child;
        String constraintName = childElement.getAttributeValue("constraintname");
        // The constraint name is placed inside quotes without escaping, and "//" searches the
        // whole merged document.
        xpath = XPath.newInstance("//" + "name[@constraintname='" + constraintName + "']");
        // A key is added if no element named "name" with this constraintname exists under the
        // target, or if the key has no constraint name, so unnamed keys are always appended.
        if (xpath.selectSingleNode(locationToAddTo) == null || StringUtil.isNullOrEmpty(constraintName)) {
          locationToAddTo.addContent((Element) childElement.clone());
        }
      }
    }
  }

}
