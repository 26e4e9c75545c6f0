package norvora.util.tools.generator.model.ext;

import norvora.util.tools.generator.message.GeneratorException;
import norvora.util.tools.generator.model.UMLAttribute;
import norvora.util.tools.generator.model.UMLObject;

/**
 * UMLMappingClassAttribute class for attributes of mapping classes
 */
public class UMLMappingClassAttribute extends UMLAttribute {

  /**
   * Class constructor
   * 
   * @param attrName
   *          a name of the attribute
   * @param attrStereotype
   *          a stereotype of the attribute
   * @param documentation
   *          documentation of the attribute
   * @param attrType
   *          type of the attribute
   * @param attrParentObject
   *          a parent of the attribute (UML object, which the attribut belongs
   *          to)
   * @param annotation
   *          annotation value
   * @exception GeneratorException
   *              when the stereotype is not allowed
   */
  public UMLMappingClassAttribute(String attrName, String attrStereotype, String documentation, String attrType,
      UMLObject attrParentObject, String annotation) throws GeneratorException {
    // Only the stereotype check in the superclass applies; the type itself distinguishes
    // mapping-class attributes.
    super(attrName, attrStereotype, documentation, attrType, attrParentObject, annotation);
  }
}
