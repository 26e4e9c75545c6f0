/*
 * Runs the UpdateApplicationStaticProperty Ant task on a properties file under target/upd and
 * reads the file back to check that a.b was written as 1.
 */
package norvora.util.tools;

import static norvora.util.tools.AntTasksTest.run;
import static org.junit.Assert.assertEquals;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Properties;

import org.junit.Test;

/**
 * Uses a fixed folder under target, not a temporary folder, so the file is deleted first.
 * Otherwise a file left by an earlier run could pass the check.
 */
public class UpdateApplicationStaticPropertyTest {

  @Test
  public void antTaskWritesTheProperty() throws Exception {
    final File dir = new File("target/upd");
    dir.mkdirs();
    final File props = new File(dir, "s.properties");
    props.delete();
    run(dir, "<taskdef name='upd' classname='norvora.util.tools.UpdateApplicationStaticProperty'/>",
        "<upd propLocation='" + props.getAbsolutePath() + "' propertyName='a.b' propValue='1'/>");

    final Properties written = new Properties();
    try (InputStream in = new FileInputStream(props)) {
      written.load(in);
    }
    assertEquals("1", written.getProperty("a.b"));
  }
}
