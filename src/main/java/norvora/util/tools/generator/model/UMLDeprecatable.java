package norvora.util.tools.generator.model;

import norvora.util.tools.generator.model.ext.UMLEntityClass;
import norvora.util.tools.generator.model.ext.UMLProcessClass;
import norvora.util.tools.generator.model.ext.UMLStructClass;

/**
 * A modeled element that can be marked as deprecated.
 *
 */
public class UMLDeprecatable extends UMLObject {

  /** Flag to indicate whether element is deprecated. */
  private boolean isDeprecated;

  /**
   * Constructor.
   *
   * @param name
   * @param stereotype
   * @param documentation
   * @param annotation
   */
  public UMLDeprecatable(String name, String stereotype, String documentation,
    String annotation) {
    super(name, stereotype, documentation, annotation);

    // The instanceof checks run during construction but depend only on the runtime class, so
    // subclasses are already classified correctly here.
    boolean supportDeprecated = (this instanceof UMLStructClass)
      || (this instanceof UMLProcessClass || this instanceof UMLEntityClass
        || (this instanceof UMLOperation));

    // The match ignores case and looks anywhere in the documentation, so a tag like "@Deprecated"
    // in running text also counts.
    if (supportDeprecated && getDocumentation() != null
      && getDocumentation().toLowerCase().contains("@deprecated")) {
      isDeprecated = true;
    }
  }

  /**
   * @return true if element is deprecated
   */
  public boolean isDeprecated() {
    return isDeprecated;
  }

  /**
   * @param value the isDeprecated to set
   */
  public void setDeprecated(boolean value) {
    this.isDeprecated = value;
  }

}
