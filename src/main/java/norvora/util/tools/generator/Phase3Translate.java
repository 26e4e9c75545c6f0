package norvora.util.tools.generator;

import norvora.util.tools.generator.code.CodeWriterTools;
import norvora.util.tools.generator.message.GeneratorException;
import norvora.util.tools.generator.message.MsgFactory;
import norvora.util.tools.generator.model.UMLClass;
import norvora.util.tools.generator.model.UMLModel;
import norvora.util.tools.generator.model.UMLModule;
import norvora.util.tools.generator.model.UMLOperation;
import norvora.util.tools.generator.model.UMLPackage;
import norvora.util.tools.generator.model.UMLParameter;
import norvora.util.tools.generator.model.ext.UMLEntityClass;
import norvora.util.tools.generator.model.ext.UMLModelExt;
import norvora.util.tools.generator.model.ext.UMLStructClass;
import norvora.util.tools.generator.uml.UMLAssociationFactory;
import norvora.util.tools.generator.uml.UMLClassFactory;
import norvora.util.tools.generator.uml.UMLModuleFactory;
import norvora.util.tools.generator.uml.UMLPackageFactory;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import org.jdom.Attribute;
import org.jdom.Document;
import org.jdom.Element;

/**
 * This class manages the translation of XML elements read during construction
 * of the SAX document into the UML Model objects.
 *
 * Most of the work of translating the XML elements is handled by the various
 * uml Factory classes. The exception is the processing of associations which
 * are handled by the UMLAssociationFactory. Phase3Translate only handles the
 * creation of packages, modules and classes.
 *
 *
 */
public class Phase3Translate {

  private static final String kEquals = "="; // equal sign

  // Returns the XML root element
  private Element getModelElement(Document xmlDocument)
    throws GeneratorException {

    Element rootElement = null; // Root element

    // A document without a root element yields null here after a report, and translate will then
    // fail on it.
    try { // Obtain the first element
      rootElement = xmlDocument.getRootElement();

    } catch (IllegalStateException ex) { // issue something went wrong
      // while getting the first
      // element
      MsgFactory.msg(40000).arg(ex.getMessage()).report();
    }

    return rootElement;
  }

  /**
   * translate the XML document.
   *
   * @param xmlDocument
   * this is the DOM document to read
   * @throws GeneratorException
   * generally thrown in case of validation errors
   */
  void translate(Document xmlDocument, Vector<Element> assocList)
    throws GeneratorException {

    // Main element
    Element modelElement = null;

    // A class for each loop
    UMLClass newClass = null;

    // A module for each loop
    UMLModule newModule = null;

    // A package for each loop
    UMLPackage newPackage = null;

    // Set to the last element obtained from the list when an exception occurs.
    // To identify what was occurring at the time of exception.
    Element currentElement = null;

    modelElement = getModelElement(xmlDocument);

    // Packages are added first, then classes, then modules; processPackagesAndClasses later relies
    // on packages being present to attach classes.
    try {

      // Get list of all packages and iterate through each elements
      Iterator<Element> itr = modelElement.getChildren("PACKAGE").iterator();

      while (itr.hasNext()) { // Iterate the packages
        currentElement = itr.next();

        // Process one Package.
        newPackage = UMLPackageFactory.processOnePackage(currentElement);

        // Add package to the model.
        UMLModelExt.getDefaultModel().addPackage(newPackage);

      } // end of while

      // Cleared between loops so a failure is reported against the element of the loop that
      // failed, not a stale one.
      currentElement = null; // Reset the current element

      // Get list of all classes and iterate through each elements
      itr = modelElement.getChildren("CLASS").iterator();

      while (itr.hasNext()) { // Iterate the classes
        currentElement = itr.next();

        // Process one Class.
        newClass = UMLClassFactory.processOneClass(currentElement, assocList);

        // A null class from the factory is skipped silently rather than added.
        if (newClass != null) {
          UMLModelExt.getDefaultModel().addClass(newClass, false /*
                                                                  * It is not a
                                                                  * predefined
                                                                  * class
                                                                  */,
              null /*
                    * There is no warnings object as the warnings will be
                    * generated once all classes have been added to the model
                    */);
        }
      } // end of while

      currentElement = null; // Reset the current element

      // Get list of all modules and iterate through each elements
      itr = modelElement.getChildren("MODULE").iterator();
      while (itr.hasNext()) {// Iterate the modules
        currentElement = itr.next();

        // Process one Module.
        newModule = UMLModuleFactory.processOneModule(currentElement);

        if (newModule != null) {

          // Add module to the model.
          UMLModelExt.getDefaultModel().addModule(newModule);

        }
      } // end of while

    } catch (GeneratorException e) { // Handle issues with translation
      // Generator errors propagate unchanged; any other failure is reported with the element's
      // description and translation stops without rethrowing.
      throw e;

    } catch (Throwable t) { // nasty catch
      t.printStackTrace(System.out);
      MsgFactory.msg(40260).arg(getElementDescriptionString(currentElement))
          .report();
    }

  }

  /**
   * Creates the UMLAssociation and UMLRelationship Objects, adds the
   * UMLAssociation to the expected UMLClass and introduces appropriate dummy
   * objects in the expected packages. Also adds UMLClass reference properly
   * into the UMLAssociation. Once all associations have been defined, the
   * model should be ready for full verification (Phase4).
   *
   * @param assocList
   * XML elements with associations.
   * @throws GeneratorException
   * errors caused by definition issues
   */

  void processAssociations(Vector<Element> assocList)
    throws GeneratorException {

    Element currentElement;

    Iterator<Element> itr = assocList.iterator();
    while (itr.hasNext()) {
      currentElement = itr.next();

      // Each association is handled separately, so a non-generator failure in one is reported and
      // the remaining associations are still processed.
      try {
        UMLAssociationFactory.processOneAssociation(currentElement);
      } catch (GeneratorException e) {
        throw e;
      } catch (Throwable t) {
        t.printStackTrace(System.out);
        MsgFactory.msg(40260)
            .arg(getElementDescriptionString(currentElement)).report();
      }
    }
  }

  /**
   * For each class, fill out fully type names for all operations (where
   * possible)
   *
   * @throws GeneratorException
   * generally thrown in case of definition issues.
   */
  void processPackagesAndClasses() throws GeneratorException {
    UMLClass cls = null;

    UMLModel model = UMLModelExt.getDefaultModel();
    int numPackages = model.getPackages().size();
    UMLPackage umlPackage = null;
    UMLPackage parentPackage = null;
    String classQualifiedName = null;
    String packageName = null;
    try {
      // Packages are visited in index order, so a child inherits its parent's code package only if
      // the parent's value is already set when the child is reached.
      for (int i = 0; i < numPackages; i++) {
        // getPackages and run an fully qualified name seach for all
        // packages based on name and add the package to the parent
        // set the package code package value to its parent's effective code
        // package
        umlPackage = model.getPackageByIndex(i);
        packageName = umlPackage.getName();
        // The parent is found by cutting the name at its last "::", for example "a::b::c" gives
        // "a::b".
        String parentPackageQualifiedName = CodeWriterTools
          .truncateAtLastString(packageName, "::");
        parentPackage = model.getPackageByName(parentPackageQualifiedName);
        // A name without "::" may resolve to the package itself, which must not become its own
        // parent.
        if (parentPackage != null && umlPackage != parentPackage) {
          // An explicit code package on the child always wins over the inherited one.
          if (parentPackage.getEffectiveCodePackage().length() > 0
              && umlPackage.getOptionCodePackage().length() == 0) {

            String effectivecodePackage = parentPackage
              .getEffectiveCodePackage();
            umlPackage.setOptionCodePackage(effectivecodePackage);
          }
        }
      }

      umlPackage = null;
      List<Object> classList = new ArrayList<Object>();
      // Both stereotyped and unstereotyped classes are resolved, in that order, so indices run
      // over the combined list.
      classList.addAll(model.getAllClassesArrayList());
      classList.addAll(model.getUnstereotypedClassesArrayList());
      int numClasses = classList.size();
      for (int i = 0; i < numClasses; i++) {
        // getPredefined
        // getUnstereotypedClasses
        // getClasses
        // and run an fully qualified name seach for all classes based on name
        // and add the class to the parent &
        // set the classes code package value to its parent's effective
        // code package
        cls = (UMLClass) classList.get(i);
        classQualifiedName = cls.getQualifiedName();
        String parentPackageQualifiedName = CodeWriterTools
          .truncateAtLastString(classQualifiedName, "::");

        parentPackage = model.getPackageByName(parentPackageQualifiedName);
        if (parentPackage != null) {
          parentPackage.addChildClass(cls);
          String parentPackageEffectiveName = parentPackage
            .getEffectiveCodePackage();
          if (model.supportsCodePackage(cls)
              && parentPackageEffectiveName.length() > 0
              && cls.getOptionCodePackage().length() == 0) {

            cls.setOptionCodePackage(parentPackageEffectiveName);
          }

          // The class is registered under its package's effective code package even when its own
          // option was set explicitly.
          model.addClassToHashedClassesByFullName(parentPackageEffectiveName,
              cls);
        }
      }

      // Type names are resolved only after every class has its code package and full-name entry,
      // since getFullName looks classes up by full name.
      for (int i = 0; i < numClasses; i++) {
        cls = (UMLClass) classList.get(i);
        int operationSize = cls.getOperations().size();
        for (int j = 0; j < operationSize; j++) {
          UMLOperation op = cls.getOperation(j);
          String fullReturnTypeName = isClassGlobalAndUnique(op.getTypeName()) ? op
            .getTypeName()
            : getFullName(op.getTypeName(), cls.getOptionCodePackage());
          op.setFullTypeName(fullReturnTypeName);
          int paramSize = op.getParameters().size();
          for (int k = 0; k < paramSize; k++) {
            UMLParameter param = op.getParameter(k);
            String fullName = isClassGlobalAndUnique(param
              .getParameterTypeName()) ? param.getParameterTypeName()
                : getFullName(param.getParameterTypeName(),
                    cls.getOptionCodePackage());
            param.setParameterFullTypeName(fullName);
          }
        }
      }
    } catch (RuntimeException e) {
      e.printStackTrace(System.out);
      // Any runtime failure stops resolution for all remaining classes; only the current class and
      // package are reported.
      MsgFactory.msg(40260).arg(cls).arg("").arg("").arg(parentPackage + "")
          .report();
    }
  }

  private boolean isClassGlobalAndUnique(String className) {
    // A null or these fixed names are treated as needing no qualification.
    if (className == null || className.equals("void")
        || className.equals("WMAssignmentData")
        || className.equals("AuditMappings")) {
      return true;
    }

    Vector<UMLClass> umlClasses = UMLModelExt.getDefaultModel()
      .getClassByName(className);

    // An unqualified name is left as is only when it names exactly one class and that class is a
    // domain definition.
    if (umlClasses.size() == 1 /* only class with that unqualified name */) {
      UMLClass typeClass = umlClasses.elementAt(0);
      if (typeClass != null) {
        if (typeClass.getStereotype().equals("domain definition")) {
          return true;
        }
      }
    }

    return false;
  }

  private static final class StereotypeNamePair {
    private final Class<?> classType;

    private final String className;

    StereotypeNamePair(Class<?> newClassType, String newClassName) {
      classType = newClassType;
      className = newClassName;
    }
  }

  private StereotypeNamePair[] getPossibleOriginatingClasses(String className) {
    StereotypeNamePair[] stereotypesAndSuffixesList = {
        new StereotypeNamePair(UMLEntityClass.class, "Dtls"),
        new StereotypeNamePair(UMLEntityClass.class, "DtlsList"),
        new StereotypeNamePair(UMLEntityClass.class, "Key"),
        new StereotypeNamePair(UMLEntityClass.class, "KeyList"),
        new StereotypeNamePair(UMLStructClass.class, "List") };
    Vector<StereotypeNamePair> resultsVector = new Vector<StereotypeNamePair>(
      stereotypesAndSuffixesList.length);

    for (int i = 0; i < stereotypesAndSuffixesList.length; i++) {
      // A name may match several suffixes; "FooKeyList" yields both "FooKey" for "List" and "Foo"
      // for "KeyList".
      if (className.endsWith(stereotypesAndSuffixesList[i].className)) {
        String oneOriginatingClassName = className.substring(0, className
          .length() - stereotypesAndSuffixesList[i].className.length());
        resultsVector.add(new StereotypeNamePair(
            stereotypesAndSuffixesList[i].classType, oneOriginatingClassName));
      }
    }

    StereotypeNamePair[] resultPairArrayArray = new StereotypeNamePair[resultsVector
      .size()];

    resultsVector.toArray(resultPairArrayArray);

    return resultPairArrayArray;
  }

  private String getFullName(String typeName, String packageValue) {

    // HACK: if the EA type is $.<unqualified_name> then the user typed it in
    // free text, and the System has no idea what this refers to
    // so we make a small hack to strip the $. away and hope that someone else
    // has defined a matching class

    if (typeName.startsWith("$.")) {
      // "$.Foo" becomes "Foo" with no further lookup.
      return typeName.substring("$.".length());
    }

    // We already have a fully qualified name, just return that...
    if (typeName.indexOf(".") != -1) {
      return typeName;
    }

    if (UMLPackage.isBlankCodePackage(packageValue) || typeName.equals("void")) {
      return typeName;
    } else {
      UMLModel defaultModel = UMLModelExt.getDefaultModel();
      String fullNameInLocalPackage = packageValue + "." + typeName;
      // first check if there's a class with the given name in the local
      // package--if so, return the fully qualified local class name
      if (defaultModel.getClassByFullName(fullNameInLocalPackage) != null) {
        return fullNameInLocalPackage;
      }
      // next check if we have a class named something that's an acceptable
      // stereotyped version...
      StereotypeNamePair[] possibleOriginatingClassNames = getPossibleOriginatingClasses(typeName);

      for (int i = 0; i < possibleOriginatingClassNames.length; i++) {
        String fullNameOfLocalOriginatingClass = packageValue + "."
            + possibleOriginatingClassNames[i].className;
        UMLClass localOriginatingClass = defaultModel
          .getClassByFullName(fullNameOfLocalOriginatingClass);

        // The exact class type is compared, so a subclass of the entity or struct class does not
        // count as an originating class.
        if ((localOriginatingClass != null)
            && (localOriginatingClass.getClass()
              .equals(possibleOriginatingClassNames[i].classType))) {
          // A derived type such as "FooDtls" is qualified into the local package when "Foo" is a
          // matching class there, even if "FooDtls" itself is not modelled.
          return fullNameInLocalPackage;
        }
      }

      Vector<UMLClass> typeClasses = defaultModel.getClassByName(typeName);

      int typeClassesSize = typeClasses.size();

      for (int i = 0; i < typeClassesSize; i++) {
        UMLClass typeClass = typeClasses.elementAt(i);

        UMLPackage parentPackage = typeClass.getParentPackage();

        // check if the class is in the top level package
        if (typeClass.getName().equals(typeName)
            && parentPackage.getEffectiveCodePackage().length() == 0) {
          return typeName;
        }
      }

      for (int i = 0; i < possibleOriginatingClassNames.length; i++) {
        Vector<UMLClass> matchingClasses = defaultModel
          .getClassByName(possibleOriginatingClassNames[i].className);

        for (int j = 0; j < matchingClasses.size(); j++) {
          UMLClass currentClass = matchingClasses.get(j);

          if (currentClass.getClass()
            .equals(possibleOriginatingClassNames[i].classType)) {
            UMLPackage currentClassPackage = currentClass.getParentPackage();

            // A derived type whose originating class sits in a package without a code package also
            // stays unqualified.
            if (currentClassPackage.getEffectiveCodePackage().length() == 0) {
              return typeName;
            }
          }
        }
      }

      // With no other match the local package is assumed, for example "pkg" and "Foo" give
      // "pkg.Foo".
      return fullNameInLocalPackage;
    }
  }

  // returns a string with the node description
  // used in the error processing
  public static final String getElementDescriptionString(Element node) {
    try {
      // Recursion stops at the top element, whose null parent appends the text "null" to the front
      // of the result.
      if (null == node) {
        return null;
      } else {
        StringBuffer resultBuffer = new StringBuffer();
        resultBuffer.append(getElementDescriptionString(node
          .getParentElement()));
        resultBuffer.append(node.getName());
        resultBuffer.append(",");
        Iterator<Attribute> itr = node.getAttributes().iterator();

        while (itr.hasNext()) {
          Attribute attributeNode = itr.next();
          resultBuffer.append(attributeNode.getName());
          resultBuffer.append(kEquals);
          resultBuffer.append(attributeNode.getValue());
          resultBuffer.append(",");
        }
        resultBuffer.append("\n");
        return resultBuffer.toString();
      }
    } catch (Throwable t) {
      // Any failure while describing the element is turned into text rather than thrown, as this
      // runs inside error handling.
      return t.getMessage() + node;
    }
  }
}
