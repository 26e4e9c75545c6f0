/*
 * Checks how Configuration answers lookups. It covers values the test environment supplies,
 * defaults for absent keys, system properties, and a value set at run time taking precedence over
 * a system property.
 */
package norvora.util.resources;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class ConfigurationTest {

  @Test
  public void readsBootstrapNamedFilesAndSystemProperties() {
    assertEquals("H2", Configuration.getDBType());
    assertTrue(Configuration.getBooleanProperty("norvora.db.zos.usebigint", false));
    // The two-argument lookup gives IBM, while the one-argument lookup of the same key finds
    // nothing.
    assertEquals("IBM", Configuration.getProperty("as.vendor", "AppServer"));
    assertNull(Configuration.getProperty("as.vendor"));
    assertNull(Configuration.getProperty("norvora.no.such.key"));
    assertTrue(Configuration.getBooleanProperty("norvora.no.such.key", true));
    assertFalse(Configuration.getBooleanProperty("norvora.no.such.key"));
    assertEquals(System.getProperty("java.home"), Configuration.getProperty("java.home"));

    // Set before the lookup, so the value can only come from the system properties.
    System.setProperty("norvora.test.fromsystem", "yes");
    assertEquals("yes", Configuration.getProperty("norvora.test.fromsystem"));
    // From here on the value set through Configuration wins over the system property of the same
    // name.
    Configuration.setProperty("norvora.test.fromsystem", "set");
    assertEquals("set", Configuration.getProperty("norvora.test.fromsystem"));
  }
}
