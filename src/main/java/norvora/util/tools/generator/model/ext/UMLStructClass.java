package norvora.util.tools.generator.model.ext;

import norvora.util.tools.generator.code.server.ConversionPair;
import norvora.util.tools.generator.message.GeneratorException;
import norvora.util.tools.generator.message.MsgFactory;
import norvora.util.tools.generator.model.UMLClass;
import norvora.util.tools.generator.model.UMLInheritRelation;
import norvora.util.tools.generator.model.UMLObject;
import norvora.util.tools.generator.model.UMLOperation;

import java.util.HashMap;
import java.util.HashSet;

/**
 * Class stereotyped <<struct>>. Structs support neither inheritance nor
 * operations.
 */
public class UMLStructClass extends UMLClass implements AssignableClass {

  /** Default audit fields option for all struct classes */
  private static boolean stDefaultOptionAuditFields;

  /** conversion pairs keyed by their generated pair key */
  private final HashMap<String, ConversionPair> conversionPairs =
    new HashMap<String, ConversionPair>();
  
  /** hashSet containing all UMLObjects which are "causal" to this class */
  private final HashSet<UMLObject> causalObjects = new HashSet<UMLObject>();

  /** The qualified name used for output */
  private String outputQualifiedName = "";

  /** Whether DBaudit generation is switched on */
  private boolean optionAuditFields =
    UMLStructClass.stDefaultOptionAuditFields;

  /** Whether there is an audit fields class */
  private boolean containsAuditFields;

  /** Whether DAL generation is enabled or not */
  private boolean isDalEnabled;
  /*-------------------------------------------------------------------------*/

  /**
   * Construct a UMLStructClass instance
   *
   * @param stereotype_ The stereotype of this instance
   *
   * @throws GeneratorException
   */
  public UMLStructClass(String name_, String stereotype_,
      String documentation_, boolean setTagValues_, String qualifiedName,
      String component_, String annotation_) throws GeneratorException {

    // The audit fields option has already been taken from the static default by the field
    // initializer, before any option is set.
    super(name_, stereotype_, documentation_, setTagValues_, qualifiedName,
        component_, annotation_);
  }

  /*-------------------------------------------------------------------------*/
  /**
   * Deprecation is allowed on a UMLStructClass, so no warning is emitted.
   *
   * @param documentation_
   * The documentation of this class.
   *
   * @throws GeneratorException
   */
  @Override
   protected void warnInvalidDeprecation(String documentation_)
    throws GeneratorException {

    // Don't emit a warning (this tag is valid on a UMLStructClass)

  }

  /*-------------------------------------------------------------------------*/

  /**
   * UMLStructClass does not support inheritance. See
   * UMLClass#addInheritRelation
   */
  @Override
  public void addInheritRelation(UMLInheritRelation rel_)
    throws GeneratorException {
    // Reports the rejection and records nothing, so a struct never gets a superclass.
    MsgFactory.msg(30240).
    arg(getName()).arg(getStereotype()).arg(rel_.getSupplierClassName()).
    report();
  }

  /*-------------------------------------------------------------------------*/

  /**
   * @see norvora.util.tools.generator.model.UMLClass
   */
  @Override
    public void addOperation(UMLOperation operation)
      throws GeneratorException {

    // The operation is dropped after the report; structs carry no operations.
    MsgFactory.msg(30230).arg(getName()).
    arg(operation.getName()).report();
  }

  /*-------------------------------------------------------------------------*/
  /**
   * Obtain the qualified name used for output
   *
   * @return The qualified name used for output
   */
  public String getQualifiedNameForOutput() {
    return outputQualifiedName;
  }

  /*-------------------------------------------------------------------------*/
  /**
   * Set the qualified name for output
   *
   * @param outputName_
   *          - the qualified name for output
   */
  public void setQualifiedNameForOutput(String outputName_) {
    this.outputQualifiedName = outputName_;
  }

  /*-------------------------------------------------------------------------*/
  /**
   * Obtain the 'audit_fields' option for this struct class.
   *
   * @return True if the 'audit_fields' option is set for this class.
   */
  public boolean getOptionAuditFields() {
    return optionAuditFields;
  }

  /*-------------------------------------------------------------------------*/
  /**
   * Set the flag indicating whether or not there is an audit fields class
   *
   * @param containsAuditFields_
   *          - true if there is an audit field class, false otherwise
   */
  public void setContainsAuditFields(boolean containsAuditFields_) {
    this.containsAuditFields = containsAuditFields_;
  }

  /*-------------------------------------------------------------------------*/
  /**
   * Set the flag indicating whether or not DAL generation is enabled
   *
   * @param isDalEnabled_
   *          - true to indicate that DAL generation is enabled and false
   *            otherwise.
   */
  public void setIsDalEnabled(boolean isDalEnabled_) {

    this.isDalEnabled = isDalEnabled_;

  }

  /*-------------------------------------------------------------------------*/
  /**
   * Determine whether the database audit fields switch is enabled or not
   *
   * @return True if the DB audit fields switch is enabled and false otherwise.
   */
  public boolean isAuditFieldsSwitchedOn() {

    // Returns the contains-audit-fields flag, not the audit_fields option; the two are set
    // separately.
    return this.containsAuditFields;

  }

  /*-------------------------------------------------------------------------*/
  /**
   * Determine whether DAL generation is enabled or not
   *
   * @return True if DAL generation is enabled and false otherwise.
   */
  public boolean isDALEnabled() {

    return this.isDalEnabled;

  }

  /*-------------------------------------------------------------------------*/
  /**
   * Set the struct default audit fields option. This is the initial value for
   * struct classes created afterwards.
   *
   * @param optionAuditFields_
   *          The new default audit fields option
   */
  public static void setOptionDefaultAuditFields(boolean optionAuditFields_) {
    // Affects only struct classes created after this call; existing instances keep the value they
    // copied at creation.
    stDefaultOptionAuditFields = optionAuditFields_;
  }

  /*-------------------------------------------------------------------------*/
  /**
   * Get the default 'audit fields' option for all struct classes.
   *
   * @return The default audit fields option.
   */
  public static boolean getOptionDefaultAuditFields() {
    return stDefaultOptionAuditFields;
  }

  /*-------------------------------------------------------------------------*/
  /**
   * Set the 'audit fields' option for this class.
   *
   * @param optionAuditFields_
   *          The new audit fields option setting.
   */
  public void setOptionAuditFields(boolean optionAuditFields_) {
    this.optionAuditFields = optionAuditFields_;
  }

  /*-------------------------------------------------------------------------*/

  @Override
  public void setOneOption(String optionName_, String optionValue_)
      throws GeneratorException {
    if (optionName_.equals("audit_fields")) {
      // The option text is converted to a boolean by the shared superclass conversion rather than
      // a local parse.
      setOptionAuditFields(
          optionToBoolean(null, this, optionName_, optionValue_));
    } else {
      super.setOneOption(optionName_, optionValue_);
    }
  }

  /*
   * @see
   * norvora.util.tools.generator.model.ext.AssignableClass#addConversionPair
   * (norvora.util.tools.generator.code.server.ConversionPair)
   */
  @Override
  public void addConversionPair(ConversionPair conversionPair_) {
    // A later pair with the same generated key overwrites the earlier one.
    conversionPairs.put(conversionPair_.generatePairKey(), conversionPair_);
  }

  /*
   * @see
   * norvora.util.tools.generator.model.ext.AssignableClass#getConversionPairsMap
   * ()
   */
  @Override
  public HashMap<String, ConversionPair> getConversionPairsMap() {
    // Returns the live map, not a copy.
    return conversionPairs;
  }
  
  /**
   * Add an UMLObject which is "causal" to this struct class
   * 
   * 
   * @param causalObject_
   */
  public void addCausalObject(UMLObject causalObject_) {
    
    // Held in a set, so adding the same object twice keeps one entry.
    this.causalObjects.add(causalObject_);
    
  }
  
  /**
   * Get a list of causal objects for this struct class
   * 
   * @return The UMLObjects which are causal to this struct class
   */
  public UMLObject[] getCausalObjectArray() {
    
    // The array is sized to the set so toArray fills it in place; its order follows the hash set
    // and is not stable.
    UMLObject[] result = new UMLObject[this.causalObjects.size()];
    
    this.causalObjects.toArray(result);
    
    return result;
    
  }

  
}
