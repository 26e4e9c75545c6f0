/*
 * Checks that every foreign key value in the database has a matching row in its referenced table,
 * using key definitions read from an XML file. mainline parses the file into ForeignKeySpec
 * objects, groups them by referencing table in the foreignKeys map, and then walks the tables in
 * sorted order on one read-only connection. For each spec it builds a NOT EXISTS query and logs
 * every row the query returns as a missing key. The exit status or return code is 0 when no orphan
 * rows were found and 1 otherwise.
 */
package norvora.util.tools.richecker;

import norvora.util.exception.AppException;
import norvora.util.exception.LocalisableString;
import norvora.util.message.INFRASTRUCTURE;
import norvora.util.resources.DatabaseShortname;
import norvora.util.resources.Trace;
import norvora.util.transaction.DatabaseConnection;

import java.io.File;
import java.io.IOException;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;

import org.apache.tools.ant.BuildException;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;

/**
 * Runs a foreign key check to determine if there are any foreign key values
 * which do not exist in their corresponding foreign table.
 *
 */
public final class ForeignKeyChecker {

  /**
   * Alias for the inner, referenced copy of the table in the self-referencing query.
   */
  private static final String kAliasA = "a";

  /**
   * Alias for the outer, referencing copy of the table in the self-referencing query.
   */
  private static final String kAliasB = "b";

  /**
   * Set by mainline before any checks run. When true, doOneTable skips the per-key progress
   * message but still logs errors.
   */
  private boolean quietMode;

  /**
   * Runs the foreign key check on the file named by the first argument and
   * exits with a non-zero status if errors were found.
   */
  public static void main (String[] arguments) throws Exception {

    ForeignKeyChecker fkc = new ForeignKeyChecker();
    int result = 0;
    // A non-zero result makes the process exit with that status, so the success message below is
    // printed only when the check found nothing.
    result = fkc.mainline(arguments);
    if (0 != result) {
      System.err.println(INFRASTRUCTURE.LOG_ID_COMPLETED_WITH_ERRORS.getMessageText());
      System.exit(result);
    }
    System.out
        .println(INFRASTRUCTURE.LOG_ID_COMPLETED_WITH_NO_ERRORS.getMessageText());
  }

  /**
   * Maps each referencing table name to all specs declared for it. setupKeys fills it and it is
   * never cleared, so a second mainline call on the same instance also re-checks the keys loaded
   * by the first.
   */
  private final HashMap<String, ArrayList<ForeignKeySpec>> foreignKeys = new HashMap<String,ArrayList<ForeignKeySpec>>();

  /**
   * Builds one spec for each grandchild of the first "foreignkeys" element under the root. The
   * root must have at least one such element, because get(0) throws on an empty list. Parse and
   * I/O failures are both rethrown as a BuildException that carries the file path and the parser's
   * message.
   */
  private ForeignKeySpec[] getFKSpecsFromXmlFile(File foreignKeysFile){

    Vector<ForeignKeySpec> resultVector = new Vector<ForeignKeySpec>();
    try {
      SAXBuilder builder = new SAXBuilder();
      Document doc = builder.build(foreignKeysFile);
      Element root = doc.getRootElement();
      List<Element> foreignKeysList = root.getChildren("foreignkeys");
      Element foreignKeysElement = foreignKeysList.get(0);
      List<Element> keyList = foreignKeysElement.getChildren();
      ForeignKeySpec newForeignKeySpec = null;

      Element keyElement = null;
      Element associationElement = null;
      Element foreignkeypairElement = null;

      for (int i=0; i<keyList.size(); i++) {
        keyElement = keyList.get(i);
        List<Element> associationList = keyElement.getChildren();
        for (int j=0; j<associationList.size(); j++) {
          associationElement = associationList.get(j);
          newForeignKeySpec = new ForeignKeySpec();
          newForeignKeySpec.table = associationElement.getAttributeValue("tablename");
          newForeignKeySpec.referencedTable = associationElement.getAttributeValue("othertablename");

          List<Element> foreignkeypairList = associationElement.getChildren("foreignkeypair");

          // Both arrays are sized from the same pair list, which keeps them parallel: index i of
          // the local columns pairs with index i of the remote columns.
          newForeignKeySpec.foreignKeyColList = new String[foreignkeypairList.size()];
          newForeignKeySpec.referencedKeyColList = new String[foreignkeypairList.size()];
          for (int iColumn=0; iColumn<foreignkeypairList.size(); iColumn++) {
            foreignkeypairElement = foreignkeypairList.get(iColumn);
            newForeignKeySpec.foreignKeyColList[iColumn] = foreignkeypairElement.getAttributeValue("localfield");
            newForeignKeySpec.referencedKeyColList[iColumn] = foreignkeypairElement.getAttributeValue("remotefield");
          }
          resultVector.add(newForeignKeySpec);
        }
      }
    } catch (IOException e) {
      // Throw a BuildException on parsing error.
      final AppException appEx = new AppException(INFRASTRUCTURE.RUN_ID_JDOM_ERROR_PARSING_XML_FILE);
      appEx.arg(foreignKeysFile.getAbsolutePath());
      appEx.arg(e.getMessage());
      
      throw new BuildException(appEx);
    } catch (JDOMException e) {
      // Throw a BuildException on parsing error.
      final AppException appEx = new AppException(INFRASTRUCTURE.RUN_ID_JDOM_ERROR_PARSING_XML_FILE);
      appEx.arg(foreignKeysFile.getAbsolutePath());
      appEx.arg(e.getMessage());
      
      throw new BuildException(appEx);
    }

    ForeignKeySpec[] result = new ForeignKeySpec[resultVector.size()];
    resultVector.toArray(result);
    return result;
  }


  /**
   * One foreign key. It may span several columns, held in the two parallel column arrays.
   */
  static class ForeignKeySpec{

    private String table;

    private String referencedTable;

    private String[] foreignKeyColList;

    private String[] referencedKeyColList;

    @Override
    public String toString(){
      return table+"("+dumpArray(foreignKeyColList)+") references "
        +referencedTable+"("+dumpArray(referencedKeyColList)+")";
    }

    /**
     * Joins the elements with commas, so {"A","B"} gives "A,B". A null array gives null, which
     * toString then prints as "null".
     */
    private static String dumpArray(Object[] objectArray){
      if (null == objectArray){
        return null;
      }
      StringBuffer resultBuffer = new StringBuffer();
      for (int i  = 0; i < objectArray.length; i++){
        if (i > 0){
          resultBuffer.append(",");
        }
        resultBuffer.append(objectArray[i]);
      }
      return resultBuffer.toString();
    }
  }

  private int mainline(String[] arguments) throws Exception {

    // Only the first argument is read, and quiet mode is always off on this path. Calling it with
    // no arguments throws ArrayIndexOutOfBoundsException.
    return mainline(false,new File(arguments[0]));
  }

  /**
   * Checks every foreign key listed in the input file.
   *
   * @param enableQuietMode
   *          whether to suppress the per-key progress messages.
   * @param inputFile
   *          list of foreignkeys.
   * @return 0 if no errors were found, otherwise 1.
   */
  public int mainline(final boolean enableQuietMode, final File inputFile)
      throws Exception {

    quietMode = enableQuietMode;
    setupKeys(getFKSpecsFromXmlFile(inputFile));

    final HashMap<String, String> selectedTablesMap = new HashMap<String, String>();
    // The tables to check are exactly the keys of foreignKeys, so every table named in the file is
    // selected.
    final String[] allTables = new String[foreignKeys.size()];
    foreignKeys.keySet().toArray(allTables);

    // All tables will be included.
    for (int j = 0; j < allTables.length; j++) {
      // The map is used only as a set of names, so each value is null.
      selectedTablesMap.put(allTables[j], null);
    }

    // This is reached when the file declared no associations. It counts as success, not failure.
    if (0 == selectedTablesMap.size()) {
      final LocalisableString localisableMessage = 
        new LocalisableString(INFRASTRUCTURE.LOG_ID_NO_FOREIGN_KEYS_PRESENT);
      Trace.kTopLevelLogger.info(localisableMessage.getMessage());  
      return 0;
    }

    // The result is empty when any name has no entry in foreignKeys. That case returns 1 without
    // touching the database.
    final String[] selectedTables = validateTableList(selectedTablesMap);

    if (selectedTables == null || selectedTables.length == 0) {
      return 1;
    }

    final boolean errorsOccurred = doTables(selectedTables);

    if (errorsOccurred) {
      return 1;
    } 
 
    return 0;
  }

  /**
   * Runs every spec of every selected table on one connection. Query failures are caught inside
   * doOneTable, so the SQLException handler here covers getting, configuring or closing the
   * connection.
   */
  private boolean doTables(String[] selectedTables) throws Exception {

    Connection conn = null;
    try {
      conn = DatabaseConnection.getDatabaseConnection();

      // Force the connection to read-only.
      conn.setReadOnly(true);
      conn.setAutoCommit(true);

      boolean hasMissingKeys = false;

      for (int i = 0; i < selectedTables.length; i++) {
        String table = selectedTables[i];
        ArrayList<ForeignKeySpec> keyList = foreignKeys.get(table);
        for (int j = 0; j < keyList.size(); j++) {
          ForeignKeySpec spec = keyList.get(j);
          // The non-short-circuit |= makes sure every remaining spec is still run after one has
          // reported missing keys.
          hasMissingKeys |= doOneTable(spec, conn);
        }
      }

      conn.close();

      return hasMissingKeys;
    } catch (SQLException sqle) {
      // Errors thrown while closing are swallowed, so the original SQLException is the one that
      // reaches the caller.
      try {
        if (conn != null) {
          conn.close();
        }
      } catch (SQLException exDuringConnectionClose) {
      }
      throw sqle;
    }
  }

  // Returns true if there are missing keys.
  private boolean doOneTable(ForeignKeySpec spec, Connection conn) {

    // The outer SELECT lists exactly these columns in this order, so result column i+1 holds key
    // column i.
    int numKeyPairs = spec.foreignKeyColList.length;

    if (!quietMode) {

      final LocalisableString localisableMessage = 
        new LocalisableString(INFRASTRUCTURE.LOG_ID_CHECKING_ONE_FOREIGN_KEY);
      localisableMessage.arg(""+spec);
      Trace.kTopLevelLogger.info(localisableMessage.getMessage());  
    }

    String sql = getForeignKeySql(spec);

    boolean hasResults = false;

    try {
      Statement stmt = conn.createStatement();
      ResultSet resultSet = stmt.executeQuery(sql);

      while (resultSet.next()) {
        // The header naming the spec is logged only once, just before that spec's first orphan
        // row.
        if (!hasResults) {
          // We're about to print an error message.
          hasResults = true;
          final LocalisableString localisableMessage = 
            new LocalisableString(INFRASTRUCTURE.LOG_ID_ERRORS_IN_FOREIGN_KEY);
          localisableMessage.arg(""+spec);
          Trace.kTopLevelLogger.error(localisableMessage.getMessage());  
        }
        // Each column value is a String.
        StringBuffer keyValuesBuffer = new StringBuffer();
        for (int i = 0; i < numKeyPairs; i++) {
          if (i > 0) {
            keyValuesBuffer.append(",");
          }
          // JDBC columns are numbered from 1. Non-null values are trimmed, so a padded "  42 " is
          // logged as "42", while a null is passed to the message unchanged.
          String keyValue = resultSet.getString(i + 1);
          final LocalisableString e = new LocalisableString(INFRASTRUCTURE.LOG_ID_ONE_MISSING_KEY_FIELD);
          if (keyValue != null) {
            e.arg(keyValue.trim());
          } else {
            e.arg(keyValue);
          }
          keyValuesBuffer.append(e.getMessage());
        }
        final LocalisableString localisableMessage = 
          new LocalisableString(INFRASTRUCTURE.LOG_ID_ONE_MISSING_KEY_VALUE);
        localisableMessage.arg(keyValuesBuffer.toString());
        Trace.kTopLevelLogger.error(localisableMessage.getMessage());  
      }

      resultSet.close();
      stmt.close();
    } catch (SQLException e) {
      // A failed query counts as an error, so mainline returns 1 even if no orphan rows were seen.
      hasResults = true; // Not beause there are errors... but to prevent this
                         // from looking like a success.
      System.err.println(e);
    }
    return hasResults;
  }

  /**
   * Returns the map's keys in alphabetical order. If any name has no specs, it prints each bad
   * name and a usage hint to stderr and returns an empty array.
   */
  private String[] validateTableList(HashMap<String, String> selectedTablesMap) {

    String[] selectedTables = new String[selectedTablesMap.size()];

    selectedTablesMap.keySet().toArray(selectedTables);

    if (selectedTables.length == 0) {
      return new String[] {};
    }

    boolean tablesOK = true;
    for (int i = 0; i < selectedTables.length; i++) {

      if (foreignKeys.get(selectedTables[i]) == null) {
        System.err.println(selectedTables[i]
            + " is not a valid table name.");
        tablesOK = false;
      }
    }

    if (!tablesOK) {
      System.err.println("Use -h for help.");
      return new String[] {};
    }

    // Sorting only fixes the order of the log output. Each table's specs still run in file order.
    Arrays.sort(selectedTables); // Not required, but will improve grouping.

    return selectedTables;
  }


  /**
   * Groups the specs by referencing table name and keeps their input order. Duplicate specs are
   * both kept and both checked.
   */
  private void setupKeys(ForeignKeySpec[] specArray) {

    for (int i = 0; i < specArray.length; i++) {
      ForeignKeySpec spec = specArray[i];
      ArrayList<ForeignKeySpec> keyList = foreignKeys.get(spec.table);
      if (keyList == null) {
        keyList = new ArrayList<ForeignKeySpec>();
      }
      keyList.add(spec);
      foreignKeys.put(spec.table, keyList);
    }
  }

  /**
   * For table t with column c referencing r(id), it produces "SELECT c FROM t WHERE c IS NOT NULL
   * AND NOT EXISTS (SELECT id FROM r WHERE r.id = t.c) ORDER BY c". Every name is passed through
   * DatabaseShortname.shorten first.
   */
  private String getForeignKeySql(ForeignKeySpec spec) {

    // When both sides name the same table, unaliased references like r.id = t.c could not tell the
    // inner row from the outer row, so a separate aliased form is used.
    if (isSelfReferencedTable(spec)) {
      return getSelfReferencedForeignKeySql(spec);
    }

    int numKeyPairs = spec.foreignKeyColList.length;
    StringBuffer referencedFields = new StringBuffer();
    for (int i = 0; i < numKeyPairs; i++) {
      if (i > 0) {
        referencedFields.append(",");
      }
      referencedFields.append(DatabaseShortname
          .shorten(spec.foreignKeyColList[i]));
    }

    StringBuffer sql = new StringBuffer();
    sql.append("SELECT ");
    sql.append(referencedFields);
    sql.append(" FROM ");
    sql.append(DatabaseShortname.shorten(spec.table));
    sql.append(" WHERE ");
    for (int i = 0; i < numKeyPairs; i++) {
      if (i > 0) {
        sql.append(" AND ");
      }
      sql.append(DatabaseShortname.shorten(spec.foreignKeyColList[i]));
      // Rows with a null in any key column are excluded, so keys that are fully or partly null are
      // never reported.
      sql.append(" IS NOT NULL ");
    }
    sql.append(" AND NOT EXISTS ");
    sql.append("(SELECT ");
    // NOT EXISTS ignores the subquery's select list, so selecting just the first referenced column
    // is enough for keys of any width.
    sql.append(DatabaseShortname.shorten(spec.referencedKeyColList[0]));
    sql.append(" FROM ");
    sql.append(DatabaseShortname.shorten(spec.referencedTable));
    sql.append(" WHERE ");
    for (int i = 0; i < numKeyPairs; i++) {
      if (i > 0) {
        sql.append(" AND ");
      }
      sql.append(DatabaseShortname.shorten(spec.referencedTable));
      sql.append(".");
      sql.append(DatabaseShortname.shorten(spec.referencedKeyColList[i]));
      sql.append(" = ");
      sql.append(DatabaseShortname.shorten(spec.table));
      sql.append(".");
      sql.append(DatabaseShortname.shorten(spec.foreignKeyColList[i]));
    }
    sql.append(")");
    // Orders the orphan rows by their key values, so repeated values are logged next to each
    // other.
    sql.append(" ORDER BY ");
    sql.append(referencedFields);
    return sql.toString();
  }

  private boolean isSelfReferencedTable(ForeignKeySpec spec){

    // The comparison ignores case, so "Orders" and "ORDERS" count as the same table.
    return spec.table.equalsIgnoreCase(spec.referencedTable);
  }

  /**
   * Produces the same query shape as getForeignKeySql, but with the outer table aliased b and the
   * inner table aliased a. For t(c) referencing t(id) it yields "SELECT c FROM t b WHERE c IS NOT
   * NULL  AND NOT EXISTS (SELECT a.id FROM t a WHERE a.id = b.c) ORDER BY c".
   */
  private String getSelfReferencedForeignKeySql(ForeignKeySpec spec){

    int numKeyPairs = spec.foreignKeyColList.length;
    StringBuffer referencedFields = new StringBuffer();
    for (int i = 0; i < numKeyPairs; i++) {
      if (i > 0) {
        referencedFields.append(",");
      }
      referencedFields.append(DatabaseShortname
          .shorten(spec.foreignKeyColList[i]));
    }

    StringBuffer sql = new StringBuffer();
    sql.append("SELECT ");
    sql.append(referencedFields);
    sql.append(" FROM ");
    // The outer table is aliased so the subquery can refer to its row.
    sql.append(DatabaseShortname.shorten(spec.table) + " " + kAliasB);
    sql.append(" WHERE ");
    for (int i = 0; i < numKeyPairs; i++) {
      if (i > 0) {
        sql.append(" AND ");
      }
      // These column names are left unqualified because only alias b is in scope in the outer
      // WHERE clause.
      sql.append(DatabaseShortname.shorten(spec.foreignKeyColList[i]));
      sql.append(" IS NOT NULL ");
    }
    sql.append(" AND NOT EXISTS ");
    sql.append("(SELECT ");
    sql.append(kAliasA + "."
        + DatabaseShortname.shorten(spec.referencedKeyColList[0]));
    sql.append(" FROM ");
    sql.append(DatabaseShortname.shorten(spec.referencedTable) + " "
        + kAliasA);
    sql.append(" WHERE ");
    for (int i = 0; i < numKeyPairs; i++) {
      if (i > 0) {
        sql.append(" AND ");
      }
      sql.append(kAliasA);
      sql.append(".");
      sql.append(DatabaseShortname.shorten(spec.referencedKeyColList[i]));
      sql.append(" = ");
      sql.append(kAliasB);
      sql.append(".");
      sql.append(DatabaseShortname.shorten(spec.foreignKeyColList[i]));
    }
    sql.append(")");
    sql.append(" ORDER BY ");
    sql.append(referencedFields);
    return sql.toString();

  }
}
