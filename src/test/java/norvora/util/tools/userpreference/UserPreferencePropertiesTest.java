/*
 * Runs UserPreferenceProperties.main on a temporary server tree. It checks that the core and
 * custom DefaultPreferences files merge into one output file, with custom's value winning for a
 * shared key. It then checks that a second run fails once a locale file repeats a key.
 */
package norvora.util.tools.userpreference;

import static norvora.util.tools.AntTasksTest.read;
import static norvora.util.tools.AntTasksTest.write;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import norvora.util.tools.generator.message.GeneratorException;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Runs UserPreferenceProperties' main on two components.
 */
public class UserPreferencePropertiesTest {

  @Rule
  public TemporaryFolder tmp = new TemporaryFolder();

  @Test
  public void mergesByPrecedenceAndRejectsDuplicateKeys() throws Exception {
    final File components = new File(tmp.getRoot(), "srv/components");
    write(components, "core/userpreferences/DefaultPreferences.properties", "a=1\nb=2\n");
    // The leading byte order mark must not become part of the key b, and b=3 must replace core's
    // b=2.
    write(components, "custom/userpreferences/DefaultPreferences.properties", "\ufeffb=3\nc=caf\u00e9\n");
    final File cls = new File(tmp.getRoot(), "srv/build/svr/cls");
    cls.mkdirs();
    final String[] args = {"-serverDirectory", new File(tmp.getRoot(), "srv").getPath(),
        "-componentList", "custom", "-localeList", "en,fr"};

    UserPreferenceProperties.main(args);
    final String merged = read(cls, "MergedUserPreference.properties");
    // Splitting on newlines and subtracting one expects exactly one line beyond the entries a, b
    // and c, so no second b survives the merge.
    assertEquals(merged, 3, merged.split("\n").length - 1);
    // The é must come back as an escape with uppercase hex digits.
    assertTrue(merged, merged.contains("a=1") && merged.contains("b=3")
        && merged.contains("c=caf\\u00E9"));

    // Repeating x in custom's French locale file must make main fail, naming that file and the
    // second definition.
    write(components, "custom/userpreferences/InfrastructurePreferences_fr.properties", "x=1\nx=2\n");
    try {
      UserPreferenceProperties.main(args);
      fail();
    } catch (final GeneratorException e) {
      assertTrue(e.getMessage(), e.getMessage().contains("InfrastructurePreferences_fr")
          && e.getMessage().contains("x=2"));
    }
  }
}
