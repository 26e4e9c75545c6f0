/*
 * Checks three JUnit 3 test bases by running small nested suites and inspecting their TestResult
 * or the database afterwards. Failing shows that a failure in an in-server test leaves a static
 * flag set until it is reset. Item shows that UnitTest loads a setup data set before each method
 * and compares the table with an expected data set after it. Model shows that rows written through
 * the framework's transaction connection are gone once the test ends. Each outer test creates its
 * own table, TFW_ITEM or TFW_ROW, before running its suite.
 */
package norvora.util.test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import norvora.util.resources.Configuration;
import norvora.util.transaction.DatabaseConnection;
import norvora.util.transaction.TransactionInfo;

import java.io.File;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.ResultSet;

import junit.framework.TestResult;
import junit.framework.TestSuite;

import org.junit.Test;

/** The in-server and model test bases. */
public class TestBasesTest {

  public static class Failing extends InEJBUnitTest {
    public Failing(String name) {
      super(name);
    }

    public void testFails() {
      fail("x");
    }
  }

  public static class Model extends ModelTestFrameworkUnitTest {
    public Model(String name) {
      super(name);
    }

    /**
     * The fresh connection sees no rows before the insert. The insert itself goes through the
     * transaction connection.
     */
    public void testInsert() throws Exception {
      try (Connection c = DatabaseConnection.getDatabaseConnection()) {
        assertEquals(0, count(c));
      }
      insertInTransaction();
    }

    private static void insertInTransaction() throws Exception {
      // the framework's transaction holds the connection of this thread
      Connection c = TransactionInfo.getInfo().getInfoConnection();
      c.createStatement().execute("INSERT INTO TFW_ROW VALUES (1)");
      // The count runs on the same transaction connection, so it sees the row that has not yet
      // been committed.
      assertEquals(1, count(c));
    }
  }

  /**
   * Both methods start from the same one-row setup data set. Only testAdd's expected data set,
   * rows 1 and 2, matches what it inserts.
   */
  public static class Item extends UnitTest {
    public Item(String name) {
      super(name);
    }

    public void testAdd() throws Exception {
      add("INSERT INTO TFW_ITEM VALUES (2)");
    }

    public void testAddWrong() throws Exception {
      // Inserts 3 while the expected data set holds 4, which gives the single failure asserted
      // below.
      add("INSERT INTO TFW_ITEM VALUES (3)");
    }

    private static void add(String insert) throws Exception {
      try (Connection c = DatabaseConnection.getDatabaseConnection()) {
        // the setup data set replaced the table's row 9 by row 1
        ResultSet rs = c.createStatement().executeQuery("SELECT ID FROM TFW_ITEM");
        // Holds only if the table has exactly one row and its ID is 1.
        assertTrue(rs.next() && rs.getInt(1) == 1 && !rs.next());
        c.createStatement().execute(insert);
      }
    }
  }

  /**
   * Needs the TFW_ROW table to exist. rs.next() moves to the single COUNT row before it is read.
   */
  private static int count(Connection c) throws Exception {
    ResultSet rs = c.createStatement().executeQuery("SELECT COUNT(*) FROM TFW_ROW");
    rs.next();
    return rs.getInt(1);
  }

  @Test
  public void inServerTestFailureIsKept() {
    new TestSuite(Failing.class).run(new TestResult());
    // hasFailed is static state that outlives the suite run. Resetting it keeps later tests from
    // seeing this failure.
    assertTrue(InEJBUnitTest.hasFailed());
    InEJBUnitTest.resetFailed();
    assertFalse(InEJBUnitTest.hasFailed());
  }

  @Test
  public void unitTestLoadsAndChecksDataSets() throws Exception {
    File dir = new File("target/tfw-datasets/Item");
    dir.mkdirs();
    for (String test : new String[] {"testAdd", "testAddWrong"}) {
      Files.writeString(new File(dir, test + "_setup.xml").toPath(), "<dataset><TFW_ITEM ID=\"1\"/></dataset>");
    }
    Files.writeString(new File(dir, "testAdd_expected.xml").toPath(), "<dataset><TFW_ITEM ID=\"1\"/><TFW_ITEM ID=\"2\"/></dataset>");
    Files.writeString(new File(dir, "testAddWrong_expected.xml").toPath(), "<dataset><TFW_ITEM ID=\"1\"/><TFW_ITEM ID=\"4\"/></dataset>");
    Configuration.setProperty("norvora.test.dbunit.datasets.dir", "target/tfw-datasets");
    try (Connection c = DatabaseConnection.getDatabaseConnection()) {
      c.createStatement().execute("CREATE TABLE TFW_ITEM (ID INT PRIMARY KEY)");
      // Row 9 is not in either setup data set, so the check inside Item proves that loading
      // replaced it.
      c.createStatement().execute("INSERT INTO TFW_ITEM VALUES (9)");
    }
    TestResult result = new TestResult();
    new TestSuite(Item.class).run(result);
    assertEquals(2, result.runCount());
    assertEquals(0, result.errorCount());
    assertEquals(1, result.failureCount());
    assertTrue(result.failures().nextElement().toString().startsWith("testAddWrong"));
  }

  @Test
  public void modelTestRollsBack() throws Exception {
    try (Connection c = DatabaseConnection.getDatabaseConnection()) {
      c.createStatement().execute("CREATE TABLE TFW_ROW (ID INT)");
    }
    TestResult result = new TestResult();
    new TestSuite(Model.class).run(result);
    assertTrue(result.wasSuccessful());
    try (Connection c = DatabaseConnection.getDatabaseConnection()) {
      // Zero rows afterwards, even though testInsert saw one, means the framework rolled back its
      // transaction.
      assertEquals(0, count(c));
    }
  }
}
