/*
 * Thin wrapper over a DOM Element, used both to build output documents and to read input ones. New
 * elements are created through the owning Document. Tag names and attribute names and values set
 * here pass through a static intern table, so equal strings share one instance. Attribute lookup
 * tells an absent attribute apart from an empty one, and children can be iterated lazily,
 * optionally filtered by tag. equals compares whole subtrees structurally, but elements whose tag
 * ends in .DOCUMENTATION or .ANNOTATION are compared by text alone.
 */
package norvora.util.tools.emx2xml;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.w3c.dom.Comment;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

public class XMLElement {

  /**
   * Holds every distinct string interned so far, shared by all instances; entries are never
   * removed.
   */
  private static Map<String, String> stMapIntern = new HashMap<>();

  private final Element domNode;

  XMLElement(Element elem) {
    this.domNode = elem;
  }

  @Override
  public String toString() {
    // Renders only the start tag with its attributes in NamedNodeMap order; children and text are
    // left out.
    StringBuilder s = new StringBuilder();
    s.append('<');
    s.append(getTagName());
    NamedNodeMap nn = domNode.getAttributes();
    for (int i = 0; i < nn.getLength(); i++) {
      s.append(' ');
      s.append(nn.item(i).getNodeName());
      s.append('=');
      s.append('"');
      s.append(nn.item(i).getNodeValue());
      s.append('"');
    }
    s.append('>');
    return s.toString();
  }

  static XMLElement createElement(Document doc, String tagName) {
    return new XMLElement(doc.createElement(intern(tagName)));
  }

  /**
   * Returns the first instance stored for an equal string, so repeated names and values share one
   * object.
   */
  private static String intern(String s) {
    String interned = stMapIntern.get(s);
    if (interned == null) {
      stMapIntern.put(s, s);
      return s;
    }
    return interned;
  }

  public static XMLElement getDocumentElement(Document doc) {
    return new XMLElement(doc.getDocumentElement());
  }

  public static XMLElement appendDocumentElement(Document doc,
    String tagName) {
    Element elem = doc.createElement(intern(tagName));
    doc.appendChild(elem);
    return new XMLElement(elem);
  }

  Document getOwnerDocument() {
    return domNode.getOwnerDocument();
  }

  XMLElement appendNewChild(String tagName) {
    Element elem = this.getOwnerDocument().createElement(intern(tagName));
    this.domNode.appendChild(elem);
    return new XMLElement(elem);
  }

  XMLElement removeChild(XMLElement child) {
    domNode.removeChild(child.domNode);
    return child;
  }

  public XMLElement getParent() {
    Node parent = domNode.getParentNode();
    if (parent != null && parent instanceof Element) {
      return new XMLElement((Element)parent);
    } else {
      return null;
    }
  }

  boolean isSameDocument(XMLElement other) {
    return this.domNode.getOwnerDocument()
      .equals(other.getOwnerDocument());
  }

  void appendNewComment(String comment) {
    Comment c = getOwnerDocument().createComment(comment);
    domNode.appendChild(c);
  }

  void appendChild(XMLElement child) {
    domNode.appendChild(child.domNode);
  }

  void appendChildren(Collection<XMLElement> children) {
    for (XMLElement child : children) {
      appendChild(child);
    }
  }

  /**
   * Adds the text as a CDATA section, so markup characters in it stay literal rather than being
   * escaped.
   */
  void createTextChildOf(String text) {
    domNode.appendChild(getOwnerDocument().createCDATASection(text));
  }

  private void setOneAttribute(String name, String value) {
    domNode.setAttribute(intern(name), intern(value));
  }

  /**
   * Takes names and values in alternating order, e.g. ("name", "x", "type", "y") sets two
   * attributes. An odd count throws ArrayIndexOutOfBoundsException on the last name.
   */
  void setAttribute(String... nvpairs) {
    for (int i = 0; i < nvpairs.length; i = i + 2) {
      setOneAttribute(nvpairs[i], nvpairs[i + 1]);
    }
  }

  /**
   * Reads the attribute node rather than calling DOM getAttribute, so a missing attribute returns
   * null instead of an empty string.
   */
  public String getAttribute(String name) {
    Node n = domNode.getAttributeNode(name);
    return n == null ? null : n.getNodeValue();
  }

  Iterable<String> getAttributeNames() {
    return new Iterable<String>() {

      public Iterator<String> iterator() {
        return new Iterator<String>() {

          // The attribute map is fetched when the iterator is created, and names come back in that
          // map's index order.
          private final NamedNodeMap nn =
            XMLElement.this.getDomNode().getAttributes();

          private int i;

          public boolean hasNext() {
            return i < nn.getLength();
          }

          public String next() {
            return nn.item(i++).getNodeName();
          }

          public void remove() {
            throw new UnsupportedOperationException();
          }

        };
      }

    };
  }

  public Iterable<XMLElement> children() {
    return children(null);
  }

  /**
   * A null tagName yields all element children. Text, comment and other non-element nodes are
   * always skipped.
   */
  Iterable<XMLElement> children(final String tagName) {
    return new Iterable<XMLElement>() {

      public Iterator<XMLElement> iterator() {
        return new Iterator<XMLElement>() {

          private Node cursor = XMLElement.this.getDomNode().getFirstChild();
          {
            // Advances to the first match at creation so that hasNext only has to test for a
            // non-null cursor.
            skipNonMatchingElements();
          }

          private void skipNonMatchingElements() {
            while (cursor != null
              && (cursor.getNodeType() != Node.ELEMENT_NODE || (tagName != null
                && !tagName.equals(cursor.getNodeName())))) {
              cursor = cursor.getNextSibling();
            }
          }

          public boolean hasNext() {
            return cursor != null;
          }

          // Steps past the returned node to the next match before returning. Calling next after
          // hasNext is false throws NullPointerException.
          public XMLElement next() {
            XMLElement result = new XMLElement((Element)cursor);
            cursor = cursor.getNextSibling();
            skipNonMatchingElements();
            return result;
          }

          public void remove() {
            throw new UnsupportedOperationException();
          }

        };
      }

    };
  }

  public boolean isTagName(String tagName) {
    return getTagName().equals(tagName);
  }

  String getTagName() {
    return domNode.getNodeName();
  }

  String getTextContent() {
    return domNode.getTextContent();
  }

  @Override
  public boolean equals(Object obj) {
    if (!(obj instanceof XMLElement)) {
      return false;
    }
    return equalsElement(this, (XMLElement)obj);
  }

  @Override
  public int hashCode() {
    return super.hashCode();
  }

  /**
   * Two elements are equal when they have the same node name, the same attributes with equal
   * values in any order, and pairwise-equal element children in order with equal counts. Text is
   * compared only under the documentation and annotation tags.
   */
  private boolean equalsElement(XMLElement e1, XMLElement e2) {
    if (!e1.domNode.getNodeName().equals(e2.domNode.getNodeName())) {
      return false;
    }
    // The node names already match, so checking e1's suffix covers both elements.
    if (e1.getTagName().endsWith(".DOCUMENTATION")
      || e1.getTagName().endsWith(".ANNOTATION")) {
      return equalsText(e1, e2);
    }
    NamedNodeMap n1 = e1.domNode.getAttributes();
    NamedNodeMap n2 = e2.domNode.getAttributes();
    // Equal counts, plus every name of n1 being present in n2, mean the two attribute sets are the
    // same.
    if (n1.getLength() != n2.getLength()) {
      return false;
    }
    for (int i = 0; i < n1.getLength(); i++) {
      Node node1 = n1.item(i);
      Node node2 = n2.getNamedItem(node1.getNodeName());
      if (node2 == null || !node1.getNodeValue().equals(node2.getNodeValue())) {
        return false;
      }
    }

    Iterator<XMLElement> childIter1 = e1.children().iterator();
    Iterator<XMLElement> childIter2 = e2.children().iterator();

    while (childIter1.hasNext() && childIter2.hasNext()) {
      if (!equalsElement(childIter1.next(), childIter2.next())) {
        return false;
      }
    }
    return (!childIter1.hasNext() && !childIter2.hasNext());
  }

  /**
   * Two null texts are equal; a null text against a string is not.
   */
  private boolean equalsText(XMLElement e1, XMLElement e2) {
    String s1 = e1.getTextContent();
    String s2 = e2.getTextContent();
    if (s1 == null && s2 == null) {
      return true;
    } else {
      return s1 != null && s1.equals(s2);
    }
  }

  Element getDomNode() {
    return domNode;
  }
}
