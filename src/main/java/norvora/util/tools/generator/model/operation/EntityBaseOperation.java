package norvora.util.tools.generator.model.operation;

import norvora.util.tools.generator.message.GeneratorException;
import norvora.util.tools.generator.model.OperationVisibility;
import norvora.util.tools.generator.model.UMLClass;
import norvora.util.tools.generator.model.UMLParameter;
import norvora.util.tools.generator.model.ext.UMLModelConstants;

/**
 * A data access operation of an entity. The standard operations (insert,
 * read, modify, remove, readmulti and the batch ones) take the key and
 * details structs of the entity as parameters when none are modelled.
 */
public class EntityBaseOperation extends UMLOperationExt {

  private boolean optionNoSql;

  /** option sql: the handcrafted SQL statement of the operation */
  private String optionSQL = "";

  public EntityBaseOperation(String name, String stereotype,
      String documentation, String returnType, OperationVisibility visibility,
      UMLClass parentClass, String annotation) throws GeneratorException {
    super(name, stereotype, documentation, returnType, visibility,
      parentClass, annotation);
  }

  /**
   * @return the operation this one adds logic to; none for the modelled
   *         operations
   */
  public EntityBaseOperation getSourceOperation() {
    return null;
  }

  /**
   * @return the number of leading parameters the data access needs
   */
  public int getNumAllRequiredParams() {
    // By default every parameter is required.
    return getParameters().size();
  }

  public boolean getOptionNoSql() {
    return optionNoSql;
  }

  public String getOptionSQL() {
    return optionSQL;
  }

  @Override
  public void setOneOption(String optionName, String optionValue)
      throws GeneratorException {
    if (optionName.equals("sql")) {
      optionSQL = optionValue.trim();
    } else if (optionName.equals("no_sql")) {
      optionNoSql = optionToBoolean(getParentClass(), this, optionName,
        optionValue);
    } else {
      super.setOneOption(optionName, optionValue);
    }
  }

  /**
   * Gives a standard operation modelled without parameters its implied key
   * and details parameters and return type.
   */
  public void addStandardSignature() throws GeneratorException {
    // Modelled parameters are kept as they are. Because of this, a second call adds no parameters
    // again.
    if (!getParameters().isEmpty()) {
      return;
    }
    String st = getStereotype();
    String entity = getParentClass().getName();
    // Example: modify and batchmodify get both key and details, insert and batchinsert only
    // details, and read, remove and readmulti only key. Other stereotypes get neither.
    boolean key = st.equals("read") || st.equals("modify")
      || st.equals("remove") || st.equals("readmulti")
      || st.equals("batchmodify");
    boolean details = st.equals("insert") || st.equals("modify")
      || st.equals("batchinsert") || st.equals("batchmodify");
    if (key) {
      addStandardParameter(UMLModelConstants.kKeyParam,
        entity + UMLModelConstants.kKeySuffix);
    }
    if (details) {
      addStandardParameter(UMLModelConstants.kDetailsParam,
        entity + UMLModelConstants.kDetailsSuffix);
    }
    // Only a void read or readmulti is given a return type; a modelled return type is kept.
    // readmulti returns the details list type.
    if (isVoid() && st.equals("read")) {
      setStandardType(entity + UMLModelConstants.kDetailsSuffix);
    } else if (isVoid() && st.equals("readmulti")) {
      setStandardType(entity + UMLModelConstants.kDetailsSuffix
        + UMLModelConstants.kListSuffix);
    }
  }

  /**
   * Sets the return type and, as for the parameters, its full name (the
   * modelled void type's full name is cleared first).
   */
  private void setStandardType(String type) throws GeneratorException {
    // Clears the class resolved for the modelled void type, so it cannot outlive the new type
    // name.
    setTypeClass(null);
    setTypeName(type);
    String codePackage = getParentClass().getOptionCodePackage();
    // Without a code package, the bare type name serves as the full name.
    setFullTypeName((codePackage == null || codePackage.length() == 0)
      ? type : codePackage + "." + type);
  }

  private void addStandardParameter(String name, String type)
      throws GeneratorException {
    // Implied parameters have no stereotype, and null is passed as their documentation.
    UMLParameter p = new UMLParameter(name, "", null, type, this);
    String codePackage = getParentClass().getOptionCodePackage();
    p.setParameterFullTypeName((codePackage == null || codePackage.length() == 0)
      ? type : codePackage + "." + type);
    addParameter(p);
  }
}
