package norvora.util.test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import norvora.util.transaction.DatabaseConnection;
import norvora.util.transaction.TransactionInfo;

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
      assertEquals(1, count(c));
    }
  }

  private static int count(Connection c) throws Exception {
    ResultSet rs = c.createStatement().executeQuery("SELECT COUNT(*) FROM TFW_ROW");
    rs.next();
    return rs.getInt(1);
  }

  @Test
  public void inServerTestFailureIsKept() {
    new TestSuite(Failing.class).run(new TestResult());
    assertTrue(InEJBUnitTest.hasFailed());
    InEJBUnitTest.resetFailed();
    assertFalse(InEJBUnitTest.hasFailed());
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
      assertEquals(0, count(c));
    }
  }
}
