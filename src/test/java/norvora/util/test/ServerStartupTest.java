/*
 * Starts the name service, RMI server and JMS engine on a free local port and checks the registry
 * listing, logins and remote calls made from a JUnit 3 suite. The outer test writes the per-test
 * setup and expected data sets, sets the Configuration properties and creates TFW_PERSON before
 * anything starts. The helper then starts and closes the servers twice in a row. After the second
 * close it checks that neither the registry nor the looked-up method home still answers. The
 * finally block stops the name service and restores java.home even when an assertion fails.
 */
package norvora.util.test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import norvora.util.invoke.RMIMethodHome;
import norvora.util.resources.Configuration;
import norvora.util.transaction.DatabaseConnection;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.rmi.ConnectException;
import java.rmi.Naming;
import java.rmi.NoSuchObjectException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.util.Arrays;

import junit.framework.TestResult;
import junit.framework.TestSuite;

import org.junit.Test;

/** Name service, RMI server and JMS engine through JMSLiteTestUtils, over 127.0.0.1. */
public class ServerStartupTest {

  /** Server-side class that the tests invoke through the method remote. */
  public static class Person {
    /**
     * Inserts one row through its own connection, which the try-with-resources closes along with
     * the statement. Calling it again with an ID already in the table breaks the primary key and
     * throws.
     */
    public static void add(Integer id, String name) throws Exception {
      try (Connection c = DatabaseConnection.getDatabaseConnection();
        PreparedStatement insert = c.prepareStatement("INSERT INTO TFW_PERSON VALUES (?, ?)")) {
        insert.setInt(1, id);
        insert.setString(2, name);
        insert.execute();
      }
    }
  }

  /**
   * Run as a JUnit 3 suite by the outer test. The data sets written for it are named after each of
   * its test methods, for example testAdd_setup.xml and testAdd_expected.xml.
   */
  public static class PersonTest extends EJBUnitTest {
    public PersonTest(String name) {
      super(name);
    }

    public void testAdd() throws Exception {
      getMethodRemote().invoke(Person.class.getName() + ".add", new Object[] {2, "Bob"});
    }

    /**
     * Inserts Cy while its expected data set holds Cyd, so the outer test counts this method as
     * its single failure.
     */
    public void testAddWrong() throws Exception {
      getMethodRemote().invoke(Person.class.getName() + ".add", new Object[] {3, "Cy"});
    }
  }

  @Test
  public void startLoginInvokeAndClose() throws Exception {
    int port;
    // Port 0 lets the system pick a free port. The socket is closed at once so that the name
    // service can bind the same port.
    try (ServerSocket socket = new ServerSocket(0)) {
      port = socket.getLocalPort();
    }
    File dir = new File("target/tfw-datasets/PersonTest");
    dir.mkdirs();
    String ann = "<dataset><TFW_PERSON ID=\"1\" NAME=\"Ann\"/>";
    Files.writeString(new File(dir, "testAdd_setup.xml").toPath(), ann + "</dataset>");
    Files.writeString(new File(dir, "testAdd_expected.xml").toPath(), ann + "<TFW_PERSON ID=\"2\" NAME=\"Bob\"/></dataset>");
    Files.writeString(new File(dir, "testAddWrong_setup.xml").toPath(), ann + "</dataset>");
    Files.writeString(new File(dir, "testAddWrong_expected.xml").toPath(), ann + "<TFW_PERSON ID=\"3\" NAME=\"Cyd\"/></dataset>");
    System.setProperty("java.rmi.server.hostname", "127.0.0.1");
    // These properties must be set before startJMSLite runs, since the servers and the data-set
    // loader are started only after this point.
    Configuration.setProperty("norvora.environment.tnameserv.port", String.valueOf(port));
    Configuration.setProperty("java.home", new File("stubs/jdk").getAbsolutePath());
    Configuration.setProperty("norvora.test.username", "admin");
    Configuration.setProperty("norvora.test.password", "secret");
    Configuration.setProperty("norvora.test.dbunit.datasets.dir", "target/tfw-datasets");
    try (Connection c = DatabaseConnection.getDatabaseConnection()) {
      c.createStatement().execute("CREATE TABLE TFW_PERSON (ID INT PRIMARY KEY, NAME VARCHAR(20))");
    }
    String registry = "rmi://127.0.0.1:" + port;
    try {
      startLoginInvokeAndClose(port, registry);
    } finally {
      ServerStartup.stopNameService();
      Configuration.setProperty("java.home", System.getProperty("java.home"));
    }
  }

  private static void startLoginInvokeAndClose(int port, String registry) throws Exception {

    // Both remote names must be bound on the chosen port, listed in this order.
    JMSLiteTestUtils.startJMSLite();
    assertEquals("[//127.0.0.1:" + port + "/NorvoraRMIAuthentication, //127.0.0.1:" + port
      + "/NorvoraServerRMIHome]", Arrays.toString(Naming.list(registry)));
    assertEquals("admin", new RMILoginUtil().login("admin", "secret").getName());
    TestResult result = new TestResult();
    new TestSuite(PersonTest.class).run(result);
    assertEquals(2, result.runCount());
    assertEquals(0, result.errorCount());
    assertEquals(1, result.failureCount());
    // The only failure is testAddWrong, whose expected row differs from what it inserts.
    assertTrue(result.failures().nextElement().toString().startsWith("testAddWrong"));
    JMSLiteTestUtils.closeJMSLite();

    // A second test in a row gets the servers again.
    JMSLiteTestUtils.startJMSLite();
    assertEquals("admin", new RMILoginUtil().login("admin", "secret", "internal").getName());
    RMIMethodHome served = (RMIMethodHome) Naming.lookup(registry + "/NorvoraServerRMIHome");
    JMSLiteTestUtils.closeJMSLite();
    // Once closed, nothing listens on the port any more, so listing the registry has to throw
    // ConnectException.
    try {
      Naming.list(registry);
      fail("name service still running");
    } catch (ConnectException expected) {
    }
    // an object still exported would keep the JVM alive
    try {
      served.create();
      fail("method home still exported");
    } catch (NoSuchObjectException expected) {
    }
  }
}
