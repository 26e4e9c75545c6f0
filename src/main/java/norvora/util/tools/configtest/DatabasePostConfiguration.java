package norvora.util.tools.configtest;

import norvora.util.exception.AppException;
import norvora.util.exception.LocalisableString;
import norvora.util.resources.Configuration;
import norvora.util.resources.StringUtil;
import norvora.util.resources.Trace;
import norvora.util.tools.TOOLS;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

/**
 * Class with methods to do post database configuration checking.
 *
 */
final class DatabasePostConfiguration {

  /**
   * Constants for database post configuration
   */
  private static final String kQueryDB2BUFFERPOOLS =
    "SELECT BPNAME, PAGESIZE, NPAGES, BUFFERPOOLID FROM SYSCAT.BUFFERPOOLS "
      + "WHERE BPNAME = 'HIGHMEM'";

  private static final String kQueryDB2TABLESPACE =
    "SELECT TBSPACE FROM SYSCAT.TABLESPACES" +
      " WHERE PAGESIZE = 32768 AND (DATATYPE = 'A' OR DATATYPE = 'L')" +
      " AND BUFFERPOOLID = ";

  private static final String kQueryDB2TEMPTABLESPACE =
    "SELECT TBSPACE FROM SYSCAT.TABLESPACES" +
      " WHERE PAGESIZE = 32768 AND DATATYPE = 'T'" +
      " AND BUFFERPOOLID = ";

  private static final String kQueryORAPRIVILEGES =
    "SELECT * from SYS.DBA_PENDING_TRANSACTIONS";

  private static final String kCreateEncodingCheckTable =
    "CREATE TABLE ENCODINGTEST(BYTEDATA VARCHAR(20) FOR BIT DATA) "
      + " IN DATABASE "
      + Configuration.getProperty("norvora.db.zos.dbname")
      + " NOT VOLATILE "
      + " CARDINALITY "
      + " AUDIT NONE "
      + " DATA CAPTURE NONE; ";
  private static final String kInsertToEncodingCheckTable =
    "INSERT INTO ENCODINGTEST (BYTEDATA) VALUES ('cú')";

  private static final String kGetFromEncodingCheckTable =
    "SELECT BYTEDATA FROM ENCODINGTEST";

  private static final String kDropEncodingCheckTable =
    "DROP TABLE ENCODINGTEST";

  private static final String kASCII = "ASCII";
  private static final String kUNICODE = "UNICODE";
  private static final String kEBCDIC = "EBCDIC";

  private DatabasePostConfiguration() {
  }

  /**
   * Does some extra checking on a DB2 database.
   * 
   * @param connection
   * @throws AppException
   */
  static void checkDB2PostConfiguration(final Connection connection)
    throws AppException {

    Statement stmt = null;

    try {
      stmt = connection.createStatement();
      // At most one row is read from each query. The same statement serves all three queries, so
      // each result set must be closed before the next query runs.
      stmt.setMaxRows(1);

      // checks the pagesize and size of the default buffer pool
      int buffPoolID = checkDB2BufferPool(stmt);

      // check for presence of tablespace NORVORA_L
      checkDB2TableSpace(stmt, buffPoolID);

      // check for presence of tablespace NORVORA_T
      checkDB2TempTableSpace(stmt, buffPoolID);

    } catch (SQLException e) {

      AppException ae = new AppException(TOOLS.RUN_ID_DATABASE_ACCESS_ERROR, e);
      throw ae;

    } finally {
      try {
        if (stmt != null) {
          stmt.close();
        }
      } catch (SQLException sql) {
        // Just swallow the exception as there is nothing we can do about it
      }
    }
  }

  /**
   * Checks the default buffer pool for a DB2 database. Checks whether the
   * default buffer pool exists and whether the page size is correct.
   * 
   * @param statement
   *          The statement for this connection.
   * 
   * @return The bufferPool ID for the default buffer pool.
   * 
   * @throws SQLException
   */
  private static int checkDB2BufferPool(final Statement statement)
    throws SQLException {

    // -1 is returned whenever no HIGHMEM row is found.
    int buffPoolID = -1;
    int pageSize = 0;
    int size = 0;

    ResultSet resultSet = null;

    try {

      resultSet = statement.executeQuery(kQueryDB2BUFFERPOOLS);

      if (!resultSet.next()) {
        logMissingBuffPool("HIGHMEM");
      } else {

        String bufferPoolName = resultSet.getString(1);

        if (bufferPoolName != null) {

          String buffPoolName =
            StringUtil.rtrimSpacesOnly(bufferPoolName);
          ConfigTestUtilities.logConfigInformation("tablespace",
            buffPoolName);

        }

        pageSize = resultSet.getInt(2);
        ConfigTestUtilities.logConfigInformation("pagesize",
          String.valueOf(pageSize));

        size = resultSet.getInt(3);
        ConfigTestUtilities.logConfigInformation("size",
          String.valueOf(size));

        buffPoolID = resultSet.getInt(4);

        // 32768 is the page size the tablespace queries also filter on, so a pool with any other
        // page size only produces a warning here.
        if (pageSize != 32768) {
          LocalisableString localisedMessage =
            new LocalisableString(
              TOOLS.LOG_ID_WARN_INCORRECT_BUFFERPOOL_PAGESIZE);
          localisedMessage.arg(pageSize);
          Trace.kToolsLogger.warn(localisedMessage.getMessage());
        }

        // Unlike the page size warning, this one also sets the warnings-found flag.
        if (size < 50) {
          LocalisableString localisedMessage =
            new LocalisableString(
              TOOLS.LOG_ID_WARN_INCORRECT_BUFFERPOOL_SIZE);
          localisedMessage.arg(size);
          Trace.kToolsLogger.warn(localisedMessage.getMessage());
          ConfigTest.setStWarningsFound(true);
        }
      }

    } finally {
      try {
        if (resultSet != null) {
          resultSet.close();
        }
      } catch (SQLException ignored) {
        // Just swallow the exception as there is nothing we can do about it
      }
    }

    return buffPoolID;
  }

  /**
   * Checks for a tablespace NORVORA_L for the default buffer pool.
   * 
   * @param statement
   *          The statement for this connection.
   * 
   * @param buffPoolID
   *          The ID for the default buffer pool.
   * 
   * @throws SQLException
   */
  private static void checkDB2TableSpace(final Statement statement,
    final int buffPoolID) throws SQLException {

    ResultSet resultSet = null;

    try {

      // The integer ID is appended straight onto the query text, for example "... AND BUFFERPOOLID
      // = 3".
      String query = kQueryDB2TABLESPACE + buffPoolID;
      resultSet = statement.executeQuery(query);

      if (!resultSet.next()) {
        logMissingTableSpace("NORVORA_L");
      } else {
        ConfigTestUtilities.logConfigInformation("tablespace",
          String.valueOf(resultSet.getString(1)));
      }

    } finally {
      try {
        if (resultSet != null) {
          resultSet.close();
        }
      } catch (SQLException ignored) {
        // Just swallow the exception as there is nothing we can do about it
      }
    }
  }

  /**
   * Checks for a tablespace NORVORA_T for the default buffer pool.
   * 
   * @param statement
   *          The statement for this connection.
   * 
   * @param buffPoolID
   *          The ID for the default buffer pool.
   * 
   * @throws SQLException
   */
  private static void checkDB2TempTableSpace(final Statement statement,
    final int buffPoolID) throws SQLException {

    ResultSet resultSet = null;

    try {

      // This works like the NORVORA_L check but matches DATATYPE 'T' instead of 'A' or 'L'.
      String query = kQueryDB2TEMPTABLESPACE + buffPoolID;
      resultSet = statement.executeQuery(query);

      if (!resultSet.next()) {
        logMissingTableSpace("NORVORA_T");
      } else {
        ConfigTestUtilities.logConfigInformation("tablespace",
          String.valueOf(resultSet.getString(1)));
      }

    } finally {
      try {
        if (resultSet != null) {
          resultSet.close();
        }
      } catch (SQLException ignored) {
        // Just swallow the exception as there is nothing we can do about it
      }
    }
  }

  /**
   * Does some extra checking on an Oracle database.
   * 
   * @param connection
   * @throws AppException
   */
  static void checkORAPostConfiguration(final Connection connection)
    throws AppException {

    Statement stmt = null;

    try {
      stmt = connection.createStatement();
      checkORAPrivileges(stmt);

    } catch (SQLException e) {

      AppException ae = new AppException(TOOLS.RUN_ID_DATABASE_ACCESS_ERROR, e);
      throw ae;

    } finally {
      try {
        if (stmt != null) {
          stmt.close();
        }
      } catch (SQLException sql) {
        // Just swallow the exception as there is nothing we can do about it
      }
    }
  }

  /**
   * Checks if the user has SYS.DBA_PENDING_TRANSACTIONS privilege.
   * 
   * @param statement
   *          The statement for this connection.
   */
  private static void checkORAPrivileges(final Statement statement) {

    ResultSet resultSet = null;

    // Any SQL error from this query counts as missing privileges; it is logged as a warning and
    // does not stop the run.
    try {

      String query = kQueryORAPRIVILEGES;
      resultSet = statement.executeQuery(query);

    } catch (SQLException e) {
      logIncorrectOraPrivileges();
    } finally {
      try {
        if (resultSet != null) {
          resultSet.close();
        }
      } catch (SQLException ignored) {
        // Just swallow the exception as there is nothing we can do about it
      }
    }
  }

  /**
   * Does some extra checking on a zOS Database.
   * 
   * @param connection
   * @throws AppException
   */

  static void checkZOSPostConfiguration(final Connection connection)
    throws AppException {

    ResultSet resultSet = null;

    try {
      LocalisableString localisedMessage =
        new LocalisableString(TOOLS.LOG_ID_INF_CHECKING_DATABASE_ENCODING);
      localisedMessage.arg(Configuration.getProperty("norvora.db.zos.dbname"));
      Trace.kToolsLogger.info(localisedMessage.getMessage());

      String encoding = Configuration.getProperty("norvora.db.zos.encoding");

      // default to EBCDIC when the encoding is not set
      if (encoding == null) {
        encoding = kEBCDIC;
        ConfigTestUtilities.logConfigInformation("norvora.db.zos.encoding",
          encoding);
      } else {
        encoding = encoding.trim();
        ConfigTestUtilities.logConfigInformation("norvora.db.zos.encoding",
          encoding);
      }
      // The comparison is case-insensitive, so "ascii" is accepted, and the trimmed value is what
      // gets compared with the detected encoding.
      if (!encoding.equalsIgnoreCase(kUNICODE)
          && !encoding.equalsIgnoreCase(kASCII)
          && !encoding.equalsIgnoreCase(kEBCDIC)) {

        AppException ae =
          new AppException(TOOLS.RUN_ID_PROPERTY_NOT_SET_CORRECTLY);
        ae.arg("norvora.db.zos.encoding");
        ae.arg("EBCDIC, ASCII or UNICODE");
        throw ae;

      }

      Statement statement = connection.createStatement();
      try {
        // The probe table is dropped first so that a table left over from an earlier run cannot
        // make the create fail. Every chained error is examined, and any code other than -204 ends
        // the check.
        statement.executeUpdate(kDropEncodingCheckTable);
      } catch (SQLException e) {
        // -204 means the table does not exist, which is fine here
        for (SQLException ignore = e; ignore != null; ignore =
          ignore.getNextException()) {
          int errorCode = ignore.getErrorCode();
          if (errorCode != -204) {
            AppException ae =
              new AppException(TOOLS.RUN_ID_DATABASE_ACCESS_ERROR, ignore);
            throw ae;
          }
        }
      }

      // The table is created in the database named by norvora.db.zos.dbname, read once when the
      // class loads, so a change to that property after loading has no effect on this statement.
      statement.executeUpdate(kCreateEncodingCheckTable);
      statement.executeUpdate(kInsertToEncodingCheckTable);
      resultSet = statement.executeQuery(kGetFromEncodingCheckTable);

      if (resultSet.next()) {
        byte[] mybytes = resultSet.getBytes("BYTEDATA");

        String actualEncoding;
        // Only the first byte is inspected; a first byte of -125 is taken to mean EBCDIC,
        // otherwise a 3-byte value is taken as UNICODE and anything else as ASCII. An empty value
        // would fail here with an index error.
        if (Byte.valueOf(mybytes[0]) == -125) {
          actualEncoding = kEBCDIC;
        } else {
          if (mybytes.length == 3) {
            actualEncoding = kUNICODE;
          } else {
            actualEncoding = kASCII;
          }
        }

        if (actualEncoding.equalsIgnoreCase(encoding)) {
          localisedMessage =
            new LocalisableString(TOOLS.LOG_ID_INF_DATABASE_ENCODING_VALIDATED);
          localisedMessage.arg(Configuration.getProperty("norvora.db.zos.dbname"));
          localisedMessage.arg(encoding);
          Trace.kToolsLogger.info(localisedMessage.getMessage());
        } else {
          localisedMessage =
            new LocalisableString(
              TOOLS.LOG_ID_WARN_DATABASE_ENCODING_NOT_MATCHING);
          localisedMessage.arg(encoding);
          localisedMessage.arg(Configuration.getProperty("norvora.db.zos.dbname"));
          localisedMessage.arg(actualEncoding);
          Trace.kToolsLogger.warn(localisedMessage.getMessage());
          ConfigTest.setStWarningsFound(true);
        }
      }
    } catch (SQLException e) {
      AppException ae = new AppException(TOOLS.RUN_ID_DATABASE_ACCESS_ERROR, e);
      throw ae;
    }

    finally {
      try {
        // The drop is repeated here so the probe table is removed whether the check passed, warned
        // or failed. A fresh statement is used because the one above may never have been created;
        // -204 is tolerated when the table was never made.
        Statement statement = connection.createStatement();
        statement.executeUpdate(kDropEncodingCheckTable);
        // The result set is closed only after the drop, so a drop error other than -204 throws
        // before the close runs.
        if (resultSet != null) {
          resultSet.close();
        }
      } catch (SQLException e) {
        for (SQLException ignore = e; ignore != null; ignore =
          ignore.getNextException()) {
          int errorCode = ignore.getErrorCode();
          if (errorCode != -204) {
            AppException ae =
              new AppException(TOOLS.RUN_ID_DATABASE_ACCESS_ERROR, ignore);
            throw ae;
          }
        }
      }
    }
  }

  /**
   * Logs the warning message for missing table space
   * 
   * @param tblSpaceName
   */
  private static void logMissingTableSpace(final String tblSpaceName) {
    LocalisableString localisedMessage =
      new LocalisableString(TOOLS.LOG_ID_ERR_MISSING_TABLESPACE);
    localisedMessage.arg(tblSpaceName);

    Trace.kToolsLogger.warn(localisedMessage.getMessage());
    ConfigTest.setStWarningsFound(true);
  }

  /**
   * Logs the warning message for missing default buffer pool
   * 
   * @param buffPoolName
   */
  private static void logMissingBuffPool(final String buffPoolName) {
    LocalisableString localisedMessage =
      new LocalisableString(TOOLS.LOG_ID_ERR_MISSING_BUFFERPOOL);
    localisedMessage.arg(buffPoolName);

    Trace.kToolsLogger.warn(localisedMessage.getMessage());
    ConfigTest.setStWarningsFound(true);
  }

  /**
   * Prints a warning message if the user does not have
   * SYS.DBA_PENDING_TRANSACTIONS privilege
   */
  private static void logIncorrectOraPrivileges() {

    LocalisableString localisedMessage =
      new LocalisableString(TOOLS.LOG_ID_WARN_INCORRECT_ORA_PRIVILEGES);
    // The query itself is passed as the message argument so the user can see which query failed.
    localisedMessage.arg(kQueryORAPRIVILEGES);

    Trace.kToolsLogger.warn(localisedMessage.getMessage());
    ConfigTest.setStWarningsFound(true);
  }
}
