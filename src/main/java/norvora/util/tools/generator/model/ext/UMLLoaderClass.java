package norvora.util.tools.generator.model.ext;

import norvora.util.tools.generator.message.GeneratorException;
import norvora.util.tools.generator.message.MsgFactory;
import norvora.util.tools.generator.model.UMLAttribute;
import norvora.util.tools.generator.model.UMLOperation;

/**
 * Loader classes may carry neither operations nor attributes; both adders only report.
 */
public class UMLLoaderClass extends UMLInterfaceClass {

  /**
   * Class constructor
   * 
   * @param name
   *          a name of the class
   * @param stereotype
   *          a stereotype of the class
   * @param documentation
   *          documentation of the class
   * @param isGenerated
   *          <true> if class is generated or <false> otherwise
   * @param qualifiedName
   *          qualified name of the class
   * @param component
   *          name of the model component, which the class belongs to
   * @param annotation
   *          annotation value
   * 
   * @exception GeneratorException
   *              if the stereotype is not allowed
   */
  public UMLLoaderClass(String name, String stereotype, String documentation, boolean isGenerated,
      String qualifiedName, String component, String annotation) throws GeneratorException {
    super(name, stereotype, documentation, isGenerated, qualifiedName, component, annotation);
  }

  /**
   * Adds an operation to the class
   * 
   * @param operation
   *          an UMLOperation to be added
   * @exception GeneratorException
   *              if this method is called.
   */
  @Override
  public void addOperation(UMLOperation operation) throws GeneratorException {
    // Operations are rejected; the message names the class and the rejected operation.
    MsgFactory.msg(30230)
        .arg(getName()).arg(operation.getName()).report();
  }

  /**
   * Adds an attribute to the class.
   * 
   * @param attribute
   *          the attribute to be added
   * @exception GeneratorException
   *              if this method is called.
   */
  @Override
  public void addAttribute(UMLAttribute attribute) throws GeneratorException {
    // Attributes are likewise rejected and never stored.
    MsgFactory.msg(31130)
        .arg(getName()).arg(attribute.getName()).report();
  }

}
