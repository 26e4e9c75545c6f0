/*
 * Runs the norvora.util.tools Ant tasks inside an in-memory Ant Project built from a generated
 * build file. The static helpers write, run, def, read and captured are imported by the other tool
 * tests. The run helper wraps taskdefs and one target body into build.xml under a temporary folder
 * and executes target "t". Each test then checks the returned Project's properties or the files
 * its tasks produced.
 */
package norvora.util.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;

import javax.tools.ToolProvider;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Project;
import org.apache.tools.ant.ProjectHelper;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Runs the top-level Ant tasks of norvora.util.tools inside an Ant Project. */
public class AntTasksTest {

  /**
   * Each test gets a new empty folder, which is deleted after the test.
   */
  @Rule
  public TemporaryFolder tmp = new TemporaryFolder();

  /** Writes text to dir/name, creating the parent directories. */
  public static File write(File dir, String name, String text) throws Exception {
    File f = new File(dir, name);
    // Creating the parent folders lets names such as "src/a/B.java" be written in one call.
    f.getParentFile().mkdirs();
    Files.write(f.toPath(), text.getBytes("UTF-8"));
    return f;
  }

  /** Runs target "t" of a build file holding the given taskdefs and target body. */
  public static Project run(File dir, String defs, String body) throws Exception {
    // Task and target definitions go at project level, and the body goes into target t. Each call
    // overwrites the same build.xml in dir.
    File build = write(dir, "build.xml",
        "<project>" + defs + "<target name='t'>" + body + "</target></project>");
    Project p = new Project();
    // User properties set before init make relative paths in the build resolve against dir rather
    // than the working directory.
    p.setUserProperty("ant.file", build.getAbsolutePath());
    p.setUserProperty("basedir", dir.getAbsolutePath());
    p.init();
    ProjectHelper.configureProject(p, build);
    // A failing task surfaces as a BuildException from here, which checkDocResults relies on.
    p.executeTarget("t");
    return p;
  }

  static String def(String name, String cls) {
    // For example, def("x", "AntApply") gives <taskdef name='x'
    // classname='norvora.util.tools.AntApply'/>.
    return "<taskdef name='" + name + "' classname='norvora.util.tools." + cls + "'/>";
  }

  public static String read(File f) throws Exception {
    // Asserting first makes a missing output file fail with its path in the message instead of an
    // IOException.
    assertTrue(f + " missing", f.isFile());
    return new String(Files.readAllBytes(f.toPath()), "UTF-8");
  }

  public static String read(File dir, String name) throws Exception {
    return read(new File(dir, name));
  }

  /** A call that may throw, for captured. */
  public interface Call {
    void run() throws Exception;
  }

  /** Runs the call and returns what it printed to System.out. */
  public static String captured(Call call) throws Exception {
    // System.out is restored in finally, so a call that throws does not leave output redirected
    // into the buffer.
    PrintStream old = System.out;
    ByteArrayOutputStream buffer = new ByteArrayOutputStream();
    System.setOut(new PrintStream(buffer, true, "UTF-8"));
    try {
      call.run();
    } finally {
      System.setOut(old);
    }
    return buffer.toString("UTF-8");
  }

  @Test
  public void applyAndAtLeast() throws Exception {
    File d = tmp.getRoot();
    write(d, "src/a.txt", "x");
    Project p = run(d, "<typedef name='norvora_atLeast' classname='norvora.util.tools.AntConditionAtLeast'/>"
        + def("norvora_apply", "AntApply"),
        "<condition property='big'><norvora_atLeast arg1='3.5' arg2='2'/></condition>"
        + "<condition property='small'><norvora_atLeast arg1='1'/></condition>"
        + "<norvora_apply executable='false' resultproperty='rc' failonerror='false'><fileset dir='src'/></norvora_apply>"
        + "<norvora_apply executable='true' resultproperty='rc2' failonerror='false'><fileset dir='src'/></norvora_apply>");
    // 3.5 is at least 2, and the test expects a condition with only arg1 given to hold as well.
    assertEquals("true", p.getProperty("big"));
    assertEquals("true", p.getProperty("small"));
    // The executable "false" exits with 1, and failonerror='false' keeps the build going with the
    // code stored in rc. After the exit of "true", rc2 is expected to stay unset.
    assertEquals("1", p.getProperty("rc"));
    assertNull(p.getProperty("rc2"));
  }

  @Test
  public void checkDocResults() throws Exception {
    File d = tmp.getRoot();
    write(d, "doc/pkg/x_PackageErrors.txt", "");
    String defs = def("checkdocresults", "AntCheckDocCheckResults");
    // A folder holding only a file ending in _PackageErrors.txt passes. Adding y.txt makes the
    // task fail with that file's name.
    run(d, defs, "<checkdocresults outdir='doc'/>");
    write(d, "doc/pkg/y.txt", "");
    try {
      run(d, defs, "<checkdocresults outdir='doc'/>");
      fail();
    } catch (BuildException e) {
      assertEquals("Doc Check failed for y.txt", e.getMessage());
    }
  }

  @Test
  public void deleteNonMappedAndDependWrapper() throws Exception {
    File d = tmp.getRoot();
    File b = write(d, "src/a/B.java", "package a; public class B {}");
    File gone = write(d, "src/a/Gone.java", "package a; public class Gone {}");
    new File(d, "cls").mkdir();
    // Compiles both classes into cls, then deletes Gone's source. This leaves Gone.class without a
    // source and B.class with one.
    ToolProvider.getSystemJavaCompiler().run(null, null, null, "-d", d + "/cls", b.getPath(), gone.getPath());
    gone.delete();
    // Moving B's source time into the future makes it newer than B.class, which dependwrapper is
    // expected to act on.
    b.setLastModified(System.currentTimeMillis() + 100000);
    // an output folder not made yet holds nothing to delete
    run(d, def("deletenonmapped", "AntDeleteNonMappedFiles"), "<deletenonmapped outdir='none'><src path='src'/></deletenonmapped>");
    // The available check runs between the two tasks. It records that deletenonmapped kept
    // B.class, while only Gone.class had lost its source. dependwrapper then removes B.class as
    // out of date.
    Project p = run(d, def("deletenonmapped", "AntDeleteNonMappedFiles") + def("dependwrapper", "AntDependWrapper"),
        "<deletenonmapped outdir='cls'><src path='src'/></deletenonmapped>"
        + "<available property='bLeft' file='cls/a/B.class'/>"
        + "<dependwrapper destdir='cls'><fileset dir='src'/></dependwrapper>");
    assertFalse(new File(d, "cls/a/Gone.class").exists());
    assertEquals("true", p.getProperty("bLeft"));
    assertFalse(new File(d, "cls/a/B.class").exists());
  }

  @Test
  public void dependCallAndOrderWorkflow() throws Exception {
    File d = tmp.getRoot();
    for (String f : new String[] {"core/ejb/A.txt", "custom/ejb/A.txt", "core/ejb/C.txt", "core/wf/Approve_v1.xml",
        "core/wf/Approve_v2.xml", "custom/wf/Approve_v3.xml", "core/wf/Other_v1.xml"}) {
      write(d, "srv/components/" + f, "x");
    }
    run(d, "<property name='SERVER_DIR' location='srv'/><property name='SERVER_COMPONENT_ORDER' value='custom'/>"
        + def("dependcall", "AntDependCall") + def("orderworkflow", "AntOrderWorkflowByComponent")
        + "<target name='show'><echo file='show.txt'>s=${s} t=${t} extra=${extra}</echo></target>",
        "<dependcall target='show' sourceparam='s' targetparam='t' outputdir='out'>"
        + "<fileset dir='srv/components' includes='**/*.txt'/><mapper type='glob' from='*.txt' to='*.out'/>"
        + "<param name='extra' value='X'/></dependcall>"
        + "<orderworkflow outputfile='wf.txt'><fileset dir='srv/components' includes='*/wf/*.xml'/></orderworkflow>");
    // Per this expectation, custom/ejb/A.txt takes the place of core/ejb/A.txt, because custom is
    // named in SERVER_COMPONENT_ORDER. The glob mapper turns each .txt into .out for t. The value
    // of extra is passed through to the show target.
    assertEquals("s=core/ejb/C.txt custom/ejb/A.txt t=core/ejb/C.out custom/ejb/A.out extra=X",
        read(d, "show.txt"));
    // Workflows from the custom component come first. Within core, Approve versions follow in
    // ascending order, then Other.
    assertEquals("custom/wf/Approve_v3.xml core/wf/Approve_v1.xml core/wf/Approve_v2.xml core/wf/Other_v1.xml",
        read(d, "wf.txt").trim());

    // a file of the same name in another folder is processed too; without a mapper the params are passed on
    write(d, "srv/components/core/web/C.txt", "x");
    String show = "<property name='SERVER_DIR' location='srv'/>"
        + "<target name='show'><echo file='show.txt'>s=${s} extra=${extra}</echo></target>";
    run(d, def("dependcall", "AntDependCall") + show, "<dependcall target='show' sourceparam='s' outputdir='out'>"
        + "<fileset dir='srv/components' includes='core/**/C.txt'/><mapper type='glob' from='*.txt' to='*.out'/>"
        + "</dependcall>");
    // Both C.txt files from core are kept, in either order. With no param given, ${extra} stays
    // unexpanded.
    assertTrue(read(d, "show.txt").matches("s=core/(ejb/C.txt core/web|web/C.txt core/ejb)/C.txt extra=\\$\\{extra}"));
    run(d, def("dependcall", "AntDependCall") + show, "<dependcall target='show' sourceparam='s'>"
        + "<fileset dir='srv/components' includes='core/web/*.txt'/><param name='extra' value='X'/></dependcall>");
    assertEquals("s=core/web/C.txt extra=X", read(d, "show.txt"));
  }

  @Test
  public void optionalClassPath() throws Exception {
    File d = tmp.getRoot();
    write(d, "jars/h.jar", "h");
    write(d, "more/j.jar", "j");
    Project p = run(d, def("optionalclasspath", "AntHandleOptionalClassPath"),
        "<optionalclasspath to='cp' outdir='out/lib' from='${basedir}/jars/h.jar'><fileset dir='more'/></optionalclasspath>");
    // Each jar name from "from" and from the fileset is followed by a space, and both jars are
    // copied into out/lib.
    assertEquals("h.jar j.jar ", p.getProperty("cp"));
    assertTrue(new File(d, "out/lib/h.jar").exists());
    assertTrue(new File(d, "out/lib/j.jar").exists());
  }

  @Test
  public void clientCopy() throws Exception {
    File d = tmp.getRoot();
    for (String f : new String[] {"components/core/x/a.txt", "components/core_en/b.txt", "components/custom/c.txt",
        "components/other/d.txt", "JavaSource/p/J.java"}) {
      write(d, "client/" + f, "x");
    }
    write(d, "dc.xml", "<deployment-config><ear name='MyEAR' requireServer='true'><components>core,custom</components>"
        + "<context-root>/my</context-root></ear></deployment-config>");
    run(d, def("clientcopy", "AntClientCopy"),
        "<clientcopy outdir='ears' deploymentconfig='dc.xml' clientdir='client' locales='en_US'/>");
    // Only the components listed in dc.xml, core and custom, are copied, along with core_en for
    // the en_US locale and JavaSource.
    for (String f : new String[] {"components/core/x/a.txt", "components/core_en/b.txt", "components/custom/c.txt",
        "JavaSource/p/J.java"}) {
      assertTrue(f, new File(d, "ears/MyEAR/" + f).exists());
    }
    assertFalse(new File(d, "ears/MyEAR/components/other").exists());
    // The component order lists custom only, not core.
    assertEquals("ear.name=MyEAR\near.context.root=/my\near.requireServer=true\near.component.order=custom\n",
        read(d, "ears/MyEAR/deployment.properties"));
  }
}
