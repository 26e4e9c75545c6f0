package norvora.util.tools.generator.uml;

import norvora.util.tools.generator.message.GeneratorException;
import norvora.util.tools.generator.message.MsgFactory;
import norvora.util.tools.generator.message.Trace;
import norvora.util.tools.generator.model.UMLAttribute;
import norvora.util.tools.generator.model.UMLClass;

import org.jdom.Element;

/**
 * Abstract class to handle the parsing of the input Xerces data specific stereotypes of
 * the attribute. This is acheived by using the Factory design pattern, where the client
 * creates and populates an object of type UMLAttribute by calling a static factory method
 * on the UMLAttributeFactory class. The actual work of creating the model objects for each
 * stereotype is carried out by derived classes, which concentrate on instantiating the
 * correct subclass of UMLAttribute.
 */
abstract public class UMLAttributeFactory extends UMLObjectFactory {

  // Default Constructor
  UMLAttributeFactory() {

    setOptionTagName("CLASS.ATTRIBUTE.OPTION");
    setDocumentationTagName("CLASS.ATTRIBUTE.DOCUMENTATION");

    // The parent stays null until createAndPopulateAttribute or the six-argument
    // instantiateAttribute sets it, so getParentClass must not be used by a subclass before then.
    parentClass = null;

  }

  /**
   * @return The UMLAttribute object constructed in this factory.
   * @throws GeneratorException
   *           If the contents of the XercesAttribute are incorrect
   */
  private UMLAttribute
    createAndPopulateAttribute(Element xercesAttribute,
      UMLClass attributeParentClass)
      throws GeneratorException {

    // The parent must be set before instantiateAttribute runs, because the subclass factories read
    // it through getParentClass when they build the attribute.
    parentClass = attributeParentClass;

    String attributeName = xercesAttribute.getAttributeValue("NAME");
    // The stereotype is lower-cased so that subclasses can compare it against lower-case literals
    // such as "key" and "details"; a missing STEREOTYPE attribute throws a NullPointerException
    // here.
    String attributeStereotype =
      xercesAttribute.getAttributeValue("STEREOTYPE").toLowerCase();
    // A missing TYPE attribute throws a NullPointerException; the surrounding whitespace is
    // trimmed so that the type names compare exactly.
    String attributeType = xercesAttribute.getAttributeValue("TYPE").trim();
    String attributeDocumentation = getDocumentation(xercesAttribute);
    
    
    // The subclass sets the new attribute as the UML target, which the later steps read back
    // through getUmlTarget.
    instantiateAttribute(attributeName, attributeStereotype, attributeType,
      attributeDocumentation, getAnnotation(xercesAttribute));

    if (Trace.isStTraceProgress()) {
      MsgFactory.msg(-19980).arg(attributeName).arg(attributeType)
        .arg(parentClass.getName()).report();

    }

    // Options are applied only after the target exists, since populateOptions works on the current
    // UML target.
    populateOptions(xercesAttribute);
    
    // The result of isValid is ignored, so the attribute is returned whether or not it is valid.
    getUmlTarget().isValid();
    return (UMLAttribute) getUmlTarget();
  }

  /**
   * Factory Method - an abstract static
   * method cannot be implemented in Java, therefore we should
   * declare a package access one here in the base class.
   * After setting the parent class, this method will call the class-specific
   * instantiateAttribute method overridden by extending attribute factories.
   * @param attributeType
   *          Type derived from the Xerces Attribute
   * @param attributeStereotype
   *          Stereotype derived from the Xerces Attribute
   * @return The created UMLAttribute object
   * @throws GeneratorException
   */
  UMLAttribute instantiateAttribute(String attributeName, String attributeStereotype,
    String attributeType, String attributeDocumentation,
    UMLClass attributeParentClass, String annotation)
    throws GeneratorException {
    // This sets the parent before delegating, so that callers outside createAndPopulateAttribute
    // get the same precondition.
    parentClass = attributeParentClass;

    return instantiateAttribute(attributeName, attributeStereotype, attributeType,
      attributeDocumentation, annotation);
  }

  /**
   * Method should be implemented to create appropriate subtypes of UMLAttribute.
   * @param attributeType
   *          Type derived from the Xerces Attribute
   * @param attributeStereotype
   *          Stereotype derived from the Xerces Attribute
   * @throws GeneratorException
   */
  abstract UMLAttribute instantiateAttribute(String attributeName,
    String attributeStereotype, String attributeType,
    String attributeDocumentation, String annotation)
    throws GeneratorException;

  /**
   * Static method for creating a new parent-specific UMLAttributeFactory.
   * Based on the stereotype of the owning class, the correct derived factory
   * class will be instantiated.
   * @return New UMLAttributeFactory object of the correct type for the parent entity
   */
  static UMLAttributeFactory getFactoryForAttribute(UMLClass parentClass) {

    // The stereotype is compared case-sensitively here, so the parent class must already hold a
    // lower-case stereotype for a specific factory to be chosen.
    String parentStereotype = parentClass.getStereotype();

    UMLAttributeFactory factory = null;

    if (parentStereotype.equals("entity")) {
      factory = new UMLEntityAttributeFactory();
    } else if (parentStereotype.equals("rule")) {
      factory = new UMLIRLAttributeFactory();
    } else if (parentStereotype.equals("rdo")
        || parentStereotype.equals("listrdo")) {
      factory = new UMLRDOAttributeFactory();
    } else if (parentStereotype.equals("extension")) {
      factory = new UMLExtensionClassAttributeFactory();
    } else {

      // unstereotyped and all other stereotyped attributes
      factory = new UMLDefaultAttributeFactory();
    }
    
    return factory;
  }

  /**
   * A static Factory Method to create a new UMLAttribute instance.
   * Called externally with a Xerces Element instance containing a UML Attribute
   * object.
   * Attribute is parsed and used to construct UMLAttribute (or subclass) object.
   * @param xercesAttribute
   *          Xerces Element (tag type is "CLASS.ATTRIBUTE")
   * @param attributeParentClass
   *          The class that owns the attribute
   * @return newly populated UMLAttribute object
   * @throws GeneratorException
   */
  static UMLAttribute
    processOneAttribute(Element xercesAttribute, UMLClass attributeParentClass)
      throws GeneratorException {

    // A new factory is made for each attribute, so the parent and target state it holds is never
    // shared between attributes.
    UMLAttributeFactory factory =
      UMLAttributeFactory.getFactoryForAttribute(attributeParentClass);

    UMLAttribute newAttribute =
      factory.createAndPopulateAttribute(xercesAttribute, attributeParentClass);

    return newAttribute;
  }

  // ACCESSORS

  /**
   * Get the class that is marked as the owner of a Uml Attribute.
   * @return The UmlClass object that owns this attribute
   */
  UMLClass getParentClass() {
    return parentClass;
  }

  // DATA
  private UMLClass parentClass;

}
