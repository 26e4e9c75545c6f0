package norvora.util.tools.userpreference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import norvora.util.tools.generator.message.GeneratorException;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Runs UserPreferenceProperties' main on two components.
 */
public class UserPreferencePropertiesTest {

  @Rule
  public TemporaryFolder tmp = new TemporaryFolder();

  private void write(final String path, final String text) throws Exception {
    final File file = new File(tmp.getRoot(), "srv/components/" + path);
    file.getParentFile().mkdirs();
    Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
  }

  @Test
  public void mergesByPrecedenceAndRejectsDuplicateKeys() throws Exception {
    write("core/userpreferences/DefaultPreferences.properties", "a=1\nb=2\n");
    write("custom/userpreferences/DefaultPreferences.properties", "\ufeffb=3\nc=caf\u00e9\n");
    final File cls = new File(tmp.getRoot(), "srv/build/svr/cls");
    cls.mkdirs();
    final String[] args = {"-serverDirectory", new File(tmp.getRoot(), "srv").getPath(),
        "-componentList", "custom", "-localeList", "en,fr"};

    UserPreferenceProperties.main(args);
    final String merged = new String(Files.readAllBytes(new File(cls,
        "MergedUserPreference.properties").toPath()), StandardCharsets.ISO_8859_1);
    assertEquals(merged, 3, merged.split("\n").length - 1);
    assertTrue(merged, merged.contains("a=1") && merged.contains("b=3")
        && merged.contains("c=caf\\u00E9"));

    write("custom/userpreferences/InfrastructurePreferences_fr.properties", "x=1\nx=2\n");
    try {
      UserPreferenceProperties.main(args);
      fail();
    } catch (final GeneratorException e) {
      assertTrue(e.getMessage(), e.getMessage().contains("InfrastructurePreferences_fr")
          && e.getMessage().contains("x=2"));
    }
  }
}
