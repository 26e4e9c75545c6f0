package norvora.util.tools.generator.model;

import norvora.util.tools.generator.message.GeneratorException;
import norvora.util.tools.generator.message.MsgFactory;

import java.util.Vector;

/**
 * Defines the UML model information for a UML module stereotype.
 */
public class UMLModule extends UMLObject {
  /**
   * The option value for whether facade beans should be generated for the
   * module.
   */
  private boolean optionGenerateFacadeBeans;

  /** The vector of classes assigned to this module */
  private final Vector<UMLClass> assignedClasses = new Vector<UMLClass>();

  /**
   * The default value for the GENERATE_FACADE_BEAN option
   */
  private static boolean stDefaultOptionGenerateFacadeBeans = false;

  /**
   * UMLModule constructor.
   * 
   * @param name
   *          - The name of the module.
   * @param stereotype
   *          - The stereotype of the module.
   * @param documentation
   *          - The documentation of the module.
   * @param comment
   *          - The annotation of the module.
   */
  protected UMLModule(String name, String stereotype, String documentation,
      String comment) {
    // Construct the base class (using this constructor)
    super(name, stereotype, documentation, comment);
    // The default is read once, at construction, so the module keeps that value even if the
    // default changes later.
    this.optionGenerateFacadeBeans = stDefaultOptionGenerateFacadeBeans;
  }

  /**
   * Retrieve the assigned class by the zero-based index of the collection.
   * 
   * @param index
   * @return The UML class at index 'index'.
   */
  public UMLClass getAssignedClass(int index) {
    return assignedClasses.get(index);
  }

  /**
   * Returns the Vector of all of the classes within this module
   * 
   * @return The vector of assigned classes.
   */
  public Vector<UMLClass> getAssignedClasses() {
    return assignedClasses;
  }

  @Override
  public void setOneOption(String optionName, String optionValue)
      throws GeneratorException {
    // Only lower-case "generate_facade_bean" is recognised; any other name, including other letter
    // case, is reported as unknown.
    if (optionName.equals("generate_facade_bean")) {
      setOptionGenerateFacadeBeans(optionToBoolean(null, this, optionName,
          optionValue));
    } else {
      // Unknown options are reported and ignored; the current value stays unchanged.
      MsgFactory.msg(20100).arg(optionName).arg(optionValue).arg(getName())
          .report();
    }
  }

  /**
   * Sets the GENERATE_FACADE_BEAN option on the UML module.
   * 
   * @param newValue
   *          True or False.
   */
  private void setOptionGenerateFacadeBeans(boolean newValue) {
    optionGenerateFacadeBeans = newValue;
  }

  /**
   * Retrieves the value of the GENERATE_FACADE_BEAN option .
   * 
   * @return True or False.
   */
  public boolean getOptionGenerateFacadeBeans() {
    return optionGenerateFacadeBeans;
  }

}
