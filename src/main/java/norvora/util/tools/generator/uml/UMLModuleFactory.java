package norvora.util.tools.generator.uml;

import norvora.util.tools.generator.ExcludedClassesProcessor;
import norvora.util.tools.generator.message.GeneratorException;
import norvora.util.tools.generator.message.MsgFactory;
import norvora.util.tools.generator.model.UMLClass;
import norvora.util.tools.generator.model.UMLModule;
import norvora.util.tools.generator.model.ext.UMLInterfaceClass;
import norvora.util.tools.generator.model.ext.UMLModelExt;
import norvora.util.tools.generator.model.ext.UMLServerComponent;

import java.util.ArrayList;
import java.util.List;

import org.jdom.Element;

/**
 * An abstract factory for the modules of the model. The subclass is chosen by
 * the module stereotype: ejb, webservice or any other.
 */
public abstract class UMLModuleFactory extends UMLObjectFactory {

  /** Modules with the qualified names of the classes they realise. */
  private static final List<Object[]> stRealisations = new ArrayList<Object[]>();

  /**
   * The options and documentation of a module are read from these child elements of MODULE.
   */
  UMLModuleFactory() {
    setOptionTagName("MODULE.OPTION");
    setDocumentationTagName("MODULE.DOCUMENTATION");
  }

  /**
   * Creates the module subtype and sets it as the UML target.
   */
  abstract void instantiateModule(String name, String stereotype,
    String documentation, String annotation);

  /**
   * Creates the module of a MODULE element with its options; the classes it
   * realises are bound by bindRealisedClasses once all classes are known.
   */
  public static UMLModule processOneModule(Element xercesModule)
    throws GeneratorException {
    // Lower-cased, so "EJB" and "ejb" pick the same factory; a missing stereotype reads as "" and
    // gives a UMLComponentFactory.
    String stereotype = xercesModule.getAttributeValue("STEREOTYPE", "")
      .toLowerCase();
    UMLModuleFactory factory;
    if (stereotype.equals("ejb")) {
      factory = new UMLEJBComponentFactory();
    } else if (stereotype.equals("webservice")) {
      factory = new UMLWebServiceComponentFactory();
    } else {
      factory = new UMLComponentFactory();
    }
    factory.instantiateModule(xercesModule.getAttributeValue("NAME"),
      stereotype, factory.getDocumentation(xercesModule),
      factory.getAnnotation(xercesModule));
    UMLModule module = (UMLModule) factory.getUmlTarget();
    module.setQuid(xercesModule.getAttributeValue("QUID"));
    factory.populateOptions(xercesModule);
    // Realised classes may not be known yet while modules are read, so each module and class name
    // pair is queued for bindRealisedClasses. Every module must be processed before that call.
    List<Element> realisations = xercesModule.getChildren("MODULE.REALISES");
    for (Element realises : realisations) {
      stRealisations.add(new Object[] {module,
        realises.getAttributeValue("QUALIFIEDNAME")});
    }
    return module;
  }

  /**
   * Assigns each realised class to its module. A class missing from the
   * model is reported unless it is a suppressed class.
   */
  public static void bindRealisedClasses() throws GeneratorException {
    // A pair is bound only when the class is an interface class and the module a server component.
    // Anything else, including a class not in the model, is reported unless it is excluded.
    for (Object[] realisation : stRealisations) {
      UMLModule module = (UMLModule) realisation[0];
      String qualifiedName = (String) realisation[1];
      UMLClass realised = UMLModelExt.getDefaultModel()
        .getClassByQualifiedName(qualifiedName);
      if (realised instanceof UMLInterfaceClass
        && module instanceof UMLServerComponent) {
        ((UMLInterfaceClass) realised)
          .assignServerComponent((UMLServerComponent) module);
      } else if (!ExcludedClassesProcessor
        .isQualifiedNameInExcludedClassesCollection(qualifiedName, false)) {
        MsgFactory.msg(21440).arg(module.getName()).arg(qualifiedName)
          .report();
      }
    }
    // The list is static, so it is cleared to leave no pairs pending for a later read of modules.
    stRealisations.clear();
  }
}
