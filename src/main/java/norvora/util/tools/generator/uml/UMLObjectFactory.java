package norvora.util.tools.generator.uml;

import norvora.util.tools.generator.Phase4ModelGen;
import norvora.util.tools.generator.code.CodeWriterTools;
import norvora.util.tools.generator.message.GeneratorException;
import norvora.util.tools.generator.message.MsgFactory;
import norvora.util.tools.generator.model.UMLAttribute;
import norvora.util.tools.generator.model.UMLClass;
import norvora.util.tools.generator.model.UMLObject;
import norvora.util.tools.generator.model.UMLOperation;
import norvora.util.tools.generator.model.UMLParameter;

import java.util.Iterator;
import java.util.List;

import org.jdom.Element;

/**
 *
 * Base factory that populates UML objects from the Xerces backing store.
 *
 */
class UMLObjectFactory {

  // Element for the originalfile(from where class is imported) of the class
  private static final String kFileNameElementName = "CLASS.ORIGINALFILE"; //$NON-NLS-1$

  // Attribute of the originalfile Element
  private static final String kNameAttribute = "NAME"; //$NON-NLS-1$

  /**
   * Default constructor.
   */
  UMLObjectFactory() {
    // Tag names are static, so this resets them for every factory; subclass constructors run after
    // this and set their own names.
    this.stOptionTagName = ""; //$NON-NLS-1$
    this.stDocumentationTagName = ""; //$NON-NLS-1$
    this.stAnnotationTagName = ""; //$NON-NLS-1$
    umlTarget = null;
  }

  /**
   * fetches the documentation for a xerces node.
   *
   * @param xercesSource -
   *          The node to scan.
   * @return The documentation
   */
  String getDocumentation(Element xercesSource) {

    // With an empty tag name, getChildren looks for children with an empty name, so nothing is
    // found unless a subclass has set the tag.
    List<Element> documentationNodesList;
    documentationNodesList = xercesSource
      .getChildren(stDocumentationTagName);

    // Null, not an empty string, tells callers there was no documentation node.
    if (documentationNodesList.size() == 0) {
      // Nothing found.
      return null;
    }
    // Get the first element of the returned nodelist. If any more
    // are return, we ignore them.
    // Extract the text found in the node. This forms the node's documentation.
    Element documentationNode = documentationNodesList.get(0);
    // Only the first documentation node counts, and its text is trimmed.
    return documentationNode.getTextTrim();
  }

  /**
   * fetches the annotation for a xerces node.
   *
   * @param xercesSource -
   *          The node to scan.
   * @return The annotation
   */
  String getAnnotation(Element xercesSource) {

    List<Element> annotationNodesList;
    annotationNodesList = xercesSource.getChildren(stAnnotationTagName);

    // Null tells callers there was no annotation node; later nodes are ignored.
    if (annotationNodesList.size() == 0) {
      // Nothing found.
      return null;
    }
    // Get the first element of the returned nodelist. If any more
    // are return, we ignore them.
    // Extract the text found in the node. This forms the node's annotation.
    Element annotationNode = annotationNodesList.get(0);
    return annotationNode.getTextTrim();
  }

  /**
   * fetches the name of the OriginalFile of a xml element of Class
   *
   * @param xmlElement - The element to scan.
   * @return The name of the OriginalFile
   */
  String getOriginalFileName(Element xmlElement) {

    List<Element> filenameNodesList = xmlElement
      .getChildren(kFileNameElementName);

    // Null when the class has no original file element; only the first element is read.
    if (filenameNodesList.size() == 0) {
      // Nothing found.
      return null;
    }

    // Get the first element of the returned nodelist. If any more
    // are return, we ignore them.
    // Its name attribute holds the original file name.
    Element filenameNode = filenameNodesList.get(0);
    // This may be null if the element has no NAME attribute.
    return filenameNode.getAttributeValue(kNameAttribute);
  }

  /**
   * Sets the 'umlTarget' attribute with its options
   *
   * @param xercesSource -
   *          The parent node.
   * @throws GeneratorException
   */
  void populateOptions(Element xercesSource) throws GeneratorException {
    Element element = null;
    String currentName = null;
    String currentValue = null;

    // Options are read with the static tag name, so they must be read before another factory
    // constructor resets it.
    Iterator<Element> itr = xercesSource.getChildren(stOptionTagName).iterator();
    while (itr.hasNext()) {
      element = itr.next();

      // Names are lower-cased and trimmed before they are stored, so option lookups should use
      // lower case. A missing NAME attribute throws NullPointerException here.
      currentName = element.getAttributeValue("NAME") //$NON-NLS-1$
          .toLowerCase().trim();
      currentValue = element.getAttributeValue("VALUE"); //$NON-NLS-1$

      // An option with an empty name or value is skipped, and is reported only under strict
      // validation.
      if (!CodeWriterTools.isNullOrEmpty(currentName)
          && !CodeWriterTools.isNullOrEmpty(currentValue)) {
        // Push the current option into the UML object.
        umlTarget.setOneOption(currentName, currentValue);
      }
      else {
        // Report the invalid option only under strict validation.
        if (Phase4ModelGen.getEnableStrictValidations()) {

          // This builds a readable owner path for the message, such as "pkg.Cls.op" for an
          // operation.
          String objectName = null;

          if (umlTarget instanceof UMLOperation) {
            UMLClass parentClass = ((UMLOperation) umlTarget).getParentClass();

            // The parent class name is used when the parent object has not been resolved yet.
            String parentClassName = (parentClass != null) ? parentClass
                .getQualifiedName() : ((UMLOperation) umlTarget)
                .getParentClassName();

            objectName = parentClassName + "." + umlTarget.getName(); //$NON-NLS-1$
          }
          else if (umlTarget instanceof UMLAttribute) {
            UMLObject parentObject = ((UMLAttribute) umlTarget)
                .getParentObject();
            String parentObjectName = (parentObject != null) ? parentObject
                .getQualifiedName() : ((UMLAttribute) umlTarget)
                .getParentObjectName();
            objectName = parentObjectName + "." + umlTarget.getName(); //$NON-NLS-1$
          }
          else if (umlTarget instanceof UMLParameter) {
            // A parameter is reported as class.operationname.paramname
            objectName = umlTarget.getName();

            UMLOperation parentOperation = ((UMLParameter) umlTarget)
                .getParentOperation();

            // With no parent operation, only the bare parameter name is reported.
            if (parentOperation != null) {
              String operationName = parentOperation.getName();

              UMLClass parentClass = parentOperation.getParentClass();

              String parentClassName = (parentClass != null) ? parentClass
                  .getQualifiedName() : parentOperation.getParentClassName();

              objectName = parentClassName + "." + operationName + "." //$NON-NLS-1$ //$NON-NLS-2$
                  + objectName;
            }

          }
          else {
            // The qualified name is preferred, with the plain name as fallback.
            objectName = umlTarget.getQualifiedName() != null ? umlTarget
                .getQualifiedName() : umlTarget.getName();
          }

          // Message 21240 takes the option name, the option value and the owner path, in that
          // order.
          MsgFactory.msg(21240).arg(currentName).arg(currentValue).arg(
            objectName).report();
        }
      }
    }
  }

  /**
   * get method for the 'umlTarget'
   *
   * @return The umlTarget
   */
  UMLObject getUmlTarget() {
    return umlTarget;
  }

  /**
   * set method for the 'umlTarget'
   *
   * @param umlTarget
   */
  void setUmlTarget(UMLObject umlTarget) {
    this.umlTarget = umlTarget;
  }

  // Documentation tag name, shared by all factories
  private static String stDocumentationTagName;

  /**
   * Represents the documentation tag in the Xerces source.
   *
   * @param documentationTagName
   */
  static void setDocumentationTagName(String documentationTagName) {
    // This is global state shared by all subclasses, so the last factory constructed wins.
    stDocumentationTagName = documentationTagName;
  }

  // Annotation tag name, shared by all factories
  private static String stAnnotationTagName;

  /**
   * Represents the annotation tag in the Xerces source.
   *
   * @param annotationTagName
   */
  static void setAnnotationTagName(String annotationTagName) {
    stAnnotationTagName = annotationTagName;
  }

  // Option tag name, shared by all factories
  private static String stOptionTagName;

  /**
   * Represents the option tag in the Xerces source.
   * @param optionTagName
   */
  static void setOptionTagName(String optionTagName) {
    stOptionTagName = optionTagName;
  }

  // Represents the UML object being created by this factory
  private UMLObject umlTarget;

}
