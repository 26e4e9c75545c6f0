package norvora.util.tools.generator.uml;

import norvora.util.tools.generator.message.GeneratorException;
import norvora.util.tools.generator.message.MsgFactory;
import norvora.util.tools.generator.message.Trace;
import norvora.util.tools.generator.model.UMLOperation;
import norvora.util.tools.generator.model.UMLParameter;

import org.jdom.Element;

/**
 * Creates operation parameters from their xml representation.
 *
 */
final class UMLParameterFactory extends UMLObjectFactory {
  /**
   * Default constructor.
   */
  private UMLParameterFactory() {
    // This overwrites the shared static tag names. No annotation tag is set, so the tag from the
    // last operation factory stays in effect.
    setOptionTagName("CLASS.OPERATION.PARAMETER.OPTION"); //$NON-NLS-1$
    setDocumentationTagName("CLASS.OPERATION.PARAMETER.DOCUMENTATION"); //$NON-NLS-1$
  }

  /**
   * creates the parameter object and sets related data.
   *
   * @param xercesSource parent node
   */
  private UMLParameter createAndPopulateParameter(Element xercesSource,
    UMLOperation parameterParentOperation) throws GeneratorException {
    parentOperation = parameterParentOperation;
    String name;
    String stereotype;
    String type;

    // A missing NAME or STEREOTYPE attribute throws NullPointerException; TYPE may be null.
    name = xercesSource.getAttributeValue("NAME").trim(); //$NON-NLS-1$
    stereotype = xercesSource.getAttributeValue("STEREOTYPE").toLowerCase(); //$NON-NLS-1$
    type = xercesSource.getAttributeValue("TYPE"); //$NON-NLS-1$

    String parameterDocumentation = getDocumentation(xercesSource);

    UMLParameter newParameter;
    newParameter = new UMLParameter(name, stereotype, parameterDocumentation,
      type, parentOperation);

    if (Trace.isStTraceProgress()) {

      MsgFactory
        .msg(-19960)
        .arg(name)
        .arg(type)
        .arg(
          parentOperation.getParentClassName() + "." //$NON-NLS-1$
              + parentOperation.getName()).report();
    }

    // umlTarget must be set before populateOptions, which writes options into it.
    setUmlTarget(newParameter);

    populateOptions(xercesSource);

    return newParameter;
  }

  /**
   * static entry point into the factory.
   *
   * @param xercesParameter
   *          parsed parameter
   * @param parameterParentOperation
   *          operation containing the parameter
   * @return UMLParameter
   */
  static UMLParameter processOneParameter(Element xercesParameter,
    UMLOperation parameterParentOperation) throws GeneratorException {
    UMLParameterFactory factory;
    UMLParameter newParameter;

    // A new factory is made for each parameter, so parentOperation is never shared.
    factory = new UMLParameterFactory();

    newParameter = factory.createAndPopulateParameter(xercesParameter,
      parameterParentOperation);

    return newParameter;
  }

  /*
   * The operation that contains the parameter being created.
   */
  private UMLOperation parentOperation;
}
