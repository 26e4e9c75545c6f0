/*
 * Builds attributes for RDO classes, choosing the attribute type from its stereotype. The object
 * stored as the UML target is the one that UMLAttributeFactory's population steps then use.
 */
package norvora.util.tools.generator.uml;

import norvora.util.tools.generator.message.GeneratorException;
import norvora.util.tools.generator.message.MsgFactory;
import norvora.util.tools.generator.model.UMLAttribute;
import norvora.util.tools.generator.model.ext.UMLDescriptionAttribute;
import norvora.util.tools.generator.model.ext.UMLRDOClassAttribute;

/**
 * Generator for RDO class attributes
 *
 */
class UMLRDOAttributeFactory extends UMLAttributeFactory {

  /**
   * @see UMLAttributeFactory#instantiateAttribute(String, String, String,
   *      String, String)
   */
  @Override
  UMLAttribute instantiateAttribute(String name, String stereotype,
    String type, String documentation, String annotation)
    throws GeneratorException {

    // Comparisons are exact, so only an empty stereotype or exactly "description" picks a
    // specialised type.
    if (stereotype.equals("")) { //$NON-NLS-1$
      setUmlTarget(new UMLRDOClassAttribute(name, stereotype, documentation,
        type, getParentClass(), annotation));
    }
    else if (stereotype.equals("description")) { //$NON-NLS-1$
      setUmlTarget(new UMLDescriptionAttribute(name, stereotype, documentation,
        type, getParentClass(), annotation));
    }
    else {
      // An unrecognised stereotype is reported with its attribute and class names but does not
      // stop generation.
      MsgFactory.msg(30390).arg(stereotype).arg(name).arg(
        getParentClass().getName()).report();

      // The fallback is a plain UMLAttribute with its stereotype cleared, not an RDO class
      // attribute.
      setUmlTarget(new UMLAttribute(name, "", documentation, type, //$NON-NLS-1$
        getParentClass(), annotation));
    }

    // Returns the target set in whichever branch ran.
    return (UMLAttribute) getUmlTarget();
  }

}
