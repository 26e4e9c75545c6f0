/*
 * Checks ConfigTest and two of its helpers. The full run goes in a child JVM because main ends
 * with an exit status. The test asserts that status and the order in which the run prints the
 * manifest version, database type, tool version and Java vendor. The directory-case and version
 * checks are called directly, and their output is captured from System.out.
 */
package norvora.util.tools.configtest;

import static norvora.util.tools.AntTasksTest.captured;
import static norvora.util.tools.AntTasksTest.write;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;
import java.util.Arrays;
import java.util.jar.Attributes;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Runs ConfigTest in a child JVM (its main exits with the status) on H2; the
 * checks main cannot reach on a JDK of another vendor run through their own
 * classes.
 */
public class ConfigTestTest {

  /**
   * The temporary folder sits under target, and the child JVM reads the jar and folders from
   * there.
   */
  @Rule
  public TemporaryFolder tmp = new TemporaryFolder(new File("target"));

  @Test
  public void runsTheChecksInOrder() throws Exception {
    final Manifest manifest = new Manifest();
    manifest.getMainAttributes().put(Attributes.Name.MANIFEST_VERSION, "1.0");
    final Attributes common = new Attributes();
    // The version is stored in a named manifest section "common", not in the main attributes.
    common.put(Attributes.Name.SPECIFICATION_VERSION, "6.0.5.0");
    manifest.getEntries().put("common", common);
    final File jar = tmp.newFile("coreinf.jar");
    // Opening and closing the stream writes a jar that holds only the manifest.
    new JarOutputStream(new FileOutputStream(jar), manifest).close();
    final File srv = tmp.newFolder("srv");

    // The settings folder goes first on the classpath, ahead of the test settings.
    final File settings = tmp.newFolder("settings");
    // These settings point the child at an in-memory H2 database.
    write(settings, "Bootstrap.properties", "norvora.db.type=H2\n"
        + "norvora.db.url=jdbc:h2:mem:cfg\nnorvora.db.username=sa\nnorvora.db.password=\n");
    write(settings, "AppServer.properties", "");
    write(settings, "third_party_tools_version.properties", "version-H2=2.3\nversion-ant=1.10\n");
    // Passes the jar, an Ant version string and a file name that does not exist as arguments.
    // Output and error are merged so that both can be searched.
    final Process p = new ProcessBuilder("java", "-Dserver.dir=" + srv, "-cp", settings
        + File.pathSeparator + System.getProperty("java.class.path"),
        ConfigTest.class.getName(), jar.getPath(), "Apache Ant(TM) version 1.10.15", "none.xml")
        .redirectErrorStream(true).start();
    final String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
    // The child output is the assertion message, so a wrong status shows what was printed.
    assertEquals(out, 1, p.waitFor());
    int at = -1;
    for (final String step : Arrays.asList("6.0.5.0", "H2", "version-H2: 2.3",
        "java.vendor: " + System.getProperty("java.vendor"))) {
      assertTrue(out, out.indexOf(step, at + 1) > at);
      at = out.indexOf(step, at + 1);
    }
  }

  @Test
  public void warnsAboutDirectoriesInTheWrongCase() throws Exception {
    final File srv = tmp.newFolder("srv");
    new File(srv, "components/custom/Model").mkdirs();
    new File(srv, "components/core/source").mkdirs();
    final String out = captured(() -> ServerDirectoryConfiguration.checkCaseOfDirectoryNames(
        srv.getPath()));
    // Only the custom folder with its capitalised Model subfolder is reported. The all-lowercase
    // core/source path is not.
    assertTrue(out, out.contains("custom") && out.contains("Model"));
    assertFalse(out, out.contains("core"));
  }

  @Test
  public void warnsAboutUnsupportedVersions() throws Exception {
    // These system properties stand in for the supported versions that the checks compare against.
    System.setProperty("version-ant", "1.10");
    System.setProperty("version-H2", "1.4");
    System.setProperty("norvora.db.type", "H2");
    final String out = captured(() -> {
      VersionCheck.checkAntVersion("Apache Ant(TM) version 1.10.15");
      VersionCheck.checkAntVersion("Apache Ant(TM) version 1.9.0");
      try (Connection c = DriverManager.getConnection("jdbc:h2:mem:v", "sa", "")) {
        VersionCheck.checkDatabaseVersion(c);
      } finally {
        // Cleared in finally so that the database type does not leak into other tests.
        System.clearProperty("norvora.db.type");
      }
    });
    final String[] lines = out.split("\n");
    // The expected layout is one line per Ant check, a warning with the supported Ant version,
    // then the H2 version line, a warning and the configured 1.4.
    assertEquals(out, 7, lines.length);
    assertTrue(out, lines[0].contains("1.10.15") && lines[1].contains("1.9.0"));
    assertTrue(out, lines[2].contains("WARN") && lines[3].contains("1.10"));
    assertTrue(out, lines[4].contains("version-H2: 2.3") && lines[5].contains("WARN")
        && lines[6].contains("1.4"));
  }
}
