package norvora.util.tools.generator.model.ext;

import norvora.util.tools.generator.message.GeneratorException;
import norvora.util.tools.generator.model.UMLAttribute;
import norvora.util.tools.generator.model.UMLObject;

/**
 * Version number attribute, whose short name is its full name.
 */
public class UMLVersionNumberAttribute extends UMLAttribute {

  /**
   * Create a new UMLVersionNumberAttribute instance, passing all parameters
   * to the UMLAttribute superclass constructor.
   *
   * @param attrName_
   * The attribute name.
   *
   * @param attrStereotype_
   * The attribute stereotype.
   *
   * @param documentation_
   * The attribute documentation.
   *
   * @param attrType_
   * The attribute type.
   *
   * @param parentObject_
   * The UMLObject to which the attribute belongs.
   *
   * @param annotation_
   * The generator annotation text.
   *
   * @throws GeneratorException
   * Thrown by the superclass constructor.
   */
  public UMLVersionNumberAttribute(final String attrName_,
      final String attrStereotype_, final String documentation_,
      final String attrType_, final UMLObject parentObject_,
      final String annotation_) throws GeneratorException {

    super(attrName_, attrStereotype_, documentation_, attrType_,
        parentObject_, annotation_);

  }

  /**
   * Overridden so the short name is the whole name with no shortening applied.
   */
  @Override
  public String getShortName() {

    return getName();

  }
}
