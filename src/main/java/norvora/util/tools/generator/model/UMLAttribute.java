package norvora.util.tools.generator.model;

import norvora.util.tools.generator.Phase4ModelGen;
import norvora.util.tools.generator.message.GeneratorException;
import norvora.util.tools.generator.message.MsgFactory;
import norvora.util.tools.generator.model.ext.UMLDomainClass;
import norvora.util.tools.generator.model.ext.UMLEntityClass;
import norvora.util.tools.generator.model.ext.UMLListRdoClass;
import norvora.util.tools.generator.model.ext.UMLRdoClass;
import norvora.util.tools.generator.model.ext.UMLUnstereotypedClass;

/**
  * A class which describes an attribute of a class modelled in the
  * application model.
  */
public class UMLAttribute extends UMLObject {

  /**
    * Logs an informational message if an attribute is deprecated.
    *
    * @param attrDoc The attribute documentation string.
    *
    * @param parentObject the object this attribute is part of.
    *
    * @throws GeneratorException Indicates an error occured during reporting.
    */
  protected void warnInvalidDeprecation(String attrDoc, UMLObject parentObject)
  throws GeneratorException {
    // Deprecation reporting is a global generator switch; when it is off, documentation is not
    // scanned at all.
    if (!Phase4ModelGen.getStReportDeprecation()) {
      return;
    }
    // if the attribute is deprecated
    if (attrDoc != null && attrDoc.toLowerCase().indexOf("@deprecated") != -1) {
      // The parent passed in is preferred because the constructor calls this before
      // setParentObject, so getParentObjectName() would still be null at that point.
      String parentObjName = parentObject != null ?
        parentObject.getQualifiedName() : getParentObjectName();
      MsgFactory.msg(21420)
                .arg(getName())
                .arg(parentObjName)
                .report();
    }
  }

  /**
   * Holds either the modelled type name or, after setTypeClass, the resolved class name; the two
   * are kept in step only through setTypeClass.
   */
  private String typeName;
  private UMLObject parentObject;
  private String parentObjectName;
  private UMLDomainClass typeClass;
  // Attribute flag to indicate whether the nulls_ok option has been explicitly
  // specified or if we have just defaulted it.
  private boolean nullsOkOptionExplicitlySpecified;

  /**
   * Order matters: deprecation is checked before the parent is stored, which is why
   * warnInvalidDeprecation takes the parent explicitly.
   */
  public UMLAttribute(String attrName, String attrStereotype, String documentation,
      String attrType, UMLObject attrParentObject, String annotation)
    throws GeneratorException {
    super( attrName, attrStereotype, documentation, annotation);
    warnInvalidDeprecation(documentation, attrParentObject);
    setTypeName(attrType);
    setParentObject(attrParentObject);
  }

  /**
  * option: loader name (data loader)
  * <br/>Datatype: java.lang.String
  * <br/>Default: EmptyLoader
  * <br/>Creator: attribute
  */
  private static String stDefaultOptionLoaderName = "EmptyLoader";
  /**
   * Instance defaults are copied from the static defaults when the object is built, so changing a
   * static default later affects only attributes created afterwards.
   */
  private String optionLoaderName = UMLAttribute.stDefaultOptionLoaderName;

  /**
  * option: user visible
  * <br/>Datatype: boolean
  * <br/>Default: True
  * <br/>Creator: attribute
  */
  private static boolean stDefaultOptionUserVisible = true;
  private boolean optionUserVisible = UMLAttribute.stDefaultOptionUserVisible;

  /**
  * option: query on assessment
  * <br/>Datatype: boolean
  * <br/>Default: True
  * <br/>Creator: attribute
  */
  private static boolean stDefaultOptionQueryOnAssessment = true;
  private boolean optionQueryOnAssessment =
    UMLAttribute.stDefaultOptionQueryOnAssessment;

  /**
  * option: nulls ok
  * <br/>Datatype: boolean
  * <br/>Default: True
  * <br/>Creator: attribute
  */
  private static boolean stDefaultOptionNullsOk = true;
  /**
   * Whether nulls_ok was given in the model is tracked separately, because this value alone cannot
   * tell an explicit setting from the default.
   */
  private boolean optionNullsOk = UMLAttribute.stDefaultOptionNullsOk;

  /**
  * option: display name
  * <br/>Datatype: java.lang.String
  * <br/>Default:
  * <br/>Creator: attribute
  */
  private String optionDisplayName = "";

  private String optionMultibyteExpansionFactor;

  //storage type
  private String optionStorageType;

  /**
  * @return  typeName
  */
  public String getTypeName() {
    return typeName;
  }

  /**
  * For attributes based on domain/standard class, this will be
  * the corresponding reference UMLDC object. For attribute
  * based on any java class (e.g. servlet HttpRequest), this
  * attribute is null.
  *
  * @return  typeClass
  */
  public UMLDomainClass getTypeClass() {
    return typeClass;
  }

  /**
  * @return parentObjectName
  */
  public String getParentObjectName() {
    return parentObjectName;
  }

  /**
   * @return parentObject
   */
  public UMLObject getParentObject() {
    return parentObject;
  }

  /**
  * @return  shortName
  */
  public String getShortName() {
    return getName();
  }

  /**
  * Sets the object this attribute belongs to.
  *
  * @param   theObject
  */
  private void setParentObject(UMLObject theObject) {
    parentObject = theObject;
    // A null parent leaves parentObjectName null, and messages that use it will show null.
    if( theObject != null ) {
      parentObjectName = theObject.getName();
    }
  }

  /**
  * Sets the type class and takes its name as the type name.
  *
  * @param   itsClass
  */
  public void setTypeClass(UMLDomainClass itsClass) {
    typeClass = itsClass;
    // The itsClass argument must not be null; its name replaces any type name given at
    // construction.
    setTypeName(itsClass.getName());
  }
  /**
  * Reports an error if the type of this attribute resolves to an unbounded
  * string.
  *
  * @throws      GeneratorException
  */
  public void checkForUnboundEntityField()
    throws GeneratorException {
    UMLDomainClass typeClass = getTypeClass();
    if( typeClass != null ) {
      String eventualTypeName = typeClass.getEventualTypeName();
      // Both unbounded and plain string server types count as unbounded for entity fields; only
      // the eventual (fully resolved) type is compared, not the declared type name.
      if( eventualTypeName.equals( "SVR_UNBOUNDED_STRING" ) ||
         eventualTypeName.equals( "SVR_STRING" )) {
        MsgFactory.msg(31030)
          .arg( getParentObjectName() )
          .arg( getName() )
          .arg( getTypeName() )
          .arg( eventualTypeName )
          .report();
      }
    }
  }

  /**
  * Sets the type name.
  *
  * @param   name
  */
  public void setTypeName(String name) {
    typeName = name;
  }

  /**
   * This method uses the UMLObject toString() but appends an indication of
   * this Attribute's parent object.
   *
   * @return A textual representation of this attribute.
   */
  @Override
  public String toString() {
    return super.toString() + " Parent: <" + parentObject + "> Typename '" + typeName
      + "'.";
  }

  /**
   * Checks if 'nulls_ok' option is explicitly specified.
   *
   * @return True if the option is explicitly specified. False otherwise.
   */
  public boolean isOptionNullsOkExplicitlySpecified() {
    return nullsOkOptionExplicitlySpecified;
  }

  /**
   * This method returns the effective code table name that should be generated
   * for this attribute, as given by its type class.
   *
   * @return The effective code table name, or an empty string if there is no
   * type class.
   */
  public String getEffectiveCodetableName() {
    UMLDomainClass currentType = getTypeClass();
    if (currentType == null) {
      // An empty string, not null, means no type class, so callers can compare without a null
      // check.
      return "";
    } else {
      return currentType.getEffectiveCodetableName();
    }
  }

  /**
  *
  * @return the loader name option value set for an attribute.
  */
  public String getOptionLoaderName() {
    return optionLoaderName;
  }

  /**
  *
  * @return the "nulls ok" option value set for an attribute.
  */
  public boolean getOptionNullsOk() {
    return optionNullsOk;
  }
  /**
  *
  * @return the "display name" option value set for an attribute.
  */
  public String getOptionDisplayName() {
    return optionDisplayName;
  }
  /**
  *
  * @return the multi-byte character expansion factor option value set for an attribute.
  */
  public String getOptionMultibyteExpansionFactor() {
    return optionMultibyteExpansionFactor;
  }

  /**
  *
  * @return the "query on assessment" option value set for an attribute.
  */
  public boolean getOptionQueryOnAssessment() {
    return optionQueryOnAssessment;
  }
  /**
  *
  * @return the "user visible" option value set for an attribute.
  */
  public boolean getOptionUserVisible() {
    return optionUserVisible;
  }
  /**
  *
  * @param loaderName The name of the loader
  */
  public void setOptionLoaderName(String loaderName) {
    optionLoaderName = loaderName;
  }
  /**
  *
  * @param queryOnAssessment True if the attribute is to be queried on assessment
  */
  public void setOptionQueryOnAssessment(boolean queryOnAssessment) {
    optionQueryOnAssessment = queryOnAssessment;
  }
  /**
  *
  * @param userVisible True if this attribute is user visible
  */
  public void setOptionUserVisible(boolean userVisible) {
    optionUserVisible = userVisible;
  }

  /**
  * Sets the multi-byte expansion factor option for an attribute.
  *
  * @param size Multi-byte character expansion factor
  * @throws GeneratorException if the specified expansion factor is not valid
  */
  public void setOptionMultibyteExpansionFactor(String size) throws GeneratorException {
    // An invalid factor is reported but still stored; whether generation stops depends on how
    // report() handles message 31600.
    if (!isValidExpansionFactor(size)) {
      MsgFactory.msg(31600).arg(size)
      .arg(getParentObjectName())
      .arg(getName())
      .report();
    }
    optionMultibyteExpansionFactor = size;
  }

  /**
  * Utility method to set the default nulls_ok option value for attributes.
  *
  * @param nullsOk Indicates the default value to set
  */
  public static void setOptionDefaultNullsOk(boolean nullsOk) {
    stDefaultOptionNullsOk = nullsOk;
  }
  /**
  * Utility method to set the default query_on_assessment option value for attributes.
  *
  * @param queryOnAssessment Indicates the default value to set
  */
  public static void setOptionDefaultQueryOnAssessment(boolean queryOnAssessment) {
    stDefaultOptionQueryOnAssessment = queryOnAssessment;
  }
  /**
  * Utility method to set the default user_visible option value for attributes.
  *
  * @param userVisible Indicates the default value to set
  */
  public static void setOptionDefaultUserVisible(boolean userVisible) {
    stDefaultOptionUserVisible = userVisible;
  }

  /**
   * Sets the storage type for this attribute.
   *
   * @param storageType The storage type for this attribute
   */
  public void setOptionStorageType(String storageType) {
    this.optionStorageType = storageType;
  }
  /**
   * Gets the storage type for this attribute.
   *
   * @return The storage type for this attribute
   */
  public String getOptionStorageType() {
    return optionStorageType;
  }

  /**
  *
  * @return the default loader name value for attributes.
  */
  public static String getOptionDefaultLoaderName() {
    return stDefaultOptionLoaderName;
  }

  /**
  *
  * @return the default nulls_ok option value for attributes.
  */
  public static boolean getOptionDefaultNullsOk() {
    return stDefaultOptionNullsOk;
  }
  /**
  *
  * @return the default query_on_assessment option value for attributes.
  */
  public static boolean getOptionDefaultQueryOnAssessment() {
    return stDefaultOptionQueryOnAssessment;
  }
  /**
  *
  * @return the default user_visible option value for attributes.
  */
  public static boolean getOptionDefaultUserVisible() {
    return stDefaultOptionUserVisible;
  }

  /**
  * Sets the value for one of the options supported for this object by
  * the generator.
  *
  * @param optionName The name of the option being set.
  *
  * @param optionValue The value of the option being set.
  *
  * @throws GeneratorException if the option cannot be recognized.
  */
  @Override
  public void setOneOption( String optionName, String optionValue )
    throws GeneratorException {
    //attribute models only support a subset of options.
    if (parentObject instanceof UMLEntityClass) {
      if (optionName.equals("nulls_ok")) {
        // With strict validations enabled, the nulls_ok option is only
        // accepted for a details attribute; otherwise it is reported and
        // ignored.
        if (Phase4ModelGen.getEnableStrictValidations()
          && !getStereotype().equals("details")) {
          // Strict mode rejects nulls_ok on non-details attributes and returns before the explicit
          // flag is set, so the attribute keeps the default.
          MsgFactory.msg(21260)
            .arg(getName())
            .arg(getParentObjectName()).
            report();
          return;
        }
        optionNullsOk = optionToBoolean(parentObject, this, optionName, optionValue);
        // Set only after a successful conversion, so callers can tell a modelled value from the
        // class default.
        nullsOkOptionExplicitlySpecified = true;
        return;
      } else if (optionName.equals("multibyte_expansion_factor")) {
        setOptionMultibyteExpansionFactor(optionValue);
        return;
      } else if (optionName.equals("storage_type")) {
        applyStorageTypeOption(this, optionValue);
        return;
      }
    }
    if ( parentObject instanceof UMLRdoClass
      || parentObject instanceof UMLListRdoClass) {
      if (optionName.equals("display_name")) {
        optionDisplayName = optionValue;
        return;
      } else if (optionName.equals("loader")) {
        setOptionLoaderName(optionValue.trim());
        return;
      } else if (optionName.equals("user_visible")) {
        setOptionUserVisible(optionToBoolean(parentObject, this, optionName, optionValue));
        return;
      } else if (optionName.equals("query_on_assessment")) {
        setOptionQueryOnAssessment(optionToBoolean(parentObject, this, optionName, optionValue));
        return;
      }
    }
    // Unrecognised options on unstereotyped classes are ignored silently; on every other parent
    // they are reported.
    if (!(parentObject instanceof UMLUnstereotypedClass)) {
      MsgFactory.msg(20140)
        .arg(optionName)
        .arg(optionValue)
        .arg(getName())
        .arg(getParentObjectName())
        .report();
    }
  }

  /**
   * Applies the storage type option to the given attribute if the option
   * value is valid.
   *
   * @param umlTarget the attribute to which option is to be applied to.
   *
   * @param optionValue The value of the option being set.
   *
   * @throws GeneratorException if the option cannot be recognized.
   */
  private void applyStorageTypeOption(UMLAttribute umlTarget, String optionValue)
  throws GeneratorException {
    StringBuffer storageTypeValue = new StringBuffer();
    // The translated value comes back through the buffer; when translation fails, the previous
    // storage type is kept.
    if (translateAndCheckStorageTypeOption(umlTarget.getName(), optionValue,
      storageTypeValue)) {
      umlTarget.setOptionStorageType(storageTypeValue.toString());
      return;
    }
  }
}
