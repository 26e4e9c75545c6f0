/*
 * Holds the configuration test's shared constants: JVM vendor strings, version-token counts,
 * system property keys, configuration file and entry names, and DB2 settings. Being interface
 * fields, all are implicitly public static final, including those written without modifiers, but
 * the interface itself is visible only within its package.
 */
package norvora.util.tools.configtest;

/**
 *
 * Defines the constant variables which are used in configuration test
 * execution.
 *
 */
interface ConfigTestConstants {

  // //////////////////////////////////////////////////////////////////////////
  // JVM Constants
  // //////////////////////////////////////////////////////////////////////////

  public static final String kJavaVendorIBM = "IBM Corporation";

  public static final String kJavaVendorSUN = "Sun Microsystems Inc.";

  public static final String kJavaVendorHP = "Hewlett-Packard Co.";

  /**
   * This is the full JVM vendor string; the AppServer "as.vendor" entry is instead compared
   * against the short literal "BEA" in ConfigTest and DatabaseConfiguration.
   */
  public static final String kJavaVendorBEA = "BEA Systems, Inc.";

  public static final String kJavaVendorOracle = "Oracle Corporation";

  public static final int kNumberOfVersionTokens = 4;

  public static final int kAllowHigherVersionFromToken = 2;

  // //////////////////////////////////////////////////////////////////////////
  // System property Constants
  // //////////////////////////////////////////////////////////////////////////

  public static final String kJavaRuntimeVersion = "java.runtime.version";

  public static final String kJavaVersion = "java.version";

  public static final String kJavaVendor = "java.vendor";

  /**
   * headerInformationals reads this property and puts each File.pathSeparator-separated entry on
   * its own log line.
   */
  public static final String kJavaClassPath = "java.class.path";

  /**
   * This reads the running JVM's install directory, which can differ from the JAVA_HOME
   * environment variable and from the optional fourth command-line argument, although the header
   * logs it under the label "JAVA_HOME".
   */
  public static final String kJavaHome = "java.home";

  public static final String kOsName = "os.name";

  public static final String kHPUX = "HP-UX";

  /**
   * This is a custom system property, so it must be passed to the JVM for the directory case
   * check; if it is absent, System.getProperty returns null, and that null goes straight to
   * checkCaseOfDirectoryNames.
   */
  public static final String kServerDir = "server.dir";

  // /////////////////////////////////////////////////////////////////////////
  // Configuration file names and entries
  // /////////////////////////////////////////////////////////////////////////

  // Configuration file names
  static final String kAppServerFile = "AppServer";

  static final String kJarVersionFile = "third_party_version";

  static final String kToolVersionFile = "third_party_tools_version";

  // /////////////////////////////////////////////////////////////////////////
  // Vendor specific Configuration Entries, Token
  // /////////////////////////////////////////////////////////////////////////

  public static final String kVendorEntry = "as.vendor";

  public static final String kWas = "WebSphere";

  /**
   * This is used as the server name argument in the error raised when the vendor is BEA and the
   * database type is DB2.
   */
  public static final String kWeblogic = "Weblogic";

  public static final String kDev = "DEV";

  public static final String kVersion = "version";

  public static final String kLevel = "level";

  public static final String kAntEntry = "ant";

  public final static String kTokenForLocatingOraVersion = "Release";

  // /////////////////////////////////////////////////////////////////////////
  // Db2 database Configuration Entries
  // /////////////////////////////////////////////////////////////////////////

  public final static int kDb2BufferpoolPageSize = 32768;

  public final static int kDb2BufferpoolSize = 50;

  public final static String kDb2NorvoraBufferpoolName = "HIGHMEM";

  public final static String kDb2NorvoraTableSpaceName = "NORVORA_L";

  public final static String kDb2NorvoraTempTableSpaceName = "NORVORA_T";

  public static final String kPageSizeName = "pagesize";

  public static final String kSizeName = "size";

  public static final String kTblSpName = "tablespace";

  // /////////////////////////////////////////////////////////////////////////
  // Oracle database Configuration Entries
  // /////////////////////////////////////////////////////////////////////////

  public static final int kLengthOfOraVersion = 10;

  // /////////////////////////////////////////////////////////////////////////
  // ZOS database related Configurations
  // /////////////////////////////////////////////////////////////////////////

  public static final String kZosName = "z/OS";
}
