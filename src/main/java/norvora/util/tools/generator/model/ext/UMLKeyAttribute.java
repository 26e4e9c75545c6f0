package norvora.util.tools.generator.model.ext;

import norvora.util.tools.generator.message.GeneratorException;
import norvora.util.tools.generator.model.UMLAttribute;
import norvora.util.tools.generator.model.UMLObject;

/**
 * class for the stereotype "key" for attributes
 */
public class UMLKeyAttribute extends UMLAttribute {

  /**
   * Class constructor.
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
   *          parent of the attribute (UML object, which the attribute belongs
   *          to)
   * @param annotation
   *          annotation value
   * 
   * @exception GeneratorException
   *              if the stereotype is not allowed
   */
  public UMLKeyAttribute(String attrName, String attrStereotype, String documentation, String attrType,
      UMLObject attrParentObject, String annotation) throws GeneratorException {
    // The stereotype check happens in the superclass constructor; this class adds no behaviour of
    // its own, and its type alone marks key attributes.
    super(attrName, attrStereotype, documentation, attrType, attrParentObject, annotation);
  }

}
