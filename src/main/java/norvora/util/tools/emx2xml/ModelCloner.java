package norvora.util.tools.emx2xml;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.w3c.dom.Document;

/**
 * This class implements a "fixup" step that reads an XML document in our
 * customized ExceedingLight(tm)-like format, and makes the following
 * changes to it, resulting in MDL-ready XML:
 *
 * <p>
 *<pre>
 *  - Models are named properly (with Logical View prefix etc)
 *  - Classes are named properly (with full namespaces)
 *  - Class attributes have correct maxlengths (put in TYPE)
 *  - Associations are attached to the appropriate classes
 *  - Inheritance has superclass name and namespace
 *  - Key fields on associations are converted to correct MDL form
 *  - Comments are created for the fixed up associations
 *</pre>
 */
public class ModelCloner {

  /**
   * Prefix on a role's key list that marks that role as the parent, which then holds the
   * CLASS.ASSOCIATION.ROLE.KEY children. Only the start of the mapping string is checked.
   */
  private final static String kChildFKIndicator = "child=";

  /**
   * Maps QUIDs to class elements across all layers (includes all
   * reference models).
   */
  private final Map<String, XMLElement> mapQuidToClass = new HashMap<String, XMLElement>();
  private final Map<String, XMLElement> mapQuidToPackage = new HashMap<String, XMLElement>();

  private Document outputDoc;
  private MessageLogger messageLog;

  /**
   * Perform post-processing.
   * @param modelName - e.g. 'PSFramework'
   * @param inputModel - primary input DOM document
   * @param referenceModels - list of reference layer DOM documents
   * @param log - logger for reported errors
   */
  void fixup(String modelName, Document inputModel,
      List<Document> referenceModels, MessageLogger log) {

    messageLog = log;
    outputDoc = inputModel;

    // add all reference layers to QUID map, so we can reference them
    List<Document> allReferences = new ArrayList<Document>();
    if (referenceModels != null) {
      allReferences.addAll(referenceModels);
    }
    // Base domain primitives always go into the QUID map along with the caller's reference models.
    // An empty or null reference list still leaves these types resolvable.
    allReferences.add(getBaseDomains());

    for (Document referenceModel : allReferences) {
      // update internal QUID map for primitives
      for (XMLElement ref : XMLElement.getDocumentElement(referenceModel)
          .children()) {
        updateQuidMap(ref);
      }
    }

    // lists of phsyical entities
    List<XMLElement> listAssociations = new ArrayList<XMLElement>();
    List<XMLElement> listPackages = new ArrayList<XMLElement>();
    List<XMLElement> listAllClasses = new ArrayList<XMLElement>();
    List<XMLElement> listDomainClasses = new ArrayList<XMLElement>();
    List<XMLElement> listOtherClasses = new ArrayList<XMLElement>();

    // move all associations somewhere else til the end, update QUID map
    // for other classes
    XMLElement inputModelRoot = XMLElement.getDocumentElement(outputDoc);
    // Associations are taken out of the root here and attached later to their owning class, once
    // every class is known. Packages and classes are collected so they can be reordered when the
    // root is rebuilt.
    for (XMLElement inputChild : inputModelRoot.children()) {
      if (inputChild.isTagName("CLASS.ASSOCIATION")) {
        listAssociations.add(inputChild);
        inputModelRoot.removeChild(inputChild);
      } else if (inputChild.isTagName("PACKAGE")) {
        listPackages.add(inputChild);
      } else if (inputChild.isTagName("CLASS")) {
        // This registers the class's QUID before any attribute or operation types are resolved.
        // The children are fixed up only after every class in the model is in the map.
        boolean isDomain = updateQuidMap(inputChild);
        listAllClasses.add(inputChild);
        if (isDomain) {
          listDomainClasses.add(inputChild);
        } else {
          listOtherClasses.add(inputChild);
        }
      }
    }

    // postprocess packages
    postProcessPackages(modelName, listPackages);

    // postprocess classes and class children
    for (XMLElement elemClass : listAllClasses) {
      postProcessClass(elemClass);
    }
    for (XMLElement elemClass : listAllClasses) {
      for (XMLElement elemChild : elemClass.children()) {
        postProcessClassChild(elemClass, elemChild);
      }
    }
    // fix up each association's class refs. while doing this,
    // generate set of all shadow quids actually being referenced
    Set<String> setOfReferencedShadowQuids = new HashSet<String>();
    // Shadow QUIDs are gathered while the roles are processed. Only shadows that some association
    // actually uses are created below.
    for (XMLElement elemAssoc : listAssociations) {
      postProcessAssociationRoles(elemAssoc, setOfReferencedShadowQuids);
    }

    // generate shadow classes now.
    List<XMLElement> listShadows = new ArrayList<XMLElement>();
    // Shadow QUIDs have the form "<shadowType>.<baseQuid>". For example, "struct.ABC" gives shadow
    // type "struct" and base QUID "ABC". The new class is named after the base class plus the
    // shadow type.
    for (String shadowQuid : setOfReferencedShadowQuids) {
      // A QUID that already belongs to a real class gets no generated shadow, so the real class is
      // never duplicated.
      if (mapQuidToClass.containsKey(shadowQuid)) {
        // real class already exists with this quid
        continue;
      }
      // look up base class using the shadow quid
      int pos = shadowQuid.indexOf('.');
      String shadowType = shadowQuid.substring(0, pos);
      String baseQuid = shadowQuid.substring(pos + 1);
      XMLElement elemClass = mapQuidToClass.get(baseQuid);

      // class shadows are interpackage, so qualify now.
      String qname = elemClass.getAttribute("QUALIFIEDNAME") + shadowType;

      XMLElement elemShadow = XMLElement.createElement(outputDoc, "CLASS");
      String name = elemClass.getAttribute("NAME") + shadowType;
      elemShadow.setAttribute("NAME", name, "QUALIFIEDNAME", qname, "QUID",
          shadowQuid, "STEREOTYPE", "shadow");
      listShadows.add(elemShadow);
    }

    AttributeComparator cmpName = new AttributeComparator("NAME");
    AttributeComparator cmpQName = new AttributeComparator("QUALIFIEDNAME");
    TwoAttributeComparator cmpNameQName = new TwoAttributeComparator("NAME",
        "QUALIFIEDNAME");
    // Each group is sorted on its own, so the output order does not depend on input order. The
    // append order below sets the group order: domains, other classes, shadows, packages, modules.
    Collections.sort(listDomainClasses, cmpName);
    Collections.sort(listOtherClasses, cmpNameQName);
    Collections.sort(listShadows, cmpQName);
    Collections.sort(listPackages, cmpName);

    List<XMLElement> listModules = postProcessModules(listOtherClasses);

    // remove old children from root elem
    outputDoc.removeChild(outputDoc.getDocumentElement());
    XMLElement outputRoot = XMLElement.appendDocumentElement(outputDoc,
        "MODEL");

    // append in processed children
    outputRoot.appendChildren(listDomainClasses);
    outputRoot.appendChildren(listOtherClasses);
    outputRoot.appendChildren(listShadows);
    outputRoot.appendChildren(listPackages);
    outputRoot.appendChildren(listModules);
  }

  private void postProcessPackages(String modelName,
      List<XMLElement> packages) {

    // update internal quid map
    for (XMLElement pkg : packages) {
      String quid = pkg.getAttribute("QUID");
      // Each package QUID must be unique. If it repeats, an error is logged and the later package
      // replaces the earlier one in the map.
      if (mapQuidToPackage.put(quid, pkg) != null) {
        messageLog.logError("Duplicate package " + quid + " named "
            + pkg.getAttribute("ext_name"));
      }
    }
    // now, update ext_ppid using ext_childrefs
    for (XMLElement pkg : packages) {
      String childPackageRefs = pkg.getAttribute("ext_childrefs");
      if (childPackageRefs != null) {
        String parentPpid = pkg.getAttribute("QUID");
        // ext_childrefs is a ";"-separated list of package QUIDs.
        String[] refIDs = childPackageRefs.split(";");
        for (String refID : refIDs) {
          XMLElement childPackage = mapQuidToPackage.get(refID);
          String childPpid = childPackage.getAttribute("ext_ppid");
          if (childPpid != null && !childPpid.equals(parentPpid)) {
            messageLog.logError("Package included by multiple parents; "
                + "package " + childPackage.getAttribute("ext_name")
                + " with quid " + childPackage.getAttribute("QUID")
                + " included by packages " + childPpid + " and "
                + parentPpid);
          }
          childPackage.setAttribute("ext_ppid", parentPpid);
        }
      }
    }
    // now generate packages' namespace names
    for (XMLElement pkg : packages) {
      // Both fix-ups recurse up the ext_ppid chain and store their result on each package, so a
      // parent is computed only once.
      fixupPackageQName(modelName, pkg);
      fixupPackageCPName(pkg);
    }
  }

  /**
   * Walks up the parent chain until it finds a package with ext_cpkg set. A top-level package with
   * none set gets the empty string, and that value spreads to its descendants.
   */
  private String fixupPackageCPName(XMLElement pkg) {
    // do we have a code package name?
    String cname = pkg.getAttribute("ext_cpkg");
    if (cname != null) {
      // yes, we're done with this package
      return cname;
    }
    String parentPackageID = pkg.getAttribute("ext_ppid");
    if (parentPackageID == null) {
      // no parent, then we are a top level package in the model
      cname = "";
    } else {

      XMLElement parentPkg = mapQuidToPackage.get(parentPackageID);
      cname = fixupPackageCPName(parentPkg);
    }
    pkg.setAttribute("ext_cpkg", cname);
    return cname;
  }

  /**
   * Builds a "::"-joined path from the top-level package down. If the model name is non-empty, the
   * top package is prefixed with "Logical View::MetaModel::<model>::". An existing NAME is kept as
   * is.
   */
  private String fixupPackageQName(String modelName, XMLElement pkg) {
    // do we have a qualified name (our adjunct to the ExceedingLight
    // tool)
    String qname = pkg.getAttribute("NAME");
    if (qname != null) {
      // yes, we're done with this package
      return qname;
    }
    String parentPackageID = pkg.getAttribute("ext_ppid");
    if (parentPackageID == null) {
      // no parent, then we are a top level package in the model
      qname = pkg.getAttribute("ext_name");
      if (modelName != null && modelName.length() > 0) {
        qname = "Logical View::MetaModel::" + modelName + "::" + qname;
      }
    } else {

      XMLElement parentPkg = mapQuidToPackage.get(parentPackageID);
      qname = fixupPackageQName(modelName, parentPkg) + "::"
          + pkg.getAttribute("ext_name");
    }
    // set the qualified name for useful documenting
    pkg.setAttribute("NAME", qname);
    return qname;
  }

  /**
   * QUALIFIEDNAME becomes the parent package's qualified name, then "::", then the class name.
   * Domain Definition classes get no ext_cpkg, and getParamType treats them as always in the same
   * code package.
   */
  private void postProcessClass(XMLElement clazz) {
    // full qualified name
    String parentPkgID = clazz.getAttribute("ext_ppid");
    XMLElement parentPkg = mapQuidToPackage.get(parentPkgID);
    clazz.setAttribute("QUALIFIEDNAME",
        parentPkg.getAttribute("NAME") + "::" + clazz.getAttribute("NAME"));

    // for non-domain classes, include codepkg
    if (!"Domain Definition".equals(clazz.getAttribute("STEREOTYPE"))) {
      clazz.setAttribute("ext_cpkg", parentPkg.getAttribute("ext_cpkg"));
    }
  }

  /**
   * Update internal map of known classes.
   * @param elem the element to update.
   * @return true if it's a domain type.
   */
  private boolean updateQuidMap(XMLElement elem) {

    if (elem.isTagName("CLASS") || elem.isTagName("PRIMITIVE")) {

      // primitives are used as domain types
      mapQuidToClass.put(elem.getAttribute("QUID"), elem);

      if (!"Domain Definition".equals(elem.getAttribute("STEREOTYPE"))) {
        // not a domain definition, so we're done.
        return false;
      }

      // add entry for the domain type's base attribute
      XMLElement domainAttr = elem
          .children("CLASS.ATTRIBUTE").iterator().next();
      if (domainAttr != null) {
        mapQuidToClass.put(domainAttr.getAttribute("QUID"), elem);
      }
      return true;
    }
    return false;
  }

  private List<XMLElement> postProcessModules(
      List<XMLElement> listClasses) {

    List<XMLElement> listModules = new ArrayList<XMLElement>();
    XMLElement ejbServer = createModule("EJBServer", "ServerComp_0111",
        "ejb");
    XMLElement ejbServerGenFacadeBeans = createModule("EJBServerGFB",
        "ServerComp_0222", "ejb");
    XMLElement webServicesServer = createModule("WebServicesServer",
        "ServerComp_0333", "webservice");
    XMLElement webServicesServerGFB = createModule("WebServicesServerGFB",
        "ServerComp_0444", "webservice");
    XMLElement fidServer = createModule("FIDServer", "ServerComp_0555", "");
    // Facade and webservice classes go to the module whose name ends in GFB when ext_genFacade is
    // "true". Process classes go to FIDServer only when ext_genFids is "true". Any other
    // stereotype gets no module.
    for (XMLElement elemClass : listClasses) {
      // determine target server for class
      String extStereo = elemClass.getAttribute("ext_stereo");
      XMLElement elemModule;
      if (extStereo == null) {
        elemModule = null;
      } else if (extStereo.equals(norvora.util.tools.emx2xml.XMINode.kFacadeClass)) {
        elemModule = "true".equals(elemClass.getAttribute("ext_genFacade"))
            ? ejbServerGenFacadeBeans : ejbServer;
      } else if (extStereo
          .equals(norvora.util.tools.emx2xml.XMINode.kWebserviceClass)) {
        elemModule = "true".equals(elemClass.getAttribute("ext_genFacade"))
            ? webServicesServerGFB : webServicesServer;
      } else if (extStereo
          .equals(norvora.util.tools.emx2xml.XMINode.kProcessClass)) {
        elemModule = "true".equals(elemClass.getAttribute("ext_genFids"))
            ? fidServer : null;
      } else {
        elemModule = null;
      }
      if (elemModule != null) {
        XMLElement elemRealise = elemModule
            .appendNewChild("MODULE.REALISES");
        elemRealise.setAttribute("NAME", elemClass.getAttribute("NAME"),
            "QUALIFIEDNAME", elemClass.getAttribute("QUALIFIEDNAME"));
      }
    }
    // A module is output only if at least one class realises it. GENERATE_FACADE_BEAN is added
    // after that check, so it never makes an empty module count as used.
    if (ejbServer.children().iterator().hasNext()) {
      listModules.add(ejbServer);
    }
    if (ejbServerGenFacadeBeans.children().iterator().hasNext()) {
      listModules.add(ejbServerGenFacadeBeans);
      // add gen FB option to badge
      ejbServerGenFacadeBeans.appendNewChild("MODULE.OPTION").setAttribute(
          "NAME", "GENERATE_FACADE_BEAN", "VALUE", "yes");
    }
    if (webServicesServer.children().iterator().hasNext()) {
      listModules.add(webServicesServer);
    }
    if (webServicesServerGFB.children().iterator().hasNext()) {
      listModules.add(webServicesServerGFB);
      // add gen FB option to badge
      webServicesServerGFB.appendNewChild("MODULE.OPTION").setAttribute(
          "NAME", "GENERATE_FACADE_BEAN", "VALUE", "yes");
    }
    if (fidServer.children().iterator().hasNext()) {
      listModules.add(fidServer);
    }
    return listModules;
  }

  private XMLElement createModule(String name, String quid, String stereo) {
    XMLElement result = XMLElement.createElement(outputDoc, "MODULE");
    result.setAttribute("NAME", name, "QUID", quid, "STEREOTYPE", stereo);
    return result;
  }

  private void postProcessClassChild(XMLElement elemClass,
      XMLElement elemChild) {

    if (elemChild.isTagName("CLASS.ATTRIBUTE")) {

      // fix up the type of the attribute
      String quid = elemChild.getAttribute("ext_type");
      XMLElement elemTypeClass = mapQuidToClass.get(quid);
      if (elemTypeClass == null) {
        throw new RuntimeException(String.format(
            "Attribute references unknown type %s%n%s", quid, elemChild));
      }

      String typeName = elemTypeClass.getAttribute("NAME");
      // Only primitive types get the owning class's ext_maxSize appended. For example, type
      // "String" with size 30 becomes "String<30>". An empty or missing size leaves the name
      // plain.
      if (elemTypeClass.isTagName("PRIMITIVE")) {
        // enums, etc. so add maxlength to "type".
        String maxSize = elemClass.getAttribute("ext_maxSize");
        if (maxSize != null && maxSize.length() > 0) {
          typeName += "<" + maxSize + ">";
        }
      }
      elemChild.setAttribute("TYPE", typeName);

    } else if (elemChild.isTagName("CLASS.OPERATION")) {

      // get type of the operation's pseudo-return parameter
      String paramType = getParamType(elemClass, elemChild);
      elemChild.setAttribute("TYPE", paramType);

      // also fixup types of operation's real parameters
      for (XMLElement elemParam : elemChild
          .children("CLASS.OPERATION.PARAMETER")) {
        paramType = getParamType(elemClass, elemParam);
        elemParam.setAttribute("TYPE", paramType);
      }
    } else if (elemChild.isTagName("CLASS.INHERIT")) {

      // fix up the parent of the class
      String quid = elemChild.getAttribute("ext_type");
      XMLElement elemTypeClass = mapQuidToClass.get(quid);
      if (elemTypeClass == null) {
        throw new RuntimeException(String.format(
            "Inherit relationship references unknown type %s%n%s", quid,
            elemChild));
      }
      elemChild.setAttribute("NAME", elemTypeClass.getAttribute("NAME"),
          "QUALIFIEDNAME", elemTypeClass.getAttribute("QUALIFIEDNAME"));
    }
  }

  /**
   * Perform post processing on a class association to get it into the
   * proper format. The association is attached to the first role class
   * that lives in the same document.
   */
  private void postProcessAssociationRoles(XMLElement elemAssoc,
      Set<String> setOfReferencedShadowQuids) {

    XMLElement[] elemRoles = new XMLElement[2];
    String[] roleName = new String[2];
    String[] roleClass = new String[2];
    String[] roleMappings = new String[2];
    boolean[] roleOwnsMappings = new boolean[2];
    boolean ownerFound = false;

    int roleNum = 0;
    for (XMLElement elemRole : elemAssoc
        .children("CLASS.ASSOCIATION.ROLE")) {
      elemRoles[roleNum] = elemRole;

      // get the class att
      String quidu = elemRole.getAttribute("QUIDU");

      // we have to record references to shadow classes, so the shadows
      // can be generated (the quid of the shadows is the same as
      // the classes' with type of shadow prepended, e.g 'struct.')
      String baseQuidu = quidu;
      String shadowType = elemRole.getAttribute("SHADOW_TYPE");
      if (shadowType != null && shadowType.length() > 0) {
        setOfReferencedShadowQuids.add(quidu);
        // Strips "<shadowType>." from the front of the QUID, so the base class is the one looked
        // up.
        baseQuidu = quidu.substring(shadowType.length() + 1);
      }

      // do we know this quidu? if not, bail...
      XMLElement elemTypeClass = mapQuidToClass.get(baseQuidu);
      if (elemTypeClass == null) {
        throw new RuntimeException(String.format(
            "Association role references unknown type %s%n%s", baseQuidu,
            elemRole));
      }

      // found it. if this is the first one, associate type with the
      // assoc
      if (!ownerFound && elemTypeClass.isSameDocument(elemAssoc)) {
        // this relationship is initiated from the class side (this
        // happens with within-layer relationships).
        elemTypeClass.appendChild(elemAssoc);
        ownerFound = true;
      }

      // get key name info
      roleClass[roleNum] = elemTypeClass.getAttribute("NAME");
      roleName[roleNum] = elemRole.getAttribute("NAME");
      if (roleName[roleNum].equalsIgnoreCase("_" + roleClass[roleNum])) {
        // special case: a role name that is just "_" plus the class
        // name is cleared
        roleName[roleNum] = "";
      }
      String roleQClass = elemTypeClass.getAttribute("QUALIFIEDNAME");
      if (shadowType != null && shadowType.length() > 0) {
        roleClass[roleNum] += shadowType;
        roleQClass += shadowType;
      }
      // update the attributes in the XML
      elemRole.setAttribute("CLASS", roleClass[roleNum], "QUALIFIEDCLASS",
          roleQClass);

      // foreign keys may be assimilated into the role's NAME; remove
      // from there, and store in the roleMappings[] array, so they can be
      // put into the CLASS.ASSOCIATION.ROLE.KEY child element
      String stereo = elemAssoc.getAttribute("STEREOTYPE");
      // For assignable and foreignkey associations, the role NAME holds the key field list. It is
      // moved into roleMappings, and the role's NAME is cleared.
      if ("assignable".equals(stereo) || "foreignkey".equals(stereo)) {
        roleMappings[roleNum] = roleName[roleNum];
        roleName[roleNum] = "";
        roleOwnsMappings[roleNum] = roleMappings[roleNum]
            .startsWith(kChildFKIndicator);
      }
      roleNum++;
    }

    if (!ownerFound) {
      throw new RuntimeException(String.format(
          "Can't fix up association, "
              + "association and role classes in different layers%n%s",
          elemAssoc));
    }

    // for fk's, the role witin the key names indicate which is the
    // parent and which the child.
    if (roleOwnsMappings[1]) {
      // note: we have to swap the NAME and KEY field in the XML, so
      // that the correct role is the parent and the other is the child.
      String temp = roleMappings[0];
      roleMappings[0] = roleMappings[1];
      roleMappings[1] = temp;
    } else if (!roleOwnsMappings[0]) {
      roleOwnsMappings[0] = true;
    }

    // update the role elements
    for (roleNum = 0; roleNum < 2; roleNum++) {

      elemRoles[roleNum].setAttribute("NAME", roleName[roleNum]);

      if (roleOwnsMappings[roleNum]) {
        // a parent's key names is preplaced with "child="
        outputRoleKeys(elemRoles[roleNum], roleMappings[0], roleMappings[1]);
      }
    }
    // and finally, comment the association.
    String comment = "Association: " + elemAssoc.getAttribute("STEREOTYPE")
        + " " + roleClass[0] + " / " + roleClass[1] + " ";
    elemAssoc.appendNewComment(comment);
  }

  /**
   * Returns "" when there is no ext_type. The simple name is used for domain types and for types
   * in the same code package. Otherwise the name is qualified: with cpkg "b" it gives "b.Name",
   * and with an empty cpkg it gives "$.Name".
   */
  private String getParamType(XMLElement elemOwnerClass,
      XMLElement elemParam) {
    String paramClassQuid = elemParam.getAttribute("ext_type");

    if (paramClassQuid == null) {
      // no type (this corresponds to the fact that the actual return
      // type actually modeled by an explicit attribute node of the class)
      // e.g.
      // rtnType.ABCDTO:"ABCDTO"
      return "";
    }
    // return fully qualified name of parameter (except if in same layer)
    String codePkgOfOwningClass = elemOwnerClass.getAttribute("ext_cpkg");
    XMLElement elemParamClass = mapQuidToClass.get(paramClassQuid);
    if (elemParamClass == null) {

      throw new RuntimeException(String.format(
          "Operation parameter references unknown type %s%n%s",
          paramClassQuid, elemParam));
    }

    String codePkgOfParam = elemParamClass.getAttribute("ext_cpkg");
    boolean inSameCodePackage = "Domain Definition"
        .equals(elemParamClass.getAttribute("STEREOTYPE"))
        || codePkgOfOwningClass.equals(codePkgOfParam);

    String paramTypeSimple = elemParamClass.getAttribute("NAME");
    String shadowType = elemParam.getAttribute("ext_shadow");
    if (shadowType != null && shadowType.length() > 0) {
      paramTypeSimple += shadowType;
    }
    return inSameCodePackage ? paramTypeSimple
        : codePkgOfParam.length() == 0 ? "$." + paramTypeSimple
            : codePkgOfParam + "." + paramTypeSimple;
  }

  /**
   * The names and types are paired by position. The longer list sets the count, and missing
   * entries become "".
   */
  private void outputRoleKeys(XMLElement parentRole, String roleKeyNames,
      String roleKeyTypes) {
    List<String> namesList = parseCommaDelimitedString(
        removeServerClientQualifier(roleKeyNames));
    List<String> typesList = parseCommaDelimitedString(
        removeServerClientQualifier(roleKeyTypes));

    int numKeys = Math.max(namesList.size(), typesList.size());
    for (int i = 0; i < numKeys; i++) {
      String keyName = (i < namesList.size()) ? namesList.get(i) : "";
      String keyType = (i < typesList.size()) ? typesList.get(i) : "";
      parentRole.appendNewChild("CLASS.ASSOCIATION.ROLE.KEY")
          .setAttribute("NAME", keyName, "TYPE", keyType);
    }
  }

  private List<String> parseCommaDelimitedString(String commaString) {
    List<String> result = new ArrayList<String>();
    if (commaString != null && commaString.trim().length() > 0) {
      // add trailing space so a trailing comma still yields an
      // (empty) last entry when splitting
      String[] names = (commaString + " ").split(",");
      for (String s : names) {
        result.add(s.trim());
      }
    }
    return result;
  }

  /**
   * Strip server/client qualifier from key field lists.
   * e.g. convert "client=customerID, serverID" to "customerID, serverID".
   * The case of field names is preserved.
   * @param fieldNames (may be null)
   * @return fieldNames with leading word prefix removed, e.g "client=".
   */
  private String removeServerClientQualifier(String fieldNames) {

    if (fieldNames == null) {
      return null;
    }
    // Everything after the first '=' is dropped from the front, as long as '=' is not the last
    // character. "client=x" gives "x", but "client=" stays unchanged.
    int iEquals = fieldNames.indexOf('=');
    if (iEquals != -1 && iEquals < fieldNames.length() - 1) {
      return fieldNames.substring(iEquals + 1);
    }
    return fieldNames;
  }

  /**
   * Compares XMLElements by lexicographically comparing the value of a
   * specific attribute.
   */
  private static class AttributeComparator
      implements Comparator<XMLElement> {

    private final String attributeName;

    AttributeComparator(String attributeName) {
      this.attributeName = attributeName;
    }

    @Override
    public int compare(XMLElement xmlElement1, XMLElement xmlElement2) {
      return getCriterion(xmlElement1).compareTo(getCriterion(xmlElement2));
    }

    protected String getCriterion(XMLElement xmlElement) {
      return xmlElement.getAttribute(attributeName);
    }
  }

  /**
   * Compares XMLElements by lexicographically comparing the value of two
   * specific attributes.
   */
  private static class TwoAttributeComparator extends AttributeComparator {
    private final String otherAttributeName;

    TwoAttributeComparator(String attr1, String attr2) {
      super(attr1);
      otherAttributeName = attr2;
    }

    @Override
    protected String getCriterion(XMLElement xmlElement) {
      return super.getCriterion(xmlElement)
          + xmlElement.getAttribute(otherAttributeName);
    }
  }

  private Document getBaseDomains() {
    Document docBaseOut = FragmentParser.parseBaseDomains();

    List<XMLElement> result = new ArrayList<XMLElement>();
    XMLElement rootElem = XMLElement.getDocumentElement(docBaseOut);
    for (XMLElement elem : rootElem.children()) {

      // collect the primitive domain types
      if (elem.isTagName("PRIMITIVE")) {

        result.add(elem);
      }
    }
    return docBaseOut;
  }
}
