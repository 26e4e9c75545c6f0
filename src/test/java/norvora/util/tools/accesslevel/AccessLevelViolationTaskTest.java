/*
 * Builds a library jar whose members are marked RESTRICTED or INTERNAL and an application jar that
 * calls them. It runs the access-level Ant task on the application jar with the library on its
 * search path and checks the XML report's totals and entries. Ant's own javac and jar tasks
 * compile and package both sides within the same target.
 */
package norvora.util.tools.accesslevel;

import static norvora.util.tools.AntTasksTest.read;
import static norvora.util.tools.AntTasksTest.run;
import static norvora.util.tools.AntTasksTest.write;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Checks a jar's calls into a library jar with restricted and internal members. */
public class AccessLevelViolationTaskTest {

  @Rule
  public TemporaryFolder tmp = new TemporaryFolder();

  @Test
  public void reportsRestrictedAndInternalUse() throws Exception {
    File d = tmp.getRoot();
    // Every lib source imports the AccessLevel annotation and its level types from
    // norvora.util.type.
    String imp = "import norvora.util.type.*;";
    write(d, "lib/lb/Secret.java", "package lb;" + imp
        + "@AccessLevel(AccessLevelType.RESTRICTED) public class Secret { public static void boom() {} }");
    write(d, "lib/lb/Open.java", "package lb;" + imp
        + "public class Open { @AccessLevel(AccessLevelType.INTERNAL) public void inner() {} public void fine() {} }");
    write(d, "app/app/classification/User.java",
        "package app.classification; public class User { void go() { lb.Secret.boom(); new lb.Open().inner(); new lb.Open().fine(); } }");
    // lib is compiled against the test classpath so that the annotation types resolve. app is
    // compiled against lc with debug on, which keeps the line numbers the report shows.
    run(d, "<taskdef name='accesslevelcheck' classname='norvora.util.tools.accesslevel.AccessLevelViolationTask'/>",
        "<mkdir dir='lc'/><mkdir dir='ac'/>"
        + "<javac srcdir='lib' destdir='lc' includeantruntime='false' classpath='${java.class.path}'/><jar destfile='lib.jar' basedir='lc'/>"
        + "<javac srcdir='app' destdir='ac' debug='true' includeantruntime='false' classpath='lc'/><jar destfile='app.jar' basedir='ac'/>"
        + "<accesslevelcheck jarfilename='${basedir}/app.jar' searchclasspath='${basedir}/lib.jar'/>");
    String xml = read(new File(d, "app-AccessLevelCheck.xml"));
    // Secret counts as one restricted class and boom as one restricted operation. Inner is the
    // single internal operation, and the unmarked fine is not counted.
    assertTrue(xml, xml.contains("totalinternalclasscount=\"0\" totalinternaloperationcount=\"1\""
        + " totalrestrictedclasscount=\"1\" totalrestrictedoperationcount=\"1\""));
    assertTrue(xml.contains("<classreference level=\"RESTRICTED\" name=\"lb.Secret\""));
    assertTrue(xml.contains("name=\"app.classification.User\""));
    assertTrue(xml.contains("level=\"RESTRICTED\" line=\"1\" operation=\"boom\""));
    assertTrue(xml.contains("level=\"INTERNAL\" line=\"1\" operation=\"inner\""));
  }
}
