/*
 * Builds an H2 file database with PERSON and ORDERS tables, describes two foreign keys (ORDERS to
 * PERSON, and PERSON to itself through managerID), runs the checker in a child JVM and checks its
 * exit status and output. The first run finds the orphan values 777 and 999 and exits with 1. Once
 * both are fixed, the second run exits with 0, although NULL key values remain, so NULLs are not
 * counted. The output field, filled by run, serves as the message of each assertion.
 */
package norvora.util.tools.richecker;

import static norvora.util.tools.AntTasksTest.write;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import norvora.util.message.INFRASTRUCTURE;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Runs ForeignKeyChecker in a child JVM (its main exits with the status) on an
 * H2 file database.
 */
public class ForeignKeyCheckerTest {

  @Rule
  public TemporaryFolder tmp = new TemporaryFolder(new File("target"));

  private String output;

  /**
   * Rewrites Bootstrap.properties on every call with the given URL, user sa and an empty password,
   * then returns the child's exit status.
   */
  private int run(final String url, final File keys) throws Exception {
    // The settings folder goes first on the classpath, ahead of the test Bootstrap.properties.
    final File settings = new File(tmp.getRoot(), "settings");
    write(settings, "Bootstrap.properties", "norvora.db.url=" + url
        + "\nnorvora.db.username=sa\nnorvora.db.password=\n");
    // Because the settings folder is first on the class path, its Bootstrap.properties is found
    // before any other copy.
    final Process p = new ProcessBuilder("java", "-cp", settings + File.pathSeparator
        + System.getProperty("java.class.path"), ForeignKeyChecker.class.getName(),
        keys.getAbsolutePath()).redirectErrorStream(true).start();
    // All output is read before waitFor so the child cannot stall on a full output pipe. Standard
    // error is merged into the same stream.
    output = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
    return p.waitFor();
  }

  @Test
  public void reportsOrphanKeyValues() throws Exception {
    final String url = "jdbc:h2:" + new File(tmp.getRoot(), "db").getAbsolutePath();
    final File keys = write(tmp.getRoot(), "FK.xml",
        "<root><foreignkeys><key><association tablename='ORDERS'"
        + " othertablename='PERSON'><foreignkeypair localfield='personID'"
        + " remotefield='personID'/></association></key><key><association tablename='PERSON'"
        + " othertablename='PERSON'><foreignkeypair localfield='managerID'"
        + " remotefield='personID'/></association></key></foreignkeys></root>");
    // The connection is closed at the end of the block, before the child opens the same database
    // file.
    try (Connection c = DriverManager.getConnection(url, "sa", "")) {
      final Statement s = c.createStatement();
      s.execute("CREATE TABLE PERSON(PERSONID BIGINT, MANAGERID BIGINT)");
      // Person 2 points to manager 999, and no PERSON row has that ID.
      s.execute("INSERT INTO PERSON VALUES (1, NULL), (2, 999)");
      s.execute("CREATE TABLE ORDERS(ORDERID BIGINT, PERSONID BIGINT)");
      // Order 11 refers to person 777, which does not exist; order 12 has a NULL key.
      s.execute("INSERT INTO ORDERS VALUES (10, 1), (11, 777), (12, NULL)");
    }

    assertEquals(output, 1, run(url, keys));
    assertTrue(output, output.contains("777") && output.contains("999"));
    assertTrue(output, output.contains(INFRASTRUCTURE.LOG_ID_COMPLETED_WITH_ERRORS.getMessageText()));

    // Removes order 11 and points person 2 at person 1, which clears both orphans.
    try (Connection c = DriverManager.getConnection(url, "sa", "")) {
      c.createStatement().execute("DELETE FROM ORDERS WHERE ORDERID = 11");
      c.createStatement().execute("UPDATE PERSON SET MANAGERID = 1 WHERE PERSONID = 2");
    }
    assertEquals(output, 0, run(url, keys));
    assertTrue(output,
        output.contains(INFRASTRUCTURE.LOG_ID_COMPLETED_WITH_NO_ERRORS.getMessageText()));
  }
}
