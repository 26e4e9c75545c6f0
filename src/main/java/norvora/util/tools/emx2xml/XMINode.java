package norvora.util.tools.emx2xml;

import java.util.Map;

/**
 * Implemented by classes wrapping the OMGUML elements parsed from the XMI
 * file.
 */
interface XMINode {

  // -------------------------------------------------------------------
  // XMI tags and attributes.
  // -------------------------------------------------------------------

  /**
   * Constants for the XMI node attribute names.
   */
  public final static String kAttrAssociation = "association";

  /**
   * Prefix for stereotype attributes that refer to the base element. The rest of the attribute
   * name follows it.
   */
  public final static String kAttrBasePrefix = "base_";

  /**
   * The attribute holding the XMI identifier. It is qualified with the "xmi" namespace prefix,
   * unlike the plain attribute names around it.
   */
  public final static String kAttrID = "xmi:id";

  public final static String kAttrHref = "href";

  public final static String kAttrName = "name";

  public final static String kAttrIsAbstract = "isAbstract";

  /**
   * Constants for the XMI node names.
   */
  public final static String kNodeModel = "uml:Model";

  public final static String kNodeOwnedAttribute = "ownedAttribute";

  public final static String kNodeOwnedOperation = "ownedOperation";

  public final static String kNodePackage = "uml:Package";

  public final static String kNodePackagedElement = "packagedElement";

  public final static String kNodeXMI = "xmi:XMI";

  /**
   * Namespace prefix for the Norvora profile stereotypes. The class stereotype constants below are
   * built on it.
   */
  public final static String kNSNorvoraStereotype = "curamprofile:";

  public final static String kTypeAssociation = "uml:Association";

  public final static String kTypeClass = "uml:Class";

  public final static String kTypePrimitive = "uml:PrimitiveType";

  /**
   * The full value is "curamprofile:facade__Class". ModelCloner compares a class's ext_stereo
   * attribute against this and the two constants below to choose a server module.
   */
  public final static String kFacadeClass = kNSNorvoraStereotype + "facade__Class";

  public final static String kWebserviceClass = kNSNorvoraStereotype + "webservice__Class";

  public final static String kProcessClass = kNSNorvoraStereotype + "process__Class";

  // -------------------------------------------------------------------
  // Methods to access domain types markup available on most uml
  // elements.
  // -------------------------------------------------------------------

  /**
   * Return all nodes that match the nominated tag name.
   * @param nodeName tag name to match (must _not_ be null).
   * @return all matching nodes.
   */
  Iterable<XMINode> children(String nodeName);

  /**
   * Return all child nodes.
   * @return all child nodes.
   */
  Iterable<XMINode> children();

  /**
   * The uml/xmi ID of this element.
   * @return ID of this element.
   */
  String getID();

  /**
   * Is this a uml/xmi reference to an element defined elsewhere?
   * @return true if a reference to another element in the document.
   */
  boolean isReference();

  /**
   * Return the external ID for an element that as defined in another
   * file.
   * @return the external ID for an element, or null if there is no external
   *         reference.
   */
  String getIDFileRef();

  /**
   * Where applicable, returns the name of the related UML Class.
   * @return applicable UML class name.
   */
  String getType();

  /**
   * Return the name of this element if it is applicable.
   * @return name of element, null if not applicable.
   */
  String getName();

  /**
   * Returns true if this element is abstract.
   * @return true if this element is an abstract class.
   */
  boolean isAbstract();

  /**
   * Returns the tag name of the node.
   * @return node name.
   */
  String getNodeName();

  /**
   * Is the name of this element the same as the one given?
   * @param name name to compare with.
   * @return true if this element has the same name.
   */
  boolean isNodeNamed(String name);

  /**
   * Is this the uml root document node?
   * @return true if this is the root document node.
   */
  boolean isXMIRoot();

  /**
   * Is this a uml package?
   * @return true if this is a uml package.
   */
  boolean isUMLPackage();

  /**
   * For uml elements that have a 'uml' namespace tag.
   * @return true if this is a uml model.
   */
  boolean isUMLModel();

  /**
   * Is this a uml class?
   * @return true if this is a uml class.
   */
  boolean isUMLClass();

  /**
   * Is this a uml primitive element.
   * @return true if this is a uml primitive element.
   */
  boolean isUMLPrimitive();

  /**
   * Is this a uml association element.
   * @return true if this is a uml association element.
   */
  boolean isUMLAssociation();

  /**
   * Is this an assignable association element.
   * @return true if this is assignable.
   */
  boolean isAssignableAssociation();

  /**
   * Is this a foreign key association element?
   * @return true if this is foreign key.
   */
  boolean isForeignKeyAssociation();

  /**
   * Is this a uml attribute element?
   * @return true if this is an attribute container.
   */
  boolean isOwnedAttribute();

  /**
   * Is this an association attribute on a class?
   * @return true if this is an association attribute.
   */
  boolean isAssociationAttribute();

  /**
   * Is this a uml operation element?
   * @return true if this is an operation container.
   */
  boolean isOwnedOperation();

  /**
   * Is this a Norvora stereotype node?
   * @return true if stereotype markup.
   */
  boolean isNorvoraStereotype();

  /**
   * For class elements, returns the UML ID for the base class.
   * @return base class ID.
   */
  String getNorvoraBaseID();

  /**
   * Decorate the uml Class element with a reference the stereotype data.
   * @param stereotypes set of stereotype nodes.
   */
  void setStereotype(Map<String, XMINode> stereotypes);

  /**
   * Decorate the uml Class element with a reference to a stereotype.
   * Applies to class and association nodes.
   * @param stereotype node.
   */
  void setStereotype(XMINode stereotype);

  /**
   * Returns the stereotype node associated with this class node.
   * @return stereotype node.
   */
  XMINode getStereotype();

  /**
   * Returns the base Inherit ID for the class.
   * @return base ID.
   */
  String getInheritID();

  /**
   * Returns the xml attribute value matching the attributeName, or null if
   * not matching attributeName.
   * @param attributeName name of attribute to retrieve.
   * @return attribute value.
   */
  String getAttribute(String attributeName);

  /**
   * Returns the attribute in this node's stereotype matching the given
   * node name, or null if the node doesn't have a stereotype.
   * @param attributeName name of stereotype attribute to return.
   * @return stereotype attribute content.
   */
  String getStereotypeAttribute(String attributeName);

  /**
   * Return the attribute name comment.
   * @return the attribute comment.
   */
  String getComment();

  // -------------------------------------------------------------------
  // Methods to access domain types markup available via norvora stereotype.
  // -------------------------------------------------------------------

  /**
   * Return the data associated with this node.
   * @return the data associated with this node.
   */
  String getText();

  /**
   * Return the data associated with this stereotype node.
   * @return the data associated with this stereotype node.
   */
  String getStereotypeName();

  /**
   * Return the locally scoped visibility value.
   * @return the visibility of this node.
   */
  String getVisibility();

  /**
   * Return a map of the key value pair options on an operation.
   * @return map of operation options in key value pairs.
   */
  Map<String, String> getOptions();

}
