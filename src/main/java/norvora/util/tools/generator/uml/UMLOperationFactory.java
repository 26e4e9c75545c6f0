package norvora.util.tools.generator.uml;

import norvora.util.tools.generator.ExcludedClassesProcessor;
import norvora.util.tools.generator.code.CodeWriterTools;
import norvora.util.tools.generator.message.GeneratorException;
import norvora.util.tools.generator.message.MsgFactory;
import norvora.util.tools.generator.message.Trace;
import norvora.util.tools.generator.model.OperationVisibility;
import norvora.util.tools.generator.model.UMLClass;
import norvora.util.tools.generator.model.UMLOperation;
import norvora.util.tools.generator.model.UMLParameter;
import norvora.util.tools.generator.model.ext.UMLEntityClass;
import norvora.util.tools.generator.model.ext.UMLProcessClass;
import norvora.util.tools.generator.model.ext.UMLUnstereotypedClass;
import norvora.util.tools.generator.model.operation.UMLOperationExt;

import java.util.Iterator;

import org.jdom.Element;

/**
 *
 * Creates UML operations from the Xerces backing store.
 *
 */
abstract class UMLOperationFactory extends UMLObjectFactory {

  /**
   * Default constructor.
   */
  UMLOperationFactory() {
    // These static tag names are overwritten, so parameter factories created later change them for
    // every factory.
    setOptionTagName("CLASS.OPERATION.OPTION"); //$NON-NLS-1$
    setDocumentationTagName("CLASS.OPERATION.DOCUMENTATION"); //$NON-NLS-1$
    setAnnotationTagName("CLASS.OPERATION.ANNOTATION"); //$NON-NLS-1$
    parentClass = null;
  }

  /**
   * converts the string visibility value to enum visibility value
   *
   * @param visibilityString - the value of the visibility to be converted
   * @param operationName - the name of the operation
   *
   * @return OperationVisibility - the visibility enum object
   */
  private OperationVisibility convertVisibility(String visibilityString,
    String operationName) throws GeneratorException {
    OperationVisibility result = OperationVisibility.kPublic;

    // A null VISIBILITY attribute throws NullPointerException here, before the empty check runs.
    String lowerVisibility = visibilityString.toLowerCase();

    if (CodeWriterTools.isNullOrEmpty(lowerVisibility)) {
      result = OperationVisibility.kPublic;
    }
    else if (lowerVisibility.equals("public")) { //$NON-NLS-1$
      result = OperationVisibility.kPublic;
    }
    else if (lowerVisibility.equals("protected")) { //$NON-NLS-1$
      result = OperationVisibility.kProtected;
    }
    else {
      // Unstereotyped classes drop operations with unknown visibility silently; other classes
      // report message 20510.
      if (!(parentClass instanceof UMLUnstereotypedClass)) {
        MsgFactory.msg(20510).arg(operationName).arg(parentClass.getName()).arg(
          lowerVisibility).report();
      }
      // Null makes the caller skip the operation.
      result = null;
    }

    return result;
  }

  /**
   * Reads the Xerces representation of the operation and builds a
   * {@link UMLOperation}.
   *
   * @param xercesSource -
   *          the source is of type UMLOperation. We call it xercesSource to
   *          differentiate between the destination class and from the source
   *          class which happens to come from the Xerces backing store.
   * @param operationParentClass -
   *          the class that contains the operation
   */
  private UMLOperation createAndPopulateOperation(Element xercesSource,
    UMLClass operationParentClass) throws GeneratorException {
    String name;
    String stereotype;
    String type;
    String documentation;

    // Set first, because the exclusion lookup and convertVisibility both read parentClass.
    parentClass = operationParentClass;

    name = xercesSource.getAttributeValue("NAME"); //$NON-NLS-1$
    String fullyQualifiedOpName = ExcludedClassesProcessor
      .getFullyQualifiedNameForOperation(parentClass, name);

    // Excluded operations are dropped before any attribute is read or parsed.
    if (ExcludedClassesProcessor.isQualifiedNameInExcludedClassesCollection(
      fullyQualifiedOpName, true)) {
      return null;
    }

    // A missing STEREOTYPE or TYPE attribute throws NullPointerException.
    stereotype = xercesSource.getAttributeValue("STEREOTYPE").toLowerCase(); //$NON-NLS-1$
    type = xercesSource.getAttributeValue("TYPE").trim(); //$NON-NLS-1$

    documentation = getDocumentation(xercesSource);
    /*
     * Operations of a deprecated process or entity class are marked
     * deprecated too.
     */
    if (parentClass instanceof UMLProcessClass
        || parentClass instanceof UMLEntityClass) {
      // This is a case-insensitive substring search. For example, parent documentation holding
      // "@Deprecated" marks every operation.
      boolean parentClassIsDepreceted = parentClass.getDocumentation() != null
          && parentClass.getDocumentation().toLowerCase().indexOf(
            "@deprecated") != -1; //$NON-NLS-1$
      if (parentClassIsDepreceted) {
        if (documentation == null) {
          documentation = "@deprecated"; //$NON-NLS-1$
        }
        else if (documentation.toLowerCase().indexOf(
          "@deprecated") == -1) { //$NON-NLS-1$
          // The tag is appended on a new line only if it is not already present, so it is never
          // duplicated.
          documentation = documentation + "\n" //$NON-NLS-1$
              + "@deprecated"; //$NON-NLS-1$
        }
      }
    }
    // An empty return type defaults to "void".
    if (CodeWriterTools.isNullOrEmpty(type)) {
      type = "void"; //$NON-NLS-1$
    }

    String visibilityString = xercesSource.getAttributeValue("VISIBILITY"); //$NON-NLS-1$

    OperationVisibility visibility = convertVisibility(visibilityString, name);
    if (visibility == null) {
      return null;
    }

    // The subclass sets umlTarget here; the steps below depend on it.
    instantiateOperation(name, stereotype, type, documentation, visibility,
      getAnnotation(xercesSource));

    if (Trace.isStTraceProgress()) {
      MsgFactory.msg(-19970).arg(name).arg(stereotype).arg(parentClass.getName())
          .report();
    }

    // Options must be read before parameters, because UMLParameterFactory resets the static option
    // tag name.
    populateOptions(xercesSource);

    populateParameters(xercesSource);

    // Check if the operation is valid.
    getUmlTarget().isValid();
    return (UMLOperation) getUmlTarget();
  }

  /**
   * Instantiates the operation with the data gathered from the Xerces model.
   *
   * @param name -
   *          The name of the operation
   * @param stereotype -
   *          The stereotype of the operation
   * @param type -
   *          The returned value of the type
   * @param documentation -
   *          The documentation
   * @param visibility -
   *          The visibility of the operation
   * @param parentClass -
   *          The parent class containing this operation
   * @return an UMLOperation
   * @throws GeneratorException
   */

  UMLOperationExt instantiateOperation(String name, String stereotype,
    String type, String documentation, OperationVisibility visibility,
    UMLClass parentClass, String annotation) throws GeneratorException {
    // parentClass is stored before the abstract call, because subclasses read it through
    // getParentClass().
    this.parentClass = parentClass;
    return instantiateOperation(name, stereotype, type, documentation,
      visibility, annotation);
  }

  /**
   * Instantiates the operation with the data gathered from the Xerces model.
   *
   * @param name -
   *          The name of the operation
   * @param stereotype -
   *          The stereotype of the operation
   * @param type -
   *          The returned value of the type
   * @param documentation -
   *          The documentation
   * @param visibility -
   *          The visibility of the operation
   * @param annotation -
   *          The annotation of the operation
   * @return an UMLOperation
   * @throws GeneratorException
   */
  abstract UMLOperationExt instantiateOperation(String name, String stereotype,
    String type, String documentation, OperationVisibility visibility,
    String annotation) throws GeneratorException;

  /**
   * Reads the parameter nodes of the operation and adds the resulting
   * parameters to the operation being created.
   *
   * @param xercesSource
   *          -the parent node
   */
  private void populateParameters(Element xercesSource)
    throws GeneratorException {
    Element element = null;
    UMLParameter newParameter = null;

    Iterator<Element> itr = xercesSource.getChildren(
      "CLASS.OPERATION.PARAMETER") //$NON-NLS-1$
      .iterator();
    while (itr.hasNext()) {
      element = itr.next();
      // Each parameter is parented to the operation currently being built.
      newParameter = UMLParameterFactory.processOneParameter(element,
        (UMLOperation) getUmlTarget());
      ((UMLOperation) getUmlTarget()).addParameter(newParameter);
    }
  }

  /**
   * Represents the entry point to the UMLOperationFactory Class creates a
   * UMLOperation Class factory and passes the parsed operation to create an
   * UMLOperation.
   *
   * @param xercesOperation.
   *          Represents the xml node of the current operation
   * @param operationParentClass.
   *          -Represents the class containing the current operation
   * @return new UMLOperation
   * @throws GeneratorException
   */
  static final UMLOperation processOneOperation(Element xercesOperation,
    UMLClass operationParentClass) throws GeneratorException {
    UMLOperationFactory factory;
    UMLOperation newOperation;

    String parentStereotype = operationParentClass.getStereotype();
    // Each call gets a new factory, because the instance holds per-operation state.
    factory = getFactoryForOperation(parentStereotype);

    newOperation = factory.createAndPopulateOperation(xercesOperation,
      operationParentClass);

    return newOperation;
  }

  /**
   * @param parentStereotype
   *          The stereotype of the parent class.
   * @return an operation factory
   */
  static UMLOperationFactory getFactoryForOperation(String parentStereotype) {
    UMLOperationFactory factory;

    // Exact, case-sensitive matches are used; any other stereotype, including an empty one, gets
    // the default factory. A null stereotype throws NullPointerException.
    if (parentStereotype.equals("entity")) { //$NON-NLS-1$
      factory = new UMLEntityOperationFactory();
    }
    else if (parentStereotype.equals("process")) { //$NON-NLS-1$
      factory = new UMLProcessOperationFactory();
    }
    else if (parentStereotype.equals("extension")) { //$NON-NLS-1$
      factory = new UMLExtensionOperationFactory();
    }
    else if (parentStereotype.equals("wsconnector")) {//$NON-NLS-1$
      factory = new UMLWebServiceConnectorOperationFactory();
    }
    else {
      factory = new UMLDefaultOperationFactory();
    }

    return factory;
  }

  /**
   * @return the parentClass
   */
  UMLClass getParentClass() {
    return parentClass;
  }

  /**
   * The class that contains the operation being created.
   * */
  private UMLClass parentClass;

}
