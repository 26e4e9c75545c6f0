/*
 * Gives unstereotyped attributes of an RDO class their own type, adding no state or behaviour; all
 * constructor arguments pass unchanged to UMLAttribute.
 */
package norvora.util.tools.generator.model.ext;

import norvora.util.tools.generator.message.GeneratorException;
import norvora.util.tools.generator.model.UMLAttribute;
import norvora.util.tools.generator.model.UMLObject;

/**
 * The attribute class for an unstereotyped attribute of an RDO class.
 */
public class UMLRDOClassAttribute extends UMLAttribute {

  public UMLRDOClassAttribute(String attrName, String attrStereotype,
      String documentation, String attrType, UMLObject attrParentObject,
      String annotation) throws GeneratorException {
    // Any GeneratorException raised while UMLAttribute builds the attribute propagates from here.
    super(attrName, attrStereotype, documentation, attrType, attrParentObject,
      annotation);
  }
}
