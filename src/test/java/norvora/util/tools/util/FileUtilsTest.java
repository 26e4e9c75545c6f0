/*
 * Checks the English texts of a failed file load and of a catalog message with two arguments.
 */
package norvora.util.tools.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.io.File;

import norvora.util.exception.AppRuntimeException;
import norvora.util.exception.LocalisableString;
import norvora.util.tools.TOOLS;

import org.junit.Test;

public class FileUtilsTest {

  @Test
  public void missingFileGivesCatalogTextWithFileName() {
    try {
      // The file does not exist, so loadFile must throw, and the message shows only the file's
      // name, not its path.
      FileUtils.loadFile(new File("target/nope.txt"));
      fail();
    } catch (final AppRuntimeException e) {
      assertEquals("Error reading the file nope.txt.", e.getAppException().getMessage());
    }
    assertEquals("k: v", new LocalisableString(TOOLS.LOG_ID_INF_CONFIGURATION_DETAILS)
      .arg("k").arg("v").getMessage());
  }
}
