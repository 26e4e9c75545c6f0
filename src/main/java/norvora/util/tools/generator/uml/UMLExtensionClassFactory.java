package norvora.util.tools.generator.uml;

import norvora.util.tools.generator.message.GeneratorException;
import norvora.util.tools.generator.model.UMLAttribute;
import norvora.util.tools.generator.model.UMLClass;
import norvora.util.tools.generator.model.UMLOperation;
import norvora.util.tools.generator.model.ext.UMLExtensionClass;
import norvora.util.tools.generator.model.ext.UMLKeyAttribute;

/**
 * Creates the classes stereotyped &lt;&lt;extension&gt;&gt; and applies them
 * to the classes they extend.
 */
class UMLExtensionClassFactory extends UMLClassFactory {

  @Override
  void instantiateClass(String name, String stereotype, String documentation,
    String qualifiedName, String component, String annotation)
    throws GeneratorException {
    setUmlTarget(new UMLExtensionClass(name, stereotype, documentation, false,
      qualifiedName, component, annotation));
  }

  /**
   * Adds the attributes and operations of the extension class to the class
   * it extends; the attributes become attributes of the extended class.
   */
  static void applyExtensions(UMLClass extensionClass, UMLClass extended)
    throws GeneratorException {
    // Attributes are rebuilt with the extended class as their parent, and key ones again as
    // UMLKeyAttribute, so the copies belong to the extended class.
    for (UMLAttribute attr : extensionClass.getAttributes()) {
      UMLAttribute copy;
      if (attr.getStereotype().equals("key")) {
        copy = new UMLKeyAttribute(attr.getName(), attr.getStereotype(),
          attr.getDocumentation(), attr.getTypeName(), extended,
          attr.getAnnotation());
      } else {
        copy = new UMLAttribute(attr.getName(), attr.getStereotype(),
          attr.getDocumentation(), attr.getTypeName(), extended,
          attr.getAnnotation());
      }
      extended.addAttribute(copy);
    }
    // Operations are added as the same objects rather than rebuilt like the attributes, and only
    // the declared ones are taken.
    for (UMLOperation op : extensionClass.getDeclaredOperations()) {
      extended.addOperation(op);
    }
  }
}
