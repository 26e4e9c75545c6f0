/*
 * Defines string constants for reading and writing a UML model in XML: lowercase option keys,
 * uppercase element and attribute names, cardinality strings and yes/no and true/false values.
 * Nested scope names are built by joining a parent name, kScopeSeparatorDot and a child segment,
 * so they grow into dotted paths such as "CLASS.OPERATION.PARAMETER". Every field is a
 * compile-time constant, built only from literals and other constants. Java therefore inlines the
 * values into the classes that use them, and those classes must be recompiled when a value here
 * changes.
 */
package norvora.util.tools.generator.uml;

/**
 * <p>
 * This interface contains constants relating to <code>XML</code> model elements
 * and model scopes. They are shared among various <code>XML</code> readers and
 * writers.
 * </p>
 */
public interface XMLConstants {

  // ----------------------------------------------------------------------
  // Constant Definitions
  // ----------------------------------------------------------------------

  // Connector Type Option-value entry constants
  public static final String kQConnectorStereotype = "qconnector";
  /**
   * These connector option keys are all lowercase and mostly run words together without
   * underscores, unlike the underscore-separated option names further down.
   */
  public static final String kOptionTransmitQueueJNDIName = "transmitqueuejndiname";
  public static final String kOptionReplyQueueJNDIName = "replyqueuejndiname";
  public static final String kOptionReplyMessageTimeout = "replymessagetimeout";
  public static final String kOptionQConnectionFactoryJNDIName = "qconnectionfactoryjndiname";
  public static final String kOptionIsXATransactional = "isxatransactional";
  public static final String kOptionAxisProviderName = "providername";
  public static final String kOptionCharacterSetName = "charsetname";
  public static final String kOptionJMSMessagetType = "messagetype";
  
  /**
   * Unlike the connector keys just above, this key separates its words with underscores.
   */
  public static final String kOptionBusinessDateField = "business_date_field";

  public static final String kEmptyString = "";
  public static final String kNewLine = "\n";
  /**
   * This two-colon separator is not used in any composed constant here; every nested scope name
   * below uses kScopeSeparatorDot instead.
   */
  public static final String kPackageSeparator = "::";
  /**
   * Every composed scope name below is parent + this separator + child, so changing it changes all
   * of them and kGlobalPackagePrefix at once.
   */
  public static final String kScopeSeparatorDot = ".";
  
  /**
   * Element attribute names are uppercase, while the option keys further down are lowercase.
   */
  public static final String kNameAttribute = "NAME";
  public static final String kStereotypeAttribute = "STEREOTYPE";
  public static final String kTypeAttribute = "TYPE";


  // The following are used commonly between elements
  public static final String kQualifiedNameAttribute = "QUALIFIEDNAME";

  // The top-level element XML scope names; correspond to UML Extended Model
  // elements.
  public static final String kComponent = "COMPONENT";
  /**
   * These are single-segment attribute names with no scope prefix, unlike the dotted CLASS, MODULE
   * and PACKAGE names below.
   */
  public static final String kQuidAttribute = "QUID";
  public static final String kQuidUAttribute = "QUIDU";
  public static final String kQualifiedClassAttribute = "QUALIFIEDCLASS";
  public static final String kValueAttribute = "VALUE";
  public static final String kCardinalityAttribute = "CARDINALITY";
  public static final String kAggregateAttribute = "AGGREGATE";
  public static final String kNavigableAttribute = "NAVIGABLE";
  public static final String kVisibilityOperation = "VISIBILITY";
  
  /**
   * This is the root segment of the class scope; for example kClassOptionAttribute evaluates to
   * "CLASS" + "." + "OPTION" = "CLASS.OPTION".
   */
  public static final String kClassAttribute = "CLASS";

  public static final String kClassDocumentationAttribute = kClassAttribute
      + kScopeSeparatorDot + "DOCUMENTATION";
  public static final String kClassAnnotationAttribute = kClassAttribute
      + kScopeSeparatorDot + "ANNOTATION";
  public static final String kClassOptionAttribute = kClassAttribute
      + kScopeSeparatorDot + "OPTION";
  public static final String kClassInheritAttribute = kClassAttribute
      + kScopeSeparatorDot + "INHERIT";
  /**
   * This intermediate scope is the parent of the three attribute-level names that follow.
   */
  public static final String kClassAttributeAttribute = kClassAttribute
      + kScopeSeparatorDot + "ATTRIBUTE";
  /**
   * It is built on kClassAttributeAttribute rather than kClassAttribute, so it is three segments
   * deep: "CLASS.ATTRIBUTE.DOCUMENTATION".
   */
  public static final String kAttributeDocumentationAttribute = kClassAttributeAttribute
      + kScopeSeparatorDot + "DOCUMENTATION";
  public static final String kAttributeAnnotationAttribute = kClassAttributeAttribute
      + kScopeSeparatorDot + "ANNOTATION";
  public static final String kAttributeOptionAttribute = kClassAttributeAttribute
      + kScopeSeparatorDot + "OPTION";
  /**
   * It is spelled out segment by segment rather than built on kOperationParameterAttribute, yet it
   * gives the same prefix: "CLASS.OPERATION.PARAMETER.DOCUMENTATION". Both must be kept in step by
   * hand if either segment name changes.
   */
  public static final String kParameterDocumentationAttribute = kClassAttribute
      + kScopeSeparatorDot + "OPERATION" + kScopeSeparatorDot + "PARAMETER"
      + kScopeSeparatorDot + "DOCUMENTATION";
  
  public static final String kParameterOptionAttribute = kClassAttribute
      + kScopeSeparatorDot + "OPERATION" + kScopeSeparatorDot + "PARAMETER"
      + kScopeSeparatorDot + "OPTION";

  /**
   * It is declared after the parameter constants that spell out the same prefix; as all are
   * constant expressions, this order does not affect any value.
   */
  public static final String kClassOperationAttribute = kClassAttribute
      + kScopeSeparatorDot + "OPERATION";
  public static final String kOperationDocumentationAttribute = kClassOperationAttribute
      + kScopeSeparatorDot + "DOCUMENTATION";
  public static final String kOperationAnnotationAttribute = kClassOperationAttribute
      + kScopeSeparatorDot + "ANNOTATION";
  public static final String kOperationOptionAttribute = kClassOperationAttribute
      + kScopeSeparatorDot + "OPTION";
  /**
   * This evaluates to "CLASS.OPERATION.PARAMETER", the same prefix that the two parameter
   * constants above write out in full.
   */
  public static final String kOperationParameterAttribute = kClassOperationAttribute
      + kScopeSeparatorDot + "PARAMETER";
  public static final String kClassAssociationAttribute = kClassAttribute
      + kScopeSeparatorDot + "ASSOCIATION";

  public static final String kAssociationRoleAttribute = kClassAssociationAttribute
      + kScopeSeparatorDot + "ROLE";

  /**
   * Chaining three composed constants gives four segments: "CLASS.ASSOCIATION.ROLE.KEY".
   */
  public static final String kAssociationRoleKeyAttribute = kAssociationRoleAttribute
      + kScopeSeparatorDot + "KEY";

  /**
   * The module scope is a separate root, so its children are "MODULE.OPTION",
   * "MODULE.DOCUMENTATION" and "MODULE.REALISES", with no CLASS prefix.
   */
  public static final String kModuleAttribute = "MODULE";
  public static final String kModuleOptionAttribute = kModuleAttribute
      + kScopeSeparatorDot + "OPTION";
  public static final String kModuleDocumentationAttribute = kModuleAttribute
      + kScopeSeparatorDot + "DOCUMENTATION";
  public static final String kModuleRealisesAttribute = kModuleAttribute
      + kScopeSeparatorDot + "REALISES";

  /**
   * The package scope has a single child here, which evaluates to "PACKAGE.OPTION".
   */
  public static final String kPackageAttribute = "PACKAGE";
  public static final String kPackageOptionAttribute = kPackageAttribute
      + kScopeSeparatorDot + "OPTION";
  // ----------------------------------------------------------------------
  // Option names
  // ----------------------------------------------------------------------
  public static final String kOptionAllowOptimisticLocking = "allow_optimistic_locking";

  public static final String kOptionAuditFields = "audit_fields";

  public static final String kOptionValidationExitPoint = "validation_exit_point";

  public static final String kOptionReplaceSuperclass = "replace_superclass";

  public static final String kOptionAbstract = "abstract";

  public static final String kOptionConnectorService = "connector_service";

  public static final String kOptionRequestHandlers = "requesthandlers";

  public static final String kOptionResponseHandlers = "responsehandlers";

  public static final String kOptionDocumentType = "document_type";

  public static final String kOptionXMLDocument = "xml_document";

  public static final String kOptionWSBindingStyle = "ws_binding_style";

  public static final String kOptionXMLSchema = "xml_schema";

  public static final String kOptionValidateRequest = "validate_request";

  public static final String kOptionWebServicePortName = "port_name";

  public static final String kOptionRDO = "rdo";

  public static final String kOptionLastUpdatedField = "last_updated_field";

  /**
   * Unlike the lowercase option names around it, this value is uppercase.
   */
  public static final String kOptionCodePackage = "CODE_PACKAGE";

  public static final String kOptionDisplayName = "display_name";

  public static final String kOptionLoader = "loader";

  public static final String kOptionUserVisible = "user_visible";

  public static final String kOptionQueryOnAssessment = "query_on_assessment";

  public static final String kOptionNullsOk = "nulls_ok";

  public static final String kOptionExcludeFromModify = "exclude_from_modify";

  public static final String kOptionExcludeFromInsert = "exclude_from_insert";

  /**
   * This value is a sentence of text rather than a lowercase key, unlike the option names around
   * it.
   */
  public static final String kTextOptNullsOk = "Allow NULL's on this database field";

  public static final String kOptionLeading = "leading";

  public static final String kOptionTrailing = "trailing";

  public static final String kOptionCompress = "compress";

  public static final String kOptionMandatory = "mandatory";

  public static final String kOptionMinimum = "minimum";

  public static final String kOptionMaximum = "maximum";

  public static final String kOptionMultibyteExpansionFactor = "multibyte_expansion_factor";

  public static final String kOptionDefault = "default";

  public static final String kOptionMinchar = "minchar";

  public static final String kOptionPattern = "pattern";

  public static final String kOptionUpper = "upper";

  public static final String kOptionIsCodeTableRoot = "is_code_table_root";

  public static final String kOptionCodetableName = "codetable_name";

  public static final String kOptionStorageType = "storage_type";

  public static final String kOptionStringStorageSmall = "small";

  public static final String kOptionStringStorageMedium = "medium";

  public static final String kOptionStringStorageLarge = "large";

  /**
   * The constant name does not contain its value, so search for both the name and the string when
   * tracing where it is used.
   */
  public static final String kOptionCustomValidationFunctionName = "custom";

  public static final String kOptionComponentInvocationScope = "invocation_scope";

  /**
   * These two constant names do not match their values "auto_id" and "auto_id_key", so look up
   * both forms when tracing them.
   */
  public static final String kOptionMaxcount = "auto_id";

  public static final String kOptionMaxcountKey = "auto_id_key";

  public static final String kOptionOptimisticLocking = "optimistic_locking";

  public static final String kOptionReadmultiLim = "readmulti_lim";

  public static final String kOptionReadmultiInformational = "readmulti_informational";

  public static final String kOptionOrderBy = "order_by";

  public static final String kOptionSQL = "sql";

  public static final String kOptionTransactional = "transactional";

  public static final String kOptionPreDataAccess = "pre_data_access";

  public static final String kOptionPostDataAccess = "post_data_access";

  public static final String kOptionOnDataAccessFail = "on_data_access_fail";

  public static final String kOptionGenerateAudit = "generate_audit";

  public static final String kOptionGenerateSecurity = "generate_security";

  public static final String kOptionGenerateBIAudit = "generate_bi_audit";

  public static final String kOptionWhere = "where";

  public static final String kOptionNoSQL = "no_sql";

  public static final String kOptionOutputArgName = "output_arg_name";

  public static final String kOptionSecureFields = "secure_fields";

  public static final String kOptionServiceLayerMethodType = "service_layer_method_type";

  public static final String kOptionMandatoryFields = "mandatory_fields";

  
  /**
   * Two separate pairs of values are defined, yes/no and true/false; a check against one pair does
   * not match strings from the other.
   */
  public static final String kOptionValueNo = "no";

  public static final String kOptionValueYes = "yes";

  public static final String kBooleanValueTrue = "true";

  public static final String kBooleanValueFalse = "false";

  // ----------------------------------------------------------------------
  // Cardinality values
  // ----------------------------------------------------------------------

  public static final String kCardinalityValueZeroOrMore = "0..n";

  /**
   * Cardinality values are plain strings such as "1" and "1..n", so they are compared as text
   * rather than parsed as numeric ranges.
   */
  public static final String kCardinalityValueOne = "1";

  public static final String kCardinalityValueOneOrMore = "1..n";

  public static final String kCardinalityValueMany = "n";

  // represents a reference to a secondary key;
  // this has no equivalent in an LDM cardinality.
  public static final String kCardinalityOneIsToOne = "1..1";
  
  /**
   * This evaluates to "$" + "." = "$.", a prefix that uses the same dot separator as the scope
   * names above.
   */
  public static final String kGlobalPackagePrefix = "$" + kScopeSeparatorDot;

  
  /**
   * Generate facade option
   */
  public static final String kOptionGenerateFacade = "generate_facade_bean";

}
