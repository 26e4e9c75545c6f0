package norvora.util.tools;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.InputStream;
import java.util.Properties;

import org.apache.tools.ant.Project;
import org.apache.tools.ant.ProjectHelper;
import org.junit.Test;

public class UpdateApplicationStaticPropertyTest {

  @Test
  public void antTaskWritesTheProperty() throws Exception {
    final File dir = new File("target/upd");
    dir.mkdirs();
    final File props = new File(dir, "s.properties");
    props.delete();
    final File build = new File(dir, "build.xml");
    try (FileWriter w = new FileWriter(build)) {
      w.write("<project default='t'><target name='t'>"
        + "<taskdef name='upd' classname='norvora.util.tools.UpdateApplicationStaticProperty'/>"
        + "<upd propLocation='" + props.getAbsolutePath() + "' propertyName='a.b' propValue='1'/>"
        + "</target></project>");
    }
    final Project project = new Project();
    project.init();
    ProjectHelper.configureProject(project, build);
    project.executeTarget("t");

    final Properties written = new Properties();
    try (InputStream in = new FileInputStream(props)) {
      written.load(in);
    }
    assertEquals("1", written.getProperty("a.b"));
  }
}
