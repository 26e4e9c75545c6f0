package norvora.util.tools.generator.uml;

import norvora.util.tools.generator.message.GeneratorException;
import norvora.util.tools.generator.message.MsgFactory;
import norvora.util.tools.generator.model.UMLAttribute;
import norvora.util.tools.generator.model.ext.UMLAuditAttribute;
import norvora.util.tools.generator.model.ext.UMLStructClass;
import norvora.util.tools.generator.model.ext.UMLUnstereotypedClass;
import norvora.util.tools.generator.model.ext.UMLVersionNumberAttribute;

/**
 * Default factory which will create an attribute irrespective of its stereotypes.
 * If there is a stereotype and the parent UMLClass object is not unstereotyped,
 * then an appropriate warning message will be reported.
 * This object expects a valid UMLClass object to be set as the parent class.
 *
 */
class UMLDefaultAttributeFactory extends UMLAttributeFactory {

  /**
   * Default factory creator
   */
  UMLDefaultAttributeFactory() {

  }

  /**
   * This will report warnings for stereotyped attributes if the parent class
   * is not an unstereotyped class.
   *
   * @see UMLAttributeFactory#instantiateAttribute(String, String, String, String, String)
   */
  @Override
  UMLAttribute instantiateAttribute(String name, String stereotype, String type,
      String documentation, String annotation)
  throws GeneratorException {

    // The versionNo check comes first, so it takes priority over the AuditMappings and stereotype
    // checks for struct parents.
    if (name.equals("versionNo") && (getParentClass() instanceof UMLStructClass)) {

      // Version number attribute - regardless of stereotype
      setUmlTarget(new UMLVersionNumberAttribute(name, stereotype, documentation, 
          type, getParentClass(), annotation));
      
    } else if (getParentClass().getName().equals("AuditMappings")) {

      // AuditMappings  - regardless of stereotype
      setUmlTarget(new UMLAuditAttribute(name, stereotype, documentation, type,
          getParentClass(), annotation));
      
    } else if (stereotype.equals("")) { // A normal unstereotyped attribute

      setUmlTarget(new UMLAttribute(name, stereotype, documentation, type,
          getParentClass(), annotation));
      
    }  else {
      // Stereotyped attribute: warn unless the parent is unstereotyped,
      // then create it without the stereotype.
      
      if (!(getParentClass() instanceof UMLUnstereotypedClass)) {
        // Warnings are suppressed for unstereotyped parent classes.
        MsgFactory.msg(20150).arg(name).arg(getParentClass().getName()).arg(stereotype)
        .report();  
      }
      // The stereotype is removed, so that later stages treat the attribute as a plain attribute.
      setUmlTarget(new UMLAttribute(name, "", documentation, type, getParentClass(), annotation));

    }
    return (UMLAttribute) getUmlTarget();
  }

}
