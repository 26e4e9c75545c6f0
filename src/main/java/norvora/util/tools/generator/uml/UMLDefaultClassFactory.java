package norvora.util.tools.generator.uml;

import norvora.util.tools.generator.message.GeneratorException;
import norvora.util.tools.generator.model.UMLClass;
import norvora.util.tools.generator.model.ext.UMLIrlClass;
import norvora.util.tools.generator.model.ext.UMLRdoClass;
import norvora.util.tools.generator.model.ext.UMLUnstereotypedClass;

/**
 * Derived class for creating UMLClass objects of all stereotypes that do not
 * have  special factory classes, i.e.
 * {@link UMLDomainClassFactory}, {@link UMLEntityClassFactory}, {@link UMLRDOClassFactory}.
 * Objects of this class are also responsible for creating instances
 * of the UMLClass subclasses {@link UMLUnstereotypedClass},
 * {@link UMLRdoClass} and {@link UMLIrlClass}.
 *
 */
class UMLDefaultClassFactory extends UMLClassFactory {

  /**
   * Default class factory creator.
   */
  UMLDefaultClassFactory() {

  }

  /**
   * A class creator method for the appropriate subtypes of UMLClass.
   *
   * Overrides the method in the base class as this is one of the catch-all classes
   * which have a generally blank stereotype.
   *
   * @param name Name of the class.
   * @param stereotype Sterotype of the class.
   * @param documentation Class's documentation.
   * @param qualifiedName Qualified Name of the class.
   * @param componentName Name of the component that contains the class.
   * @param annotation Annotation of the class.
   * @throws GeneratorException Thrown if an error occurs.
   */
  @Override
  void instantiateClass(String name, 
      String stereotype,
      String documentation,
      String qualifiedName,
      String componentName, 
      String annotation) throws GeneratorException {

    // Create the correct variety of UMLClass
    if (stereotype.equals("rdo")) {
      // The UMLRdoClass and UMLIrlClass branches are reached only if some caller passes these
      // stereotypes, because processOneClass routes "rdo" elsewhere and rejects "rule".
      setUmlTarget(new UMLRdoClass(name, stereotype, documentation, false, qualifiedName,
          componentName, annotation));
      
    } else if (stereotype.equals("rule")) {
      setUmlTarget(new UMLIrlClass(name, stereotype, documentation, false, qualifiedName,
          componentName, annotation));
      
    } else if (stereotype.equals("") && !name.equalsIgnoreCase("AuditMappings")) {

      // The AuditMappings class is excluded here, so it falls through to a plain UMLClass.
      setUmlTarget(new UMLUnstereotypedClass(name, documentation, qualifiedName,
          componentName, annotation));
    } else {

      // A plain UMLClass is always given an empty stereotype, whatever stereotype was passed in.
      setUmlTarget(
          new UMLClass(name, "", documentation, false, qualifiedName,
              componentName, annotation));
    }
  }
}
