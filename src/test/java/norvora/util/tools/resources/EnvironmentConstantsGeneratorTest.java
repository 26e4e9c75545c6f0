package norvora.util.tools.resources;

import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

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
    final File input = tmp.newFile("EnvVars.xml");
    Files.write(input.toPath(), ("<environment package='demo.env'><comment>Demo.</comment>"
        + "<type name='Database'><comment>Database settings.</comment><section name='DB'>"
        + "<comment>Connection settings.</comment><variable name='norvora.db.type'"
        + " constant='kDbType' type='String'><comment>The database type.</comment></variable>"
        + "</section></type></environment>").getBytes(StandardCharsets.UTF_8));
    final File schemas = new File(getClass().getResource("/schema/environmentconstants.xsd")
        .toURI()).getParentFile();
    final File out = tmp.newFolder("gen");

    EnvironmentConstantsGenerator.main(new String[] {input.getPath(), schemas.getPath(),
        out.getPath()});

    final String java = new String(Files.readAllBytes(new File(out, "demo/env/EnvVars.java")
        .toPath()), StandardCharsets.UTF_8);
    assertTrue(java, java.contains("public interface EnvVars {")
        && java.contains("public interface DB {")
        && java.contains("String kDbType = \"norvora.db.type\";"));
    final String book = new String(Files.readAllBytes(new File(out,
        "demo/env/a_configuration-settings.xml").toPath()), StandardCharsets.ISO_8859_1);
    assertTrue(book, book.contains("<tgroup cols=\"3\">") && book.contains("norvora.db.type"));
  }
}
