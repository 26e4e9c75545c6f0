/*
 * Builds the model object for each class with this stereotype and sets it as the factory's UML
 * target.
 */
package norvora.util.tools.generator.uml;

import norvora.util.tools.generator.message.GeneratorException;
import norvora.util.tools.generator.model.ext.UMLListRdoClass;

/**
 * Creates the classes stereotyped &lt;&lt;listrdo&gt;&gt;.
 */
class UMLListRDOClassFactory extends UMLClassFactory {

  @Override
  void instantiateClass(String name, String stereotype, String documentation,
    String qualifiedName, String component, String annotation)
    throws GeneratorException {
    // The fourth constructor argument is false for every class built here.
    setUmlTarget(new UMLListRdoClass(name, stereotype, documentation, false,
      qualifiedName, component, annotation));
  }
}
