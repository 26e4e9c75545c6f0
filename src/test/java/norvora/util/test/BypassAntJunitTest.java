/*
 * Runs BypassAntJunit in a separate JVM that uses this test's classpath and checks its output and
 * exit status. One case is a suite with one passing and one failing test; the other is a class
 * with no suite method.
 */
package norvora.util.test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;

import junit.framework.TestCase;
import junit.framework.TestSuite;

import org.junit.Test;

public class BypassAntJunitTest {

  public static class Sample extends TestCase {
    public static junit.framework.Test suite() {
      return new TestSuite(Sample.class);
    }

    public void testPasses() {
    }

    public void testFails() {
      fail("x");
    }
  }

  public static class NoSuite extends TestCase {
  }

  /**
   * Merges standard error into standard output and reads all of it before waiting, so the child
   * cannot block on a full pipe. On a status mismatch the output becomes the assertion message.
   */
  private static String run(String testClass, int exitCode) throws Exception {
    Process process = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(),
      "-cp", System.getProperty("java.class.path"), BypassAntJunit.class.getName(), testClass)
      .redirectErrorStream(true).start();
    String out = new String(process.getInputStream().readAllBytes());
    assertEquals(out, exitCode, process.waitFor());
    return out;
  }

  @Test
  public void runsSuite() throws Exception {
    String out = run(Sample.class.getName(), 0);
    assertTrue(out, out.startsWith("Running test " + Sample.class.getName() + "\nAdding tests . . ."));
    // One failing test still ends with exit status 0, as the call above asserts.
    assertTrue(out, out.contains("Tests run: 2,  Failures: 1,  Errors: 0"));
  }

  @Test
  public void reportsClassWithoutSuite() throws Exception {
    // Exit status 1 is expected when the class lacks a suite method.
    String out = run(NoSuite.class.getName(), 1);
    assertTrue(out, out.endsWith("Method suite not found for class " + NoSuite.class.getName() + "\n"));
  }
}
