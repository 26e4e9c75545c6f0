package norvora.util.rules.functor;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Metadata of one custom function, as read from its element in a
 * CustomFunctionMetaData.xml file.
 */
public class FunctorMetaData implements CustomFunctionNodes {

  /** The function element read from the metadata file. */
  private final Element functorElement;

  /**
   * @param element The function element of the metadata file.
   */
  public FunctorMetaData(Element element) {
    functorElement = element;
  }

  /**
   * Appends this function's metadata to the root element of a document.
   *
   * @param root The element to append to.
   * @param doc The document that owns root.
   * @param functorName The name of the function.
   */
  public void addFunctorAsXML(Element root, Document doc, String functorName) {

    // A node must belong to the target document before it can be appended, so a deep copy is
    // imported; the element read from the file stays untouched.
    Element functor = (Element) doc.importNode(functorElement, true);
    // Set on the copy, replacing any name the metadata element already had.
    functor.setAttribute(kNameAttribute, functorName);
    root.appendChild(functor);
  }
}
