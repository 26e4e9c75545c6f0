package norvora.util.tools.generator.model.ext;

import norvora.util.tools.generator.message.GeneratorException;
import norvora.util.tools.generator.message.MsgFactory;
import norvora.util.tools.generator.model.UMLAttribute;

/**
 * Represents the special RDO class used for lists. This only differs from the
 * normal RDO class by the additional constraint in the <code>isValid</code>
 * method.
 */
public class UMLListRdoClass extends UMLRdoClass {

  /**
   * Class constructor.
   * 
   * @param name
   *          a name of the class
   * @param stereotype
   *          a stereotype of the class
   * @param documentation
   *          documentation of the class
   * @param isGenerated
   *          <true> if class is generated, <false> otherwise
   * @param qualifiedName
   *          qualified name of the class
   * @param component
   *          name of the model component, which the class belongs to
   * @param annotation
   *          annotation value
   * 
   * @exception GeneratorException
   *              when the stereotype is not allowed
   */
  public UMLListRdoClass(String name, String stereotype, String documentation, boolean isGenerated,
      String qualifiedName, String component, String annotation) throws GeneratorException {
    super(name, stereotype, documentation, isGenerated, qualifiedName, component, annotation);
  }

  /**
   * checks the consistency of this class. The <code>UMLListRdoClass</code> has
   * the additional constraint that there must only be 1
   * <code>UMLDescriptionAttribute</code> instance and no more
   * 
   * @return <code>true</code> if this class is consistent, <code>false</code>
   *         otherwise
   */
  @Override
  public boolean isValid() throws GeneratorException {

    // initialize
    boolean result = true;
    int numberOfDescriptionAttributes = 0;

    // ensure only 1 description attribute is specified
    for (int i = 0; i < getAttributes().size(); i++) {
      UMLAttribute currentAttrib = getAttribute(i);
      if (currentAttrib instanceof UMLDescriptionAttribute) {
        // Counting stops at two, since any count above one already fails.
        if (++numberOfDescriptionAttributes > 1) {
          break;
        }
      }
    }
    // Zero description attributes is also invalid, not only more than one.
    if (numberOfDescriptionAttributes != 1) {
      MsgFactory
          .msg(30580)
          .arg(this.getName())
          .report();
      // The problem is reported and false returned so callers can continue checking other classes.
      result = false;
    }

    // result
    return result;
  }
}
