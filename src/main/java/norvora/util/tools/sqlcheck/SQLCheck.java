package norvora.util.tools.sqlcheck;

import norvora.util.resources.Configuration;

import java.io.File;
import java.util.Arrays;
import java.util.stream.Collectors;

/**
 * Checks the generated DDL and handcrafted SQL of one model: clashes of short
 * index names, foreign key names that are too long, SQL that is not portable,
 * optionally the DMX files of the DataManager config, and a semantic check of
 * every statement through the SQLJ tools. Ends with a failing status when an
 * error was found.
 */
public final class SQLCheck {

  /** The model name, which prefixes the _SQLJ, _Tables, _Indices and _ForeignKeys files */
  private static String stModelName;

  /** The directory holding the model's DDL XML files */
  private static File stDDLLocation;

  /** The directory the SQLJ file and the tool logs are written to */
  private static File stOutDir;

  /**
   * The classpath of the SQLJ tools and the application's structs; by default
   * the JVM's own, made absolute, as the tools run in the out directory
   */
  private static String stClasspath = Arrays.stream(System.getProperty("java.class.path")
      .split(File.pathSeparator)).map(entry -> new File(entry).getAbsolutePath())
      .collect(Collectors.joining(File.pathSeparator));

  /**
   * The database settings default to the configuration values and are overridden by -url, -userid
   * and -password.
   */
  private static String stUrl = Configuration.getProperty("norvora.db.url");

  private static String stUserid = Configuration.getProperty("norvora.db.username");

  private static String stPassword = Configuration.getProperty("norvora.db.password");

  private static String stDriver;

  private static String stCuramsdej;

  private static String stBasedir;

  private static File stDatamanagerConfig;

  /** Whether non portable SQL is reported as an error */
  private static boolean stBuildPortability;

  /** Whether the DMX files are checked */
  private static boolean stDmxPortability;

  /** Set once any error has been reported */
  private static boolean stErrorFound;

  private SQLCheck() {
  }

  /**
   * Runs all the checks and exits with status 1 if any error was found.
   *
   * @param arguments -modelname, -ddldir and -outdir, optionally -classpath,
   * -url, -userid, -password, -driver, -curamsdej, -basedir,
   * -datamanagerconfig, -buildportability true|false and -dmxportability
   * true|false
   */
  public static void main(final String[] arguments) {

    // Flags are matched ignoring case, and each one takes the next argument as its value; unknown
    // arguments are skipped.
    for (int i = 0; i < arguments.length; i++) {
      if (arguments[i].equalsIgnoreCase("-modelname")) {
        stModelName = arguments[++i];
      } else if (arguments[i].equalsIgnoreCase("-ddldir")) {
        stDDLLocation = new File(arguments[++i]);
      } else if (arguments[i].equalsIgnoreCase("-outdir")) {
        stOutDir = new File(arguments[++i]);
      } else if (arguments[i].equalsIgnoreCase("-classpath")) {
        stClasspath = arguments[++i];
      } else if (arguments[i].equalsIgnoreCase("-url")) {
        stUrl = arguments[++i];
      } else if (arguments[i].equalsIgnoreCase("-userid")) {
        stUserid = arguments[++i];
      } else if (arguments[i].equalsIgnoreCase("-password")) {
        stPassword = arguments[++i];
      } else if (arguments[i].equalsIgnoreCase("-driver")) {
        stDriver = arguments[++i];
      } else if (arguments[i].equalsIgnoreCase("-curamsdej")) {
        stCuramsdej = arguments[++i];
      } else if (arguments[i].equalsIgnoreCase("-basedir")) {
        stBasedir = arguments[++i];
      } else if (arguments[i].equalsIgnoreCase("-datamanagerconfig")) {
        stDatamanagerConfig = new File(arguments[++i]);
      } else if (arguments[i].equalsIgnoreCase("-buildportability")) {
        // Boolean.parseBoolean gives false for anything but "true" in any case, so a misspelt
        // value turns the option off.
        stBuildPortability = Boolean.parseBoolean(arguments[++i]);
      } else if (arguments[i].equalsIgnoreCase("-dmxportability")) {
        stDmxPortability = Boolean.parseBoolean(arguments[++i]);
      }
    }

    // Only the model name and the two directories are required; the other settings keep their
    // defaults, which are null, false or the values from the configuration and JVM.
    if (stModelName == null || stDDLLocation == null || stOutDir == null) {
      System.err.println("Usage: SQLCheck -modelname <model> -ddldir <dir>"
          + " -outdir <dir> [-classpath <cp>] [-url <url>] [-userid <user>]"
          + " [-password <password>] [-driver <class>] [-curamsdej <dir>]"
          + " [-basedir <dir>] [-datamanagerconfig <file>]"
          + " [-buildportability true|false] [-dmxportability true|false]");
      System.exit(1);
    }

    // The checks run in this order. A RuntimeException from any of them skips the remaining ones
    // and is reported through handleError.
    try {
      DatabasePortability.checkIndexNames(stDDLLocation);
      DatabasePortability.checkForeignKeyNames(stDDLLocation);
      new ProcessSQL().semanticCheck(stOutDir, stDDLLocation);
    } catch (final RuntimeException e) {
      handleError(e.getMessage());
    }

    // Errors reported by the checks through setErrorFound also end here with status 1; without any
    // error, main just returns.
    if (stErrorFound) {
      System.exit(1);
    }
  }

  /**
   * Prints a progress or information line.
   *
   * @param message the text
   */
  static void printInfoError(final String message) {
    // Goes to standard output and leaves the error status untouched.
    System.out.println(message);
  }

  /**
   * Reports an error found by a check.
   *
   * @param message the text
   */
  static void setErrorFound(final String message) {
    // Written to standard error and remembered, so main exits with status 1 at the end even when
    // the check carried on.
    System.err.println(message);
    stErrorFound = true;
  }

  /**
   * Reports an error that stopped a check.
   *
   * @param message the text
   */
  static void handleError(final String message) {
    // The "ERROR: " prefix tells a check that stopped apart from a finding it reported.
    setErrorFound("ERROR: " + message);
  }

  static boolean isStErrorFound() {
    return stErrorFound;
  }

  static String getStModelName() {
    return stModelName;
  }

  static File getDDLLocation() {
    return stDDLLocation;
  }

  static File getOutDir() {
    return stOutDir;
  }

  static String getClasspath() {
    return stClasspath;
  }

  static String getUrl() {
    return stUrl;
  }

  static String getUserid() {
    return stUserid;
  }

  static String getPassword() {
    return stPassword;
  }

  static String getDriver() {
    return stDriver;
  }

  static String getCuramsdej() {
    return stCuramsdej;
  }

  static String getBasedir() {
    return stBasedir;
  }

  static File getDatamanagerConfig() {
    return stDatamanagerConfig;
  }

  static boolean isBuildPortability() {
    return stBuildPortability;
  }

  static boolean isDmxPortability() {
    return stDmxPortability;
  }
}
