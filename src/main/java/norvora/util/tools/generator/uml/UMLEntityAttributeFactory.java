package norvora.util.tools.generator.uml;

import norvora.util.tools.generator.message.GeneratorException;
import norvora.util.tools.generator.message.MsgFactory;
import norvora.util.tools.generator.model.UMLAttribute;
import norvora.util.tools.generator.model.ext.UMLKeyAttribute;

/**
 * Factory class for creating the attributes of entity classes.
 */
class UMLEntityAttributeFactory extends UMLAttributeFactory {

  /**
   * @see UMLAttributeFactory#instantiateAttribute(String, String, String, String, String)
   *
   * Attributes with a stereotype other than <code>key</code> or
   * <code>details</code> are reported and created as <code>details</code>
   * attributes.
   */
  @Override
  UMLAttribute instantiateAttribute(String attributeName,String attributeStereotype, 
      String attributeType,
      String attributeDocumentation,
      String annotation) throws GeneratorException {

    // Identify the correct attribute type and create a reference of it.
    if (attributeStereotype.equals("key")) { // Special case of attribute
      // Only "key" gives a UMLKeyAttribute; the comparison relies on the lower-cased stereotype.
      setUmlTarget(new UMLKeyAttribute(attributeName, attributeStereotype, 
          attributeDocumentation,
          attributeType, getParentClass(), annotation));
    } else if (attributeStereotype.equals("details")) {
      setUmlTarget(new UMLAttribute(attributeName, attributeStereotype, 
          attributeDocumentation,
          attributeType, getParentClass(), annotation));
    } else {
      // Unknown stereotype: report it to the user.
      MsgFactory.msg(30020).arg(attributeStereotype)
          .arg(attributeName).arg(getParentClass().getName()).report();
      
      // Neutralize the attribute for further processing
      setUmlTarget(new UMLAttribute(attributeName, "details", attributeDocumentation, 
          attributeType, getParentClass(), annotation));
    }
    return (UMLAttribute) getUmlTarget();
  }
}
