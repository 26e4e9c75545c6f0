package norvora.util.tools.configtest;

import norvora.util.exception.AppException;
import norvora.util.exception.LocalisableString;
import norvora.util.resources.Trace;
import norvora.util.tools.TOOLS;

import java.io.IOException;
import java.util.jar.Attributes;
import java.util.jar.JarFile;
import java.util.jar.Manifest;

/**
 * Shared logging and error helpers used by the configuration test classes.
 */
final class ConfigTestUtilities {
  // ___________________________________________________________________________
  /**
   * Default constructor to prevent instantiation. ConfigTestUtilities is a
   * utility class only providing static methods and is not intended to be
   * instantiated.
   *
   */
  private ConfigTestUtilities() {
    // empty by design
  }

  // __________________________________________________________________________
  /**
   * Logs the version of the JDE from the coreinf jar.
   *
   * @param fileName
   *          the name of the coreinf jar file
   *
   */
  static void logJDEVersion(String fileName) {
    // An unreadable jar is wrapped in a RuntimeException, so it escapes main rather than being
    // recorded as a warning.
    try {
      JarFile coreinf = new JarFile(fileName);
      Manifest manifest = coreinf.getManifest();
      // The version is read from the "common" section of the manifest rather than its main
      // attributes.
      Attributes attrs = manifest.getAttributes("common");
      LocalisableString localisedMessage = new LocalisableString(
          TOOLS.LOG_ID_INFORMATIONAL);

      localisedMessage.arg("-- JDE VERSION -- " + attrs
          .getValue(Attributes.Name.SPECIFICATION_VERSION.toString()));

      Trace.kToolsLogger.info(localisedMessage.getMessage());
    } catch (IOException e) {
      throw new RuntimeException(e);
    }
  }

  // __________________________________________________________________________
  /**
   * Log error if property not defined
   * 
   * @param file
   *          property file
   * @param property
   *          name of property
   * @throws AppException
   */
  static void logMissingProperty(String file, String property)
      throws AppException {
    // Always throws; callers rely on it to stop the current check with a missing-property error.
    AppException e = new AppException(TOOLS.RUN_ID_ERR_MISSING_PROPERTY);
    e.arg(file);
    e.arg(property);
    throw e;
  }

  // __________________________________________________________________________
  /**
   * Logs for important infromation retrieved while executing test to the user.
   *
   * @param configuration
   *          the configuration item
   * @param info
   *          the configuration value
   *
   */
  static void logConfigInformation(String configuration, String info) {
    // The two arguments are placed into the message in order: the item's name first, then its
    // value.
    LocalisableString localisedMessage = new LocalisableString(
        TOOLS.LOG_ID_INF_CONFIGURATION_DETAILS);
    localisedMessage.arg(configuration);
    localisedMessage.arg(info);
    Trace.kToolsLogger.info(localisedMessage.getMessage());
  }
}
