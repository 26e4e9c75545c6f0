/*
 * Holds the fixed strings and integers the generator model compares against or builds names from:
 * stereotype and option names, fundamental type names, database flavor codes, size limits and
 * parameter counts. UMLIrlClass matches kRDOStereotype as an option name. The static default
 * fields and accessors in UMLInterfaceClass follow the naming given by the three prefixes near the
 * end, e.g. "stDefaultOption" + "Abstract" gives stDefaultOptionAbstract and "setOptionDefault" +
 * "Abstract" gives setOptionDefaultAbstract.
 */
package norvora.util.tools.generator.model.ext;

/**
 * Constants used by the UML model classes.
 */
public interface UMLModelConstants {

  /**
   * Interface fields are implicitly public, static and final, and as compile-time constants their
   * values are copied into the classes that use them, so a changed value takes effect there only
   * after those classes are recompiled.
   */
  public static final String kComma = ",";

  public static final String kDot = ".";

  /**
   * kJavaTrue and kJavaFalse hold the same text Boolean.toString produces, so
   * String.valueOf(true).equals(kJavaTrue) is true.
   */
  public static final String kJavaTrue = "true";

  public static final String kJavaFalse = "false";

  /**
   * The three flavor codes are distinct short strings, so a flavor is told apart with a plain
   * equals check; the match is case-sensitive, so "ora" does not equal kOracleFlavor.
   */
  public static final String kOracleFlavor = "ORA";

  public static final String kDB2Flavor = "DB2";

  public static final String kDB2OnZOSFlavor = "ZOS";

  public static final String kStructStereotype = "struct";

  public static final String kShadowStereotype = "shadow";

  public static final String kDomainStereotype = "domain definition";

  public static final String kEntityStereotype = "entity";

  public static final String kProcessStereotype = "process";

  public static final String kWSInboundStereotype = "wsinbound";

  public static final String kWSConnectorStereotype = "wsconnector";

  /**
   * UMLIrlClass.setOneOption compares the option name with this value using equals, so an option
   * named "rdo" is stored as the RDO class name while "RDO" or any other name goes on to the
   * superclass handling.
   */
  public static final String kRDOStereotype = "rdo";

  public static final String kLoaderStereotype = "loader";

  public static final String kEmptyLoaderName = "EmptyLoader";

  public static final String kIRLStereotype = "rule";

  public static final String kInsertStereotype = "Insert";

  public static final String kNsInsertStereotype = "NsInsert";

  public static final String kBatchInsertStereotype = "BatchInsert";

  public static final String kBatchModifyStereotype = "BatchModify";

  public static final String kReadStereotype = "Read";

  public static final String kNsReadStereotype = "NsRead";

  public static final String kNkReadStereotype = "NkRead";

  public static final String kModifyStereotype = "Modify";

  public static final String kNkModifyStereotype = "NkModify";

  public static final String kNsModifyStereotype = "NsModify";

  public static final String kRemoveStereotype = "Remove";

  public static final String kNkRemoveStereotype = "NkRemove";

  public static final String kNsRemoveStereotype = "NsRemove";

  public static final String kReadmultiStereotype = "Readmulti";

  public static final String kNsReadmultiStereotype = "NsReadmulti";

  public static final String kNkReadmultiStereotype = "NkReadmulti";

  public static final String kNsMultiStereotype = "NsMulti";

  public static final String kNsStereotype = "Ns";

  /**
   * kKeyStereotype and kKeyParam share the value "key", as kDetailsStereotype and kDetailsParam
   * share "details"; they are separate constants, so changing one leaves its twin as it was.
   */
  public static final String kKeyStereotype = "key";

  public static final String kDetailsStereotype = "details";

  public static final String kKeySuffix = "Key";

  public static final String kDetailsSuffix = "Dtls";

  public static final String kListSuffix = "List";

  /**
   * Unlike the other suffixes this one starts with a slash, so appending it to "Account" gives
   * "Account/Shadow" rather than "AccountShadow".
   */
  public static final String kShadowSuffix = "/Shadow";

  public static final String kKeyParam = "key";

  public static final String kDetailsParam = "details";

  public static final String kListParam = "list";

  /**
   * This plain name has no size suffix, so startsWith("SVR_STRING") matches it and the Small,
   * Medium and Large variants, but not kFundamentalUboundedStringType, which begins
   * "SVR_UNBOUNDED".
   */
  public static final String kFundamentalStringType = "SVR_STRING";

  public static final String kIDLOpeningBraceString = "<";

  public static final String kCPPOpeningBraceString = "[";

  public static final String kAssignableStereotype = "assignable";

  public static final String kExtensionStereotype = "extension";

  public static final String kEjbStereotype = "ejb";

  public static final String kWebServiceStereotype = "webservice";

  public static final String kAuditMappingsClassName = "AuditMappings";

  public static final String kAutoValidate = "autovalidate";

  public static final String kBatchStereotype = "batch";

  /**
   * The medium and small limits are kept per flavor: 32768 and 254 for DB2 here, 2000 and 255 for
   * Oracle further down, so the same size name maps to different numbers depending on the flavor.
   */
  public static final int kDB2DBMappingTypeStringMedium = 32768;

  public static final int kDB2DBMappingTypeStringSmall = 254;

  public static final String kDescriptionStereotype = "description";

  /**
   * kDtlsParam is lower-case "dtls" while kDetailsSuffix is "Dtls"; equals is case-sensitive, so
   * the two never compare equal.
   */
  public static final String kDtlsParam = "dtls";

  public static final String kForeignkeyStereotype = "foreignkey";

  public static final String kFundamentalBlobType = "SVR_BLOB";

  public static final String kFundamentalBooleanType = "SVR_BOOLEAN";

  public static final String kFundamentalCharType = "SVR_CHAR";

  public static final String kFundamentalDatetimeType = "SVR_DATETIME";

  public static final String kFundamentalDateType = "SVR_DATE";

  public static final String kFundamentalDoubleType = "SVR_DOUBLE";

  public static final String kFundamentalFloatType = "SVR_FLOAT";

  public static final String kFundamentalFrequencyType = "SVR_FREQUENCY";

  public static final String kFundamentalLongType = "SVR_LONG";

  public static final String kFundamentalMoneyType = "SVR_MONEY";

  public static final String kFundamentalOctetType = "SVR_OCTET";

  public static final String kFundamentalShortType = "SVR_SHORT";

  public static final String kFundamentalStringTypeLarge = "SVR_STRING_LARGE";

  public static final String kFundamentalStringTypeMedium = "SVR_STRING_MEDIUM";

  public static final String kFundamentalStringTypeSmall = "SVR_STRING_SMALL";

  public static final String kFundamentalUboundedStringType = "SVR_UNBOUNDED_STRING";

  public static final String kFundamentalULongType = "SVR_ULONG";

  public static final String kFundamentalUniqueIdType = "SVR_UNIQUE_ID";

  public static final String kFundamentalUShortType = "SVR_USHORT";

  public static final String kUnnamedCodetableCode = "UNNAMED_CODETABLE_CODE";

  public static final String kIndexStereotype = "index";

  public static final String kUniqueIndexStereotype = "uniqueindex";

  public static final String kIRLAttributeStereotype = "irl";

  public static final String kListrdoStereotype = "listrdo";

  /**
   * Ends in the "::" separator, so concatenating a class name, e.g. "Logical View::MetaModel::" +
   * "Types", yields a qualified name in that form; kServerExceptionType uses the same separator.
   */
  public static final String kMetamodelQualifiedName = "Logical View::MetaModel::";

  /**
   * The parameter counts are bare integers named after their stereotypes; kBatchModifyNumParams
   * and kNsModifyNumParams are 2, and every other count in this interface is 1.
   */
  public static final int kNsInsertNumParams = 1;

  public static final int kBatchInsertNumParams = 1;

  public static final int kBatchModifyNumParams = 2;

  public static final int kNsModifyNumParams = 2;

  public static final int kNsMultiBNumParams = 1;

  public static final int kNsReadmultiNumParams = 1;

  public static final int kNsReadNumParams = 1;

  public static final int kNsRemoveNumParams = 1;

  public static final String kOnFail = "onFail";

  /** Stereotype for the operation whose return value should be shown in case of failed validation */
  public static final String kOnfailStereotype = "onfail";

  public static final String kOperationVisibilityProtected = "protected";

  public static final String kOperationVisibilityPublic = "public";

  public static final int kOracleDBMappingTypeStringMedium = 2000;

  public static final int kOracleDBMappingTypeStringSmall = 255;

  /** "direction" attribute possible value for extended operations */
  public static final String kParameterModeIn = "in";

  public static final String kParameterModeOut = "out";

  public static final String kPost = "post";

  public static final String kPostdataaccessStereotype = "postdataacess";

  public static final String kPre = "pre";

  public static final String kPredataaccessStereotype = "predataacess";

  public static final int kReadmultiNumParams = 1;

  public static final String kResultVoid = "void";

  public static final String kServerExceptionParam = "e";

  public static final String kServerExceptionType = "SVR::Exception";

  public static final String kSuffixGroup = "Group";

  public static final String kUmlClosingBraceString = ">";

  /**
   * kUmlOpeningBraceString and kIDLOpeningBraceString both hold "<", so a check against either
   * gives the same result, while kCPPOpeningBraceString holds "[" instead.
   */
  public static final String kUmlOpeningBraceString = "<";

  public static final String kValidateStereotype = "validate";

  public static final String kVersionNoAttributeName = "versionNo";

  public static final String kVersionNoDomainDefinition = "VERSION_NO";

  public static final String kWmActivityStereotype = "wmdpactivity";

  public static final String kWmAssignmentDataClassName = "WMAssignmentData";

  public static final String kKeywordReturn = "return";

  public static final String kKeywordExclamation = "!";

  public static final String kKeywordAbstract = "abstract";

  /**
   * Return name of the result variable in autogenerated operation (wmWorkflowCall, dataaccess functions)
   */
  public static final String kKeywordResult = "result";

  public static final String kEmptyString = "";

  public static final String kLastUpdatedField = "lastWritten";

  /**
   * Holds the same text as kFundamentalDatetimeType but is a separate constant, so editing
   * kFundamentalDatetimeType does not change it.
   */
  public static final String kLastUpdatedDomainDefinition = "SVR_DATETIME";

  /**
   * The three Bizinterface values 1, 2 and 3 are distinct, so an int holding one of them can be
   * compared with == or used in a switch.
   */
  public static final int kBizinterfaceDataaccessProtectBizobjFactory = 1;

  public static final int kBizinterfaceFactoryBizobj = 2;

  public static final int kBizinterfaceProtectedBizobjectFactory = 3;

  /** Prefix for the static fields that hold default values for extended options. */
  public static final String kStaticDefaultFieldPrefix = "stDefaultOption";

  /** Method name prefix for the methods that set default values for extended options. */
  public static final String kSetOptionDefaultMethodPrefix = "setOptionDefault";

  /** Method name prefix for the methods that get default values for extended options. */
  public static final String kGetOptionDefaultMethodPrefix = "getOptionDefault";

  /** Name of extended option indicating package contains only code. */
  public static final String kOptionCodePackageName = "CodePackage";

  /**
   * kDeprecated and kDeprecatedLowerCase differ only in the case of the letter after "@", so a
   * case-sensitive check against one does not match text written with the other.
   */
  public static final String kDeprecated = "@Deprecated";

  public static final String kDeprecatedLowerCase = "@deprecated";
}
