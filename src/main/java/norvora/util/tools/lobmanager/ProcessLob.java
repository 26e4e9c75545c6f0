package norvora.util.tools.lobmanager;

import norvora.util.exception.AppException;
import norvora.util.exception.AppRuntimeException;
import norvora.util.resources.Configuration;
import norvora.util.resources.DatabaseShortname;
import norvora.util.tools.TOOLS;
import norvora.util.tools.util.FileUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.StringReader;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Iterator;
import java.util.List;

import org.apache.tools.ant.BuildException;
import org.jdom.Element;

/**
 * <p>
 * Processes updates to fields containing LOBs (Large Objects) in the
 * database.
 * </p>
 */
class ProcessLob extends LobManager {

  /**
   * Represents the length of 'and' with a space on each side. To be used for
   * generating the where clause
   */
  private static final int kLastAndLength = 5;

  /**
   * <p>
   * This is the method that updates a single insert field on one or more tables
   * specified in the list.
   * </p>
   *
   * @param tableName
   *          The name of table to be updated.
   * @param lobType
   *          Type of LOB field.
   * @param lobField
   *          Name of LOB field
   * @param lobFile
   *          locator parameter points to a file, the name containing a handle
   *          to the file
   * @param whereClause
   *          values to select the record to update
   * @param connection
   *          SQL connection
   *
   */

  void updateTable(String tableName, String lobType, String lobField,
    File lobFile, List<Element> whereClause, Connection connection) {

    // With no encoding given, null is passed on.
    updateTable(tableName, lobType, lobField, lobFile, whereClause, connection,
      null);
  }

  /**
   * <p>
   * This is the method that updates a single insert field on one or more tables
   * specified in the list.
   * </p>
   *
   * @param tableName
   *          The name of table to be updated.
   * @param lobType
   *          Type of LOB field.
   * @param lobField
   *          Name of LOB field
   * @param lobFile
   *          locator parameter points to a file, the name containing a handle
   *          to the file
   * @param whereClause
   *          values to select the record to update
   * @param connection
   *          SQL connection
   * @param encodingType
   *          The encoding type of the file being read (can be null)
   *
   */
  void updateTable(String tableName, String lobType, String lobField,
    File lobFile, List<Element> whereClause, Connection connection,
    String encodingType) {
    try {

      // On Oracle, date literals in the WHERE clause must match this session format, for example
      // '2020-01-31-13.45.00'.
      if (Configuration.getDBType().equalsIgnoreCase("ORA")) {

        // set the session date format expected by the date values in the
        // where clause.
        Statement stmt = connection.createStatement();
        stmt
          .execute("ALTER SESSION SET NLS_DATE_FORMAT = 'YYYY-MM-DD-HH24.MI.SS'");
        stmt.close();
      }

      // The LOB value is always parameter 1. The where parameters get the later indexes.
      String sql = "UPDATE " + DatabaseShortname.shorten(tableName) + " SET "
        + DatabaseShortname.shorten(lobField) + " = ? WHERE ";

      sql = handleWhereClause(whereClause, sql);

      PreparedStatement statement = connection.prepareStatement(sql);

      // A file name that is not empty must point to an existing regular file. An empty name is let
      // through.
      if (lobFile.getName().length() != 0 && !lobFile.isFile()) {
        throw new AppRuntimeException(new AppException(
          TOOLS.RUN_ID_ERR_READING_FILE, new FileNotFoundException())
            .arg(lobFile.getPath()));
      }

      if (lobType.equalsIgnoreCase("clob")) {

        // an empty or missing file clears the field
        if (lobFile == null || (lobFile.length() == 0)) {
          // For a CLOB, an empty file sets an empty string.
          statement.setString(1, "");
        } else {
          String text = FileUtils.loadFile(lobFile, encodingType);
          // The length passed is the number of characters, not the file size in bytes.
          statement.setCharacterStream(1, new StringReader(text), text.length());
        }

        statement = executeStatement(whereClause, statement);

      } else if (lobType.equalsIgnoreCase("blob")) {

        // For a BLOB, an empty file runs no update at all, so the existing value is left
        // unchanged.
        if (lobFile == null || lobFile.length() == 0) {
          // Can't set empty stream to null field
        } else {
          FileInputStream stream;
          try {
            stream = new FileInputStream(lobFile);
          } catch (FileNotFoundException e) {
            throw new BuildException(e);
          }

          // The file length is cast to int, so files of 2 GB or more would overflow.
          statement.setBinaryStream(1, stream, (int) lobFile.length());
          statement = executeStatement(whereClause, statement);
          // The stream is only closed after execute, because the driver reads from it during
          // execution.
          try {
            stream.close();
          } catch (IOException e) {
            throw new BuildException(e);
          }
        }

      } else {
        // handles the case of any other type of field e.g. varchar, etc
        String text = FileUtils.loadFile(lobFile, encodingType);
        statement.setString(1, text);
        statement = executeStatement(whereClause, statement);
      }

      statement.close();
      // Output is only printed once the update has finished without an error.
      System.out.println("Insert of " + lobType + " onto Table " + tableName
        + " succeeded");
    } catch (SQLException e) {
      throw new BuildException("Lob update failed - " + e.getMessage());
    }

  }

  /**
   * Executes an update statement and returns the prepared statement
   *
   * @param whereClause
   * @param statement
   * @return
   * @throws SQLException
   */
  private PreparedStatement executeStatement(List<Element> whereClause,
    PreparedStatement statement) throws SQLException {

    PreparedStatement st = handleParameters(whereClause, statement);
    st.execute();

    return st;
  }

  /**
   * Builds the final sql statement by appending the where clause to the
   * original sql statements
   *
   * @param whereParameters
   *          where parameters as received in the build file
   * @param sqlStatement
   *          original sql statement
   * @return final sql statement
   */
  private String handleWhereClause(List<Element> whereParameters,
    String sqlStatement) {

    StringBuffer finalStatement = new StringBuffer(sqlStatement);

    // build sql statement and append the required parameters
    Iterator<Element> parameterIterator = whereParameters.iterator();

    while (parameterIterator.hasNext()) {

      Element parameter = parameterIterator.next();
      String value = parameter.getAttributeValue("value");
      finalStatement.append(DatabaseShortname.shorten(parameter
        .getAttributeValue("name")));

      // A value of "null" (ignoring case) becomes IS NULL and binds no parameter.
      if (value.equalsIgnoreCase("null")) {
        finalStatement.append(" is NULL");
      } else if (parameter.getAttributeValue("type").equalsIgnoreCase("id")
        || parameter.getAttributeValue("type").equalsIgnoreCase("number")) {
        // For id and number types, the value is written straight into the SQL with no placeholder.
        // For example, id=5 gives "ID = 5".
        finalStatement.append(" = " + value);
      } else if (parameter.getAttributeValue("type").equalsIgnoreCase("clob")
        || parameter.getAttributeValue("type").equalsIgnoreCase("blob")) {
        finalStatement.append(" LIKE ?");

      } else {
        finalStatement.append(" = ?");
      }
      // Each clause ends with " AND ". The trailing one is removed after the loop by
      // kLastAndLength, which is the length of " AND ", 5 characters.
      finalStatement.append(" AND ");
    }
    // remove last instance of 'AND'
    finalStatement.delete(finalStatement.length() - kLastAndLength,
      finalStatement.length());
    return finalStatement.toString();
  }

  /**
   * Handles the parameters of the where clause to read the values in the build
   * file and match them to the column names in the appropriate record
   *
   * @param whereParameters
   *          where parameters as received in the build file
   * @param sqlStatement
   *          statement on which the parameters are set
   * @return the statement with the where clause parameters set
   * @throws SQLException
   */
  private PreparedStatement handleParameters(List<Element> whereParameters,
    PreparedStatement sqlStatement) throws SQLException {

    // index 1 holds the lob value
    int parameterIndex = 1;

    Iterator<Element> parameterIterator = whereParameters.iterator();
    while (parameterIterator.hasNext()) {

      Element parameter = parameterIterator.next();
      String value = parameter.getAttributeValue("value");
      // This skip rule must match handleWhereClause exactly. Only those clauses that emitted "?"
      // may take an index here, and they must be taken in the same order.
      if (!value.equalsIgnoreCase("null")
        && !parameter.getAttributeValue("type").equalsIgnoreCase("id")
        && !parameter.getAttributeValue("type").equalsIgnoreCase("number")) {

        // The index is advanced before the value is set, so the first where value lands at index
        // 2. For example, with id=5 and name=abc, "abc" binds to index 2.
        parameterIndex++;
        sqlStatement.setString(parameterIndex, value);
      }
    }

    return sqlStatement;
  }

}
