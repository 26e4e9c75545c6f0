package norvora.util.tools.generator.uml;

import norvora.util.tools.generator.message.GeneratorException;
import norvora.util.tools.generator.model.ext.UMLEntityClass;

/**
 * Derived class for creating UMLEntityClass objects.
 */
class UMLEntityClassFactory extends UMLClassFactory
  {

  /**
   * Entity factory creator.
   */
  UMLEntityClassFactory()
    {

    }

  /**
   * A creator method for the UMLEntityClass subtype of UMLClass.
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
      // The stereotype is kept as passed, which is "entity" when this factory is chosen by
      // processOneClass.
      setUmlTarget(new UMLEntityClass(name, stereotype, documentation, false,
        qualifiedName, component, annotation));
    }
  }
