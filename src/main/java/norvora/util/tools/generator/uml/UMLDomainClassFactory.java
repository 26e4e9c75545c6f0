package norvora.util.tools.generator.uml;

import norvora.util.tools.generator.message.GeneratorException;
import norvora.util.tools.generator.model.ext.UMLDomainClass;

/**
 * Derived class for creating UMLDomainClass objects.
 */
class UMLDomainClassFactory extends UMLClassFactory
  {

  /**
   * Domain factory creator.
   */
  UMLDomainClassFactory()
    {

    }

  /**
   * A creator method for the UMLDomainClass subtype of UMLClass.
   * The created class is set as the UML target.
   *
   * @throws GeneratorException If an error occurs.
   */
  @Override
  void
    instantiateClass(String name,
                     String stereotype,
                     String documentation,
                     String qualifiedName,
                     String component,
                     String annotation)
      throws GeneratorException
    {
      // The stereotype is kept as passed, which is the lower-cased value from the element.
      setUmlTarget(new UMLDomainClass(name, stereotype, documentation, false,
        qualifiedName, component, annotation));
    }
  }
