package norvora.util.tools.generator.model.ext;

import norvora.util.tools.generator.message.GeneratorException;
import norvora.util.tools.generator.model.UMLOperation;
import norvora.util.tools.generator.model.operation.EntityBaseOperation;

/**
 * Class stereotyped &lt;&lt;entity&gt;&gt;: a database table with its key and
 * details attributes and its data access operations.
 */
public class UMLEntityClass extends UMLInterfaceClass {

  /**
   * The default is read once, when the entity is created. The audit_fields option overrides it.
   */
  private boolean optionAuditFields = UMLStructClass.getOptionDefaultAuditFields();

  private boolean optionAllowOptimisticLocking;

  private boolean optionLastUpdatedField;

  private boolean optionNoSql;

  /** The struct of the key attributes, built by model generation. */
  private UMLStructClass keyStruct;

  /** The struct of all attributes, built by model generation. */
  private UMLStructClass detailsStruct;

  public UMLEntityClass(String name, String stereotype, String documentation,
      boolean isGenerated, String qualifiedName, String component,
      String annotation) throws GeneratorException {
    super(name, stereotype, documentation, isGenerated, qualifiedName,
      component, annotation);
  }

  /**
   * Deprecation is allowed on an entity class, so no warning is emitted.
   */
  @Override
  protected void warnInvalidDeprecation(String documentation)
      throws GeneratorException {
  }

  @Override
  public void setOneOption(String optionName, String optionValue)
      throws GeneratorException {
    // Entity options are checked first, then the interface options shared with process classes,
    // then the superclass options.
    if (optionName.equals("audit_fields")) {
      optionAuditFields = optionToBoolean(null, this, optionName, optionValue);
    } else if (optionName.equals("allow_optimistic_locking")) {
      optionAllowOptimisticLocking = optionToBoolean(null, this, optionName,
        optionValue);
    } else if (optionName.equals("last_updated_field")) {
      optionLastUpdatedField = optionToBoolean(null, this, optionName,
        optionValue);
    } else if (optionName.equals("no_sql")) {
      optionNoSql = optionToBoolean(null, this, optionName, optionValue);
    } else if (!UMLProcessClass.setInterfaceOption(this, optionName, optionValue)) {
      super.setOneOption(optionName, optionValue);
    }
  }

  /**
   * @return the name of the database table of the entity
   */
  public String getTableName() {
    return getName();
  }

  public UMLStructClass getKeyStruct() {
    return keyStruct;
  }

  public void setKeyStruct(UMLStructClass struct) {
    keyStruct = struct;
  }

  public UMLStructClass getDetailsStruct() {
    return detailsStruct;
  }

  public void setDetailsStruct(UMLStructClass struct) {
    detailsStruct = struct;
  }

  public boolean getOptionAllowOptimisticLocking() {
    return optionAllowOptimisticLocking;
  }

  /**
   * @return true if the data access of the whole entity is written by hand
   */
  public boolean getOptionNoSql() {
    return optionNoSql;
  }

  public boolean isAuditFieldsEnabledForClass() {
    return optionAuditFields;
  }

  public boolean isLastUpdatedFieldEnabledForClass() {
    return optionLastUpdatedField;
  }

  /**
   * @return true if the data access of the entity, or of one of its
   *         operations, is written by hand (option no_sql), or if it has an
   *         operation the generator writes no body for (unstereotyped or
   *         protected)
   */
  public boolean isHasHandcraftedOperations() {
    // no_sql on the entity covers all of its operations, so the loop is not needed.
    if (optionNoSql) {
      return true;
    }
    for (UMLOperation op : getDeclaredOperations()) {
      // The cast is reached only for an EntityBaseOperation, because || stops at the first true
      // test. Any other operation type counts as handcrafted.
      if (!(op instanceof EntityBaseOperation) || !op.isPublic()
        || ((EntityBaseOperation) op).getOptionNoSql()) {
        return true;
      }
    }
    return false;
  }
}
