/*
 * Walks an EMX/XMI DOM tree and appends flat PACKAGE, CLASS, CLASS.ASSOCIATION and PRIMITIVE
 * elements under an output root that the caller supplies, nesting attributes, operations,
 * parameters, options and comments under each class. A parse first maps the stereotype nodes among
 * the root's direct children by their base ID. recurseNodes then dispatches on each node's UML
 * kind, attaching stereotypes from that map as it goes. A package reference is resolved to a path
 * relative to the current file and parsed by a fresh parser that writes into the same output root.
 * The set of local file names is passed down to that parser and merged back afterwards, so a file
 * already in the set is not parsed again.
 */
package norvora.util.tools.emx2xml;

import java.io.File;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.w3c.dom.Document;

/**
 * Parse an EMX XML model fragment into a NORVORA "base" model. The output
 * elements are appended under the root element supplied by the caller (the
 * MODEL root tag). Package references are parsed recursively unless that is
 * switched off.
 */
public final class FragmentParser {

  private final MessageLogger messageLogger;
  private final String fileNameIn;
  private final File rootDirIn;
  /**
   * Input path relative to rootDirIn, or the full name when it lies outside it; it feeds ext_fid
   * tags, ORIGINALFILE elements and the COMPONENT attribute.
   */
  private String localNameIn;
  private final XMLElement outputRoot;
  /**
   * Filled by parse from the root's direct children before any recursion; each parser has its own
   * map.
   */
  private final Map<String, XMINode> mapBaseIdToStereotype = new HashMap<String, XMINode>();
  /**
   * Local names of this file plus every referenced file parsed through it; this is what parse
   * returns.
   */
  private final Set<String> fileSet = new HashSet<String>();
  private boolean recursiveParse = true;
  /**
   * When set, fileTag stamps top-level output elements with ext_fid; it is off unless a caller
   * turns it on.
   */
  private boolean fileTags;

  /**
   * Constructor
   *
   * @param outputRoot
   * The output DOM building element. The root element needs to be created
   * by the caller.
   * @param fileNameIn
   * Name of XMI file to be parsed.
   * @param logger
   * Message logger.
   */
  FragmentParser(XMLElement outputRoot, File rootDirIn, String fileNameIn, MessageLogger logger) {

    messageLogger = logger;
    this.outputRoot = outputRoot;
    this.fileNameIn = fileNameIn;
    this.rootDirIn = rootDirIn;
    // The +1 skips the separator after the root, e.g. root "/m" and file "/m/core/model/a.emx"
    // give "core/model/a.emx"; with a null root the name is kept whole.
    if (rootDirIn != null && fileNameIn.startsWith(rootDirIn.getPath())) {
      this.localNameIn = fileNameIn.substring(rootDirIn.getPath().length() + 1);
    } else {
      this.localNameIn = fileNameIn;
    }
    // Recording its own file up front lets a reference back to this file be skipped.
    this.fileSet.add(localNameIn);
  }

  /**
   * Recursion into references stays on, and file tags stay off.
   */
  static Set<String> parse(File rootDir, File xmiFile, XMLElement output,
      MessageLogger logger) {
    return parse(rootDir, xmiFile, output, logger, true, false);
  }

  static Set<String> parse(File rootDir, File xmiFile, XMLElement output,
      MessageLogger logger, boolean recurse, boolean tagFiles) {
    Document docIn = XMLUtil.simpleParse(xmiFile);
    XMINode inputRoot = XMINodeImpl.wrap(docIn.getDocumentElement());
    FragmentParser fp = new FragmentParser(output, rootDir, xmiFile.getPath(),
        logger);
    fp.setRecursiveParse(recurse);
    fp.setFileTags(tagFiles);
    return fp.parse(inputRoot);
  }

  void setRecursiveParse(boolean recursive) {
    this.recursiveParse = recursive;
  }

  void setFileTags(boolean tags) {
    this.fileTags = tags;
  }

  /**
   * Parses the base model bundled as a class-path resource into a new MODEL document, with no root
   * directory and a logger that is not returned to the caller.
   */
  static Document parseBaseDomains() {
    Document docBaseOut = XMLUtil.newDocument();
    XMLElement outputRoot = XMLElement.appendDocumentElement(docBaseOut, "MODEL");

    String fileName = "models/norvora_base.emx";
    InputStream is = FragmentParser.class.getClassLoader().getResourceAsStream(
        fileName);
    Document docBase = XMLUtil.simpleParse(is);
    FragmentParser fp = new FragmentParser(outputRoot, null, "",
        new MessageLogger());
    XMINode inputRoot = XMINodeImpl.wrap(docBase.getDocumentElement());
    fp.parse(inputRoot);
    return docBaseOut;
  }

  /**
   * Parse the DOM tree.
   */
  Set<String> parse(XMINode inputRoot) {

    // scan for <Stereotype> tags
    for (XMINode child : inputRoot.children()) {
      // Only the root's direct children are scanned, so a stereotype nested deeper never enters
      // the map.
      if (child.isNorvoraStereotype()) {
        mapBaseIdToStereotype.put(child.getNorvoraBaseID(), child);
      }
    }

    // The null parent ID leaves top-level packages without ext_ppid.
    recurseNodes(inputRoot, null);
    return fileSet;
  }

  private void recurseNodes(XMINode node, String parentPkgID) {

    // Stereotypes are attached before the kind checks, because the class test below reads
    // getStereotype.
    node.setStereotype(mapBaseIdToStereotype);

    if (node.isUMLClass()) {
      if (node.getStereotype() != null) {
        outputClass(node, parentPkgID);
      }
    } else if (node.isUMLAssociation()){
      outputAssociation(node);
    } else if (node.isUMLPackage()) {
      // A reference package writes no PACKAGE element itself; it only triggers parsing of the
      // referenced file.
      if (node.isReference()) {
        outputPackageReference(node, parentPkgID);
      } else {
      outputPackage(node, parentPkgID);
      }
    } else if (node.isUMLModel()) {
      // recurse to find <packagedElement> or <uml:Class>
      for (XMINode child : node.children()) {
        // Model and XMI root nodes produce no output and pass the same parent ID to their
        // children.
        recurseNodes(child, parentPkgID);
      }
    } else if (node.isXMIRoot()) {
      for (XMINode child : node.children()) {
        recurseNodes(child, parentPkgID);
      }
    } else if (node.isUMLPrimitive()) {
      // Any other node kind is ignored together with its whole subtree.
      outputPrimitive(node);
    }
  }

  /**
   * Output a package as <PACKAGE> element
   *
   * @param pkg
   * @param parentPkgID
   * The parent package ID (for a parent which is a package)
   */
  private void outputPackage(XMINode pkg, String parentPkgID) {
    // Packages are appended flat under the output root, not nested; the hierarchy is kept only
    // through ext_ppid.
    XMLElement elemPkg = outputRoot.appendNewChild("PACKAGE");
    fileTag(elemPkg);
    elemPkg.setAttribute("QUID", pkg.getID());
    elemPkg.setAttribute("ext_name", pkg.getName());
    if (parentPkgID != null) {
      elemPkg.setAttribute("ext_ppid", parentPkgID);
    }
    String cp = pkg.getStereotypeAttribute("Code_Package");
    if (cp != null) {
      elemPkg.setAttribute("ext_cpkg", cp);
    }
    outputOptions("PACKAGE.OPTION", pkg, elemPkg);
    outputComment(pkg, elemPkg, "PACKAGE");

    // Output the child references to get the dependencies
    // for packages only, stored as a ';' separated attribute
    StringBuilder childIDRefs = null;
    for (XMINode child : pkg.children()) {
      // Each child is recursed first with this package's ID as its parent, so a referenced file is
      // parsed before its ID is recorded below. Descendant elements land after this PACKAGE in the
      // output.
      recurseNodes(child, pkg.getID());
      // Only reference child packages are collected, e.g. IDs "a" and "b" give ext_childrefs
      // "a;b".
      if (child.isUMLPackage()) {
        if (child.isReference()) {
          String childID = child.getID();
          if (childIDRefs == null) {
            childIDRefs = new StringBuilder();
          } else {
            childIDRefs.append(";");
          }
          childIDRefs.append(childID);
        }
      }
    }
    if (childIDRefs != null) {
      elemPkg.setAttribute("ext_childrefs", childIDRefs.toString());
    }
  }

  /**
   * Handle a package reference by parsing the referenced XMI file into the
   * same output, if recursive parsing is enabled.
   *
   * @param pkg
   * @param parentPkgID
   * The parent package ID (for a parent which is a package)
   */
  private void outputPackageReference(XMINode pkg, String parentPkgID) {
    // IF recursive (standard build), then recursively include the XMI data

    if (recursiveParse) {
      File refXmiFile = new File(getAbsoluteFile(pkg));
      // Each referenced file gets its own parser and stereotype map, appends to the same output
      // root, and returns its file set, which is merged here. A file already in the collected set
      // is not parsed again.
      FragmentParser fp = new FragmentParser(outputRoot, this.rootDirIn, refXmiFile.getPath(),
          messageLogger);
      // The new parser's local name is compared with the files already collected, which stops a
      // cycle of references.
      if (!this.fileSet.contains(fp.localNameIn)) {
        // The child starts with the known files, so it skips them too.
        fp.fileSet.addAll(this.fileSet);
        fp.setRecursiveParse(true);
        fp.setFileTags(this.fileTags);
        Document docIn = XMLUtil.simpleParse(refXmiFile);
        Set<String> additionalFiles = fp.parse(XMINodeImpl.wrap(docIn.getDocumentElement()));
        // Files collected by the child are merged back, so later sibling references to them are
        // skipped.
        this.fileSet.addAll(additionalFiles);
      }
    }
  }

  // Return absolute file path from the reference node
  private String getAbsoluteFile(XMINode pkgNode) {

    // A node that is not a reference resolves to the current file.
    if (!pkgNode.isReference()) {
      return fileNameIn;
    }

    File parentDir = new File(fileNameIn).getParentFile();
    String relativeFile;
    try {
      // The reference is URL-decoded first, so "%20" becomes a space.
      relativeFile = URLDecoder.decode(pkgNode.getIDFileRef(), "UTF-8");

    } catch (UnsupportedEncodingException e) {
      throw new RuntimeException(e);
    }
    // Handle various ways the different tools generate references
    while (true) {
      // Each leading "./" is dropped, and each "../" climbs one directory; either slash style is
      // accepted. Example: from "/m/a/model/f.emx", "../x/g.emx" gives "/m/a/x/g.emx".
      if (relativeFile.startsWith("./") || relativeFile.startsWith(".\\")) {
        relativeFile = relativeFile.substring(2);
      } else if (relativeFile.startsWith("../") || relativeFile.startsWith("..\\")) {
        parentDir = parentDir.getParentFile();
        relativeFile = relativeFile.substring(3);
      } else {
        break;
      }
    }
    return new File(parentDir, relativeFile).getPath();
  }

  private void outputPrimitive(XMINode primitive) {
    XMLElement elemPrimitive = outputRoot.appendNewChild("PRIMITIVE");
    fileTag(elemPrimitive);
    elemPrimitive.setAttribute("QUID", primitive.getID());
    elemPrimitive.setAttribute("NAME", primitive.getName());
  }

  private void outputClass(XMINode clazz, String parentPkgID) {

    // Ignore stereotype-less class
    if (clazz.getStereotypeName() == null) {
      return;
    }

    XMLElement elemClass = outputRoot.appendNewChild("CLASS");
    fileTag(elemClass);
    String quid = clazz.getID();
    elemClass.setAttribute("NAME", clazz.getName());
    elemClass.setAttribute("QUID", quid);
    elemClass.setAttribute("STEREOTYPE", blankIfNull(clazz.getStereotypeName()));

    // The test reads the attribute just written, so a missing stereotype name, written as "", is
    // never a domain.
    boolean isDomain = "Domain Definition".equals(elemClass.getAttribute("STEREOTYPE"));
    XMINode stereo = clazz.getStereotype();
    if (stereo != null) {
      elemClass.setAttribute("ext_ppid", parentPkgID);
      elemClass.setAttribute("ext_stereo", stereo.getNodeName());
      // Facade and fids flags are written only for the exact string "true".
      if ("true".equals(clazz.getStereotypeAttribute("Generate_Facade_Bean"))) {
        elemClass.setAttribute("ext_genFacade", "true");
      }
      if ("true".equals(clazz.getStereotypeAttribute("Generate_Fids"))) {
        elemClass.setAttribute("ext_genFids", "true");
      }
      String maxSize = clazz.getStereotypeAttribute("Maximum_Size");
      // A blank Maximum_Size is omitted; any other value is written trimmed.
      if (maxSize != null && maxSize.trim().length() > 0) {
        elemClass.setAttribute("ext_maxSize", maxSize.trim());
      }
    }

    outputOptions("CLASS.OPTION", clazz, elemClass);

    // ABSTRACT is appended after the options taken from the node.
    if (clazz.isAbstract()) {
      XMLElement elemOption = elemClass.appendNewChild("CLASS.OPTION");
      elemOption.setAttribute("NAME", "ABSTRACT");
      elemOption.setAttribute("VALUE", "yes");
    }

    // Domain Definition classes get no CLASS.ORIGINALFILE element.
    if (!isDomain) {
      XMLElement elemFile = elemClass.appendNewChild("CLASS.ORIGINALFILE");
      elemFile.setAttribute("NAME", localNameIn);
    }

    // COMPONENT is the first path segment of the local name, e.g. "core/model/a.emx" gives "core"
    // where the separator is "/"; a name with no separator, or one that starts with it, gets none.
    int componentsIdx = localNameIn.indexOf(File.separator);
    if (componentsIdx > 0) {
      elemClass.setAttribute("COMPONENT", localNameIn.substring(0, componentsIdx));
    }

    outputComment(clazz, elemClass, "CLASS");

    String inherit = clazz.getInheritID();
    if (inherit != null) {
      XMLElement elemInherit = elemClass.appendNewChild("CLASS.INHERIT");
      elemInherit.setAttribute("ext_type", inherit);
    }

    // Process attributes and operations
    for (XMINode child : clazz.children()) {
      // Children need their stereotype attached here too, since recurseNodes does not visit them.
      child.setStereotype(mapBaseIdToStereotype);
      if (child.isOwnedAttribute()) {
        if (child.isAssociationAttribute()) {
          // A navigable association attribute stops the whole parse with an exception instead of
          // being logged.
          throw new RuntimeException("Navigable association not allowed " + child.getID());
        }
        outputAttribute(child, elemClass);

      } else if (child.isOwnedOperation()) {
        outputOperation(clazz, child, elemClass);
      }
    }
  }

  /**
   * Only elements passed here carry ext_fid; IncrementalExtractModel removes top-level elements by
   * this value before re-parsing a changed file.
   */
  private void fileTag(XMLElement elem) {
    if (fileTags) {
      elem.setAttribute("ext_fid", localNameIn);
    }
  }

  private void outputAttribute(XMINode attr, XMLElement elemClass) {

    XMLElement elemAttr = elemClass.appendNewChild("CLASS.ATTRIBUTE");
    String attrType = attr.getType();
    elemAttr.setAttribute("NAME", attr.getName());
    elemAttr.setAttribute("QUID", attr.getID());

    elemAttr.setAttribute("ext_type", attrType);

    outputOptions("CLASS.ATTRIBUTE.OPTION", attr, elemAttr);

    String commentTag = "CLASS.ATTRIBUTE";
    XMINode stereo = attr.getStereotype();
    // An attribute with the dataitem attribute stereotype and a Description of "true", in any
    // case, is written with STEREOTYPE "description"; otherwise it takes the stereotype name or
    // "".
    if (stereo != null && "curamprofile:dataitem__Attribute".equals(stereo.getNodeName())
        && "true".equalsIgnoreCase(attr.getStereotypeAttribute("Description"))) {
      elemAttr.setAttribute("STEREOTYPE", "description");

    } else {
      elemAttr.setAttribute("STEREOTYPE", blankIfNull(attr.getStereotypeName()));
    }
    outputComment(attr, elemAttr, "CLASS.ATTRIBUTE");
  }

  private void outputOperation(XMINode clazz, XMINode oper, XMLElement elemClass) {

    // An operation without a stereotype is logged and skipped, and so are its parameters.
    if (oper.getStereotypeName() == null) {
      messageLogger.logError("Unstereotyped operation named " + oper.getName()
          + " on operation " + clazz.getName() + " with ID " + clazz.getID()
          + " cannot be processed");
      return;
    }
    XMLElement elemOper = elemClass.appendNewChild("CLASS.OPERATION");

    elemOper.setAttribute("NAME", oper.getName());
    elemOper.setAttribute("QUID", oper.getID());
    elemOper.setAttribute("STEREOTYPE", oper.getStereotypeName());
    elemOper.setAttribute("VISIBILITY", oper.getVisibility());

    outputOptions("CLASS.OPERATION.OPTION", oper, elemOper);
    outputComment(oper, elemOper, "CLASS.OPERATION");

    // Process parameters (including return value)
    for (XMINode param : oper.children("ownedParameter")) {

      param.setStereotype(mapBaseIdToStereotype);
      String direction = param.getAttribute("direction");
      XMLElement elemParam = null;
      String shadow = null;

      // A return parameter gets no element of its own: its type and the operation's Shadow_Type go
      // onto the operation element.
      if ("return".equals(direction)) {
        elemParam = elemOper;
        shadow = oper.getStereotypeAttribute("Shadow_Type");

      } else {
        // Only non-return parameters need a stereotype; one without it is logged and skipped.
        if (param.getStereotypeName() == null) {
          messageLogger.logError("Unstereotyped parameter named " + param.getName()
              + " on operation " + oper.getName() + " with ID " + oper.getID()
              + " cannot be processed");
          continue;
        }
        elemParam = elemOper.appendNewChild("CLASS.OPERATION.PARAMETER");
        shadow = param.getStereotypeAttribute("Shadow_Type");

        // Every parameter that is not a return is written as MODE "in", whatever its direction
        // value.
        elemParam.setAttribute("MODE", "in");
        elemParam.setAttribute("NAME", param.getName());
        elemParam.setAttribute("QUID", param.getID());
        elemParam.setAttribute("STEREOTYPE", param.getStereotypeName());

        outputOptions("CLASS.OPERATION.PARAMETER.OPTION", param, elemParam);
        outputComment(param, elemParam, "CLASS.OPERATION.PARAMETER");
      }
      // If an operation has several return parameters, each overwrites the operation's ext_type in
      // turn.
      elemParam.setAttribute("ext_type", param.getType());
      if (shadow != null) {
        elemParam.setAttribute("ext_shadow", shadow);
      }
    }
  }

  /**
   * Output an association.
   *
   * @param assoc
   */
  private void outputAssociation(XMINode assoc) {
    // Associations without a stereotype produce no output.
    if (assoc.getStereotypeName() == null) {
      return;
    }
    XMLElement elemAssoc = outputRoot.appendNewChild("CLASS.ASSOCIATION");
    fileTag(elemAssoc);

    String quid = assoc.getID();
    elemAssoc.setAttribute("NAME", blankIfNull(assoc.getName()));
    elemAssoc.setAttribute("QUID", quid);
    elemAssoc.setAttribute("STEREOTYPE", assoc.getStereotypeName());

    XMLElement elemFile = elemAssoc.appendNewChild("CLASS.ASSOCIATION.ORIGINALFILE");
    elemFile.setAttribute("NAME", localNameIn);

    int roleNum = 0;
    // The role loop below reads both slots, so an association is expected to have exactly two
    // ownedEnd children.
    XMINode[] ownedEnds = new XMINode[2];
    String[] aggregate = new String[2];
    for (XMINode ownedEnd : assoc.children("ownedEnd")) {
      ownedEnds[roleNum] = ownedEnd;
      String aggr = ownedEnd.getAttribute("aggregation");
      // Any non-empty aggregation value counts as "true", whatever kind it names.
      aggregate[roleNum] = (aggr != null && aggr.length() > 0) ? "true" : "false";
      roleNum++;
    }

    for (roleNum = 0; roleNum < 2; roleNum++) {
      XMINode ownedEnd = ownedEnds[roleNum];
      XMLElement elemRole = elemAssoc.appendNewChild("CLASS.ASSOCIATION.ROLE");
      // Firstly take the name from the 'type', becasuse that's the id of the
      // associated object
      String quidu = ownedEnd.getType();
      // Role 0 reads RoleA_Shadow_Type and role 1 reads RoleB_Shadow_Type; a shadow "S" with type
      // "T1" gives QUIDU "S.T1".
      String shadowType = assoc.getStereotypeAttribute(roleNum == 0 ? "RoleA_Shadow_Type"
          : "RoleB_Shadow_Type");
      if (shadowType != null) {
        quidu = shadowType + "." + quidu;
      }
      String cardinality = "";
      for (XMINode upper : ownedEnd.children("upperValue")) {
        // The last upperValue wins, with "*" mapped to "n"; an end with no upperValue gets "".
        cardinality = upper.getAttribute("value").replace("*", "n");
      }

      elemRole.setAttribute("NAME", blankIfNull(ownedEnd.getName()));
      elemRole.setAttribute("QUID", ownedEnd.getID());
      elemRole.setAttribute("QUIDU", quidu);
      elemRole.setAttribute("CARDINALITY", cardinality);
      // The flags are crossed: role 0 takes end 1's aggregation and role 1 takes end 0's.
      elemRole.setAttribute("AGGREGATE", (roleNum == 0) ? aggregate[1] : aggregate[0]);
      // No-nav by default
      elemRole.setAttribute("NAVIGABLE", "");
      elemRole.setAttribute("STEREOTYPE", "");
      if (shadowType != null) {
        elemRole.setAttribute("SHADOW_TYPE", shadowType);
      }
    }
  }

  private void outputComment(XMINode node, XMLElement elemOutput, String tagName) {

    outputComment(node.getComment(), elemOutput, tagName);
  }

  private void outputComment(String commentText, XMLElement elemOutput,
      String tagName) {
    // Docuemntation, end-of-docuemntation comment, and annotation comment
    final String docEndTag = "#DOC_END#";

    if (commentText != null) {

      // A DOCUMENTATION element is created for any non-null text, even an empty one.
      XMLElement elemComment = elemOutput.appendNewChild(tagName + ".DOCUMENTATION");

      // The text is split at the first "#DOC_END#" only, e.g. "Doc#DOC_END#Note" gives
      // DOCUMENTATION "Doc" and ANNOTATION "Note"; any later marker stays in the annotation.
      int index = commentText.indexOf(docEndTag);
      if (index != -1) {
        XMLElement elemAnnotation = elemOutput.appendNewChild(tagName + ".ANNOTATION");
        elemComment.createTextChildOf(commentText.substring(0, index));
        elemAnnotation.createTextChildOf(commentText.substring(index
            + docEndTag.length()));
      } else {
        elemComment.createTextChildOf(commentText);
      }
    }
  } // outputComment()

  /**
   * Output a set of ‘options’ for a UML element.
   *
   * @param optionTagName Tag name of the option elements, e.g. "CLASS.OPTION"
   * @param node The xMI node associated with this option
   * @param elemOutput The output element that options are to be attached to.
   */
  private void outputOptions(String optionTagName, XMINode node, XMLElement elemOutput) {

    // One option element is written per map entry, in the map's iteration order.
    Map<String, String> optionMap = node.getOptions();
    for (Map.Entry<String, String> entry : optionMap.entrySet()) {
      XMLElement elemOption = elemOutput.appendNewChild(optionTagName);
      elemOption.setAttribute("NAME", entry.getKey());
      elemOption.setAttribute("VALUE", entry.getValue());
    }
  } // outputOptions()

  /**
   * Return blank string if s is null.
   *
   * @param s string to be tested.
   * @return s, or blank string if s is null.
   */
  private String blankIfNull(String s) {
    return (s == null) ? "" : s;
  }

}
