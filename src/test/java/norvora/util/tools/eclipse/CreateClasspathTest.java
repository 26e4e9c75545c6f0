/*
 * Sets up a client tree with core and custom javasource folders, a custom jar and a JavaSource
 * folder, plus an EJB project with component Foo and a classpath entry fragment, all in a
 * temporary folder. Both tasks are defined and run through AntTasksTest.run with d as the project
 * base. After checking the entries, the test sets both files to a fixed modification time and runs
 * the tasks again with the same inputs.
 */
package norvora.util.tools.eclipse;

import static norvora.util.tools.AntTasksTest.read;
import static norvora.util.tools.AntTasksTest.run;
import static norvora.util.tools.AntTasksTest.write;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Writes the web client and EJB server .classpath files, then leaves them alone when unchanged. */
public class CreateClasspathTest {

  @Rule
  public TemporaryFolder tmp = new TemporaryFolder();

  @Test
  public void createClasspaths() throws Exception {
    File d = tmp.getRoot();
    write(d, "client/components/core/javasource/a.txt", "");
    write(d, "client/components/custom/javasource/a.txt", "");
    write(d, "client/components/custom/lib/x.jar", "");
    write(d, "client/JavaSource/p/J.java", "");
    write(d, "t.jar", "");
    write(d, "proj/components/Foo/source/a.txt", "");
    write(d, "proj/components/Foo/tests/a.txt", "");
    // This entry is expected in the EJB file.
    write(d, "proj/cpe/foo.xml", "<classpathentry kind='lib' path='components/Foo/lib/Foo.jar'/>");
    // The blddirs and addl sets match nothing, so they add no entries.
    String defs = "<taskdef name='web' classname='norvora.util.tools.eclipse.CreateWebClientClasspath'/>"
        + "<taskdef name='ejb' classname='norvora.util.tools.eclipse.CreateEJBServerClasspath'/>"
        + "<fileset id='libs' dir='client/components' includes='*/lib/*.jar'/>"
        + "<dirset id='srcdirs' dir='proj/components' includes='*/source'/><dirset id='testdirs' dir='proj/components' includes='*/tests'/>"
        + "<dirset id='blddirs' dir='proj' includes='nothing'/><fileset id='addl' dir='proj' includes='nothing'/>"
        + "<fileset id='cpe' dir='proj/cpe' includes='*.xml'/><path id='thirdparty'><pathelement location='t.jar'/></path>";
    String body = "<web librariesref='libs' componentorder='custom' classpathfile='client/.classpath' j2eejar='j2ee.jar' clientdir='client'/>"
        + "<ejb sourcedirref='srcdirs' testdirref='testdirs' classpathentriesref='cpe' librariesref='thirdparty'"
        + " additionallibrariesref='addl' componentbuilddirectoriesref='blddirs' classpathfile='proj/.classpath' j2eejar='j2ee.jar'/>";
    run(d, defs, body);
    File web = new File(d, "client/.classpath");
    File ejb = new File(d, "proj/.classpath");
    String w = read(web).replace("\r", "");
    // Source folders follow componentorder: custom, then core, then JavaSource last.
    assertTrue(w, w.contains("<classpathentry kind=\"src\" path=\"components/custom/javasource\" />\n"
        + "  <classpathentry kind=\"src\" path=\"components/core/javasource\" />\n"
        + "  <classpathentry kind=\"src\" path=\"JavaSource\" />"));
    assertTrue(w.contains("<classpathentry kind=\"lib\" path=\"components/custom/lib/x.jar\" />"));
    // j2ee.jar need not exist; it is resolved against the project base into an absolute path.
    assertTrue(w.contains("<classpathentry kind=\"lib\" path=\"" + new File(d, "j2ee.jar") + "\" />"));
    String e = read(ejb);
    assertTrue(e, e.contains("<classpathentry kind=\"src\" path=\"components/Foo/source\" />"));
    assertTrue(e.contains("<classpathentry kind=\"src\" path=\"components/Foo/tests\" />"));
    assertTrue(e.contains("<classpathentry kind=\"lib\" path=\"components/Foo/lib/Foo.jar\" />"));
    assertTrue(e.contains("<classpathentry kind=\"lib\" path=\"" + new File(d, "t.jar") + "\" />"));

    // A fixed time of 1000 ms; if either file were rewritten by the second run, its time would
    // change.
    web.setLastModified(1000);
    ejb.setLastModified(1000);
    run(d, defs, body);
    assertEquals(1000, web.lastModified());
    assertEquals(1000, ejb.lastModified());
  }
}
