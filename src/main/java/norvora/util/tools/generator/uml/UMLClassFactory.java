package norvora.util.tools.generator.uml;

import norvora.util.tools.generator.ExcludedClassesProcessor;
import norvora.util.tools.generator.Generator;
import norvora.util.tools.generator.Phase4ModelGen;
import norvora.util.tools.generator.code.CodeWriterTools;
import norvora.util.tools.generator.message.GeneratorException;
import norvora.util.tools.generator.message.MsgFactory;
import norvora.util.tools.generator.message.Trace;
import norvora.util.tools.generator.model.UMLAttribute;
import norvora.util.tools.generator.model.UMLClass;
import norvora.util.tools.generator.model.UMLInheritRelation;
import norvora.util.tools.generator.model.UMLOperation;
import norvora.util.tools.generator.model.ext.UMLModelExt;
import norvora.util.tools.generator.model.ext.UMLUnstereotypedClass;

import java.util.Iterator;
import java.util.Vector;

import org.jdom.Element;

/**
 * An abstract factory for creating instances of classes of type <code>UMLClass</code>
 * from data in the Xerces elements that are passed into the singular <code>processOneClass</code>
 * public static creator method.
 * <p>
 * The creator will cope with all stereotypes of the class defined in the model file including
 * those of type &lt;&lt;unknown&gt;&gt; or &lt;&lt;empty&gt;&gt; or <code>null</code>. As the latter will represent
 * Java classes in the model, some creation, setup and processing for this class is delegated
 * to subtypes of the <code>UMLUnstereotypedClass</code> class. If there are still
 * &lt;&lt;unknown&gt;&gt; or &lt;&lt;empty&gt;&gt; tags after these stages, then an error
 * will be reported.
 */
abstract public class UMLClassFactory extends UMLObjectFactory {

  // Default Constructor
  UMLClassFactory() {

    setOptionTagName("CLASS.OPTION");
    setDocumentationTagName("CLASS.DOCUMENTATION");
    setAnnotationTagName("CLASS.ANNOTATION");
  }

  /**
   * Creates the UMLClass for the Xerces element and populates its options,
   * operations, attributes, inherit relations and associations.
   */
  private UMLClass createAndPopulateClass(Element xercesClass,
      Vector<Element> associationsList)
  throws GeneratorException {

    String name = xercesClass.getAttributeValue("NAME");
    // The stereotype is lower-cased to match the subclass checks; a missing STEREOTYPE attribute
    // throws a NullPointerException.
    String stereotype = xercesClass.getAttributeValue("STEREOTYPE").toLowerCase();
    String qualifiedName = xercesClass.getAttributeValue("QUALIFIEDNAME");
    String component = xercesClass.getAttributeValue("COMPONENT");
    String documentation = getDocumentation(xercesClass);
    String annotation = getAnnotation(xercesClass);

    // The subclass sets the target; the base version sets it to null, so a factory that does not
    // override this fails at the next line.
    instantiateClass(name, stereotype, documentation, qualifiedName, component,
        annotation);
    // The QUID is copied from the element onto the new class before any of its children are
    // processed.
    getUmlTarget().setQuid(xercesClass.getAttributeValue("QUID"));

    // Set the file name value for this class from the Xerces data
    getUmlTarget().setFileName(getOriginalFileName(xercesClass));

    if (Trace.isStTraceProgress()) {
      MsgFactory.msg(-19990).arg(name).arg(stereotype).report();
    }

    // Populate options, attributes, operations, inherit relations
    // and associations in method calls.
    populateOptions(xercesClass);
    // Operations and attributes read the class as their parent, so they can only be built after
    // instantiateClass.
    populateOperations(xercesClass);
    populateAttributes(xercesClass);
    populateInheritRelations(xercesClass);
    // Associations are only collected here, because their other end may not exist yet; they are
    // resolved once all the classes have been created.
    populateAssociations(xercesClass, associationsList);

    // Set the application name if required. Note that this is a one-off action which
    // occurs 'lazily' on the first valid class parsed.
    if ((stIsApplicationNameSet == false)
        && UMLModelExt.setApplicationName(qualifiedName)) {
      stIsApplicationNameSet = true;
    }

    // The result of isValid is ignored here.
    getUmlTarget().isValid();

    return (UMLClass) getUmlTarget();
  }
  
  /**
   * A creator method for the appropriate subtype of UMLClass.
   *
   * This method is subtype specific and should be overridden, since we cannot
   * use abstract static or private methods in JAVA. The created class is set
   * as the UML target.
   *
   * @throws GeneratorException If an error occurs.
   */
  void instantiateClass(String name, String stereotype, String documentation,
      String qualifiedName, String component, String annotation)
      throws GeneratorException {

    // Subclasses override this; a factory that does not leaves no target set.
    setUmlTarget(null);

  }

  /**
   * Method to create list of associations.
   * Associations span two classes and in some cases there is not enough information
   * to create the UMLAssociations objects until all the class objects have been created.
   * This method should therefore be different to the others.
   */
  private void populateAssociations(Element xercesClass,
      Vector<Element> associationsList) {

    // The elements are appended to the caller's list without checking for duplicates.
    Iterator<Element> itr = xercesClass.getChildren("CLASS.ASSOCIATION").iterator();

    while (itr.hasNext()) {

      associationsList.add(itr.next());
    }
  }

  /**
   * Method to create attributes.
   *
   * @param xercesClass Xerces element to process.
   * @throws GeneratorException Thrown if an error occurs.
   */
  private void populateAttributes(Element xercesClass) throws GeneratorException {

    Element element = null;
    UMLAttribute newAttribute = null;

    Iterator<Element> itr = xercesClass.getChildren("CLASS.ATTRIBUTE").iterator();

    while (itr.hasNext()) {

      // Get the next attribute from the input data.
      element = itr.next();

      // Create the new attribute.
      newAttribute = UMLAttributeFactory.processOneAttribute(element,
          (UMLClass) getUmlTarget());

      // Add it to the attribute list.
      ((UMLClass) getUmlTarget()).addAttribute(newAttribute);
    }
  }

  /**
   * Method to create inherit relations.
   *
   * @param xercesClass Xerces element to process.
   * @throws GeneratorException Thrown if an error occurs.
   */
  private void populateInheritRelations(Element xercesClass)
  throws GeneratorException {

    Element element = null;

    Iterator<Element> itr = xercesClass.getChildren("CLASS.INHERIT").iterator();

    while (itr.hasNext()) {

      element = itr.next();

      String supplierName = element.getAttributeValue("NAME");
      String supplierNameQualified = element.getAttributeValue("QUALIFIEDNAME");

      // An inherit element with no name is reported and skipped, and the class is still processed.
      if ((CodeWriterTools.isNullOrEmpty(supplierName))) {

        MsgFactory.msg(30080).arg(getUmlTarget().getName()).report();
        
      } else {

        populateOneInheritRelation(supplierName, supplierNameQualified);
      }
    }
  }

  /**
   * Method to create a the relation between a class and one of its parents.
   *
   * @param supplierName Name of the parent class.
   * @param supplierNameQualified Qualified Name of the parent class.
   * @throws GeneratorException Thrown if an error occurs.
   * @see #populateInheritRelations(Element)
   */
  private void populateOneInheritRelation(String supplierName,
      String supplierNameQualified)
  throws GeneratorException {

    UMLInheritRelation newInherit = null;

    // Inherit relation, sort out supplier and supplier stereotype.
    newInherit = new UMLInheritRelation(supplierName, supplierNameQualified);

    // Add inherit relation to list
    ((UMLClass) getUmlTarget()).addInheritRelation(newInherit);

    if (Trace.isStTraceProgress()) {
      MsgFactory.msg(-19940).arg(getUmlTarget().getName()).arg(supplierName)
          .report();
    }

  }

  /**
   * Method to create operations.
   *
   * @param xercesClass Xerces element to process.
   * @throws GeneratorException Thrown if an error occurs.
   */
  private void populateOperations(Element xercesClass) throws GeneratorException {

    Element element = null;
    UMLOperation newOperation = null;
    // This tracks whether a batch operation has already been seen within this one class.
    boolean batchOperationAdded = false;
    UMLClass umlClass = ((UMLClass) getUmlTarget());

    Iterator<Element> itr = xercesClass.getChildren("CLASS.OPERATION").iterator();

    while (itr.hasNext()) {

      element = itr.next();

      // Create new operation - can be null if operation is to be removed,
      // i.e. unstereotyped operation which should not be added
      newOperation = UMLOperationFactory.processOneOperation(element, umlClass);

      // Only add to operations list if operation is not to be removed.
      if (newOperation != null) {
        umlClass.addOperation(newOperation);

        // check uniqueness of batch operation
        String opStereotype = newOperation.getStereotype();

        // A null stereotype here throws a NullPointerException; processOneOperation is relied on
        // to always give one.
        if (opStereotype.equalsIgnoreCase("batch")) {
          if (batchOperationAdded) {

            // A second batch operation is reported, except in unstereotyped classes, but it is
            // still added.
            if (!(umlClass instanceof UMLUnstereotypedClass)) {
              MsgFactory.msg(30070).arg(newOperation.getName())
                  .arg(newOperation.getParentClassName()).report();
            }
          }

          batchOperationAdded = true;
        }
      }
    }
  }

  /**
   * A unique static creator to construct the correct sub-type of UMLClass for the model element
   * and then to populate the resulting object.
   * The UMLClass is parsed from the model file as a Xerces element, together with a reference
   * to any association data found within the class element. The factory will create a new
   * UMLClass and populate the UMLAssociation as part of a single call.
   * @param xercesClass
   *          Node of the document containing the class.
   * @param associationsList
   *          Association data parsed from the model for this class instance.
   * @return The UMLClass constructed by the creator.
   * @throws GeneratorException Thrown if an error occurs.
   */
  public static UMLClass
    processOneClass(Element xercesClass, Vector<Element> associationsList)
      throws GeneratorException {

    UMLClassFactory resultFactory = null;

    // A missing STEREOTYPE attribute throws a NullPointerException before any factory is chosen.
    String stereotype = xercesClass.getAttributeValue("STEREOTYPE").toLowerCase();

    // Inspect the stereotypes of classes in the calling factory - if the name is in the
    // excluded classes collection PROCESSED names, then construction should be FAILED
    // by returning null at this stage.
    //
    // NOTE: This feature is only enforced for structs, processes, shadows and entities.

    if (stereotype.equals("entity") || stereotype.equals("process")
        || stereotype.equals("struct") || stereotype.equals("shadow")) {

      String classQualifiedName = xercesClass.getAttributeValue("QUALIFIEDNAME");

      boolean match =
        ExcludedClassesProcessor.isQualifiedNameInExcludedClassesCollection(
          classQualifiedName, false);

      if (match) {
        // The null return means that the caller must not add this class to the model.
        return null; // 'silent' rejection of class
      }
    }

    if (stereotype.equals("domain definition")) {
      resultFactory = new UMLDomainClassFactory();
    } else if (stereotype.equals("entity")) {
      resultFactory = new UMLEntityClassFactory();
    } else if (stereotype.equals("process")) {
      resultFactory = new UMLProcessClassFactory();
    } else if (stereotype.equals("wsinbound")) {
      resultFactory = new UMLWSInboundClassFactory();
    } else if (stereotype.equals("struct")) {
      resultFactory = new UMLStructClassFactory();
    } else if (stereotype.equals("rdo")) {
      resultFactory = new UMLRDOClassFactory();
    } else if (stereotype.equals("listrdo")) {
      resultFactory = new UMLListRDOClassFactory();
    } else if (stereotype.equals("extension")) {
      resultFactory = new UMLExtensionClassFactory();
    } else if (stereotype.equals("shadow")) {
        resultFactory = new UMLShadowClassFactory();
    } else if (stereotype.equals("loader")) {

      // Special case check for empty loaders
      String className = xercesClass.getAttributeValue("NAME");
      
      // The name comparison is case-sensitive, and a missing NAME attribute throws a
      // NullPointerException.
      if (className.equals("EmptyLoader")) {

        MsgFactory.msg(21160).arg("EmptyLoader").report();
        return null; // 'silent' rejection of class
        
      }

      resultFactory = new UMLLoaderClassFactory();
      
    } else if (stereotype.equals("wsconnector")) {
      resultFactory = new UMLWebServiceConnectorClassFactory();
    } else if (stereotype.equals("")) {

      String className = xercesClass.getAttributeValue("NAME");

      // if the class has no stereotype and is called "AuditMappings" then it's a special
      // class generated in Rose to map a list of attibutes in the Audit Trail.
      if (className.equalsIgnoreCase("AuditMappings")) {

        resultFactory = new UMLDefaultClassFactory();
      } else {

        if (Generator.getProgressLevel() > 1) {
          MsgFactory.msg(15080).arg(className).report();
        }

        // Without strict validations, unstereotyped classes are dropped; with them, they are built
        // as UMLUnstereotypedClass.
        if (!Phase4ModelGen.getEnableStrictValidations()) {
          return null; // 'silent' rejection of class
        }

        resultFactory = new UMLDefaultClassFactory();
      }
    } else { // fail the class and do not add it to the model Vector
      // Any unrecognised stereotype, including "rule", is reported and the class is dropped.
      String className = xercesClass.getAttributeValue("NAME");
      MsgFactory.msg(20420).arg(className).arg(stereotype).report();
      return null;
    }

    UMLClass newClass =
      resultFactory.createAndPopulateClass(xercesClass, associationsList);

    return newClass;
  }

  // DATA

  // Whether the application name has already been set from a parsed class
  private static boolean stIsApplicationNameSet = false;

}
