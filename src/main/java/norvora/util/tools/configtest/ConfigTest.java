package norvora.util.tools.configtest;

import norvora.util.exception.AppException;
import norvora.util.exception.LocalisableString;
import norvora.util.resources.Configuration;
import norvora.util.resources.StringUtil;
import norvora.util.resources.Trace;
import norvora.util.tools.TOOLS;

import java.io.File;
import java.sql.Connection;
import java.sql.SQLException;

/**
 * Configuration test for all basic configuration items that are
 * absolutely necessary to start the server. This test fails if one item fails
 * and prints warnings if any other warnings are found during this test.
 */
public final class ConfigTest {

  // __________________________________________________________________________
  /**
   * A flag to indicate whether warnings have been encountered during the
   * config test run.
   *
   */
  private static boolean stWarningsFound = false;

  // ___________________________________________________________________________
  /**
   * Default constructor to prevent instantiation. ConfigTest is a
   * utility class only providing static methods and is not intended to be
   * instantiated.
   *
   */
  private ConfigTest() {

  }

  // __________________________________________________________________________
  /**
   * @param args
   * 
   * <pre>
  arguments:
  0: coreinf.jar location
  1: minimum Ant version
  2: minimum vendor application server version
  3: required JAVA_HOME (optional)
      
   * </pre>
   * 
   */
  public static void main(String[] args) {
    // Positions of the command-line arguments; JAVA_HOME is the only optional one, so three or
    // four arguments are accepted.
    int versionFilePosition = 0;
    int antVersionPosition = 1;
    int vendorVersionPositionFile = 2;
    int javaHomePosition = 3;
    int minimumArguments = 3;
    int maximumArguments = 4;

    LocalisableString localisedMessage = new LocalisableString(
        TOOLS.LOG_ID_INFORMATIONAL);

    localisedMessage.arg("-- CONFIG TEST. --");
    Trace.kToolsLogger.info(localisedMessage.getMessage());

    // displayUsageMessage always throws, so a wrong argument count stops main here before any
    // argument is read.
    if ((args.length < minimumArguments) || (args.length > maximumArguments)) {
      displayUsageMessage();
    }

    String versionFile = args[versionFilePosition].trim();
    String antVersion = args[antVersionPosition].trim();
    String vendorVersionFile = args[vendorVersionPositionFile].trim();
    // JAVA_HOME is the optional last argument
    String javaHome = args.length > javaHomePosition
        ? args[javaHomePosition].trim() : null;

    // Held outside the try so the finally block can close whatever connection was opened, even
    // when a later check throws.
    Connection connection = null;
    try {
      // Log JDE version
      ConfigTestUtilities.logJDEVersion(versionFile);

      // Log information at start of report.
      headerInformationals();

      localisedMessage = new LocalisableString(TOOLS.LOG_ID_INFORMATIONAL);
      localisedMessage.arg("-- DATABASE CONFIGURATION --");
      Trace.kToolsLogger.info(localisedMessage.getMessage());

      // Checking the configuration items such as DB type and appserver type
      String dbType = Configuration.getDBType();
      // The type is checked before connecting, so an unsupported or missing norvora.db.type fails
      // before any connection attempt.
      DatabaseConfiguration.checkDatabaseType();
      DatabaseConfiguration.checkBindingsFile();
      DatabaseConfiguration.checkAutoGenerationOfBindings();
      DatabaseConfiguration.checkDatabaseCompatibilityWithAppServer();
      localisedMessage = new LocalisableString(TOOLS.LOG_ID_INFORMATIONAL);
      localisedMessage.arg("-- DATABASE CONNECTIVITY --");
      Trace.kToolsLogger.info(localisedMessage.getMessage());

      // Checking database connectivity
      connection = DatabaseConfiguration.checkDatabaseConnectivity();
      localisedMessage = new LocalisableString(TOOLS.LOG_ID_INFORMATIONAL);
      localisedMessage.arg("-- DATABASE POST CONFIGURATION --");
      Trace.kToolsLogger.info(localisedMessage.getMessage());

      // Check post configuration based on DB type
      if (dbType.equalsIgnoreCase("DB2")) {
        // A database type other than DB2, ORA or ZOS, such as H2, gets no post-configuration
        // check.
        DatabasePostConfiguration.checkDB2PostConfiguration(connection);
      } else if (dbType.equalsIgnoreCase("ORA")) {
        DatabasePostConfiguration.checkORAPostConfiguration(connection);
      } else if (dbType.equalsIgnoreCase("ZOS")) {
        DatabasePostConfiguration.checkZOSPostConfiguration(connection);
      }

      localisedMessage = new LocalisableString(TOOLS.LOG_ID_INFORMATIONAL);
      localisedMessage.arg("-- VERSIONS. --");
      Trace.kToolsLogger.info(localisedMessage.getMessage());

      localisedMessage = new LocalisableString(TOOLS.LOG_ID_INFORMATIONAL);
      localisedMessage.arg("-- Database Version. --");
      Trace.kToolsLogger.info(localisedMessage.getMessage());

      // Database Version check
      VersionCheck.checkDatabaseVersion(connection);

      localisedMessage = new LocalisableString(TOOLS.LOG_ID_INFORMATIONAL);
      localisedMessage.arg("-- Application server version --");
      Trace.kToolsLogger.info(localisedMessage.getMessage());

      // Application server version check
      VersionCheck.checkAppServerVersion(vendorVersionFile);

      localisedMessage = new LocalisableString(TOOLS.LOG_ID_INFORMATIONAL);
      localisedMessage.arg("-- Java version --");
      Trace.kToolsLogger.info(localisedMessage.getMessage());

      // JVM vendor, version check
      VersionCheck.checkJavaVendor();
      VersionCheck.checkJavaVersion();

      // Getting vendor name
      String asVendor = Configuration.getProperty(
          ConfigTestConstants.kVendorEntry, ConfigTestConstants.kAppServerFile);

      // Java version check for Weblogic
      if ("BEA".equalsIgnoreCase(asVendor) && javaHome != null) {

        localisedMessage = new LocalisableString(TOOLS.LOG_ID_INFORMATIONAL);
        localisedMessage.arg("-- Java Home version --");
        Trace.kToolsLogger.info(localisedMessage.getMessage());

        // The registry file check only runs when the AppServer vendor entry is BEA and the
        // optional JAVA_HOME argument was given.
        VersionCheck.checkWLSJavaHomeAgainstRegistryFile(vendorVersionFile,
            javaHome);
      }

      localisedMessage = new LocalisableString(TOOLS.LOG_ID_INFORMATIONAL);
      localisedMessage.arg("-- Ant version --");
      Trace.kToolsLogger.info(localisedMessage.getMessage());

      // Ant version check
      VersionCheck.checkAntVersion(antVersion);

      localisedMessage = new LocalisableString(TOOLS.LOG_ID_INFORMATIONAL);
      localisedMessage.arg("-- Directory Structure of Component Folders --");
      Trace.kToolsLogger.info(localisedMessage.getMessage());

      // Check Directory location structure of folders
      ServerDirectoryConfiguration.checkCaseOfDirectoryNames(
          System.getProperty(ConfigTestConstants.kServerDir));
    } catch (AppException ae) {
      // report error message and record the warning
      Trace.kToolsLogger.error(ae.getLocalizedMessage());
      // Only the first AppException is reported, because it ends the try block and skips every
      // later check.
      stWarningsFound = true;
    } finally {
      // Closing errors are ignored so that they cannot hide the result of the checks.
      try {
        if (connection != null) {
          connection.close();
        }
      } catch (SQLException e) {
        // nothing to do if we can not close connection
      }
    }

    // Exit the config test if warnings found while checking the
    // configuration
    if (stWarningsFound) {
      localisedMessage = new LocalisableString(TOOLS.LOG_ID_INFORMATIONAL);
      localisedMessage.arg(
          "-- Warnings found, please examine the output above and re-run when resolved --");
      Trace.kToolsLogger.error(localisedMessage.getMessage());

      // A non-zero exit status lets a calling script detect the failure; with no warnings main
      // returns normally.
      System.exit(1);
    }
  }

  // __________________________________________________________________________
  /**
   * Logs information at start of logging output
   */
  private static void headerInformationals() {
    // Log JAVA_HOME;
    ConfigTestUtilities.logConfigInformation("JAVA_HOME",
        System.getProperty(ConfigTestConstants.kJavaHome));
    // Log JVM class path;
    String classpath = System.getProperty(ConfigTestConstants.kJavaClassPath);
    // Splits the class path onto one line per entry, e.g. "a.jar:b.jar" on Unix becomes "a.jar;\n
    // b.jar".
    ConfigTestUtilities.logConfigInformation("classpath",
        StringUtil.replace(classpath, File.pathSeparator, ";\n  "));

  }

  // __________________________________________________________________________
  /**
   * Display the correct usage for calling the script with arguments and throw
   * an error.
   *
   */
  private static void displayUsageMessage() {
    // Only the three required arguments are listed in the usage message; the optional JAVA_HOME is
    // not.
    AppException ae = new AppException(TOOLS.RUN_ID_USAGE_ERROR);
    ae.arg("<coreinf-location>");
    ae.arg("<ant-version>");
    ae.arg("<appserver-version>");

    // A RuntimeException is thrown so that it escapes main instead of being caught as an
    // AppException and counted as a warning.
    throw new RuntimeException(ae.getLocalizedMessage());
  }

  // __________________________________________________________________________
  /**
   * Sets the flag indicating whether warnings have been found.
   *
   * @param warningsFound
   */
  static void setStWarningsFound(boolean warningsFound) {
    // Lets other classes in the package mark the run as failed before they throw, so main exits
    // with status 1.
    stWarningsFound = warningsFound;
  }
}
