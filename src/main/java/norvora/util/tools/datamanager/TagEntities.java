package norvora.util.tools.datamanager;

import norvora.util.resources.Configuration;
import norvora.util.resources.DatabaseShortname;
import norvora.util.resources.StringUtil;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.Vector;

import org.jdom.Element;

/**
 * Turns each entity element into a drop table, create table and run statistics statement. On ZOS
 * it also sums a row length per entity to choose the buffer pool, and writes each tablespace's
 * create and drop statement once.
 */
class TagEntities extends ProcessXMLFile {

  // _________________________________________________________________________
  // Constants

  /**
   * Initial capacity for SQL create string Buffer.
   * Makes some effort to avoid that one create
   * statement goes across more than one line.
   * String Buffer will grow if necessary.
   */
  private static final int kCreateSBCapacity = 800;

  /**
   * Maximum row size allowed by DB2 on Zos
   */
  private static final int kMaxZosDb2RowSize = 4038;

  /**
   * Indicates that an attribute shall not be set to null.
   * Note a leading space to separate the directive from
   * the data type.
   */
  private static final String kNotNullIndicator = " not null";

  /**
   * Capture a literal "true" constant.
   */
  private static final String kTrue = "true";

  /**
   * Error message when a DDL type is not supported by the current
   * tool set.
   */
  private static final String kUnsupportedDDLTypeError = "Unsupported DDL Type";

  /**
   * The templates are read once when the class loads, and their tokens are filled per entity or
   * attribute through the shared token table.
   */
  private static final String kTemplateBeginCreateTable = getSqlProcessor().
      getMappingsEntry("templateBeginCreateTable");

  private static final String kTemplateTableAttributes = getSqlProcessor().
      getMappingsEntry("templateTableAttributes");

  /**
   * This column is added for all lob tables on Zos
   */
  private static final String kTemplateAddRowIdColumn = getSqlProcessor().
      getMappingsEntry("templateAddRowIdColumn");

  /**
   * This statement is used when both tablespace and database are physically
   * modeled in DB2 on ZOS
   */
  private static final String kTemplateBothTablespaceAndDBQualifier = getSqlProcessor().
      getMappingsEntry("templateBothTablespaceAndDBQualifier");

  private static final String kTemplateDatabaseNameQualifier = getSqlProcessor().
      getMappingsEntry("templateDatabaseNameQualifier");

  private static final String kTemplateEndCreateTableStatement = getSqlProcessor().
      getMappingsEntry("templateEndCreateTableStatement");

  private static final String kTemplateDropTable = getSqlProcessor().
      getMappingsEntry("templateDropTable");

  private static final String kTemplateRunStatistics = getSqlProcessor().
          getMappingsEntry("runstatistics");

  private static final String kTemplateCreateTablespace = getSqlProcessor().
      getMappingsEntry("templateCreateTablespace");

  private static final String kTemplateCreateTablespaceBP32K = getSqlProcessor().
      getMappingsEntry("templateCreateTablespaceBP32K");


  private static final String kTemplateDropTablespace =
    getSqlProcessor().getMappingsEntry("templateDropTablespace");


  /**
   * Indicates that a BLOB field has been processed.
   */
  static private boolean stLobProcessed = false;


  /**
   * Holds tablespace names that need to be added to dropping drop scripts
   */
  private static final Vector<String> kProcessedTableSpaces = new Vector<String>();

  /**
   * Properties for the tablespaces. Key is entity SourceName, value is tablespace
   */
  private final Hashtable<String,String> kTableSpaceProps = new Hashtable<String,String>();

  // _________________________________________________________________________
  /**
   * Main processing method for each element referenced at this node.
   *
   * @param tag current tag
   * @param fileLocation original XML file to process
   *
   * @throws IOException problem writing to file.
   */
  public void execute(Element tag, String fileLocation)
    throws IOException {

    //build kTableSpaceProps
    initTableSpaceProps();

    // All tokens, such as table name, field name, type and delimiter, go to one shared table. Each
    // template therefore has to be expanded right after its tokens are set and before the next
    // entity or attribute overwrites them.
    Element child = tag;
    List<Element> entities = child.getChildren("entity");
    Iterator<Element> entitiesIterator = entities.iterator();

    while (entitiesIterator.hasNext()) {

      // process an entity element
      child = entitiesIterator.next();

      //  create table string buffer
      StringBuffer createStatement = new StringBuffer(
        kTemplateBeginCreateTable.length() +
        kTemplateEndCreateTableStatement.length() +
        kCreateSBCapacity);

      // The full table name is kept for the tablespace lookup, while the token gets the shortened
      // form.
      String tableName = child.getAttributeValue("tablename");
      putToken(DataManagerToken.kTokenTableName,
          DatabaseShortname.shorten(tableName));

      createStatement.append(getTokenTable().replaceToken (
        kTemplateBeginCreateTable
        ));

      // process all attributes
      List<Element> attributes = child.getChildren("attribute");
      Iterator<Element> attributesIterator = attributes.iterator();

      // for Zos db2
      boolean rowLargerThanZosDb2Max = false;
      // reset BLOB present indicator
      stLobProcessed = false;

      // The row length only matters on ZOS, because getDdlTypeSize returns 0 on other databases.
      // Sized types still add their declared size there, but the sum is only compared on ZOS.
      int rowLength = 0;
      while (attributesIterator.hasNext()) {

        // Process an attribute child element
        Element secondLevelChild = attributesIterator.next();

        putToken(DataManagerToken. kFieldName,
            DatabaseShortname.shorten(secondLevelChild.getAttributeValue(
            "fieldname")));

        String ddlType = secondLevelChild.getAttributeValue("ddltype");
        String storageType =  secondLevelChild.getAttributeValue("storagetype");
        String expansionFactor = secondLevelChild.getAttributeValue("multibyte_expansion_factor");
        String sizeBasic = secondLevelChild.getAttributeValue("size");

        // SVR_CHAR is always sized from "1", so with a factor of 4 a char column is counted as 4
        // bytes. The result is null only when the attribute has no size and the type is not
        // SVR_CHAR.
        String size = applyExpansionFactor (ddlType, sizeBasic, expansionFactor);

        if (size != null) {
          // Stored strings above the medium limit, or marked large, are counted at CLOB size
          // rather than their declared length. A later lob in the same entity costs 6 bytes
          // instead of 25.
          if (ddlType.equalsIgnoreCase("SVR_BLOB")) {
            rowLength += getDdlTypeSize(ddlType, stLobProcessed);
          } else if ("SVR_STRING_LARGE".equalsIgnoreCase(getDatabaseStringCategory(
            Integer.parseInt(size), storageType))) {
            // large strings are accounted for as CLOBs
            rowLength += getDdlTypeSize("SVR_CLOB", stLobProcessed);
          } else if (ddlType.equalsIgnoreCase("SVR_STRING")
            && "SVR_STRING_MEDIUM".equalsIgnoreCase(getDatabaseStringCategory(
            Integer.parseInt(size), storageType))) {
            // varchar size needs to be increased by 2 for length tracking
            rowLength += Integer.parseInt(size) + 2;
          } else {
            // This assumes the size attribute is numeric; a non-numeric size throws
            // NumberFormatException.
            rowLength += Integer.parseInt(size);
          }
        } else {
          // Unsized types such as int or date use the fixed ZOS byte widths.
          rowLength += getDdlTypeSize(ddlType, stLobProcessed);
        }

        // resolve the database column type for the field
        putToken(DataManagerToken.kFieldType,
          getDDLMapping(ddlType, size, storageType));

        // set BLOB processed indicator
        if (ddlType.equalsIgnoreCase("SVR_BLOB")) {
          // The flag is set after the size is counted, so the first BLOB is charged 25 bytes.
          // getDDLMapping can also set it, for a large string.
          stLobProcessed = true;
        }

        String notNull =  secondLevelChild.getAttributeValue("notnull");
        if (kTrue.equalsIgnoreCase(notNull)) {
          putToken(DataManagerToken.kNullIndType, kNotNullIndicator);
        } else {
          putToken(DataManagerToken.kNullIndType, "");
        }

        // The last attribute gets no trailing comma, unless a ZOS row id column is appended after
        // it.
        if ( ! attributesIterator.hasNext() && !(stLobProcessed && "ZOS".equalsIgnoreCase(getDbtype()))) {
                  putToken(DataManagerToken.kListDelimiter, "");
            } else {
              putToken(DataManagerToken.kListDelimiter, ", ");
        }

        createStatement.append(getTokenTable().replaceToken(
            kTemplateTableAttributes));
      }
      // On ZOS a table holding a lob gets an extra row id column after the attribute list.
      if (stLobProcessed && "ZOS".equalsIgnoreCase(getDbtype())) {
        createStatement.append(getTokenTable().replaceToken(
            kTemplateAddRowIdColumn));
      }

      // 4038 bytes is the limit for the default pool; a larger row forces the 32K buffer pool
      // tablespace.
      if(rowLength > kMaxZosDb2RowSize && ("ZOS".equalsIgnoreCase(getDbtype()))) {
        //row length exceeds DB2 Z/Os max, needs to go a 32k bp
        rowLargerThanZosDb2Max = true;
      }


      // This must run before the end template is expanded, because that template uses the database
      // qualifier token set here.
      setZosDb2TablenameClauses(rowLargerThanZosDb2Max, tableName);

      createStatement.append(getTokenTable().replaceToken(
        kTemplateEndCreateTableStatement));

      String dropTable =  kTemplateDropTable;

      // When the oracle9 property is true, PURGE is stripped from the drop statement.
      if (Boolean.valueOf(Configuration.getStaticProperty(
          "norvora.db.oracle9")).booleanValue()) {
        dropTable =
          StringUtil.replace(dropTable, " PURGE;", ";");
      }

      // write drop table string to drop table file
      getOutputDropTablesStream().write(
        getTokenTable().replaceToken(dropTable));
      getOutputDropTablesStream().newLine();

      // write create table string to create table file
      getOutputCreateTablesStream().write(createStatement.toString());
      getOutputCreateTablesStream().newLine();

      // write the run statitics string to the run statitics table file
      getOutputRunStatisticsStream().write(getTokenTable().replaceToken (kTemplateRunStatistics));
      getOutputRunStatisticsStream().newLine();
    }
  }

  /**
   * Returns the column size scaled by the multibyte factor, rounded up. For example, size 10 with
   * factor 1.5 gives 15, and size 3 with factor 1.3 gives 3.9, which becomes 4. The value comes
   * back unchanged when expansion is disabled, the type is not expandable, or the factor is 1.
   */
  private String applyExpansionFactor(String ddlType, String sizeIn,
    String expansionFactorOverride) {

    boolean isSvrChar = "SVR_CHAR".equalsIgnoreCase(ddlType);

    // The size is replaced before any checks, so SVR_CHAR gives "1" even when expansion is off.
    String size = isSvrChar ? "1" : sizeIn;

    {
      if (!isExpansionEnabled()) {
        return size;
      }

      // Nominal primitive DDL types and field types excluded from expansion.
      if (!isExpandableDDLType(ddlType)) {
        return size;
      }

      // Establish the value of the expansion factor to apply.
      float fExpansionFactor;
      // An empty or blank per-field factor falls back to the configured default.
      if (null == expansionFactorOverride ||
        0 == expansionFactorOverride.trim().length()) {
        // No override for this field. Retrieve from default property.
        fExpansionFactor = getDefaultExpansionFactor();
      } else {
        fExpansionFactor = Float.valueOf(expansionFactorOverride);
      }

      // If the resulting expansion factor is 1, no expansion.
      if (fExpansionFactor == 1) {
        return size;
      }

      // Apply expansion factor & return result.
      float initialSize = Float.valueOf(size);
      float finalSizeFloat = fExpansionFactor * initialSize;
      int finalSizeInt = Math.round(finalSizeFloat);

      // Math.round can round down, as with 3.4 to 3, so one is added to keep any fractional byte.
      if (finalSizeInt < finalSizeFloat) {
        finalSizeInt = 1 + finalSizeInt;
      }

      String result = "" + finalSizeInt;
      return result;
    }
  }

  /**
   * The test property turns expansion on for every database. DB2 and ZOS default to on unless the
   * multibyte property is false, and all other databases are off.
   */
  private boolean isExpansionEnabled() {
    String dbType = getDbtype();
    boolean result;

    // This property is enabled for all databases & enables the feature
    // for test purposes.
    if (Configuration.getBooleanProperty("norvora.test.db.rpx.expansion") == true) {
      result = true;
    } else if ("ZOS".equalsIgnoreCase(dbType) ||
      "DB2".equalsIgnoreCase(dbType)) {
      // Feature is enabled by default for DB2. I.e. where property not present.
      result = Configuration.getBooleanProperty(
        "norvora.db.multibyte.expansion", true);
    } else {
      // By default, feature is not enabled for other database types.
      result = false;
    }
    return result;
  }
  
  /**
   * The default factor is 4 when the property is missing or blank. A non-numeric value throws
   * NumberFormatException.
   */
  private float getDefaultExpansionFactor() {
    String s = Configuration.getProperty( "norvora.db.multibyte.default.factor");
    float result;
    if (null == s || 0 == s.trim().length())
      result = 4; 
    else {
      result = Float.valueOf(s);
    }
    return result;
  }

  /**
   * Only string and char DDL types are subject to multibyte expansion.
   *
   * @param ddlType the DDL type of the attribute
   * @return true if the DDL type can be expanded
   */
  private boolean isExpandableDDLType(String ddlType) {
    return null != ddlType && ( 
        ddlType.equalsIgnoreCase("SVR_STRING")
      ||  ddlType.equalsIgnoreCase("SVR_CHAR")
      );  
  }

  /**
   * Sets the database and tablespace tokens for DB2 on ZOS and writes the
   * tablespace create and drop statements the first time a tablespace is used.
   *
   * @param rowLargerThanZosDb2Max whether the row exceeds the DB2 ZOS row size
   * @param tableName name of the table being created
   * @throws IOException problem writing to file.
   */
  private void setZosDb2TablenameClauses(boolean rowLargerThanZosDb2Max,
    String tableName) throws IOException {
    // switches on whether we are running on zos
    String kDatabaseNameZosDb2 = Configuration.getProperty("norvora.db.zos.dbname");
    if ("ZOS".equalsIgnoreCase(getDbtype())) {
      putToken(DataManagerToken.kDataBaseName, kDatabaseNameZosDb2);
      // Bundle keys are stored lower-cased, so the lookup lower-cases the table name as well.
      String tablespaceProp = kTableSpaceProps.get(tableName.toLowerCase());
      String tableSpaceNameBP32K = Configuration.getProperty("norvora.db.zos.32ktablespace");


      // Tables without their own mapping use the configured 32K tablespace.
      String tablespaceName = tablespaceProp == null ? tableSpaceNameBP32K : tablespaceProp;
      putToken(DataManagerToken.kTableSpaceName, tablespaceName);

      // This reduces to: a row within the limit and no mapped tablespace gets only the database
      // qualifier. Every other case names the tablespace too.
      if (!rowLargerThanZosDb2Max && ((rowLargerThanZosDb2Max || tablespaceProp == null))) {
        //insert database-only qualifier here
        putToken(DataManagerToken.kDatabaseNameQualifier, getTokenTable().replaceToken(
            kTemplateDatabaseNameQualifier));
      } else {
        //insert table space and database symbol here
        putToken(DataManagerToken.kDatabaseNameQualifier, getTokenTable().replaceToken(
            kTemplateBothTablespaceAndDBQualifier));

        // check if this tablespace has been processed already
        boolean tableSpaceProcessed = kProcessedTableSpaces.contains(tablespaceName);

        // kProcessedTableSpaces is static, so a tablespace's drop and create statements are
        // written only once across all entities and files processed in this class loader.
        if (!tableSpaceProcessed) {
          // add tablespace to processed tablespaces vector
          kProcessedTableSpaces.add(tablespaceName);

          getOutputDropTablespacesStream().write(getTokenTable().replaceToken(kTemplateDropTablespace));

          //write tablespace creation to tabespace file
          if (tablespaceName.equals(tableSpaceNameBP32K)
            || (rowLargerThanZosDb2Max && kTableSpaceProps.get(tableName.toLowerCase()) != null)) {
            // tablespace has to go in a bp32k
            getOutputCreateTablespacesStream().write(getTokenTable().replaceToken(kTemplateCreateTablespaceBP32K));
          } else {
            // A mapped tablespace whose row fits the limit uses the default pool template.
            getOutputCreateTablespacesStream().write(getTokenTable().replaceToken(kTemplateCreateTablespace));
          }
        }
      }
    }

  }

  /**
   * Returns the number of bytes a column of the given DDL type takes in a
   * DB2 ZOS row; 0 on other databases.
   *
   * @param ddlType the DDL type of the attribute
   * @param isLobProcessed whether a lob column was already counted
   * @return the column size in bytes
   */
  private int getDdlTypeSize(String ddlType, boolean isLobProcessed) {
    if ("ZOS".equalsIgnoreCase(getDbtype())) {
      if (ddlType.equalsIgnoreCase("SVR_BOOLEAN") || ddlType.equalsIgnoreCase("SVR_CHAR") ) {
        return 1;
      } else if (ddlType.equalsIgnoreCase("SVR_INT8") || ddlType.equalsIgnoreCase("SVR_INT16")) {
        return 2;
      } else if (ddlType.equalsIgnoreCase("SVR_DATE") || ddlType.equalsIgnoreCase("SVR_FLOAT")
        || ddlType.equalsIgnoreCase("SVR_INT32")) {
        return 4;
      } else if (ddlType.equalsIgnoreCase("SVR_CLOB") || ddlType.equalsIgnoreCase("SVR_BLOB")) {
        //if there is already lob element in current entity the size of element is 6
        return isLobProcessed ? 6 : 25;
      } else if (ddlType.equalsIgnoreCase("SVR_DOUBLE")) {
        return 8;
      } else if (ddlType.equalsIgnoreCase("SVR_DATETIME")) {
        return 10;
      } else if (ddlType.equalsIgnoreCase("SVR_INT64")) {
        // Without usebigint, INT64 is counted as 18 bytes; with it, 8.
        if (!Configuration.getBooleanProperty("norvora.db.zos.usebigint", false)) {
          return 18;
        }
        return 8;
      } else if (ddlType.equalsIgnoreCase("SVR_MONEY")) {
        return 16;
      }
    }
    return 0;
  }

  /**
   * Calls methods to process  mapping infomarmtion.
   *
   * @param ddlType ddl type attribute of attribute tag.
   * @param size size attribute of attribute tag.
   * @param storageType storage type attribute of attribute tag.
   *
   */
  private String getDDLMapping (
    String ddlType,
    String size,
    String storageType) {

    // A missing ddltype puts the error text into the column type, not an exception.
    if (null == ddlType) {
      return kUnsupportedDDLTypeError;
    }

    String result = "";

    // handle strings with length specifiers
    if (ddlType.equalsIgnoreCase("SVR_STRING")) {
      // This classifies the scaled size. A large string marks the entity as holding a lob, which
      // affects the ZOS delimiter and the row id column.
      result = getDatabaseStringCategory(Integer.parseInt(size), storageType);
      if (result.equalsIgnoreCase("SVR_STRING_LARGE")) {
        stLobProcessed = true;
      }
      result = getSqlProcessor().getMappingsFile().getString(result);
    } else{
      result = getSqlProcessor().getMappingsFile().getString(ddlType);
    }

    // set the size tokens when a size is given
    if (null != size) {
      // When size is null, the kFieldSize and kMaxBlobBytes tokens keep the values from the
      // previous attribute.
      putToken(DataManagerToken.kFieldSize, size);
      putToken(DataManagerToken.kMaxBlobBytes, "");
    }

    return getTokenTable().replaceToken(result);

  }

  /**
   * Determines the appropriate db-specific categorization of the
   * grid-app svr-layer string type, given the size discreptancy between
   * the database-specific length for the category and that of the grid-app
   * server-layer attribute.
   *
   * @param attributeSize
   *
   * @param storageType
   *
   * @return
   */
  private static String getDatabaseStringCategory (
    int attributeSize, String storageType) {

    String databaseStringType = "";

    // Size 0 means unbounded. Otherwise the size goes to the largest category it fits, but
    // storagetype can force large over medium or small, or medium over small.
    if (0 == attributeSize) {
      databaseStringType = "SVR_UNBOUNDED_STRING";
    } else if (attributeSize <=
      getSqlProcessor().getStringMediumLengthLimitSpecifier() &&
      (storageType == null
          || ! storageType.equalsIgnoreCase("SVR_STRING_LARGE"))) {
      if (attributeSize <=
        getSqlProcessor().getStringSmallLengthLimitSpecifier() &&
        (storageType == null
            || ! storageType.equalsIgnoreCase("SVR_STRING_MEDIUM"))) {
        databaseStringType = "SVR_STRING_SMALL";
      } else {
        databaseStringType = "SVR_STRING_MEDIUM";
      }
    } else {
      databaseStringType = "SVR_STRING_LARGE";
    }

    return databaseStringType;
  }

  /**
   * build kTableSpaceProps from resource bundle
   */
  private void initTableSpaceProps() {
    if ( ! "ZOS".equalsIgnoreCase(getDbtype())) {
      // only do this for ZOS
      return;
    }
    // A missing Tablespace bundle leaves the map empty, so every table falls back to the 32K
    // tablespace.
    ResourceBundle resourceBundle = null;
    try {
      resourceBundle = ResourceBundle.getBundle("Tablespace");
    } catch (MissingResourceException e) {
      // ignore
    }

    if (resourceBundle != null) {
      Enumeration<String> e = resourceBundle.getKeys();
      while (e.hasMoreElements()) {
        String tableName = e.nextElement();
        try {
          String tableSpacename = resourceBundle.getString(tableName);
          // Values are trimmed so that trailing spaces in the properties file do not enter the
          // tablespace name.
          kTableSpaceProps.put(tableName.toLowerCase(), tableSpacename.trim());
        } catch (MissingResourceException mr) {
          //ignore
        }
      }
    }
  }
}
