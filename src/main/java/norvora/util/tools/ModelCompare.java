/*
 * Compares two XML model files and prints their differences to standard output. main builds an
 * instance holding the two file names. go parses both files with JDOM, walks the two trees
 * together through compareElements, and then pairs up the association elements that the walk
 * pulled out into two static maps. At each level of the walk, both elements are first stripped of
 * attributes and children that should not count, then their attributes are compared. Their
 * children are paired by NAME and compared recursively. The association maps and the difference
 * counter are static, shared by every call and never cleared, so compareAssociations only has data
 * after compareElements has run over both trees.
 */
package norvora.util.tools;

import java.io.File;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import org.jdom.Attribute;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;

/**
 * Compares two XMI models. In the XMI files associations and their roles are
 * nested inside the elements, and two models may hold them in a different
 * order.
 * 
 * ModelCompare performs comparison of two XMI models in two steps:
 * 
 * 1) Compare element attributes and child elements.
 * 
 * 2) Pull associations and their roles to the top level as "real" elements and
 * compare them separately.
 * 
 * The following kind of difference values are reported for attributes:
 * 
 *  [-X:Y] / [+X:Y] -- attribute X exists in only one of the models
 *  [X:<Y> != <K>] -- attribute X has value Y in one of models and value K in the other
 * 
 * The checker ignores following elements:
 *  CLASS.DEPENDENCY
 */

public final class ModelCompare {

  // ___________________________________________________________________________
  // Constants

  private static final String kClassDependency = "CLASS.DEPENDENCY";
  /**
   * Attribute names that removeDebugInfo deletes from every compared element, so these values
   * never show up as differences.
   */
  private static final String kXOriginalFileName = "x.original.filename";
  private static final String kXQuidU = "x.quidu";

  private static final String kXShadowType = "SHADOW_TYPE";


  /**
   * x.code_package is left out of the element attribute comparison; it is only read to qualify an
   * unqualified TYPE in applyCodepackagePrefix.
   */
  private static final String kXCodePackage = "x.code_package";
  private static final String kQualifiedName = "QUALIFIEDNAME";
  
  private static final String kDot = ".";

  private static final String kClassAttribute = "CLASS.ATTRIBUTE";
  private static final String kVoid = "void";
  
  private static final String kAssignable = "assignable";
  private static final String kForeignKey = "foreignKey";

  private static final String kClassOption = "CLASS.OPTION";
  private static final String kClassOperationOption = "CLASS.OPERATION.OPTION";
  private static final String kClassOperation = "CLASS.OPERATION";
  private static final String kClass = "CLASS";
 
  private static final String kShadow = "shadow";

  private static final String kMode = "MODE";

  private static final String kClassOriginalFile = "CLASS.ORIGINALFILE";

  private static final String kClassAssociation = "CLASS.ASSOCIATION";

  private static final String kShadowType = "SHADOW_TYPE";

  private static final String kType = "TYPE";
  private static final String kQualifiedClass = "QUALIFIEDCLASS";
  private static final String kClassAssocRoleKey = "CLASS.ASSOCIATION.ROLE.KEY";
  private static final String kName = "NAME";
  private static final String kClassAssociationRole = "CLASS.ASSOCIATION.ROLE";

  /**
   * QUID and QUIDU values longer than this keep only their last 12 characters, so a 16-character
   * value loses its first 4.
   */
  private static final int kMaxQuidLength = 12;

  private static final String kStereotype = "STEREOTYPE";
  private static final String kContainment = "CONTAINMENT";
  private static final String kNavigable = "NAVIGABLE";
  private static final String kCardinality = "CARDINALITY";
  private static final String kQuid = "QUID";
  private static final String kQuidU = "QUIDU";
  private static final String kClassAssocOriginalFile = "CLASS.ASSOCIATION.ORIGINALFILE";


  /**
   * Associations pulled out of each tree, keyed by shortened QUID; being TreeMaps,
   * compareAssociations visits them in key order. Every level of compareElements adds to them.
   */
  private static final Map<String, Element> kAssocMap1 = new TreeMap<>();
  private static final Map<String, Element> kAssocMap2 = new TreeMap<>();

  private static final String kUsageString = "Usage: ModelCompare File1.xml File2.xml";

  /**
   * Counts only differences found by the element walk; association reports are printed but never
   * add to it.
   */
  private static int stNumDifferences = 0;

  // ___________________________________________________________________________
  // Instance Attributes

  private final String stOneFileName;
  private final String stTwoFileName;

  // ___________________________________________________________________________
  // Instantiation

  private ModelCompare(String fileName1, String fileName2) {

    stOneFileName = fileName1;
    stTwoFileName = fileName2;

  } // ()

  /*
   * ---------------------------------------------------------------------------
   * API
   * ______________________________________________________________
   * main
   */

  public static void main(String[] arguments) throws Exception {

    // Exactly two file names are needed; any other count prints the usage line and compares
    // nothing.
    if (arguments.length != 2) {
      System.out.println(kUsageString);
      return;
    }

    final ModelCompare instance = new ModelCompare(arguments[0], arguments[1]);

    instance.go();

  } // main()

  // ____________________________________________________________________________

  private void go() throws Exception {

    final SAXBuilder builder = new SAXBuilder();

    // Both files are parsed before anything is printed, so a parse failure in either one leaves
    // main with an exception and no report.
    final Document one = builder.build(new File(stOneFileName));
    final Element oneRoot = one.getRootElement();

    final Document two = builder.build(new File(stTwoFileName));
    final Element twoRoot = two.getRootElement();

    System.out.println(" file 1 " + stOneFileName);
    System.out.println(" file 2 " + stTwoFileName);

    // The element walk must come first: it fills kAssocMap1 and kAssocMap2, which
    // compareAssociations reads.
    compareElements(oneRoot, twoRoot, "MODEL");

    compareAssociations();

    // Sizes count distinct shortened quids, so an association reported as a duplicate quid is
    // counted once.
    System.out.println("association count: " + kAssocMap1.size() + ", " + kAssocMap2.size());

    System.out.println(" # of differences reported: " + stNumDifferences);

  } // go()

  // ____________________________________________________________________________

  private void compareAssociations() {

    System.out.println("Begin comparing associations.");

    // Associations whose shortened quid exists in only one model go here, keyed by their
    // serialized content with the quid as value, so they can still be paired by content.
    final Map<String, String> altIdToQuidMap1 = new TreeMap<>();
    final Map<String, String> altIdToQuidMap2 = new TreeMap<>();

    for (final Iterator<Map.Entry<String, Element>> iter1 = kAssocMap1.entrySet().iterator(); iter1
        .hasNext();) {
      final Map.Entry<String, Element> assoc1Entry = iter1.next();

      final String quid = assoc1Entry.getKey();
      final Element assoc1 = assoc1Entry.getValue();

      // A quid present in both maps is compared attribute by attribute and role by role; otherwise
      // the association waits for content matching.
      final Element assoc2 = kAssocMap2.get(quid);

      if (assoc2 == null) {
        final String s1 = serializeAssociation(assoc1);

        altIdToQuidMap1.put(s1, quid);
      } else {
        compareOneAssociationPair(assoc1, assoc2, quid);
      }
    }

    // This pass only collects tree-two associations with no quid partner; pairs with a partner
    // were already compared in the first pass.
    for (final Iterator<Map.Entry<String, Element>> iter2 = kAssocMap2.entrySet().iterator(); iter2.hasNext();) {
      final Map.Entry<String, Element> assoc2Entry = iter2.next();

      final Element assoc2 = assoc2Entry.getValue();

      final Element assoc1 = kAssocMap1.get(assoc2Entry.getKey());

      if (assoc1 == null) {
        final String s2 = serializeAssociation(assoc2);
        altIdToQuidMap2.put(s2, assoc2Entry.getKey());
      }
    }

    // Run in both directions so unmatched associations on either side are printed. A content match
    // needs exactly equal serializations, is silent, and leads to no further comparison. Two
    // unmatched associations with the same serialization keep only the last quid.
    matchAssociationsByAltID(altIdToQuidMap1, altIdToQuidMap2);
    matchAssociationsByAltID(altIdToQuidMap2, altIdToQuidMap1);

    System.out.println("End comparing associations.");
  } // compareAssociations()

  // ____________________________________________________________________________

  private void matchAssociationsByAltID(Map<String, String> altIdToQuidMap1, Map<String, String> altIdToQuidMap2) {

    // Each printed entry shows both the serialization and the quid that had no equal serialization
    // in the other model.
    for (final Iterator<Map.Entry<String, String>> iter1 = altIdToQuidMap1.entrySet().iterator(); iter1.hasNext();) {
      final Map.Entry<String, String> entry = iter1.next();

      final String otherQuid = altIdToQuidMap2.get(entry.getKey());
      if (otherQuid == null) {
        System.out.println("Not matched: " + entry);
      }
    }
  } // ()

  // ____________________________________________________________________________

  private void compareOneAssociationPair(Element assoc1, Element assoc2, String quid) {

    // removeChild drops only the first child with this name; doing it first keeps the
    // original-file element out of the positional role pairing below.
    assoc1.removeChild(kClassAssocOriginalFile);
    assoc2.removeChild(kClassAssocOriginalFile);

    // Decided from the first association's stereotype only; separateAssociations already
    // lowercased it, so the check is case-blind either way.
    final boolean ignoreRoleNames = kAssignable.equalsIgnoreCase(getAttribValue(assoc1, kStereotype))
        || kForeignKey.equalsIgnoreCase(getAttribValue(assoc1, kStereotype));

    final String attribsDiff = compareAttributes(assoc1.getAttributes(), assoc2.getAttributes(), null, null);

    if (attribsDiff != null)
      System.out.println("Association attributes differ: " + quid + " : " + attribsDiff);

    // Roles are paired by position, not by name, so two models listing the same roles in a
    // different order report role differences here.
    final Iterator iter1 = assoc1.getChildren().iterator();
    final Iterator iter2 = assoc2.getChildren().iterator();

    for (; iter1.hasNext(); ) {

      if (iter2.hasNext()) {

        final Element role1 = (Element)iter1.next();
        final Element role2 = (Element)iter2.next();

        compareOneAssociationRolesPair(role1, role2, ignoreRoleNames, "role of:" + quid);

      } else {
        break;
      }
    }

    // Any element left in either iterator means the counts differ; e.g. 3 roles against 2: two
    // pairs are compared, then iter1 still holds one.
    if (iter1.hasNext() || iter2.hasNext())
      System.out.println("Mismatched # of roles in assocation " + quid);

  } // compareOneAssociationPair()

  // ____________________________________________________________________________

  private void compareOneAssociationRolesPair(Element role1, Element role2, boolean ignoreRoleNames, String quid) {

    // Removing NAME changes the role elements kept in the association maps, not copies of them.
    if (ignoreRoleNames) {
      role1.removeAttribute("NAME");
      role2.removeAttribute("NAME");
    }

    // These role attributes are never compared. NAME joins them when the stereotype is foreignKey
    // or assignable.
    final Set<String> filter = new HashSet<>();

    filter.add(kContainment);
    filter.add(kNavigable);
    filter.add(kCardinality);
    filter.add(kQuid);
    filter.add(kQuidU);

    final String attribsDiff = compareAttributes(role1.getAttributes(), role2.getAttributes(), null, filter);

    if (attribsDiff != null)
      System.out.println("Association roles differ: " + quid + " : " + attribsDiff);

  } // ()

  // ____________________________________________________________________________

  private void compareElements(Element oneRoot, Element twoRoot, String qualifiedName) throws JDOMException {

    // When both elements are CLASS with a STEREOTYPE that is present but blank, nothing is
    // checked: not their attributes, not their children, not their associations. A missing
    // STEREOTYPE does not count as blank here.
    if (isUnstereotypedElements(oneRoot, twoRoot)) {
      return;
    }

    // Read before removeDebugInfo deletes QUID from non-association elements, so the attribute
    // report below can still show it.
    final String quid1 = getQuid(oneRoot);

    // Pulls the associations out of the trees into the association maps,
    // normalising their quids to a maximum of 12 characters
    separateAssociations(oneRoot, kAssocMap1);
    // Separating before the child count and the child loop means associations never count as
    // children and are never matched here.
    separateAssociations(twoRoot, kAssocMap2);

    // this method strips all objects responsible for debugging and comparison.
    removeDebugInfo(oneRoot);
    // Stripping both sides before the count check keeps removed options, dependencies and
    // original-file children from making the child counts differ.
    removeDebugInfo(twoRoot);

    // Attributes
    final Set<String> filter = new HashSet<>();
    // This filter set is passed to compareAttributes, which skips any attribute whose name it
    // holds on either side.
    filter.add(kXCodePackage);

    final List<Attribute> oneAttributes = oneRoot.getAttributes();
    // Only the second element's TYPE is checked here; applyCodepackagePrefix returns without
    // change if the first has none.
    if (twoRoot.getAttribute("TYPE") != null){
      //Lets explicitly apply code package information so type match is exact
      applyCodepackagePrefix(oneRoot, twoRoot);
    }

    // The element name is passed as context, so compareAttribValues can apply its rules for
    // operation, attribute and option elements.
    final String attribsDiffer = compareAttributes(oneAttributes, twoRoot.getAttributes(), oneRoot.getName(), filter);

    if (attribsDiffer != null) {
      System.out.println(" compareAttributes* : " + quid1 + "  " + attribsDiffer + " ### " + oneRoot.getName());
      stNumDifferences++;
    }

    // Check child nodes
    final List oneChildren = oneRoot.getChildren();

    // At the MODEL level a child count mismatch is tolerated and the children are still walked.
    // Anywhere else the mismatch ends the comparison of this element's children.
    if ((oneChildren.size() != twoRoot.getChildren().size()) && (!oneRoot.getName().equals("MODEL"))) {
      // Ignore case where number of nodes differ for argument passing
      // differences...

      if (!(qualifiedName.equals("MODEL::DeferredProcessing::startProcess")) &&
          !(qualifiedName.equals("MODEL::IEGExecutionInfo::readExec")) &&
          !(qualifiedName.equals("MODEL::IEGRuntime::gotoPage"))) {
        System.out.println(new StringBuilder().append("Different number of children in node ").append(qualifiedName)
            .append(". [").append(oneChildren.size()).append(" / ").append(twoRoot.getChildren().size()).append("] ")
            .append("<").append(oneChildren).append("> ").append("<").append(twoRoot.getChildren()).append("> ")
            .append(" || QN: <").append(getQName(oneRoot)).append("> <").append(getQName(twoRoot)).append(">")
            .toString());
        stNumDifferences++;
      }

      // Returns for the three excluded names too, so their children are never compared.
      return;
    }

    Element oneChild, twoChild;

    for (final Iterator oneChildIter = oneChildren.iterator(); oneChildIter.hasNext();) {

      final Object oneChildTest = oneChildIter.next();
      oneChild = (Element)oneChildTest;

      // A present NAME means matching by NAME and QUALIFIEDNAME; a missing NAME means matching by
      // element name.
      final String oneName = oneChild.getAttributeValue("NAME");

      // CLASS.ASSOCIATION children are normally gone already, because separateAssociations ran on
      // this element above.
      if ((oneChild.getName().equals(kClassOriginalFile)) || (oneChild.getName().equals(kClassAssociation))
          || (oneChild.getName().equals(kClassDependency)) || (oneChild.getName().equals("CLASS.INHERIT"))) {
        // do not compare these. Exists only in one file or already gathered.
      } else if (kShadow.equalsIgnoreCase(oneChild.getAttributeValue(kStereotype))
          || ((oneName != null) && oneName.endsWith("::Shadow"))) {

        // Shadow elements are not compared; only their associations are gathered
        separateAssociations(oneChild, kAssocMap1);

        // Only the first shadow child in tree two whose NAME equals oneName gives up its
        // associations; when oneName is null, any shadow child qualifies. Shadow elements
        // themselves are never compared.
        for (final Iterator twoIter = twoRoot.getChildren().iterator(); twoIter.hasNext();) {
          final Element candidate = (Element)twoIter.next();
          final String candidateName = candidate.getAttributeValue("NAME");
          if ((kShadow.equalsIgnoreCase(candidate.getAttributeValue(kStereotype))
              || ((candidateName != null) && candidateName.endsWith("::Shadow")))
              && ((oneName == null) || oneName.equals(candidateName))) {
            separateAssociations(candidate, kAssocMap2);
            break;
          }
        }

      } else {
        twoChild = null;

        // See if the child exists in the second structure...
        if (oneName != null) {
          // Match by name; the qualified name must agree as well unless it is
          // missing or the element is a rules or domain definition element
          final String oneQualifiedName = oneChild.getAttributeValue(kQualifiedName);

          // The first candidate that qualifies wins. For example, oneQualifiedName "Pkg::Rules::X"
          // accepts any candidate with the same NAME, whatever its QUALIFIEDNAME.
          for (final Iterator twoIter = twoRoot.getChildren().iterator(); twoIter.hasNext();) {
            final Element candidate = (Element)twoIter.next();
            if (oneName.equals(candidate.getAttributeValue("NAME"))
                && ((oneQualifiedName == null)
                    || oneQualifiedName.equals(candidate.getAttributeValue(kQualifiedName))
                    || oneQualifiedName.contains("::Rules::")
                    || oneQualifiedName.contains("::DomainDefinitions::"))) {
              twoChild = candidate;
              break;
            }
          }
        } else {
          // do direct match for attributes. There is no name.
          twoChild = twoRoot.getChild(oneChild.getName());
        }

        // Children present only in tree two are never reported by this loop; they show up only
        // through the count check above.
        if (twoChild == null) { // This means not found in the second structure, above

          // An unnamed child that is not found is printed but not counted as a difference.
          if (oneName == null) {

            System.out.println("Node not found, " + oneChild + " in " + stTwoFileName + " whose parent is "
                + qualifiedName);
          } else if (oneName.equals("INTERMEDIATE_CODETABLE_CODE")
              || oneName.equals("UNNAMED_CODETABLE_CODE")
              || oneName.equals("IS_CODE_TABLE_ROOT")
              || oneChild.getName().equals("PACKAGE")) {
            // not reported
          } else {
            // Named children other than the excluded code-table names and PACKAGE elements count
            // as a difference.
            System.out.println("Node not found, " + oneChild.getName() + " with NAME=" + oneName + " in " + stTwoFileName
                + " whose parent is " + qualifiedName);
            stNumDifferences++;
          }

          // An unmatched child is not recursed into.
          continue;
        }

        // Texts are compared after trimming only, so differing inner whitespace counts as a
        // difference, even though the message prints both values normalised.
        if ((oneChild.getText() != null) && !oneChild.getText().trim().equals(twoChild.getText().trim())) {

          System.out.println(new StringBuilder().append("Values differ on Nodes ").append(oneChild.getName())
              .append(" with NAME ").append(qualifiedName).append(".").append("<")
              .append(normaliseString(oneChild.getText())).append("> ").append("<")
              .append(normaliseString(twoChild.getText())).append(">").toString());
          stNumDifferences++;

        }

        // Check the attributes of the children and their children
        compareElements(oneChild, twoChild, qualifiedName + "::" + oneName);
      }
    }
  } // compareElements()

  // ____________________________________________________________________________
  private void applyCodepackagePrefix(Element e1, Element e2) {
	   // Only the second element is ever rewritten, and only when the first TYPE contains a dot
	   // and the second does not. For example, "a.b.Foo" against "Foo", with x.code_package "a.b"
	   // on the second element or its nearest ancestor, turns the second into "a.b.Foo".
	   final String type1 = getAttribValue(e1, "TYPE");
	   final String type2 = getAttribValue(e2, "TYPE");
	  
	   if (type1 == null || type2 == null){
		   return;
	   } else if (type1.indexOf(kDot) != -1 && type2.indexOf(kDot) == -1){
		   final String codePackage = getNearestCodePackageSpec(e2);
		   // No package found, or an empty one, leaves the second TYPE unchanged, so the
		   // difference is reported as is.
		   if (codePackage != null && codePackage.length() > 0){
			   e2.setAttribute("TYPE", codePackage + kDot + type2);
		   }
	   }
  }
  // ____________________________________________________________________________
  
  private String getQName(Element e) {
    // Walks up until an ancestor has QUALIFIEDNAME; e.g. a CLASS.OPERATION under a CLASS with
    // QUALIFIEDNAME "Pkg::Foo" yields "Pkg::Foo::CLASS.OPERATION".
    final Attribute qnAttrib = e.getAttribute(kQualifiedName);
    if (qnAttrib != null) {
      return qnAttrib.getValue();
    }

    final Element parentElement = e.getParentElement();
    if (parentElement != null) {
      return getQName(parentElement) + "::" + e.getName();
    }

    return e.getName();

  } // getQName()

  // ____________________________________________________________________________

  private String getNearestCodePackageSpec(Element e) {
    // Looks at the element, then each ancestor up to the root; returns the first x.code_package
    // found, or null if none has one.
    final Attribute qnAttrib = e.getAttribute(kXCodePackage);
    if (qnAttrib != null) {
      return qnAttrib.getValue();
    }

    final Element parentElement = e.getParentElement();
    if (parentElement != null) {
      return getNearestCodePackageSpec(parentElement);
    }

    return null;

  } // getNearestCodePackageSpec()

  // ____________________________________________________________________________

  private void separateAssociations(Element e, Map<String, Element> assocMap) {

    final List childList = e.getChildren();

    // Walks backwards because removeContent shrinks the live children list; a forward index would
    // skip the child that follows each removed association.
    for (int i = childList.size() - 1; i >= 0; --i) {

      final Element currentChild = (Element)childList.get(i);

      if (currentChild.getName().equals(kClassAssociation)) {

        // Quid value that is normalised to maximum of 12 characters
        final String longQuid = getQuid(currentChild);

        // For example, a 14-character quid "ABCDEFGHIJKLMN" becomes "CDEFGHIJKLMN"; the shortened
        // value becomes the map key that pairs associations across the two models.
        final String shortQuid = shortenQuid(longQuid);

        // Remove long attribute from tree
        currentChild.removeAttribute(kQuid);

        // Normalise case of STEREOTYPE attribute
        final String stereotype = getAttribValue(currentChild, kStereotype);
        if (stereotype != null) {
          // Lowercased so a difference in stereotype case is neither reported nor allowed to break
          // content matching.
          currentChild.setAttribute(kStereotype, stereotype.toLowerCase());
        }

        // The maps cover the whole tree, so duplicates under different parents are caught too. The
        // later put replaces the earlier element, which is then never compared.
        if (assocMap.containsKey(shortQuid)) {
          System.out.println("Duplicate quid: " + shortQuid + " " + getQName(currentChild));
        }

        assocMap.put(shortQuid, currentChild);

        // Removed from the tree so it no longer counts as a child or takes part in the child walk.
        e.removeContent(currentChild);

      }

    }

  } // separateAssociations()

  
  // ____________________________________________________________________________

  private String shortenQuid(String longQuid) {

    if (longQuid == null) {
      return null;
    }

    final String result;

    // Values of 12 characters or fewer are returned unchanged; null passes through as null.
    if (longQuid.length() > kMaxQuidLength) {
      result = longQuid.substring(longQuid.length() - kMaxQuidLength);
    } else {
      result = longQuid;
    }

    return result;
  }

  // ____________________________________________________________________________

  public String getQuid(Element e) {

    // Used for both trees and for associations; returns null when the element has no QUID.
    return getAttribValue(e, kQuid);
  }

  // ____________________________________________________________________________

  public String getAttribValue(Element e, String attribName) {

    // A null element or a missing attribute both give null.
    if (e == null) {
      return null;
    }

    final Attribute quidAttrib = e.getAttribute(attribName);

    if (quidAttrib != null) {
      return quidAttrib.getValue();
    }

    return null;

  } // ()
  

  // ____________________________________________________________________________

  private String compareAttributes(List<Attribute> attributes1, List<Attribute> attributes2, String context,
      Set<String> filterIn) {

    // A null filter means every attribute is compared.
    final Set<String> filter = filterIn != null ? filterIn : new HashSet<>();

    final StringBuffer msg = new StringBuffer();

    // TreeMaps keyed by name, so differences are reported in attribute-name order.
    final Map<String, String> map1 = getAttribsMap(attributes1);

    final Map<String, String> map2 = getAttribsMap(attributes2);

    Map.Entry current1;
    String removed2, val;

    for (final Iterator iter1 = map1.entrySet().iterator(); iter1.hasNext();) {

      current1 = (Map.Entry)iter1.next();

      if (filter.contains(current1.getKey())) {
        continue;
      }

      // Remove the entry from map2. If the entry does not exist there
      // then there will be no append on the message.
      removed2 = normaliseString(map2.remove(current1.getKey()));

      val = normaliseString((String)current1.getValue());

      // Every name taken from map1 is removed from map2, so whatever stays in map2 exists only in
      // the second list. Because normaliseString keeps non-null input non-null, null here means
      // the name is absent.
      if (removed2 == null) {

        msg.append(" [-" + current1.getKey() + ":" + val + "]");

      } else if (!compareAttribValues(context, (String)current1.getKey(), removed2, val)) {

        // The first list's value is printed first, so "[TYPE:<int> != <long>]" means the first
        // file has int.
        msg.append(" [" + current1.getKey() + ":<" + val + "> != <" + removed2 + ">]");
      }

    }

    Map.Entry current2;

    for (final Iterator iter2 = map2.entrySet().iterator(); iter2.hasNext();) {

      current2 = (Map.Entry)iter2.next();

      if (filter.contains(current2.getKey())) {
        continue;
      }

      // Values that exist only in the second list are printed as they are, not normalised.
      msg.append(" [+" + current2.getKey() + ":" + current2.getValue() + "]");

    }

    // For example, {NAME=a, TYPE=int} against {NAME=a, MODE=out} returns "< [-TYPE:int]
    // [+MODE:out]>"; identical lists give null.
    if (msg.toString().trim().length() > 0) {
      return "<" + msg.toString() + ">";
    }

    return null;

  } // ()

  // ____________________________________________________________________________

  private boolean compareAttribValues(String context, String name, String val1, String val2) {

    // Either value null against a non-null one counts as different; two nulls count as equal.
    if ((val1 == null) && (val2 == null)) {
      return true;
    } else if ((val1 == null) && (val2 != null)) {
      return false;
    } else if ((val1 != null) && (val2 == null)) {
      return false;
    }

    // For every attribute of CLASS.OPERATION and CLASS.ATTRIBUTE elements, "void" equals the empty
    // string, so TYPE="void" matches TYPE="".
    if (kClassOperation.equals(context) || kClassAttribute.equals(context)) {

      final String v1 = val1.equals(kVoid) ? "" : val1;
      final String v2 = val2.equals(kVoid) ? "" : val2;
      return v1.equals(v2);
    } else if ((context != null) && context.endsWith(kDot + "OPTION")) {
      // boolean options can differ in case, so compare ignoring the case
      if (isBooleanOptionValue(val1) && isBooleanOptionValue(val2)) {
        // Only case is forgiven, so "YES" equals "yes", but "yes" against "true" still differs.
        return val1.equalsIgnoreCase(val2);
      }
    }

    return val1.equals(val2);

  } // compareAttribValues

  // ____________________________________________________________________________

  private boolean isBooleanOptionValue(String val1) {

    // Null is not a boolean option value; the four words match in any case.
    return (val1 != null)
        && (val1.equalsIgnoreCase("yes") || val1.equalsIgnoreCase("no") || val1.equalsIgnoreCase("true") || val1
            .equalsIgnoreCase("false"));
  }

  // ____________________________________________________________________________

  public static String normaliseString(String s) {

    if (s == null) {
      return null;
    }

    final String oneSpace = " ";

    final String twoSpaces = oneSpace + oneSpace;

    final String kLf = "\n";
    final String kCr = "\r";
    final String kTab = "\t";

    // For example, "  a\t\tb\r\n" becomes "a b" once line breaks and tabs are spaces, runs are
    // collapsed and the ends are trimmed.
    String result = s.replace(kLf.charAt(0), ' ');
    result = result.replace(kCr.charAt(0), ' ');
    result = result.replace(kTab.charAt(0), ' ');

    // A loop is needed because one pass turns four spaces into two.
    while (-1 != result.indexOf(twoSpaces)) {
      result = result.replace(twoSpaces, oneSpace);
    }

    return result.trim();

  } // normaliseString()

  // ____________________________________________________________________________

  private Map<String, String> getAttribsMap(List<Attribute> attributeList) {

    // A repeated attribute name keeps its last value.
    final Map<String, String> result = new TreeMap<>();

    for (final Iterator iter1 = attributeList.iterator(); iter1.hasNext();) {

      Object o = iter1.next();

      if (o instanceof Attribute) {
        final Attribute a = (Attribute)o;

        result.put(a.getName(), a.getValue());
      }

    }

    return result;

  } // ()

  // ____________________________________________________________________________

  private boolean isUnstereotypedElements(Element e1, Element e2) {

    // True only when both elements qualify; then compareElements skips the pair.
    return isUnstereotypedElements(e1) && isUnstereotypedElements(e2);

  } // isUnstereotypedElements()

  // ____________________________________________________________________________

  private boolean isUnstereotypedElements(Element e1) {

    if (kClass.equals(e1.getName())) {

      final Attribute stereotypeAttrib = e1.getAttribute(kStereotype);
      if (stereotypeAttrib != null) {

        final String val = stereotypeAttrib.getValue();

        // A STEREOTYPE that is empty or only whitespace counts as blank.
        if ((val == null) || (val.trim().length() == 0)) {
          return true;
        }

      }
    }

    return false;

  } // isUnstereotypedElements()

  // ____________________________________________________________________________

  private void removeDebugInfo(Element element) {

    // Options are removed by their NAME, and only from elements of the given kind: three from
    // CLASS.OPERATION, MANDATORY from CLASS.
    removeOption(element, kClassOperation, kClassOperationOption, "OUTPUT_ARG_NAME");
    removeOption(element, kClass, kClassOption, "MANDATORY");
    removeOption(element, kClassOperation, kClassOperationOption, "SERVICE_LAYER_METHOD_TYPE");
    removeOption(element, kClassOperation, kClassOperationOption, "READMULTI_LIM");
    element.removeChildren(kClassDependency);
    element.removeAttribute(kXQuidU);
    element.removeAttribute(kXShadowType);
    element.removeAttribute(kXShadowType);
    element.removeAttribute(kXOriginalFileName);

    // Quid value that is normalised to maximum of 12 characters
    final String quid = getQuid(element);
    // Method will set a shortened quid in the XML element.
    if (quid != null) {
      // QUID is shortened here but then removed from every element except CLASS.ASSOCIATION; QUIDU
      // stays on the element in its shortened form.
      element.setAttribute(kQuid, shortenQuid(quid));
    }

    // Repeat for quidu
    final String quidu = getAttribValue(element, kQuidU);
    // Method will set a shortened quidu in the XML element.
    if (quidu != null) {
      element.setAttribute(kQuidU, shortenQuid(quidu));
    }

    element.removeChildren("x.association.role.originalfile");
    element.removeChildren(kClassAssocOriginalFile);
    
    if (!element.getName().equals(kClassAssociation)){
      //retain quid for associations
      element.removeAttribute(kQuid);
    }
    
    element.removeChild(kClassOriginalFile);

    // Ignore an empty MODE attribute or MODE="in"
    final Attribute modeAttrib = element.getAttribute(kMode);
    if (modeAttrib != null) {
      final String v = modeAttrib.getValue();
      // An absent MODE, an empty MODE and MODE="in" all compare as equal, since the last two are
      // removed.
      if ((v == null) || v.equals("") || v.equals("in")) {
        element.removeAttribute(kMode);
      }
    }

    // Ignore the STEREOTYPE="" attribute
    final Attribute stereotypeAttrib = element.getAttribute(kStereotype);
    if (stereotypeAttrib != null) {
      final String v = stereotypeAttrib.getValue();
      if ((v == null) || v.equals("")) {
        // Removing an empty STEREOTYPE makes it equal to a missing one.
        element.removeAttribute(stereotypeAttrib);
      }
    }

  } // removeDebugInfo()

  // ____________________________________________________________________________
  // Removes the option children with the given name from an element of the
  // given kind.

  private void removeOption(Element element, String parentName, String elementName, String optionName) {
    
    // A null parentName would match any element; the callers always pass one.
    if (parentName != null && !parentName.equals(element.getName())) {
      return;
    }

    final List children = element.getChildren(elementName);

    // iterate from the end as matching children are removed from the live list
    for (int i = children.size() - 1; i >= 0; i--) {

      final Object o = children.get(i);

      if (o instanceof Element) {
        final Element e = (Element)o;

        final Attribute nameAttrib = e.getAttribute("NAME");
        if (nameAttrib != null) {
          // Options without a NAME attribute are kept.
          if (optionName.equals(nameAttrib.getValue())) {
            element.removeContent(e);
          }
        }

      }
    }

  } // removeOption()

  // ____________________________________________________________________________

  private String serializeElement(Element e, boolean doRecurse, Set<String> filter) {

    // Produces e.g. "<CLASS.ASSOCIATION.ROLE [CLASS=Foo][NAME=r]>": attributes are sorted by name,
    // so attribute order in the file does not matter.
    final StringBuffer resultBuffer = new StringBuffer();

    resultBuffer.append("<");
    resultBuffer.append(e.getName());
    resultBuffer.append(" ");

    final Map<String, String> attribMap = new TreeMap<>();

    final List<Attribute> attributes = e.getAttributes();

    for (final Iterator<Attribute> attribIter = attributes.iterator(); attribIter.hasNext();) {
      final Attribute attrib = attribIter.next();

      // Filtered attribute names are left out of the string entirely.
      if (filter != null) {
        if (filter.contains(attrib.getName())) {
          continue;
        }
      }

      attribMap.put(attrib.getName(), attrib.getValue());
    }

    for (final Iterator<Map.Entry<String, String>> iter = attribMap.entrySet().iterator(); iter.hasNext();) {
      final Map.Entry<String, String> attrib = iter.next();

      resultBuffer.append("[");
      resultBuffer.append(attrib.getKey());
      resultBuffer.append("=");
      resultBuffer.append(attrib.getValue());
      resultBuffer.append("]");
    }

    // When recursing, the filter also drops child elements by name, and children are appended
    // inside the closing bracket in document order.
    if (doRecurse) {
      for (final Iterator<Element> childIter = e.getChildren().iterator(); childIter.hasNext();) {

        final Element child = childIter.next();

        if (filter.contains(child.getName())) {
          continue;
        }

        resultBuffer.append(serializeElement(child, true, filter));
      }
    }

    resultBuffer.append(">");

    return resultBuffer.toString();
  } // serializeElement()

  // ____________________________________________________________________________

  private String serializeAssociation(Element association) {

    final StringBuffer resultBuffer = new StringBuffer();

    // Filter shared by the association and its roles, so the quids, the role flags and the shadow
    // type never affect content matching.
    final Set<String> roleFilter = new HashSet<>();
    roleFilter.add(kQuid);
    roleFilter.add(kQuidU);
    roleFilter.add(kContainment);
    roleFilter.add(kNavigable);
    roleFilter.add(kShadowType);
    roleFilter.add(kClassAssocOriginalFile);

    // Only the association's own attributes; the roles are appended below.
    resultBuffer.append(serializeElement(association, false, roleFilter));

    /*
     * Append serialized roles, to avoid mismatch because of different
     * roles order in different order files
     */
    final String stereotype = getAttribValue(association, kStereotype);
    final boolean ignoreRoleName = kForeignKey.equalsIgnoreCase(stereotype) || kAssignable.equalsIgnoreCase(stereotype);

    // NAME is added after the association has been serialized, so the association keeps its NAME
    // and only the role names are dropped.
    if (ignoreRoleName) {
      // Role name omitted from comparison
      roleFilter.add("NAME");
    }

    final List<Element> roles = association.getChildren("CLASS.ASSOCIATION.ROLE");

    // Only two-role associations get a content key. Any other count embeds the count and the
    // element list, which is unlikely to match anything.
    if (roles.size() == 2) {

      final String r1 = serializeRole(roles.get(0), roleFilter);
      final String r2 = serializeRole(roles.get(1), roleFilter);

      final String n1 = scanRoleKeys(roles.get(0), kName);
      final String t1 = scanRoleKeys(roles.get(0), kType);
      final String n2 = scanRoleKeys(roles.get(1), kName);
      final String t2 = scanRoleKeys(roles.get(1), kType);

      // Each description holds the role, its own key NAMEs, and the other role's key TYPEs, which
      // ties each role to its partner.
      final String role1Description = r1 + "/" + n1 + t2 + " ";

      final String role2Description = r2 + "/" + n2 + t1 + " ";

      final String key1 = getRoleSortingKey(roles.get(0));
      final String key2 = getRoleSortingKey(roles.get(1));

      // The role with the larger sorting key goes first. For example, keys "B/…" and "A/…" always
      // yield the B role first, so two models listing the roles in opposite order give the same
      // string.
      if (key1.compareTo(key2) > 0) {
        resultBuffer.append(role1Description);
        resultBuffer.append(role2Description);
      } else {
        resultBuffer.append(role2Description);
        resultBuffer.append(role1Description);
      }

    } else {
      // The message becomes part of the key, so such associations are usually reported as not
      // matched.
      resultBuffer.append(" Invalid # of roles: " + roles.size() + " " + roles);
    }

    return resultBuffer.toString();

  } // serializeAssociation()

  // ____________________________________________________________________________

  private String serializeRole(Element e, Set<String> filter) {

    return serializeElement(e, false, filter);

  } // ()

  // ____________________________________________________________________________

  private String getRoleSortingKey(Element role) {

    // Missing attributes appear as the text "null", e.g. "Foo/null/r".
    final String result = getAttribValue(role, kClass) + "/" + getAttribValue(role, kQualifiedClass) + "/"
        + getAttribValue(role, kName);

    return result;

  } // getRoleSortingKey()

  // ____________________________________________________________________________

  private String scanRoleKeys(Element role, String attribName) {

    // Values of all CLASS.ASSOCIATION.ROLE.KEY children are joined with no separator. No keys
    // gives "", and a key without the attribute adds "null".
    final StringBuffer result = new StringBuffer("");

    for (final Iterator<Element> iter = role.getChildren(kClassAssocRoleKey).iterator(); iter.hasNext();) {
      final Element k = iter.next();

      final String value = getAttribValue(k, attribName);
      result.append(value);
    }

    return result.toString();
  }
} // class ModelCompare
