package norvora.util.test;

import norvora.util.resources.Configuration;
import norvora.util.resources.StringUtil;
import norvora.util.transaction.DatabaseConnection;

import java.io.File;
import java.sql.Connection;

import org.dbunit.Assertion;
import org.dbunit.database.IDatabaseConnection;
import org.dbunit.dataset.IDataSet;
import org.dbunit.dataset.ITable;
import org.dbunit.dataset.SortedTable;
import org.dbunit.dataset.filter.DefaultColumnFilter;
import org.dbunit.dataset.xml.FlatXmlDataSetBuilder;
import org.dbunit.operation.DatabaseOperation;

import junit.framework.TestCase;

/**
 * Base for tests that work on database data sets: the setup data set is loaded into the database
 * before the test, and the tables of the expected data set are compared with the database after it.
 * A data set file that does not exist is skipped.
 */
public abstract class UnitTest extends TestCase {

  /** Setting that names the directory of the data set files. */
  private static final String kDataSetsDirectoryKey = "norvora.test.dbunit.datasets.dir";

  private String inputFileName;

  private String expectedFileName;

  public UnitTest(String name) {
    super(name);
  }

  /**
   * Loads the setup data set before the test.
   */
  protected void setUp() throws Exception {
    // Files are mapped here and not in the constructor, so subclass fields are already set.
    startTest();
  }

  /**
   * Compares the database with the expected data set after the test.
   */
  protected void tearDown() throws Exception {
    // A missing expected file skips the comparison.
    checkExpectedData();
  }

  /**
   * Maps the test to its data set files: {@code <directory><class>/<test>_setup.xml} and
   * {@code <test>_expected.xml}.
   */
  protected void mapFiles() {
    // The simple class name is used, so test classes with the same name in different packages
    // share a directory.
    String dir = getDBUnitDataSetsDirectory() + getClass().getSimpleName() + File.separator;
    setInputFileName(dir + getName() + "_setup.xml");
    setExpectedFileName(dir + getName() + "_expected.xml");
  }

  /**
   * @return the data set directory, ending with a separator, or empty when not set
   */
  protected String getDBUnitDataSetsDirectory() {
    String dir = Configuration.getProperty(kDataSetsDirectoryKey);
    if (StringUtil.isNullOrEmpty(dir)) {
      // With no directory the paths are relative to the working directory.
      return "";
    }
    return dir.endsWith(File.separator) ? dir : dir + File.separator;
  }

  /**
   * Maps the files (only now, so that subclass fields are set) and loads the setup data set,
   * replacing the contents of its tables.
   */
  protected void startTest() {
    mapFiles();
    try {
      IDataSet input = readDataSet(inputFileName);
      if (input != null) {
        Connection connection = DatabaseConnection.getDatabaseConnection();
        try {
          // CLEAN_INSERT deletes every row of the data set's tables before inserting, so earlier
          // data in those tables never leaks in.
          DatabaseOperation.CLEAN_INSERT.execute(dbUnitConnection(connection), input);
        } finally {
          connection.close();
        }
      }
    } catch (Exception e) {
      // Wrapped unchecked so that a failed load fails setUp and the test does not run.
      throw new RuntimeException(e);
    }
  }

  /**
   * Compares each table of the expected data set, on its columns, with the database.
   *
   * @throws Exception when the data differ or cannot be read
   */
  protected void checkExpectedData() throws Exception {
    IDataSet expected = readDataSet(expectedFileName);
    if (expected == null) {
      return;
    }
    Connection connection = DatabaseConnection.getDatabaseConnection();
    try {
      IDatabaseConnection dbUnitConnection = dbUnitConnection(connection);
      // Only tables named in the expected data set are checked; other tables can hold anything.
      for (String table : expected.getTableNames()) {
        ITable expectedTable = expected.getTable(table);
        // Only the columns of the expected table are compared, so other columns, such as generated
        // ones, are ignored.
        ITable actualTable = DefaultColumnFilter.includedColumnsTable(
          dbUnitConnection.createTable(table), expectedTable.getTableMetaData().getColumns());
        // Both tables are sorted by the same expected columns, so row order in the database does
        // not matter.
        Assertion.assertEquals(new SortedTable(expectedTable),
          new SortedTable(actualTable, expectedTable.getTableMetaData()));
      }
    } finally {
      connection.close();
    }
  }

  private static IDataSet readDataSet(String fileName) throws Exception {
    File file = new File(fileName);
    // Column sensing reads columns from every row, not just the first, so rows may list different
    // columns.
    return file.isFile() ? new FlatXmlDataSetBuilder().setColumnSensing(true).build(file) : null;
  }

  private static IDatabaseConnection dbUnitConnection(Connection connection) throws Exception {
    // The connection's current schema is used, so tables are found there without qualified names.
    return new org.dbunit.database.DatabaseConnection(connection, connection.getSchema());
  }

  protected void setInputFileName(String inputFileName) {
    this.inputFileName = inputFileName;
  }

  protected void setExpectedFileName(String expectedFileName) {
    this.expectedFileName = expectedFileName;
  }
}
