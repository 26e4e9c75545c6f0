/*
 * Runs the plugin-message Ant task over a fileset holding one properties file under msgs, then
 * checks the generated NLS subclass. The package comes from the path below msgs, so
 * msgs/bidiText/BidiTextMessageKeys.properties becomes bidiText.BidiTextMessageKeys, with one
 * public static String field for each key.
 */
package norvora.util.tools.message;

import static norvora.util.tools.AntTasksTest.read;
import static norvora.util.tools.AntTasksTest.write;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.apache.tools.ant.Project;
import org.apache.tools.ant.types.FileSet;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class GeneratePluginMessagesTest {

  @Rule
  public TemporaryFolder tmp = new TemporaryFolder();

  @Test
  public void writesNlsClassInThePackageBelowMsgs() throws Exception {
    File src = tmp.newFolder("src");
    write(src, "msgs/bidiText/BidiTextMessageKeys.properties",
      "norvora_q=Question mark\nnorvora_e=Exclamation\n");
    Project project = new Project();
    // init loads Ant's default task and type definitions before the task is attached and executed.
    project.init();
    GeneratePluginMessages task = new GeneratePluginMessages();
    task.setProject(project);
    FileSet fileSet = new FileSet();
    // The fileset is rooted at src, so the relative path msgs/bidiText/... is what the task sees.
    fileSet.setDir(src);
    task.addFileset(fileSet);
    File out = tmp.newFolder("out");
    task.setOutdir(out);
    task.execute();

    String java = read(out, "bidiText/BidiTextMessageKeys.java");
    assertTrue(java.contains("\npackage bidiText;\n"));
    assertTrue(java.contains("public class BidiTextMessageKeys extends org.eclipse.osgi.util.NLS {"));
    assertTrue(java.contains("kBundleName = \"bidiText.BidiTextMessageKeys\";"));
    assertTrue(java.contains("  public static String norvora_q;") && java.contains("  public static String norvora_e;"));
  }
}
