package norvora.util.tools.generator.model;

import norvora.util.tools.generator.message.GeneratorException;
import norvora.util.tools.generator.model.ext.UMLStructClass;

/**
 * A parameter of an operation modelled in the application model.
 */
public class UMLParameter extends UMLObject {

  /** The modelled type name. */
  private final String parameterTypeName;

  /** The type name qualified with its code package. */
  private String parameterFullTypeName = "";

  /** The class of the type, once resolved. */
  private UMLClass parameterTypeClass;

  /** The operation this parameter belongs to. */
  private final UMLOperation parentOperation;

  /** option: mandatory fields of a struct parameter */
  private String optionMandatoryFields = "";

  public UMLParameter(String name, String stereotype, String documentation,
      String type, UMLOperation parent) {
    // Parameters carry no annotation. The full type name stays "" until setParameterFullTypeName
    // is called.
    super(name, stereotype, documentation, "");
    parameterTypeName = type;
    parentOperation = parent;
  }

  public UMLOperation getParentOperation() {
    return parentOperation;
  }

  public String getParameterTypeName() {
    return parameterTypeName;
  }

  public String getParameterFullTypeName() {
    return parameterFullTypeName;
  }

  public void setParameterFullTypeName(String fullName) {
    parameterFullTypeName = fullName;
  }

  /**
   * @return the class of the parameter type, or null if it was not resolved
   */
  public UMLClass getParameterTypeClass() {
    return parameterTypeClass;
  }

  public void setParameterTypeClass(UMLClass typeClass) {
    parameterTypeClass = typeClass;
  }

  /**
   * @return the qualified output name of a struct type, otherwise the full
   *         type name
   */
  public String getTypeFullQualifiedName() {
    // Struct types use their output name. An unresolved type has a null class, fails the
    // instanceof test and falls back to the full type name.
    if (parameterTypeClass instanceof UMLStructClass) {
      return ((UMLStructClass) parameterTypeClass).getQualifiedNameForOutput();
    }
    return parameterFullTypeName;
  }

  public String getOptionMandatoryFields() {
    return optionMandatoryFields;
  }

  @Override
  public void setOneOption(String optionName, String optionValue)
      throws GeneratorException {
    // optionValue must not be null. Any other option name goes to the superclass, which decides
    // whether it is valid.
    if (optionName.equals("mandatory_fields")) {
      optionMandatoryFields = optionValue.trim();
    } else {
      super.setOneOption(optionName, optionValue);
    }
  }
}
