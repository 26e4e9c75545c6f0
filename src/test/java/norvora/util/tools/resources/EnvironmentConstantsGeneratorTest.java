/*
 * Feeds a one-variable environment definition to the generator's main, with the schema folder
 * found through the class path, and checks both outputs under the package path demo/env. The first
 * is a Java interface named after the input file, holding a nested interface for each section with
 * String constants that map a constant name to its variable name. The second is a documentation
 * appendix holding the variable in a three-column table.
 */
package norvora.util.tools.resources;

import static norvora.util.tools.AntTasksTest.read;
import static norvora.util.tools.AntTasksTest.write;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Runs EnvironmentConstantsGenerator's main with the shipped schema.
 */
public class EnvironmentConstantsGeneratorTest {

  @Rule
  public TemporaryFolder tmp = new TemporaryFolder();

  @Test
  public void writesTheInterfaceAndTheAppendix() throws Exception {
    final File input = write(tmp.getRoot(), "EnvVars.xml",
        "<environment package='demo.env'><comment>Demo.</comment>"
        + "<type name='Database'><comment>Database settings.</comment><section name='DB'>"
        + "<comment>Connection settings.</comment><variable name='norvora.db.type'"
        + " constant='kDbType' type='String'><comment>The database type.</comment></variable>"
        + "</section></type></environment>");
    // The schema folder is found through the class path so the test does not depend on the working
    // directory; only the parent folder is passed.
    final File schemas = new File(getClass().getResource("/schema/environmentconstants.xsd")
        .toURI()).getParentFile();
    final File out = tmp.newFolder("gen");

    EnvironmentConstantsGenerator.main(new String[] {input.getPath(), schemas.getPath(),
        out.getPath()});

    final String java = read(out, "demo/env/EnvVars.java");
    assertTrue(java, java.contains("public interface EnvVars {")
        && java.contains("public interface DB {")
        && java.contains("String kDbType = \"norvora.db.type\";"));
    final String book = read(out, "demo/env/a_configuration-settings.xml");
    assertTrue(book, book.contains("<tgroup cols=\"3\">") && book.contains("norvora.db.type"));
  }
}
