package norvora.util.tools.configtest;

import norvora.util.exception.LocalisableString;
import norvora.util.resources.Trace;
import norvora.util.tools.TOOLS;

import java.io.File;

/**
 * Class with methods to check the server directory structure.
 *
 */
public final class ServerDirectoryConfiguration {

  private static final String[] kCheckedDirectoryNames = new String[] {
    "model", "source", "ruleset", "workflow"
  };

  /**
   * This is a private constructor to prevent creating instances of this
   * class as all methods in the class are static.
   */

  private ServerDirectoryConfiguration() {
  }

  /**
   * Checks the case of the directory names of the identified server
   * directory. We want to find directories within the component directories
   * that should be in lower case but are not.
   * 
   * @param serverDir
   */

  static void checkCaseOfDirectoryNames(final String serverDir) {

    // The path is built before the null check; a null serverDir yields "null//components", but it
    // is only used in the else branch.
    File serverDirectory = new File(serverDir + "//components");

    if (serverDir == null) {
      LocalisableString localisedMessage =
        new LocalisableString(TOOLS.LOG_ID_WARN_SERVER_DIR_NOT_SPECIFIED);

      Trace.kToolsLogger.warn(localisedMessage.getMessage());
      ConfigTest.setStWarningsFound(true);

    } else {

      File[] components = serverDirectory.listFiles();

      // listFiles returns null when the components directory does not exist.
      if (components != null) {
        for (File component : components) {

          if (component.isDirectory()) {

            // listFiles can return null, for example when the directory cannot be read, and the
            // loop below does not check for it.
            File[] folders = component.listFiles();

            for (File file : folders) {

              for (String checkedDirectoryName : kCheckedDirectoryNames) {

                // Only a name that matches a checked name when case is ignored, but not exactly,
                // is flagged. "Model" triggers a warning, while "model" or "models" does not.
                if (file.getName()
                  .equalsIgnoreCase(checkedDirectoryName) && !file.getName()
                    .equals(checkedDirectoryName)) {

                  LocalisableString localisedMessage =
                    new LocalisableString(
                      TOOLS.LOG_ID_WARN_COMPONENT_DIRECTORY_STRUCTURE_IS_INVALID);
                  localisedMessage.arg(component.getName());
                  localisedMessage.arg(file.getName());

                  Trace.kToolsLogger.warn(localisedMessage.getMessage());
                  ConfigTest.setStWarningsFound(true);
                }
              }
            }
          }
        }
      }
    }
  }

}
