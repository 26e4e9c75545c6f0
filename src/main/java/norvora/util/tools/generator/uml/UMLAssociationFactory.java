package norvora.util.tools.generator.uml;

import norvora.util.tools.generator.ExcludedClassesProcessor;
import norvora.util.tools.generator.Generator;
import norvora.util.tools.generator.Phase3Translate;
import norvora.util.tools.generator.Phase4ModelGen;
import norvora.util.tools.generator.code.CodeWriterTools;
import norvora.util.tools.generator.message.GeneratorException;
import norvora.util.tools.generator.message.MsgFactory;
import norvora.util.tools.generator.message.Trace;
import norvora.util.tools.generator.model.CardinalityType;
import norvora.util.tools.generator.model.UMLAssociation;
import norvora.util.tools.generator.model.UMLAssociationRole;
import norvora.util.tools.generator.model.UMLAttribute;
import norvora.util.tools.generator.model.UMLClass;
import norvora.util.tools.generator.model.ext.UMLEntityClass;
import norvora.util.tools.generator.model.ext.UMLExtensionClass;
import norvora.util.tools.generator.model.ext.UMLModelExt;
import norvora.util.tools.generator.model.ext.UMLProcessClass;
import norvora.util.tools.generator.model.ext.UMLRdoClass;
import norvora.util.tools.generator.model.ext.UMLShadowClass;
import norvora.util.tools.generator.model.ext.UMLStructClass;
import norvora.util.tools.generator.model.ext.UMLUnstereotypedClass;
import norvora.util.tools.generator.model.ext.UMLWSInboundClass;

import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import org.jdom.Element;

/**
 * An association factory takes an association xml element, validates it and then
 * creates an association class as long as its validation is successful.
 * <p>
 * This is achieved by performing the following tasks:
 * <ul>
 * <li>creating and populating an association;
 * <li>validating its components and values. If association validates, then we
 *     add a back reference from each role class to the newly created association
 *     </ul>
 */
public final class UMLAssociationFactory extends UMLObjectFactory {

  // indicates that the association key existed in both roles
  private boolean validationKeysContainedInBothRoles;

  // indicates that an usninterpretable modifier was supplied
  private boolean valUnrecognisedCardinalityTypeSpecified;

  // the cardinality string that produced the error
  private String inValidCardinalityString = "";

  // indicates that a class was declared erroneously
  private boolean validationRoleClassNotFound;

  // string that stores the erroneous name of a role class
  private String nameOfRoleClassMissing = "";

  // contains the erroneous qualified name of a role class
  private String qualifiedNameOfRoleClassMissing = "";

  // indicates that keys have already been declared in one of the roles
  private boolean roleKeysPopulated;

  // Indicates if the role class name is found in the excluded classes collection.
  private boolean roleClassInExcludedClassesFile;

  /**
   * Converts a boolean string into an actual boolean type.
   *
   * @param booleanString
   * A "true" or "false" string.
   *
   * @return
   * An appropriate boolean value meaning.
   */
  private boolean convertBoolean(String booleanString) {

    boolean result = false;

    // Any value other than "true", in any letter case, gives false; a null string throws.
    String lowerBoolean = booleanString.toLowerCase();

    if (lowerBoolean.equals("false")) {
      result = false;
    } else if (lowerBoolean.equals("true")) {
      result = true;
    }
    return result;
  }

  /**
   * Converts the cardinality string into the appropriate enumerator type.
   *
   * @param cardinalityString
   * The cardinality string to be converted.
   *
   * @return
   * An appropriate enumerator of CardinalityType.
   */
  private CardinalityType convertCardinality(String cardinalityString) {

    CardinalityType result = CardinalityType.kBlank;

    // Matching is case insensitive, so "0..N" is accepted; a null string throws before the empty
    // check.
    String lowerCardinality = cardinalityString.toLowerCase();

    if (CodeWriterTools.isNullOrEmpty(lowerCardinality)) {
      result = CardinalityType.kBlank;
    } else if (lowerCardinality.equals("0..n")) {
      result = CardinalityType.kZeroOrMore;
    } else if (lowerCardinality.equals("1")) {
      result = CardinalityType.kOne;
    } else if (lowerCardinality.equals("1..1")) {
      result = CardinalityType.kOne;
    } else if (lowerCardinality.equals("1..n")) {
      result = CardinalityType.kOneOrMore;
    } else if (lowerCardinality.equals("n")) {
      result = CardinalityType.kMany;
    } else {
      // Unknown values give kBlank and record the raw string for the later error message; only the
      // last bad string is kept.
      valUnrecognisedCardinalityTypeSpecified = true;
      inValidCardinalityString = cardinalityString;
    }
    return result;
  }

  /**
   * Sets the attributes of the association, its roles, its role class, role keys,
   * then sends the association to report so that it is created in the uml model.
   *
   * @param xercesSource An xml element containing association information.
   *
   * @throws GeneratorException Generic exception thrown by the Generator
   */
  private void createAndPopulateAssociation(Element xercesSource)
    throws GeneratorException {

    String name = xercesSource.getAttributeValue("NAME");
    String stereotype = xercesSource.getAttributeValue("STEREOTYPE").toLowerCase();
    boolean val143Failed = false;

    // create a new association
    setUmlTarget(new UMLAssociation(name, stereotype));
    getUmlTarget().setQuid(xercesSource.getAttributeValue("QUID"));
    // get an association
    UMLAssociation assoc = (UMLAssociation)getUmlTarget();
    // get two association roles
    List<Element> nodeList =
      xercesSource.getChildren("CLASS.ASSOCIATION.ROLE");

    // Returning here leaves the association with no roles and never adds it to any class, so
    // nothing downstream sees it.
    if (2 != nodeList.size()) {
      // this is an internal error as the DTD should have restricted two
      // associations
      MsgFactory.msg(31420)
        .arg(Phase3Translate.getElementDescriptionString(xercesSource))
        .report();
      return;
    }

    // populate an association role with details and create a UML inverse
    // representation of it
     populateOneRole(assoc, nodeList.get(0), nodeList.get(1));
     // Both calls share this factory's flags, so the second call sees roleKeysPopulated set by the
     // first and can flag keys declared in both roles; swapping the order only changes which role
     // the conflict is noticed on.
     populateOneRole(assoc, nodeList.get(1), nodeList.get(0));

    // when the class of a role could not be found then check its qualified name
    // against the excluded classes list. If it is not present then
    // we handle two situations:
    // 1. when qualified names are required by the compiler argument, then
    // do not fall back to searching for unque class names.
    // 2. qualified names are allowed, then attempt to fall back to searching
    // for unique class names.
    if (roleClassInExcludedClassesFile) {
      // do not continue.
      return;

    } else if (validationRoleClassNotFound) {

      // obtain the presnt role class
      String nameOfRoleClassPresent = "";

      // When a role class is not found, populateOneRole returns before addRole, so the null role
      // is the missing one and the other role gives the present class name. Both roles can be
      // non-null when the class was found by unique name but its absolute class was not, leaving
      // nameOfRoleClassPresent empty until the check further down.
      if (assoc.getRoleA() == null) {
        if (assoc.getRoleB() == null) {

          // this should not happen at all unless the model is broken
          // where missing roles are equated to roles of classes not found
          MsgFactory.msg(21030)
            .arg(Phase3Translate.getElementDescriptionString(xercesSource))
            .report();
          // Both roles null means neither class resolved; there is no present class name to
          // report.
          return;
        } else {
          nameOfRoleClassPresent = assoc.getRoleB().getRoleClassName();
        }
      } else if (assoc.getRoleB() == null) {
        nameOfRoleClassPresent = assoc.getRoleA().getRoleClassName();
      }

      // get classes with a suspected mismatched name
      Vector<UMLClass>missingRoleClasses =
        UMLModelExt.getDefaultModel().getClassByName(nameOfRoleClassMissing);

      // populate the class names found
      int missingRoleClassesSize = missingRoleClasses.size();

      if (missingRoleClassesSize > 0) {

        // prepare all the package names associated with the classes, if any
        StringBuffer foundInPackages = new StringBuffer();

        // Builds a comma separated package list, for example "a::b::C" and "x::C" give "a::b, x".
        for (int i = 0; i < missingRoleClasses.size(); i++) {

          if (i > 0) {
            foundInPackages.append(",").append(" ");
          }

          // store its fully qualified name
          String missingRoleClassQualifiedName =
            missingRoleClasses.elementAt(i).getQualifiedName();

          // discard the main name to leave the packages
          foundInPackages
            .append(CodeWriterTools.truncateAtLastString(missingRoleClassQualifiedName, "::"));
        }

        // when qualified names are required the missing class is reported
        // as an error. Otherwise we may fall back to unique names only when
        // a single class is found to match that unique name in the entire model
        if (!Generator.shouldNotUseQualifiedRoleClassNames()) {

          // Both branches report the same error; with qualified names required, any match by short
          // name is still a failure.
          if (missingRoleClassesSize == 1) {

            MsgFactory.msg(31410)
              .arg(nameOfRoleClassPresent)
              .arg(nameOfRoleClassMissing)
              .arg(qualifiedNameOfRoleClassMissing)
              .arg(foundInPackages.toString())
              .report();

          } else {

            MsgFactory.msg(31410)
              .arg(nameOfRoleClassPresent)
              .arg(nameOfRoleClassMissing)
              .arg(qualifiedNameOfRoleClassMissing)
              .arg(foundInPackages.toString())
              .report();
          }

          return;
        }

        // when using qualified class names in associatoins
        // the not found role class name may be unknown yet it may be present
        // so we need to establish a case for this
        if (nameOfRoleClassPresent.length() == 0) {

          // Both roles exist here, so whichever role is not the missing name is the present one.
          if (assoc.getRoleA().getRoleClassName().equals(nameOfRoleClassMissing)) {

            // then the other is present
            nameOfRoleClassPresent = assoc.getRoleB().getRoleClassName();

          } else {
            nameOfRoleClassPresent = assoc.getRoleA().getRoleClassName();
          }
        }

        // warn about the problem present
        if (missingRoleClassesSize == 1) {

          MsgFactory.msg(21010)
            .arg(nameOfRoleClassPresent)
            .arg(nameOfRoleClassMissing)
            .arg(qualifiedNameOfRoleClassMissing)
            .arg(foundInPackages.toString())
            .report();

        } else {

          MsgFactory.msg(31410)
            .arg(nameOfRoleClassPresent)
            .arg(nameOfRoleClassMissing)
            .arg(qualifiedNameOfRoleClassMissing)
            .arg(foundInPackages.toString())
            .report();
          return;
        }

      } else {

        // this is the normal case of a class name not being found as it simple
        // does not exist
        // So the only check we do here is check to see if the missing
        // class exists as an unstereotyped class and report a more
        // specific problem.
        if (Phase4ModelGen.getEnableStrictValidations()) {

          // Strict mode gives a more specific error when the missing name matches an unstereotyped
          // class.
          Vector<UMLUnstereotypedClass> roleClassesMissing =
            UMLModelExt.getDefaultModel().getUnstereotypedClassByName(
              nameOfRoleClassMissing);

          if (roleClassesMissing.size() > 0) {

            MsgFactory.msg(21310)
              .arg(nameOfRoleClassMissing)
              .arg(nameOfRoleClassPresent)
              .report();

            return;
          }
        }

        // Just report it like normal
        MsgFactory.msg(40060)
          .arg(nameOfRoleClassMissing)
          .arg(nameOfRoleClassPresent)
          .report();
        return;
      }
    }

    // forbid associations between unstereotyped classes and stereotyped classes
    if (Phase4ModelGen.getEnableStrictValidations()) {

      UMLAssociationRole roleA = assoc.getRoleA();
      UMLAssociationRole roleB = assoc.getRoleB();

      // Either role may be null if its class was not found; the check needs both classes.
      if ((roleA != null) && (roleB != null)) {

        // check for the unstereotyped classes
        UMLClass roleClassA = roleA.getRoleClass();
        UMLClass roleClassB = roleB.getRoleClass();

        if ((roleClassA instanceof UMLUnstereotypedClass)
          || (roleClassB instanceof UMLUnstereotypedClass)) {

          // Two unstereotyped classes form an association that is dropped without error and never
          // added to either class.
          if ((roleClassA instanceof UMLUnstereotypedClass)
            && (roleClassB instanceof UMLUnstereotypedClass)) {

            // an association between two unstereotyped classes is not
            // processed any further
            return;
          } else {

            // other stereotyped classes to any other type is not allowed in
            // an association
            String roleClassAQualifiedName = roleClassA.getQualifiedName();
            String roleClassBQualifiedName = roleClassB.getQualifiedName();

            String unstereotypedClassName = "";
            String className = "";

            if (roleClassA instanceof UMLUnstereotypedClass) {
              unstereotypedClassName = roleClassAQualifiedName;
              className = roleClassBQualifiedName;

            } else {
              unstereotypedClassName = roleClassBQualifiedName;
              className = roleClassAQualifiedName;
            }
            MsgFactory.msg(21310).arg(unstereotypedClassName).arg(
              className).report();
            return;
          }
        }
      }
    }

    // in the DTD, stereotype of an association has been configured to allow
    // any value so it is checked for validity here in terms of what
    // stereotypes it can have.

    if ((stereotype.length() == 0) && !(assoc.getRoleA().isAggregate()
      || assoc.getRoleB().isAggregate())) {

      MsgFactory.msg(20440)
        .arg(assoc.getRoleA().getRoleFullClassName())
        .arg(assoc.getRoleB().getRoleFullClassName())
        .report();
      val143Failed = true;
    }

    // An unknown stereotype is reported and cleared, so later checks treat the association as
    // unstereotyped; the local stereotype variable keeps the original value.
    if (!stereotype.equals("index") && !stereotype.equals("uniqueindex")
      && !stereotype.equals("foreignkey")
      && !stereotype.equals("assignable")
      && !stereotype.equals("extension")
      && !stereotype.equals("")) {

      MsgFactory.msg(20070)
        .arg(assoc.getRoleA().getRoleFullClassName())
        .arg(assoc.getRoleB().getRoleFullClassName())
        .arg(stereotype)
        .report();

      assoc.setStereotype("");
    }

    // an aggregating role requires the other role to have a cardinality
    if (((assoc.getRoleA().isAggregate()) && (assoc.getRoleB().isBlankCardinality()))
      ||  ((assoc.getRoleB().isAggregate()) && (assoc.getRoleA().isBlankCardinality()))) {

       valUnrecognisedCardinalityTypeSpecified = true;
     }

    if (Trace.isStTraceProgress()) {
      MsgFactory.msg(-19950)
        .arg(stereotype)
        .arg(assoc.getRoleA().getRoleClassName())
        .report();
    }

    // The back references are added only here, so an invalid association is never reachable from
    // its role classes.
    if (isValid() && !val143Failed) {

      // if the validation is ok then add a reverse reference from
      // the role classes to the newly created association

      assoc.getRoleA().getRoleClass().addAssociation(assoc);
      assoc.getRoleB().getRoleClass().addAssociation(assoc);

      // Apply an extension to the association if present and
      // perform validation checks.
      if (stereotype.equals("extension")) {

        // We now need to find out which of the A or B roles is attached to
        // the extension class.
        UMLClass extensionClass;
        UMLClass classToBeExtended;

        // If neither class is an extension class, the B class is treated as the extension and the
        // stereotype check below reports it.
        if (assoc.getRoleA().getRoleClass() instanceof UMLExtensionClass) {
          extensionClass = assoc.getRoleA().getRoleClass();
          classToBeExtended = assoc.getRoleB().getRoleClass();
        } else {
          extensionClass = assoc.getRoleB().getRoleClass();
          classToBeExtended = assoc.getRoleA().getRoleClass();
        }

        // ensure that the uml classes have the correct stereotypes
        if (!((extensionClass instanceof UMLExtensionClass)
          && ((classToBeExtended instanceof UMLEntityClass)
            || (classToBeExtended instanceof UMLProcessClass)
            || (classToBeExtended instanceof UMLRdoClass)
            || (classToBeExtended instanceof UMLStructClass)
            || (classToBeExtended instanceof UMLWSInboundClass)))) {

          MsgFactory.msg(40600)
            .arg(extensionClass.getFullName())
            .arg(classToBeExtended.getFullName())
            .report();
        }

        // ensure that the extension class does not take part in more than
        // one extension association
        int associationSize = extensionClass.getAssociations().size();
        int extensionAssoc = 0;

        // The current association was already added above, so a second extension association makes
        // the count exceed one and is reported; a third would report again.
        for (int j = 0; j < associationSize; j++) {
          if (extensionClass.getAssociation(j).getStereotype().equals("extension")) {
            extensionAssoc++;
            if (extensionAssoc > 1) {
              MsgFactory.msg(40610)
                .arg(extensionClass.getFullName())
                .report();
            }
          }
        }

        // from this point on, the classes have passed the basic test. Now
        // the extension can be properly applied
        UMLExtensionClassFactory.applyExtensions(extensionClass, classToBeExtended);
      }
    }
  }

  /**
   * Performs a validation check on the association's key crossovers at its
   * roles and on aggregated role renames, so it can determine if this is a
   * valid association.
   *
   * @return True is we have a valid association, false, otherwise.
   *
   * @throws GeneratorException Generic exception thrown by the Generator
   */
  private boolean isValid() throws GeneratorException {

    // validate that the cardinality string specified was ok. If it is not
    // ok, report it.
    if (valUnrecognisedCardinalityTypeSpecified) {

      UMLClass roleAClass = ((UMLAssociation)getUmlTarget()).getRoleA().getRoleClass();
      UMLClass roleBClass = ((UMLAssociation)getUmlTarget()).getRoleB().getRoleClass();
      // Cardinality problems are not reported when either side is an Rdo class, yet the
      // association is still considered valid.
      if (!((roleAClass instanceof UMLRdoClass) || (roleBClass instanceof UMLRdoClass))) {

        MsgFactory.msg(20300)
          .arg(inValidCardinalityString)
          .arg(roleAClass.getFullName()).arg(roleBClass.getFullName())
          .report();
      }
    }

    // when keys are involved in both roles, the import DTD
    // hierarchy does not allow complete validation and so a special
    // check is put in place to look for this problem. Drop any
    // associations with keys specified in both roles.
    if (validationKeysContainedInBothRoles) {
      // Only this check makes the association invalid; the other reports in this method return
      // true.
      return false;
    }

    UMLAssociation assoc = (UMLAssociation)getUmlTarget();

    // only foreign key and assignable associations may carry role keys
    if (Phase4ModelGen.getEnableStrictValidations()) {

      boolean isAssignableAssociation = assoc.getStereotype().equalsIgnoreCase("assignable");
      boolean isForeignKeyAssociation = assoc.getStereotype().equalsIgnoreCase("foreignkey");

      if (!isForeignKeyAssociation
        && !isAssignableAssociation) {

        // Under strict validation, keys on an association that is neither foreign key nor
        // assignable are reported but do not fail validation.
        if (assoc.classNameOfRoleContainingKeys() != null) {

          String roleAName = assoc.getRoleA() != null
            ? assoc.getRoleA().getRoleClassName() : "";

          String roleBName = assoc.getRoleB() != null
            ? assoc.getRoleB().getRoleClassName() : "";

          MsgFactory.msg(21250)
            .arg(assoc.classNameOfRoleContainingKeys())
            .arg(roleAName).arg(roleBName)
            .report();
        }
      }
    }

    // The following code is intended to check only the sibling roles.
    // This check is disabled when dealing with Rdo classes in all directions
    if (!((assoc.getRoleA().getRoleClass() instanceof UMLRdoClass)
      || (assoc.getRoleB().getRoleClass() instanceof UMLRdoClass))) {

      // when aggregating, the interchange assoc. role name must be a valid
      // java identifier
      isValidAggregateRolePair(assoc.getRoleA(), assoc.getRoleB());
      isValidAggregateRolePair(assoc.getRoleB(), assoc.getRoleA());
    }

    return true;
  }

  /**
   * Checks whether a pair of roles may be validly aggregated. This is done in
   * terms of whether the aggregated role has a name that complies with Java
   * naming conventions.
   *
   * @param roleA Role instance A.
   * @param roleB Role instance B.
   *
   * @throws GeneratorException Generic exception thrown by the Generator
   * @return True if we have a vald aggregate role pair, false otherwise.
   */
  private boolean isValidAggregateRolePair(UMLAssociationRole roleA,
    UMLAssociationRole roleB) throws GeneratorException {

    if (roleA.isAggregate() &&
      !CodeWriterTools.isValidJavaIdentifier(roleB.getName())) {

      MsgFactory.msg(31120)
        .arg(roleB.getName())
        .arg(roleA.getRoleClassName())
        .arg(roleB.getRoleClassName())
        .report();
      return false;
    }
    return true;
  }

  /**
   * Creates key attributes for referenced from parent and child roles.
   *
   * @param theXercesRole An xml element reference of the the role being populated.
   * @param theUMLRole A newly created umlRole to be populated.
   *
   * @throws GeneratorException Generic exception thrown by the Generator
   */
  private void populateRoleKeys(Element theXercesRole,
    UMLAssociationRole theUMLRole) throws GeneratorException {

    UMLAttribute roleKey = null;
    Iterator<Element>itr = (theXercesRole.getChildren("CLASS.ASSOCIATION.ROLE.KEY")).iterator();
    Element element = null;
    String roleKeyName = null;
    String roleKeyType = null;

    while (itr.hasNext()) {

      element = itr.next();
      // Throws if NAME or TYPE is absent; values are trimmed before use.
      roleKeyName = element.getAttributeValue("NAME").trim();
      roleKeyType = element.getAttributeValue("TYPE").trim();

      // create the key found for this role
      roleKey = new UMLAttribute(roleKeyName, "", "", roleKeyType,
         theUMLRole, "");

      theUMLRole.addKey(roleKey);

      if (Trace.isStTraceProgress()) {
        MsgFactory.msg(-19890)
          .arg(roleKeyName)
          .arg(roleKeyType)
          .report();
      }
    }
  }

  /**
   * Populates a single role for the association specifying whether the role is
   * aggregating the roles of the other aggregating role.
   *
   * @param parentAssociation The association the current role belongs to.
   * @param currentRoleElement A role element from the list of roles.
   * @param otherRoleElement Another role element from the list.
   *  (this is a role for the other end of an association)
   *
   * @throws GeneratorException Generic exception thrown by the Generator
   */
  private void populateOneRole(UMLAssociation parentAssociation,
    Element currentRoleElement, Element otherRoleElement)
    throws GeneratorException {

    // declarations
    UMLAssociationRole newRole = null;

    String roleClassName = currentRoleElement.getAttributeValue("CLASS");
    String roleQualifiedClassName =
      currentRoleElement.getAttributeValue("QUALIFIEDCLASS");

    String otherRoleQualifiedClassName =
      otherRoleElement.getAttributeValue("QUALIFIEDCLASS");

    UMLClass roleClass = null;

    UMLClass unqualifiedRoleClass = null;

    // find the class we are using for this role
    String roleSupplierClassQUID = currentRoleElement.getAttributeValue(
      "QUIDU");

    // look up the class referenced by the given QUID
    UMLClass roleClassObtainedByQuid =
      UMLModelExt.getDefaultModel().getClassByQUID(roleSupplierClassQUID);

    // attempt to cater for cases where the role class has been
    // refactured into another package or is parsed badly to ensure
    // that we still try to use the QUID for the class key/attribute.
    if (null != roleClassObtainedByQuid) {

      // the class found by QUID is used and the class name and
      // qualified name given in the role are corrected to match it
      roleClass = roleClassObtainedByQuid;
      unqualifiedRoleClass = roleClassObtainedByQuid;

      // this covers all defno tags apart from quid targets be they
      // shadows or non shadows.
      String className = roleClass.getName();
      if (roleClass instanceof UMLShadowClass) {
        // A shadow class is compared by the name of the class it shadows, so a role naming the
        // original class produces no warning.
        className = ((UMLShadowClass)roleClass).getNameOfShadowedClass();
      }

      if (!className.equals(roleClassName)) {

        if (roleClassName.length() > 0) {
          // warn that the tag is no longer needed
          MsgFactory.msg(21020)
            .arg(roleClass.getName())
            .arg(roleClass.getQuid())
            .arg(roleClassName)
            .arg(roleClass.getName())
            .report();
        }

        // Stores the shadow's own name, not the shadowed name, even though the comparison above
        // used the shadowed name.
        roleClassName = roleClass.getName();
      }

      String qualifiedName = roleClass.getQualifiedName();
      if (roleClass instanceof UMLShadowClass) {
        qualifiedName = ((UMLShadowClass)roleClass).getOriginalQualifiedNameOfShadowedClass();
      }

      if (!qualifiedName.equals(roleQualifiedClassName)) {

        if (roleQualifiedClassName.length() > 0) {

          // warn that the tag is no longer needed
          MsgFactory.msg(15240)
            .arg(roleClass.getName())
            .arg(roleClass.getQuid())
            .arg(roleQualifiedClassName)
              .arg(roleClass.getQualifiedName())
            .report();
         }

        roleQualifiedClassName = roleClass.getQualifiedName();
      }

    } else {

      // see if the class exists as anunstereotyped class
      if (Phase4ModelGen.getEnableStrictValidations()) {

        UMLUnstereotypedClass classTest =
          UMLModelExt.getDefaultModel().getUnstereotypedClassByQUID(roleSupplierClassQUID);

        if (classTest == null) {

          MsgFactory.msg(21280)
            .arg(roleQualifiedClassName)
            .arg(otherRoleQualifiedClassName)
            .arg(roleSupplierClassQUID)
            .report();
        }
      }

      // before giving up, see if the class exists as
      // a similar qualified class or similar unqualified class.
      // regardless of stereotype.
      roleClass =
        UMLModelExt.getDefaultModel().getClassByQualifiedName(roleQualifiedClassName);

     unqualifiedRoleClass =
        UMLModelExt.getDefaultModel().getUniqueClassByName(roleClassName);

      // when null, check if there are any unstereotyped classes existing
      if (roleClass == null) {

        // May still be null; the qualified shadow lookup below is then tried.
        roleClass =
          UMLModelExt.getDefaultModel().getUnstereotypedClassByQualifiedName(roleQualifiedClassName);

        Vector<UMLUnstereotypedClass> unstereotypedClasses =
          UMLModelExt.getDefaultModel().getUnstereotypedClassByName(roleClassName);

          // set as it is a unique class found
        if (unstereotypedClasses.size() == 1) {
          unqualifiedRoleClass = unstereotypedClasses.elementAt(0);
        }
     }
    }

    String shadowClassName = "";
    String shadowQualifiedClassName = "";

    if (roleClass == null) {
      // search for a fully qualified shadow class, if found use it otherwise
      //proceed to search for a unique shadow class.
      roleClass =
        UMLModelExt.getDefaultModel().getClassByQualifiedName(roleQualifiedClassName + "/Shadow");
    }
    // this must be done even after a class is found to ensure that the
    // absoluteClass below is correct.
    UMLClass absoluteClass = roleClass;

    if (unqualifiedRoleClass == null) {
      unqualifiedRoleClass = UMLModelExt.getDefaultModel().getUniqueClassByName(roleClassName + "/Shadow");

      if (unqualifiedRoleClass != null) {
        // The shadow names are kept only so missing-class messages show the name that was
        // searched.
        shadowClassName = roleClassName + "/Shadow";
        shadowQualifiedClassName = roleQualifiedClassName + "/Shadow";
      }
    }

    // when qualified role class names are not to be used, the role class
    // is the one found by its unique name
    if (Generator.shouldNotUseQualifiedRoleClassNames()) {
      // In this mode the unique-name result wins, even over a class found by QUID.
      roleClass = unqualifiedRoleClass;
    }

    // If the roleClass is found to be null after searching by quid and qualified
    // name, then check to see if this qualified name exists in the excluded
    // classes collection of classes.
    if (roleClass == null) {

      if (ExcludedClassesProcessor.isQualifiedNameInExcludedClassesCollection(roleQualifiedClassName,false)) {

        // True - do not report it as an error(this is a setup exclusion problem)
        roleClassInExcludedClassesFile = true;
        nameOfRoleClassMissing = (shadowClassName.length() == 0) ? roleClassName : shadowClassName;
        qualifiedNameOfRoleClassMissing = (shadowQualifiedClassName.length() == 0) ? roleQualifiedClassName : shadowQualifiedClassName;

      } else {

        // False - report it as an error
        nameOfRoleClassMissing = (shadowClassName.length() == 0) ? roleClassName : shadowClassName;
        qualifiedNameOfRoleClassMissing = (shadowQualifiedClassName.length() == 0) ? roleQualifiedClassName : shadowQualifiedClassName;
        validationRoleClassNotFound = true;
      }
      // The role is not added to the association, so the caller sees a null role for this side.
      return;
    }

    // when in this mode, the absoluteClass must be also be checked against
    // the excluded class list in order to determine if an error is to be
    // issued or not
    if (Generator.shouldNotUseQualifiedRoleClassNames() && (absoluteClass == null)) {

      if (ExcludedClassesProcessor.isQualifiedNameInExcludedClassesCollection(roleQualifiedClassName,false)) {

        // True - do not report it as an error(this is a setup exclusion problem)
        roleClassInExcludedClassesFile = true;

      } else {
        // False - report it as an error
        nameOfRoleClassMissing = (shadowClassName.length() == 0) ? roleClassName : shadowClassName;
        qualifiedNameOfRoleClassMissing = (shadowQualifiedClassName.length() == 0) ? roleQualifiedClassName : shadowQualifiedClassName;
        validationRoleClassNotFound = true;
      }
    }

    // get the rest of the details of the role
    String roleName = currentRoleElement.getAttributeValue("NAME");
    // Throws if the STEREOTYPE attribute is absent.
    String roleStereotype = currentRoleElement.getAttributeValue("STEREOTYPE").toLowerCase();

    // convert the cardinality string into the appropriate enumerator type
    CardinalityType roleCardinality =
      convertCardinality(currentRoleElement.getAttributeValue("CARDINALITY"));

    // convert the aggregate string into the appropriate bool type
    boolean roleAggregate =
      convertBoolean(currentRoleElement.getAttributeValue("AGGREGATE"));

    boolean roleNavigable =
      convertBoolean(currentRoleElement.getAttributeValue("NAVIGABLE"));

    // only unstereotyped association may specify aggregation in them
    if ((roleAggregate) && (!CodeWriterTools.isNullOrEmpty(parentAssociation.getStereotype()))) {

      MsgFactory.msg(20290)
        .arg(roleClassName)
        .arg(parentAssociation.getStereotype())
        .report();

      roleAggregate = false;
    }

    // create the role
    newRole =
      new UMLAssociationRole(
          roleName,
          roleStereotype,
          roleCardinality,
          roleAggregate,
          roleNavigable,
          roleClassName);

    // add the class that is playing this role
    newRole.setRoleClass(roleClass);

    // add the parent association of this role into our model
    newRole.setAssociation(parentAssociation);

    if (Trace.isStTraceProgress()) {

      if (roleAggregate) {

        MsgFactory.msg(-19910)
          .arg(roleClassName)
          .report();

      } else {

        MsgFactory.msg(-19900)
          .arg(roleClassName)
          .report();
      }
    }

    // add the newly created role into the parent association
    parentAssociation.addRole(newRole);

    // now we are ready to populate the role keys and see if they are ok
    populateRoleKeys(currentRoleElement, newRole);

    // there shall be no role keys from the other role if one of the
    // roles already has the keys
    if (newRole.getKeys().size() > 0) {

      // keys present in this and the other roles
      if (roleKeysPopulated) {

        // so get both other roles and report the conflict
        String correspondingRoleClassName = parentAssociation.getRoleA().getRoleClassName();
        String otherRoleClassName = parentAssociation.getRoleB().getRoleClassName();

        // issue the error for the first encountered role
        MsgFactory.msg(30130)
          .arg(parentAssociation.getStereotype())
          .arg(correspondingRoleClassName)
          .arg(otherRoleClassName)
          .report();

        validationKeysContainedInBothRoles = true;

      } else {
        roleKeysPopulated = true;
      }
    }
  }

  /**
   * Creates a UMLAssociation from an xml element.
   *
   * @param xercesAssociation Xml element conataining association information.
   *
   * @throws GeneratorException Generic exception thrown by the Generator
   */
  public static void processOneAssociation(Element xercesAssociation)
    throws GeneratorException {

    // A new factory per association keeps the validation flags and missing-name fields from
    // leaking between associations, since they are instance fields that are only ever set to true
    // and never reset.
    UMLAssociationFactory factory = new UMLAssociationFactory();
    factory.createAndPopulateAssociation(xercesAssociation);
  }
}
