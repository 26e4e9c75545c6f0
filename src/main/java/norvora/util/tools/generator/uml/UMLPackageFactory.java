package norvora.util.tools.generator.uml;

import norvora.util.tools.generator.code.CodeWriterTools;
import norvora.util.tools.generator.message.GeneratorException;
import norvora.util.tools.generator.message.MsgFactory;
import norvora.util.tools.generator.message.Trace;
import norvora.util.tools.generator.model.UMLPackage;

import java.util.Iterator;

import org.jdom.Element;

/**
 *
 * Creates UML packages from their xml representation.
 *
 */
public final class UMLPackageFactory {

  /**
   * Default constructor
   */
  private UMLPackageFactory() {
  }

  /**
   * Factory method for handling the creation of package object.
   *
   * @param xercesPackage
   *          The parsed xerces xml
   * @return The new UMLPackage
   * @throws GeneratorException
   */
  public static UMLPackage processOnePackage(Element xercesPackage)
    throws GeneratorException {
    UMLPackageFactory umlPackageFactory = new UMLPackageFactory();

    UMLPackage umlPackage = umlPackageFactory
      .createAndPopulatePackage(xercesPackage);

    return umlPackage;
  }

  /**
   * Sets the 'umlPackage' attribute.
   *
   * @param xercesPackage
   *          The xml representation of the package
   * @return The new UMLPackage
   * @throws GeneratorException
   */
  private UMLPackage createAndPopulatePackage(Element xercesPackage)
    throws GeneratorException {
    // A missing NAME attribute gives a package with a null name.
    String packageName = xercesPackage.getAttributeValue("NAME"); //$NON-NLS-1$

    umlPackage = new UMLPackage(packageName);
    xercesSource = xercesPackage;

    if (Trace.isStTraceProgress()) {
      MsgFactory.msg(-19930).arg(packageName).report();
    }

    // xercesSource must be assigned before this call.
    populateOptions();

    return umlPackage;
  }

  /**
   * Sets the 'umlPackage' attribute with its options
   *
   * @throws GeneratorException
   */
  private void populateOptions() throws GeneratorException {
    Element element = null;
    String currentName = null;
    String currentValue = null;

    Iterator<Element> itr = xercesSource.getChildren("PACKAGE.OPTION") //$NON-NLS-1$
      .iterator();
    while (itr.hasNext()) {
      element = itr.next();

      // Unlike class options, package option names are only trimmed and not lower-cased. A missing
      // NAME attribute throws NullPointerException.
      currentName = element.getAttributeValue("NAME").trim(); //$NON-NLS-1$
      currentValue = element.getAttributeValue("VALUE"); //$NON-NLS-1$

      // Empty options are skipped silently, and no strict-validation message is given.
      if (!CodeWriterTools.isNullOrEmpty(currentName)
          && !CodeWriterTools.isNullOrEmpty(currentValue)) {
        umlPackage.setOneOption(currentName, currentValue);
      }
    }
  }

  // This attribute represents the xml rep for the package
  private Element xercesSource;

  // This attribute represents the new package instance created for this
  // objectfactory
  private UMLPackage umlPackage;

}
