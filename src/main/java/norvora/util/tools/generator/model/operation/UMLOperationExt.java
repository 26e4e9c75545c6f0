/*
 * Adds security options and function identifiers to operations of stereotyped classes.
 * setOneOption parses generate_security and secure_fields itself, quietly accepts the data access
 * option names that other generators read, and forwards every other name to UMLOperation.
 * Operations of unstereotyped classes bypass this and forward all options. Subclasses such as
 * EntityBaseOperation handle their own names first and then delegate here.
 */
package norvora.util.tools.generator.model.operation;

import norvora.util.tools.generator.message.GeneratorException;
import norvora.util.tools.generator.model.OperationVisibility;
import norvora.util.tools.generator.model.UMLClass;
import norvora.util.tools.generator.model.UMLOperation;
import norvora.util.tools.generator.model.ext.UMLUnstereotypedClass;

import java.util.Arrays;
import java.util.List;

/**
 * An operation of a stereotyped class, with the operation options.
 */
public class UMLOperationExt extends UMLOperation {

  /** Operation options that only the data access generators read. */
  private static final List<String> kDataAccessOptions = Arrays.asList(
    "optimistic_locking", "readmulti_lim", "readmulti_informational",
    "order_by", "sql", "transactional", "pre_data_access",
    "post_data_access", "on_data_access_fail", "generate_audit",
    "generate_bi_audit", "where", "output_arg_name",
    "service_layer_method_type", "auto_id", "auto_id_key");

  /**
   * Stays true unless the generate_security option parses to false.
   */
  private boolean optionGenerateSecurity = true;

  /** option secure_fields: field[=sid] entries separated by commas */
  private String optionSecureFields = "";

  public UMLOperationExt(String name, String stereotype, String documentation,
      String returnType, OperationVisibility visibility, UMLClass parentClass,
      String annotation) throws GeneratorException {
    super(name, stereotype, documentation, returnType, visibility,
      parentClass, annotation);
  }

  /**
   * @return the function identifier of the operation: class.operation
   */
  public String getFIDName(UMLClass umlClass) {
    // Built from the class passed in rather than from the parent class, so class Customer with
    // operation read gives "Customer.read".
    return umlClass.getName() + "." + getName();
  }

  /**
   * @return the description of the function identifier: the operation's
   *         documentation, or ""
   */
  public String getFIDDescription(UMLClass umlClass) {
    // The result depends only on this operation's documentation, and a null documentation becomes
    // "".
    return (getDocumentation() == null) ? "" : getDocumentation();
  }

  public boolean getOptionGenerateSecurity() {
    return optionGenerateSecurity;
  }

  public String getOptionSecureFields() {
    return optionSecureFields;
  }

  @Override
  public void setOneOption(String optionName, String optionValue)
      throws GeneratorException {
    // Checked before any name, so for an operation of an unstereotyped class even
    // generate_security and secure_fields go to UMLOperation, and both fields keep their defaults.
    if (getParentClass() instanceof UMLUnstereotypedClass) {
      super.setOneOption(optionName, optionValue);
    } else if (optionName.equals("generate_security")) {
      optionGenerateSecurity = optionToBoolean(getParentClass(), this,
        optionName, optionValue);
    } else if (optionName.equals("secure_fields")) {
      optionSecureFields = optionValue.trim();
    } else if (!kDataAccessOptions.contains(optionName)) {
      // Names in kDataAccessOptions are accepted without being stored here, and any other name
      // goes to UMLOperation.
      super.setOneOption(optionName, optionValue);
    }
  }
}
