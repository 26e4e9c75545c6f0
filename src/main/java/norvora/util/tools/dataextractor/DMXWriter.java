package norvora.util.tools.dataextractor;

import norvora.util.resources.Configuration;
import norvora.util.resources.DatabaseShortname;
import norvora.util.resources.StringUtil;
import norvora.util.resources.UniqueIDUtil;
import norvora.util.tools.util.FileUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.tools.ant.BuildException;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;

/**
 * Writes the .dmx file for each table i.e. processes the result set to
 * write each row.
 *
 */
final class DMXWriter {
  
  // Constants
  
  /** Error string for invalid xml */
  private static final String kNotWellFormedError = " is not well-formed";
  
  /** Name of the rid temp column */
  private static final String kRidTempColumn = "RID_TEMP";
  
  /** Table name */
  private static String stTableName;
  
  /** DMX output root */
  private static Element stRoot;
  
  /** Number of columns */
  private static int stColumnCount;
  
  /** Array of column names */
  private static String[] stColumnNameMap;
  
  /** Array of column types */
  private static String[] stColumnTypeMap;
  
  /** Store column type name in a map with key as table.column name */
  private static Map<String, String> stNewColumnTypeMap = new HashMap<String, String>();
  
  /** Store a map between shortname and original column name */
  private static Map<String, String> stShortNameMap = new HashMap<String, String>();
  
  /** Formatter used to write the DMX output */
  private static Format stDMXFormatter;
  
  /**
   * Create a map of table.columnname to its type from the scripts file,
   * the DDL file and the component specific DDL files that may
   * have altered the column type.
   */
  static {
    // All three sources write into the same maps, and a later file overwrites an earlier entry for
    // the same TABLE.COLUMN key, so component DDL files take precedence over the DDL and scripts
    // files.
    setupColumnTypeMaps(DataExtractor.getScriptsLocation());
    setupColumnTypeMaps(DataExtractor.getDDLLocation());
    File[] listOfComponentDDL =  DataExtractor.getComponentDDLList();
    for (File ddlFile: listOfComponentDDL) {
      setupColumnTypeMaps(ddlFile);
    }
    setDMXFormatter();
  }
  
  /**
   * Set the DMX formatter to trim whitespaces
   */
  private static void setDMXFormatter() {
    stDMXFormatter = Format.getPrettyFormat();
    stDMXFormatter.setTextMode(Format.TextMode.TRIM_FULL_WHITE);
  }
  
  /**
   * Writes the result set as dmx.
   *
   * @param rs the query results to write as dmx.
   * @param tableName the table name to write out
   */
  void writeDMX(ResultSet rs, String tableName) {
    stTableName = tableName;
    
    stRoot = new Element("table");
    try {
      ResultSetMetaData rsmd = rs.getMetaData();
      writeOutColumnElement(tableName, rsmd);
      writeOutColumnData(rs);
    } catch (SQLException e1) {
      throw new BuildException(e1);
    }
    stRoot.setAttribute("name", tableName.toUpperCase());
    Document doc = new Document();
    doc.setRootElement(stRoot);
    try {
      XMLOutputter serializer = new XMLOutputter(stDMXFormatter);

      File xmlFile = new File(
        DataExtractor.getOutputDirectory().getAbsolutePath()
        + File.separator + tableName.toUpperCase() + "." + "dmx");

      serializer.output(doc, new FileOutputStream(xmlFile));
    } catch (IOException e) {
      throw new BuildException(e);
    }
  }
  
  /**
   * Parses the script file using a JDom parser and gets the type name
   * associated with a column name.
   */
  @SuppressWarnings("unchecked")
  private static void setupColumnTypeMaps(File scriptFile) {
    try {
      SAXBuilder builder = new SAXBuilder();
      Document doc = builder.build(scriptFile);
      Element root = doc.getRootElement();
      Element entities = root.getChild("entities");
      List<Element> entityGroups = entities.getChildren("entity");
 
      Iterator<Element> entityIterator = entityGroups.iterator();
   
      while (entityIterator.hasNext()) {
        Element entity = entityIterator.next();
        String tableName = entity.getAttributeValue("tablename");
        List<Element> attributes = entity.getChildren("attribute");
        Iterator<Element> attributesIterator = attributes.iterator();
        while (attributesIterator.hasNext()) {
          Element attribute = attributesIterator.next();
          String fieldName = attribute.getAttributeValue("fieldname");
          String ddlType = attribute.getAttributeValue("ddltype");
          // Keys are upper-cased TABLE.FIELD so lookups are case-insensitive on both parts.
          stNewColumnTypeMap.put(tableName.toUpperCase() + "."
            + fieldName.toUpperCase(), ddlType);
          // The key uses the shortened column name as the database reports it, mapping back to the
          // model field name; writeOutColumnElement looks up result set column names through this
          // map.
          stShortNameMap.put(tableName.toUpperCase() + "."
            + DatabaseShortname.shorten(fieldName), fieldName);
        }
      }
    } catch (IOException e) {
      throw new BuildException(scriptFile.getName() + kNotWellFormedError
            + e.getMessage());
    } catch (JDOMException e) {
      throw new BuildException(scriptFile.getName() + kNotWellFormedError
          + e.getMessage());
    }
  }
  
  /**
   * Write out the column elements of the DMX file.
   *
   * @param tableName the name of the table to process
   * @param metaData the metadata from the query
   * @throws SQLException if an error occurs reading the data
   */
  private void writeOutColumnElement(String tableName,
      ResultSetMetaData metaData) throws SQLException {
    stColumnCount = metaData.getColumnCount();

    // Arrays are sized count + 1 so they can be indexed directly by JDBC's 1-based column numbers;
    // slot 0 is unused.
    stColumnNameMap = new String[stColumnCount + 1];
    stColumnTypeMap = new String[stColumnCount + 1];

    for (int i = 1; i <= stColumnCount; i++) {
      Element columnTag = new Element("column");
      String columnName = metaData.getColumnName(i);
      String originalName = stShortNameMap.get(tableName.toUpperCase() + "."
        + columnName.toUpperCase());
      // The RID_TEMP helper column gets no column element and no type, and writeOutColumnData
      // skips it by name.
      if (columnName.equalsIgnoreCase(kRidTempColumn)) {
        stColumnNameMap[i] = columnName;
      } else {
        // originalName is null when the column was not found in any script or DDL file, which
        // makes the type lookup below throw NullPointerException.
        columnTag.setAttribute("name", originalName);
        stColumnNameMap[i] = originalName;
        String columnType = stNewColumnTypeMap.get(tableName.toUpperCase()
            + "." + originalName.toUpperCase());
        String dmxType = getColumnType(columnType, metaData
            .getColumnTypeName(i));
        columnTag.setAttribute("type", dmxType);
        stColumnTypeMap[i] = dmxType;
        stRoot.addContent(columnTag);
      }
    }
  }
  
  /**
   * Write out the row data to the DMX file.
   *
   * @param rs a resultset containing the data to extract
   * @throws SQLException if an error occurs reading the data
   */
  private void writeOutColumnData(ResultSet rs) throws SQLException {
   
    int rowCounter = 1;
    String databaseType = Configuration.getDBType();

    // A do-while writes the current row before calling rs.next(), so the caller must have already
    // positioned the cursor on the first row; an empty result set would still produce one row from
    // an invalid cursor.
    do {
      Element rowTag = new Element("row");
      for (int i = 1; i <= stColumnCount; i++) {
        Element attributeTag = new Element("attribute");
        if (!stColumnNameMap[i].equalsIgnoreCase(kRidTempColumn)) {
          attributeTag.setAttribute("name", stColumnNameMap[i]);
          Element valueTag = new Element("value");
          valueTag.addContent(getActualValue(rs, rowCounter, i, databaseType));
          attributeTag.addContent(valueTag);
          rowTag.addContent(attributeTag);
        }
      }
      stRoot.addContent(rowTag);
    } while (rs.next() && ++rowCounter > 0);
  }
  
  /**
   * Returns the value of the column as a string.
   *
   * @param rs Resultset loaded with data
   * @param rowCounter index of the row in the result set
   * @param columnCount index of the column in the result set
   * @param dbType the database type
   * @return the value of the column as a string
   * @throws SQLException Fires errors when the resources cannot be accessed for any reason
   */
  private String getActualValue(ResultSet rs, int rowCounter, int columnCount,
      String dbType) throws SQLException {
    
    // The type checks are ordered: LOBs first, then timestamps, then Oracle dates, then ZOS ids,
    // numbers and text. Null timestamps and dates fall through to the final getString call.
    if (stColumnTypeMap[columnCount].equalsIgnoreCase("blob")
        || stColumnTypeMap[columnCount].equalsIgnoreCase("clob")) {
      return handleLob(rs, columnCount, rowCounter,
          stColumnTypeMap[columnCount]);
    } else if (stColumnTypeMap[columnCount].equalsIgnoreCase("timestamp")) {
      Timestamp jTimestamp = rs.getTimestamp(columnCount);
      if (jTimestamp != null) {
        SimpleDateFormat formatter = new SimpleDateFormat(
            "yyyy-MM-dd-HH.mm.ss");
        return formatter.format(jTimestamp);
      }
    } else if (dbType.equalsIgnoreCase("ORA")
        && stColumnTypeMap[columnCount].equalsIgnoreCase("date")) {
      Timestamp jTimestamp = rs.getTimestamp(columnCount);
      if (jTimestamp != null) {
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
        return formatter.format(jTimestamp);
      }
    } else {
      // On ZOS, id columns are stored as bytes unless norvora.db.zos.usebigint is true, and are
      // converted back to a long here; a null id gives an empty string rather than null.
      boolean bZosBigint = Configuration.getBooleanProperty(
          "norvora.db.zos.usebigint", false);
      if (dbType.equalsIgnoreCase("ZOS") && !bZosBigint
          && stColumnTypeMap[columnCount].equalsIgnoreCase("id")) {

        byte[] bx = rs.getBytes(columnCount);

        if (bx == null) {

          return "";
        } else {
          return UniqueIDUtil.bytesToLong(bx).toString();
        }
      } else {
        if (stColumnTypeMap[columnCount].equalsIgnoreCase("number")) {
          // A null decimal gives an empty string.
          BigDecimal number = rs.getBigDecimal(columnCount);
          return number == null ? "" : String.valueOf(number);
        } else {
          if (stColumnTypeMap[columnCount].equalsIgnoreCase("text")) {
            String value = rs.getString(columnCount);
            // Line breaks encoded as SQL concatenation fragments or CR/LF pairs are normalised to
            // a single \n, then trailing spaces are removed.
            value = StringUtil.replace(value, "||chr(10)||", "\n");
            value = StringUtil.replace(value, "||x'25'||", "\n");
            value = StringUtil.replace(value, "\r\n", "\n");
            value = StringUtil.replace(value, "\r", "\n");
            value = StringUtil.rtrimSpacesOnly(value);
            return value;
          }
        }
      }
    }
    return StringUtil.rtrimSpacesOnly(rs.getString(columnCount));
  } 

  /** 
   * Stores the BLOB/CLOB and returns the filename where the BLOB or 
   * CLOB is stored.
   *
   * @param rs the result set
   * @param columnNumber the column number of the LOB
   * @param rowNumber the row number of the LOB
   * @param type the column type
   * @return the name of the LOB file
   * @throws SQLException when an column query fails
   */
  private String handleLob(ResultSet rs, int columnNumber, int rowNumber,
      String type) throws SQLException {
    
    long length;

    if (type.equalsIgnoreCase("clob")) {
      Clob clob = rs.getClob(columnNumber);

      if (clob == null) {
        length = 0l;
      } else {

        length = clob.length();
        // getSubString casts the length to int, so a CLOB longer than Integer.MAX_VALUE characters
        // is not read in full.
        String s = clob.getSubString(1l, (int) clob.length());

        FileUtils.writeFile(s, new File(DataExtractor.getOutputDirectory()
            + File.separator + type.toLowerCase() + File.separator
            + stTableName + "_" + rowNumber + "_" + columnNumber));

        try {
          clob.getCharacterStream().close();
        } catch (IOException io) {
          throw new SQLException(io.getMessage());
        }
      }
    } else {
      Blob blob = rs.getBlob(columnNumber);
      if (blob == null) {
        length = 0l;
      } else {
        length = blob.length();
        InputStream is = blob.getBinaryStream();
        FileOutputStream outLobFile;
        try {
          outLobFile = new FileOutputStream(new File(
            DataExtractor.getOutputDirectory()
              + File.separator + type.toLowerCase() + File.separator
              + stTableName + "_" + rowNumber + "_" + columnNumber));
        } catch (FileNotFoundException e) {
          throw new BuildException(e);
        }
        // The whole BLOB is buffered in one array sized by its length, cast to int.
        byte[] bytes = new byte[(int) length];
        int offset = 0;
        int numRead = 0;

        try {

          while (offset < bytes.length
            && (numRead = is.read(
              bytes, offset, bytes.length - offset)) >= 0) {
              outLobFile.write(bytes, offset, numRead);
              offset += numRead;
            }

          is.close();
          outLobFile.close();
        } catch (IOException e) {
          try {
            is.close();
          } catch (IOException e1) {
          }
          try {
            outLobFile.close();
          } catch (IOException e1) {
          }
          throw new BuildException(e);
        }
      }
    } // blob value

    // A null or zero-length LOB yields null, so the value element is empty and no file reference
    // is written.
    if (length == 0l) {
      return null;
    } else {
      return "./" + type.toLowerCase() + "/" + stTableName + "_" + rowNumber
          + "_" + columnNumber;
    }
  }

  /**
   * Returns the dmx type definition of the column.
   *
   * @param colType the ddl column type
   * @param sqlType the sql type
   * @return the column type
   */
  private static String getColumnType(String colType, String sqlType) {
    String returnValue = "";
    // These checks are independent ifs, not else-ifs; the last match wins, and an unknown type
    // yields an empty string, which getActualValue treats as plain text via getString.
    if (colType.equalsIgnoreCase("SVR_CHAR") 
        || colType.equalsIgnoreCase("SVR_FREQUENCY")) {
      returnValue = "text";
    }
    
    if (colType.equalsIgnoreCase("SVR_STRING")) {
      // The SQL type name is compared upper case, so SVR_STRING columns stored as CLOB are
      // exported as LOB files instead of inline text.
      if (sqlType.startsWith("clob".toUpperCase())) {
        returnValue = "clob";
      } else {
        returnValue = "text";
      }
    }

    if (colType.equalsIgnoreCase("SVR_UNBOUNDED_STRING")) {
      returnValue = "clob";
    }

    if (colType.equalsIgnoreCase("SVR_DATE")) {
      returnValue = "date";
    }

    if (colType.equalsIgnoreCase("SVR_DATETIME")) {
      returnValue = "timestamp";
    }

    if (colType.equalsIgnoreCase("SVR_BLOB")) {
      returnValue = "blob";
    }

    if (colType.equalsIgnoreCase("SVR_INT64")
        || colType.equalsIgnoreCase("SVR_UNIQUE_ID")) {
      returnValue = "id";
    }

    if (colType.equalsIgnoreCase("SVR_BOOLEAN")) {
      returnValue = "bool";
    }

    if (colType.equalsIgnoreCase("SVR_OCTET")
        || colType.equalsIgnoreCase("SVR_SHORT")
        || colType.equalsIgnoreCase("SVR_LONG")
        || colType.equalsIgnoreCase("SVR_ULONG")
        || colType.equalsIgnoreCase("SVR_FLOAT")
        || colType.equalsIgnoreCase("SVR_DOUBLE")
        || colType.equalsIgnoreCase("SVR_MONEY")
        || colType.equalsIgnoreCase("SVR_INT8")
        || colType.equalsIgnoreCase("SVR_INT16")
        || colType.equalsIgnoreCase("SVR_INT32")
        || colType.equalsIgnoreCase("SVR_USHORT")) {
      
      returnValue = "number";
    }
    
    return returnValue;
  }
}
