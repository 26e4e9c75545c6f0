/*
 * Wraps one XMLElement from an XMI model document as an XMINode, telling what kind of UML element
 * it is and reading its id, type, name, parent class, comment and visibility. Child iteration
 * wraps each XMLElement lazily. Every call to children therefore returns new wrapper objects
 * rather than shared ones. A separate stereotype node is attached through setStereotype, either
 * directly or by looking up this node's id in a map. getStereotypeName and getOptions read only
 * that attached node and translate its tag and attribute names through the static tables. The id
 * is parsed on first request and cached together with the reference flag.
 */
package norvora.util.tools.emx2xml;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.w3c.dom.Element;

final class XMINodeImpl implements XMINode {

  /**
   * Maps a stereotype element's tag name (profile prefix, stereotype and UML metaclass joined by a
   * double underscore) to the stereotype name the tool emits. An empty value means the stereotype
   * is known but yields no name. An unlisted tag makes getStereotypeName throw.
   */
  private final static Map<String, String> kUmlToNorvoraStereotypeNameMap =
    new HashMap<>();

  /**
   * Maps stereotype attribute names to option names; getOptions drops any attribute not listed
   * here. Several source spellings can map to one option, as with both casings of the
   * no-generated-SQL flag.
   */
  private final static Map<String, String> kUmlToNorvoraOptionNameMap =
    new HashMap<>();

  private final static List<String> kNorvoraIgnoredOptionNameMap =
    new ArrayList<>();

  /**
   * Translates lower-case UML visibility values to capitalised ones; getVisibility falls back to
   * the raw value or to Public.
   */
  private final static Map<String, String> kUmlToNorvoraVisibilityMap =
    new HashMap<>();

  private final XMLElement domNode;

  /**
   * Cached by getID. It stays null when the element has neither an xmi:id nor an href with a
   * separator, and in that case getID repeats the parse on every call.
   */
  private String id;

  /**
   * Set as a side effect of getID: false for an xmi:id or no id, true when the id came from an
   * href.
   */
  private Boolean isRef;

  /**
   * Cached value of the first base_ attribute; see getNorvoraBaseID.
   */
  private String baseId;

  /**
   * Stereotype application element for this node; null until setStereotype runs or when the lookup
   * finds nothing.
   */
  private XMINode stereotype;

  static {
    final Map<String, String> s = kUmlToNorvoraStereotypeNameMap;
    s.put("curamprofile:facade__Class", "process");
    s.put("curamprofile:process__Class", "process");
    s.put("curamprofile:webservice__Class", "process");
    s.put("curamprofile:aggregation__Association", "");
    s.put("curamprofile:assignable__Association", "assignable");
    s.put("curamprofile:audit_mappings__Attribute", "");
    s.put("curamprofile:audit_mappings__Class", "");
    s.put("curamprofile:batch__Operation", "batch");
    s.put("curamprofile:batchinsert__Operation", "batchinsert");
    s.put("curamprofile:batchmodify__Operation", "batchmodify");
    s.put("curamprofile:blank__Operation", "");
    s.put("curamprofile:dataitem__Attribute", "");
    s.put("curamprofile:default__Attribute", "");
    s.put("curamprofile:default__Operation", "");
    s.put("curamprofile:default__Param", "");
    s.put("curamprofile:details__Attribute", "details");
    s.put("curamprofile:domain_definition__Class", "Domain Definition");
    s.put("curamprofile:entity__Class", "entity");
    s.put("curamprofile:extension__Association", "extension");
    s.put("curamprofile:extension__Class", "extension");
    s.put("curamprofile:foreignkey__Association", "foreignkey");
    s.put("curamprofile:index__Association", "index");
    s.put("curamprofile:insert__Operation", "insert");
    s.put("curamprofile:key__Attribute", "key");
    s.put("curamprofile:listrdo__Class", "listrdo");
    s.put("curamprofile:loader__Class", "loader");
    s.put("curamprofile:modify__Operation", "modify");
    s.put("curamprofile:nkmodify__Operation", "nkmodify");
    s.put("curamprofile:nkread__Operation", "nkread");
    s.put("curamprofile:nkreadmulti__Operation", "nkreadmulti");
    s.put("curamprofile:nkremove__Operation", "nkremove");
    s.put("curamprofile:ns__Operation", "ns");
    s.put("curamprofile:nsinsert__Operation", "nsinsert");
    s.put("curamprofile:nsmodify__Operation", "nsmodify");
    s.put("curamprofile:nsmulti__Operation", "nsmulti");
    s.put("curamprofile:nsread__Operation", "nsread");
    s.put("curamprofile:nsreadmulti__Operation", "nsreadmulti");
    s.put("curamprofile:nsremove__Operation", "nsremove");
    s.put("curamprofile:package__Category", "");
    s.put("curamprofile:qconnector__Operation", "qconnector");
    s.put("curamprofile:rdo__Class", "rdo");
    s.put("curamprofile:read__Operation", "read");
    s.put("curamprofile:readmulti__Operation", "readmulti");
    s.put("curamprofile:remove__Operation", "remove");
    s.put("curamprofile:struct__Class", "struct");
    s.put("curamprofile:uniqueindex__Association", "uniqueindex");
    s.put("curamprofile:webservice__Class", "process");
    s.put("curamprofile:wmdpactivity__Operation", "wmdpactivity");
    s.put("curamprofile:wsinbound__Class", "wsinbound");
  }

  static {
    final Map<String, String> m = kUmlToNorvoraOptionNameMap;
    m.put("Allow_Nulls", "NULLS_OK");
    m.put("Allow_Optimistic_Locking", "ALLOW_OPTIMISTIC_LOCKING");
    m.put("Audit_BI_Calls", "GENERATE_BI_AUDIT");
    m.put("Audit_Fields", "AUDIT_FIELDS");
    m.put("Auto_ID_Field", "AUTO_ID");
    m.put("Auto_ID_Key", "AUTO_ID_KEY");
    m.put("Business_Date_Field", "BUSINESS_DATE_FIELD");
    m.put("BytesMessage_Encoding_Character_Set", "CHARSETNAME");
    m.put("Code_Package", "CODE_PACKAGE");
    m.put("Code_Table_Root", "IS_CODE_TABLE_ROOT");
    m.put("Code_Table_Name", "CODETABLE_NAME");
    m.put("Compress_Embedded_Spaces", "COMPRESS");
    m.put("Mandatory", "MANDATORY");
    m.put("Convert_to_Uppercase", "UPPER");
    m.put("Custom_Validation_Function_Name", "CUSTOM");
    m.put("Default", "DEFAULT");
    m.put("Display_Name", "DISPLAY_NAME");
    m.put("Document_Type", "DOCUMENT_TYPE");
    m.put("Enable_Table_Level_Auditing", "GENERATE_AUDIT");
    m.put("Enable_Validation", "VALIDATION_EXIT_POINT");
    m.put("Exclude_From_Insert", "EXCLUDE_FROM_INSERT");
    m.put("Exclude_From_Modify", "EXCLUDE_FROM_MODIFY");
    m.put("Generate_Security", "GENERATE_SECURITY");
    m.put("Is_XA_Transactional", "ISXATRANSACTIONAL");
    m.put("Last_Updated_Field", "LAST_UPDATED");
    m.put("Last_Updated_Field", "LAST_UPDATED_FIELD");
    m.put("Loader", "LOADER");
    m.put("Mandatory_Fields", "MANDATORY_FIELDS");
    m.put("Maximum_Value", "MAXIMUM");
    m.put("Message_Type", "MESSAGETYPE");
    m.put("Minimum_Size", "MINCHAR");
    m.put("Minimum_Value", "MINIMUM");
    m.put("No_Generated_SQL", "NO_SQL");
    m.put("No_Generated_Sql", "NO_SQL");
    m.put("On_Fail_Operation", "ON_DATA_ACCESS_FAIL");
    m.put("Optimistic_Locking", "OPTIMISTIC_LOCKING");
    m.put("Order_By", "ORDER_BY");
    m.put("Pattern_Match", "PATTERN");
    m.put("Post_Data_Access", "POST_DATA_ACCESS");
    m.put("Pre_Data_Access", "PRE_DATA_ACCESS");
    m.put("Provider_Name", "PROVIDERNAME");
    m.put("Query_On_Assessment", "QUERY_ON_ASSESSMENT");
    m.put("QueueConnectionFactory_JNDI_Name", "QCONNECTIONFACTORYJNDINAME");
    m.put("Readmulti_Informational", "READMULTI_INFORMATIONAL");
    m.put("Readmulti_Max", "READMULTI_LIM");
    m.put("Remove_Leading_Spaces", "LEADING");
    m.put("Remove_Trailing_Spaces", "TRAILING");
    m.put("Replace_Superclass", "REPLACE_SUPERCLASS");
    m.put("Reply_Queue_JNDI_Name", "REPLYQUEUEJNDINAME");
    m.put("Request_Handlers", "REQUESTHANDLERS");
    m.put("Response_Handlers", "RESPONSEHANDLERS");
    m.put("Response_Message_Timeout", "REPLYMESSAGETIMEOUT");
    m.put("SQL", "SQL");
    m.put("Secure_Fields", "SECURE_FIELDS");
    m.put("Storage_Type", "STORAGE_TYPE");
    m.put("Transactional", "TRANSACTIONAL");
    m.put("Transmission_Queue_JNDI_Name", "TRANSMITQUEUEJNDINAME");
    m.put("User_Visible", "USER_VISIBLE");
    m.put("Validate_Request", "VALIDATE_REQUEST");
    m.put("Where", "WHERE");
    m.put("WS_Is_XML_Document", "XML_DOCUMENT");
    m.put("WS_Binding_Style", "WS_BINDING_STYLE");
    m.put("XML_Document", "XML_DOCUMENT");
    m.put("XML_Schema", "XML_SCHEMA");
    m.put("Multibyte_Expansion_Factor", "MULTIBYTE_EXPANSION_FACTOR");

  }

  static {
    final Map<String, String> m = kUmlToNorvoraVisibilityMap;
    m.put("public", "Public");
    m.put("private", "Private");
    m.put("protected", "Protected");
    m.put("package", "Package");
  }
  static {
    final List<String> l = kNorvoraIgnoredOptionNameMap;

    l.add("GENERATE_FACADE_BEAN");

    l.add("Private");
  }

  /**
   * Instances come only from the wrap factories. Each wrap makes a new object, so the cached id
   * and the stereotype belong to one wrapper, not to the DOM element.
   */
  private XMINodeImpl(XMLElement e) {
    this.domNode = e;
  }

  static XMINodeImpl wrap(Element e) {
    return wrap(new XMLElement(e));
  }

  static XMINodeImpl wrap(XMLElement e) {
    return new XMINodeImpl(e);
  }

  public String getNodeName() {
    return domNode.getTagName();
  }

  public boolean isNodeNamed(String name) {
    return getNodeName().equals(name);
  }

  public Iterable<XMINode> children() {
    return children(null);
  }

  /**
   * A null name matches every element child. Each iterator re-walks the DOM, and next wraps a new
   * XMINodeImpl, so a stereotype set on a wrapper returned earlier is not visible on the new one.
   */
  public Iterable<XMINode> children(final String childName) {
    return new Iterable<XMINode>() {

      public Iterator<XMINode> iterator() {
        return new Iterator<XMINode>() {

          private final Iterator<XMLElement> elementIter =
            getDomNode().children(childName).iterator();

          public boolean hasNext() {
            return elementIter.hasNext();
          }

          public XMINode next() {
            return wrap(elementIter.next());
          }

          // Delegates to the element iterator, which throws UnsupportedOperationException.
          public void remove() {
            elementIter.remove();
          }

        };
      }

    };
  }

  public boolean isXMIRoot() {
    return isNodeNamed("xmi:XMI");
  }

  /**
   * Matches both a packagedElement typed uml:Package and an element whose tag is literally
   * uml:Package.
   */
  public boolean isUMLPackage() {
    return isPackagedElement("uml:Package") || isNodeNamed("uml:Package");
  }

  public boolean isUMLModel() {
    return isNodeNamed("uml:Model");
  }

  private boolean isPackagedElement() {
    return isNodeNamed("packagedElement");
  }

  /**
   * Requires both the packagedElement tag and an exact xmi:type match; a null type never matches
   * (see isType).
   */
  private boolean isPackagedElement(String type) {
    return isPackagedElement() && isType(type);
  }

  public boolean isUMLClass() {
    return isPackagedElement("uml:Class");
  }

  public boolean isUMLPrimitive() {
    return isPackagedElement("uml:PrimitiveType");
  }

  public boolean isUMLAssociation() {
    return isPackagedElement("uml:Association");
  }

  /**
   * Compares against translated stereotype names. These checks therefore throw for an unknown
   * stereotype and return false when none is attached.
   */
  public boolean isAssignableAssociation() {
    return "assignable".equals(getStereotypeName());
  }

  public boolean isForeignKeyAssociation() {
    return "foreignkey".equals(getStereotypeName());
  }

  /**
   * A local xmi:id wins. Otherwise the href is split at '#' or '?' and the text after the first
   * separator is taken, so "types.emx#_abc" gives "_abc" with isRef true. An href with no
   * separator leaves id null, and isRef is reset to false whenever the parse runs.
   */
  public String getID() {
    if (id == null) {
      isRef = Boolean.FALSE;
      String s = getAttribute("xmi:id");
      if (s != null) {
        id = s;
      } else {
        // a reference "file#id" or "file?id" points to a node elsewhere
        s = getAttribute("href");
        if (s != null) {
          String[] parsedString = s.split("[#\\?]");
          if (parsedString.length > 1) {
            this.id = parsedString[1];
            isRef = Boolean.TRUE;
          }
        }

      }
    }
    return id;
  }

  /**
   * Returns the part of href before the first '#' or '?', or the whole href when it has neither;
   * null without an href.
   */
  public String getIDFileRef() {
    String s = getAttribute("href");
    if (s != null) {
      String[] parsedString = s.split("[#\\?]");
      if (parsedString.length > 0) {
        return parsedString[0];
      }
    }
    return null;
  }

  /**
   * A type attribute holds the id directly. Otherwise the first type child supplies it through its
   * own getID, which may resolve an href reference into another file.
   */
  public String getType() {
    final String type = getAttribute("type");
    if (type != null) {
      return type;
    }
    Iterator<XMINode> typeIter = children("type").iterator();
    if (typeIter.hasNext()) {
      XMINode child = typeIter.next();
      return child.getID();
    }
    return null;
  }

  public String getName() {
    return getAttribute("name");
  }

  public boolean isAbstract() {
    // A missing attribute, or any text other than a case-insensitive "true", gives false.
    return Boolean.valueOf(getAttribute("isAbstract"));
  }

  private boolean isType(String type) {
    return type == null ? false : type.equals(getAttribute("xmi:type"));
  }

  public boolean isNorvoraStereotype() {
    return getNodeName().startsWith("curamprofile:");
  }

  /**
   * getID must run first because only it sets isRef; once it has run the flag is never null, so
   * unboxing cannot fail.
   */
  public boolean isReference() {
    getID();
    return isRef;
  }

  /**
   * Only ownedAttribute elements qualify. The association id may be an attribute or an association
   * child element.
   */
  public boolean isAssociationAttribute() {
    if (!isOwnedAttribute()) {
      return false;
    }
    if (getAttribute("association") != null) {
      return true;
    }
    return children("association").iterator().hasNext();
  }

  /**
   * Takes the first generalization child that yields a parent id, from its general attribute or
   * else from the id of its first general child. A generalization with neither is skipped and the
   * next one is tried.
   */
  public String getInheritID() {
    for (XMINode gen : children("generalization")) {
      String general = gen.getAttribute("general");

      if (general != null) {
        return general;
      } else {
        Iterator<XMINode> generalIter = gen.children("general").iterator();
        if (generalIter.hasNext()) {
          XMINode gen2 = generalIter.next();
          return gen2.getID();
        }
      }
    }
    return null;
  }

  public boolean isOwnedAttribute() {
    return isNodeNamed("ownedAttribute");
  }

  public boolean isOwnedOperation() {
    return isNodeNamed("ownedOperation");
  }

  /**
   * Scans attributes in DOM order and caches the value of the first whose name starts with base_.
   * When there is none the result is null and the scan repeats on each call.
   */
  public String getNorvoraBaseID() {
    if (baseId == null) {
      for (String n : domNode.getAttributeNames()) {
        if (n.startsWith("base_")) {
          baseId = domNode.getAttribute(n);
          break;
        }
      }
    }
    return baseId;
  }

  /**
   * Looks up by this node's own id. A missing entry sets the stereotype to null, clearing any
   * stereotype attached earlier.
   */
  public void setStereotype(Map<String, XMINode> stereotypeMap) {
    setStereotype(stereotypeMap.get(getID()));
  }

  public void setStereotype(XMINode stereotype) {
    this.stereotype = stereotype;
  }

  public XMINode getStereotype() {
    return stereotype;
  }

  public String getAttribute(String attrName) {
    return domNode.getAttribute(attrName);
  }

  /**
   * Null when no stereotype is attached or when it lacks the attribute.
   */
  public String getStereotypeAttribute(String attrName) {
    return getStereotype() == null ? null
      : getStereotype().getAttribute(attrName);
  }

  /**
   * Body text of the first ownedComment that has a body child; later comments are ignored.
   */
  public String getComment() {
    for (XMINode comment : children("ownedComment")) {
      Iterator<XMINode> bodyIter = comment.children("body").iterator();
      if (bodyIter.hasNext()) {
        XMINode body = bodyIter.next();
        return body.getText();
      }
    }
    return null;
  }

  public String getText() {
    return domNode.getTextContent();
  }

  @Override
  public String toString() {
    // Calls getID, so printing a node also fills the id cache and reference flag.
    return "id: " + getID() + " " + domNode.toString();
  }

  /**
   * Translates the attached stereotype's tag name. It returns null without a stereotype and throws
   * RuntimeException for a tag missing from the table, so a new profile stereotype has to be added
   * there before models that use it can be converted.
   */
  public String getStereotypeName() {
    XMINode stereo = getStereotype();
    if (stereo == null) {
      return null;
    }
    final String result =
      kUmlToNorvoraStereotypeNameMap.get(stereo.getNodeName());
    if (result == null) {
      throw new RuntimeException("Unknown stereotype: " + stereo.getNodeName());
    }
    return result;
  }

  /**
   * Known values are capitalised, e.g. "protected" becomes "Protected". A missing or empty
   * attribute gives "Public", and any other text is returned unchanged.
   */
  public String getVisibility() {
    String vis = getAttribute("visibility");
    String visTrans = kUmlToNorvoraVisibilityMap.get(vis);
    if (visTrans != null) {
      return visTrans;
    }
    if (vis == null || vis.length() == 0) {
      return "Public";
    } else {
      return vis;
    }
  }

  /**
   * Only stereotype attributes with a known translation are kept; the TreeMap sorts the options by
   * Norvora name, and two UML names for one option leave whichever came last in DOM order.
   */
  public Map<String, String> getOptions() {
    final Map<String, String> result = new TreeMap<>();
    XMINode stereo = getStereotype();
    if (stereo == null) {
      return result;
    }
    // The attached stereotype must be an XMINodeImpl, because this cast reaches its raw attribute
    // list directly.
    XMLElement elemStereo = ((XMINodeImpl)stereo).domNode;
    for (String n : elemStereo.getAttributeNames()) {
      final String translation = kUmlToNorvoraOptionNameMap.get(n);
      if (translation != null) {
        result.put(translation, elemStereo.getAttribute(n));
      }
    }
    return result;
  }

  XMLElement getDomNode() {
    return domNode;
  }
}
