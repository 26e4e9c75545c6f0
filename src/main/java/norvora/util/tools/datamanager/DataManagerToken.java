/*
 * Defines a fixed set of named Token constants used as placeholders when generating SQL and data
 * manager code. They stand for table, tablespace and database names, key, constraint and index
 * names, field names, types, sizes and lists, list delimiters, and qualifiers. Each constant is
 * created once in a static final field. The class is final and its constructor is private, so
 * these fields are the only instances that can exist. The qualifier constants use names without
 * spaces, such as TABLESPACEQUALIFIER, even though the comments above them show a space.
 */
package norvora.util.tools.datamanager;

import norvora.util.tools.generator.code.Token;

/**
 * This class stores the tokens used for SQL generation and data manager code
 * generation.
 */
final class DataManagerToken extends Token {

  // TABLENAME
  public static final Token kTokenTableName = new DataManagerToken(
    "TABLENAME");

  // TABLESPACENAME
  public static final Token kTableSpaceName = new DataManagerToken(
    "TABLESPACENAME");

  // DATABASENAME
  public static final Token kDataBaseName = new DataManagerToken(
    "DATABASENAME");

  // PRIMARYKEYNAME
  public static final Token kPrimaryKeyName = new DataManagerToken(
    "PRIMARYKEYNAME");

  // CONSTRAINTNAME
  public static final Token kConstraintName = new DataManagerToken(
    "CONSTRAINTNAME");

  // FIELDTYPE
  public static final Token kFieldType = new DataManagerToken("FIELDTYPE");

  // FIELDNAME
  public static final Token kFieldName = new DataManagerToken("FIELDNAME");

  // FIELDLIST
  public static final Token kFieldList = new DataManagerToken("FIELDLIST");

  // INDEXNAME
  public static final Token kIndexName = new DataManagerToken("INDEXNAME");

  // FIELDNAMELIST
  public static final Token kFieldNameList = new DataManagerToken(
    "FIELDNAMELIST");

  // FIELDVALUELIST
  public static final Token kFieldValueList = new DataManagerToken(
    "FIELDVALUELIST");

  // NULLINDTYPE
  public static final Token kNullIndType = new DataManagerToken("NULLINDTYPE");

  // LISTDELIMITER
  public static final Token kListDelimiter = new DataManagerToken(
    "LISTDELIMITER");

  // REMOTEFIELDLIST
  public static final Token kRemoteFieldList = new DataManagerToken(
    "REMOTEFIELDLIST");

  // LOCALFIELDLIST
  public static final Token kLocalFieldList = new DataManagerToken(
    "LOCALFIELDLIST");

  // OTHERTABLENAME
  public static final Token kOtherTableName = new DataManagerToken(
    "OTHERTABLENAME");

  // MAX_BLOB_BYTES
  public static final Token kMaxBlobBytes = new DataManagerToken(
    "MAX_BLOB_BYTES");

  // FIELDSIZE
  public static final Token kFieldSize = new DataManagerToken("FIELDSIZE");

  // TABLESPACE QUALIFIER
  public static final Token kTableSpaceQualifier = new DataManagerToken(
    "TABLESPACEQUALIFIER");

  // DATABASENAME QUALIFIER
  public static final Token kDatabaseNameQualifier = new DataManagerToken(
    "DATABASENAMEQUALIFIER");

  /**
   * Constructs a new DataManagerToken with the specified tokenName.
   */
  private DataManagerToken(String tokenName) {
    // Passes the name to Token unchanged, so each constant's name is exactly the string literal
    // given in its field initializer.
    super(tokenName);
  }
}
