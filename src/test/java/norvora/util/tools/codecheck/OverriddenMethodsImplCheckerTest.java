/*
 * Runs OverriddenMethodsImplChecker on a descriptor that lists two StringBuilder methods, only one
 * of which the class declares. With the Feature argument the result goes to
 * unimplementedmethods.err. Without it the same finding ends in a BuildException.
 */
package norvora.util.tools.codecheck;

import static norvora.util.tools.AntTasksTest.read;
import static norvora.util.tools.AntTasksTest.write;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.io.File;

import org.apache.tools.ant.BuildException;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** A listed method that the class does not declare: error file with Feature, build failure without. */
public class OverriddenMethodsImplCheckerTest {

  @Rule
  public TemporaryFolder tmp = new TemporaryFolder();

  @Test
  public void reportsUndeclaredMethod() throws Exception {
    File d = tmp.getRoot();
    // append(int) is declared by StringBuilder and passes. noSuch does not exist, and its second
    // parameter uses the class-name form of a String array.
    write(d, "overriddenmethods.xml", "<root><class classname='java.lang.StringBuilder'>"
        + "<method methodname='append' methodtype='public'><param paramtype='int'/></method>"
        + "<method methodname='noSuch' methodtype='protected'><param paramtype='java.lang.String'/>"
        + "<param paramtype='[Ljava.lang.String;'/></method></class></root>");
    OverriddenMethodsImplChecker.main(new String[] {d.getPath(), "Feature"});
    // The report names the method with its listed visibility and its parameter types in listed
    // order.
    assertEquals("The class java.lang.StringBuilder does not implement the protected method"
        + " noSuch(java.lang.String, [Ljava.lang.String;).", read(new File(d, "unimplementedmethods.err")).trim());
    try {
      OverriddenMethodsImplChecker.main(new String[] {d.getPath()});
      fail();
    } catch (BuildException e) {
      assertEquals("Some overridden methods are not implemented.", e.getMessage());
    }
  }
}
