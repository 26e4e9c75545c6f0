package norvora.util.tools.configtest;

import norvora.util.exception.AppException;
import norvora.util.exception.LocalisableString;
import norvora.util.resources.Configuration;
import norvora.util.resources.Trace;
import norvora.util.tools.TOOLS;
import norvora.util.transaction.DatabaseConnection;

import java.io.File;
import java.sql.Connection;

/**
 *
 * Test the bindings file and connectivity
 *
 *
 */
final class DatabaseConfiguration {

  /**
   * Database type
   */
  private static final String kDbType = Configuration.getDBType();

  /**
   * Application Server vendor
   */
  private static final String kAsVendor = Configuration
      .getProperty(ConfigTestConstants.kVendorEntry,
          ConfigTestConstants.kAppServerFile);

  // ___________________________________________________________________________
  /**
   * Default constructor to prevent instantiation. DatabaseConfiguration is a
   * utility class only providing static methods and is not intended to be
   * instantiated.
   */
  private DatabaseConfiguration() {

  }

  // __________________________________________________________________________
  /**
   * Verify that the bindings file exists. The check only applies when either
   * norvora.db.disable.bindings.generation or norvora.db.enable.bindings.generation
   * is set to true. It then ensures norvora.environment.bindings.location is set
   * and also verifies that the bindings file actually exists.
   * 
   * @throws AppException
   *           thrown when the bindings file does not exist
   *
   */
  static void checkBindingsFile() throws AppException {

    // bindings check where norvora.db.disable.bindings.generation or
    // norvora.db.enable.bindings.generation must set to true in
    // bootstrap.properties
    if ("true".equalsIgnoreCase(Configuration
        .getStaticProperty("norvora.db.disable.bindings.generation"))
        || "true".equalsIgnoreCase(Configuration
            .getStaticProperty("norvora.db.enable.bindings.generation"))) {
      // Verify an existence of bindings file at the path
      // "norvora.environment.bindings.location"

      String bindingsLocation = Configuration.getBindingsLocation();

      // logMissingProperty throws, so a missing location ends this check before the file lookup.
      if (bindingsLocation == null) {
        ConfigTestUtilities.logMissingProperty("Bootstrap",
            "norvora.environment.bindings.location");
      } else {

        File bindingsFile = new File(bindingsLocation);
        if (!bindingsFile.exists()) {
          LocalisableString localisedMessage = new LocalisableString(
              TOOLS.RUN_ID_WARN_BINDINGS_FILE_LOCATION_INVALID);
          localisedMessage.arg(bindingsLocation);
          // Reports only the part of the localised message from the first ':' onwards, colon
          // included; if the message had no ':', indexOf would return -1 and substring would
          // throw.
          ConfigTestUtilities
              .logMissingProperty("Bootstrap",
                  localisedMessage.toString().substring(localisedMessage
                      .toString().indexOf(":"), localisedMessage.toString()
                      .length()));
        }
      }
      // Only reached when the location was set and the file exists, because both failures throw
      // first.
      ConfigTestUtilities.logConfigInformation(
          "norvora.environment.bindings.location", bindingsLocation);
    }
  }

  /**
   * Test to check if norvora.db.disable.bindings.generation property is true in
   * bootstrap.properties
   * 
   */
  static void checkAutoGenerationOfBindings() {

    // Only the disable property is read here; when it is not true, generation is reported as
    // enabled.
    boolean isDisabled = Configuration
        .getBooleanProperty("norvora.db.disable.bindings.generation");

    if (isDisabled) {
      String bindingsLocation = Configuration.getBindingsLocation();
      LocalisableString localisedMessage = new LocalisableString(
          TOOLS.RUN_ID_WARN_DISABLE_BINDINGS_GENERATION);
      localisedMessage.arg(bindingsLocation);
      Trace.kToolsLogger.info(localisedMessage.getMessage());
    } else {
      LocalisableString localisedMessage = new LocalisableString(
          TOOLS.RUN_ID_WARN_ENABLE_BINDINGS_GENERATION);
      Trace.kToolsLogger.info(localisedMessage.getMessage());
    }
  }

  // __________________________________________________________________________
  /**
   * norvora.db.type is set to a valid DB type. norvora.db.type should allow one of
   * the configured values: DB2, ORA, ZOS and H2
   *
   * @throws AppException
   *           thrown when a configuration is not of the required value
   *
   */
  static void checkDatabaseType() throws AppException {
    // Get the configuration items from the configuration files

    if (kDbType != null) {
      /* the 'norvora.db.type' configuration item is set to a valid value */
      ConfigTestUtilities.logConfigInformation("norvora.db.type", kDbType);
    } else {
      // logMissingProperty throws, so the type check below never sees a null kDbType.
      ConfigTestUtilities.logMissingProperty("Bootstrap", "norvora.db.type");
    }

    // check that we have a valid database type: DB2, ORA, ZOS or H2
    if (!kDbType.equalsIgnoreCase("DB2") && !kDbType.equalsIgnoreCase("ORA")
        && !kDbType.equalsIgnoreCase("ZOS")
        && !kDbType.equalsIgnoreCase("H2")) {
      // Types are compared without regard to case, so "db2" and "ora" are also accepted.
      AppException ae = new AppException(
          TOOLS.RUN_ID_ERR_UNSUPPORTED_DATABASE);
      ae.arg("ZOS");
      ae.arg("ORA");
      ae.arg("DB2");
      ae.arg("H2");
      throw ae;
    }

  }

  // __________________________________________________________________________
  /**
   * Test the database connectivity by making a call the static method
   * DatabaseConnection.getDatabaseConnection().
   *
   * @throws AppException
   *           Exception if cannot get database connection.
   *
   */
  static Connection checkDatabaseConnectivity() throws AppException {
    Connection connection = null;
    try {
      // Throwable is caught so that errors from loading the connection class, not only exceptions,
      // are reported as a connection failure.
      connection = DatabaseConnection.getDatabaseConnection();
    } catch (Throwable e) {
      AppException ae = new AppException(
          TOOLS.RUN_ID_ERR_CANNOT_CONNECT_TO_DATABASE);

      // If the cause of ExceptionInInitializerError's is an exception, extract
      // it, so that a more useful message can be printed
      if (e instanceof ExceptionInInitializerError) {
        // getException returns the cause that was thrown during static initialisation; if that
        // cause is null, reading its message throws a NullPointerException.
        ae.arg(((ExceptionInInitializerError) e).getException().getMessage());
      } else {
        ae.arg(e.getMessage());
      }
      /*
       * set warnings found to true as if cannot get connection, then we need to
       * return without finishing other checks
       */
      ConfigTest.setStWarningsFound(true);
      throw ae;
    }
    LocalisableString localisedMessage = new LocalisableString(
        TOOLS.LOG_ID_INF_DATABASE_CONNECTION_ESTABLISHED);
    Trace.kToolsLogger.info(localisedMessage.getMessage());

    return connection;
  }

  // __________________________________________________________________________
  /**
   * Ensure that the 'norvora.db.type' is compatible with the application server.
   * The only invalid configuration is Weblogic with DB2.
   * 
   * @throws AppException
   *           thrown when a configuration is not of the required value
   *
   */
  static void checkDatabaseCompatibilityWithAppServer() throws AppException {
    // check that we appserver is not Weblogic with DB2
    if ("BEA".equalsIgnoreCase(kAsVendor)
        && "DB2".equalsIgnoreCase(kDbType)) {
      // BEA is the vendor value that stands for Weblogic; both comparisons ignore case and handle
      // a null property value without error.
      AppException ae = new AppException(
          TOOLS.RUN_ID_ERR_UNSUPPORTED_DATABASE_APPSERVER_COMBINATION);
      ae.arg(kDbType);
      ae.arg(ConfigTestConstants.kWeblogic);
      throw ae;
    }

  }

}
