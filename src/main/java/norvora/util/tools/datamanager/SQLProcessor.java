package norvora.util.tools.datamanager;

import norvora.util.resources.Configuration;

import java.util.ResourceBundle;

/**
 * Abstract base class for database specific implementations of common sql blocks.
 * Contains static method to return a subclass implementation of this class for the
 * appropriate database type.
 * <br>
 * Initially instantiates the <code>SystemDate</code> and
 * <code>SystemTimestamp</code> accordingly.
 * <br>
 * For subclass implementors, the database specific sections are retrieved from a
 * mappings properties file.
 * Contains set of macros for retrieving database appropriate 'null', for formating
 * dates, which are essentially blocks of sql statements.
 * <br>
 */

public abstract class SQLProcessor extends DataManager {

  // separators used for ZOS database processing
  private static final String kASCII = "ASCII";

  /**
   * Encodings compared case-insensitively against the configured ZOS encoding; any other value,
   * including an unset one, selects the EBCDIC separator.
   */
  private static final String kUNICODE = "UNICODE";

  /**
   * Used for every database type other than ZOS.
   */
  private static final String kDefaultLineSeparator = "||chr(10)||";

  private static final String kEBCDICLineSeparator = "||x'25'||";

  private static final String kASCIILineSeparator = "||x'0a'||";

  /**
   * Set once in the static block below and shared by all callers; there is exactly one processor
   * per JVM.
   */
  private static SQLProcessor stSqlp;

  /** String length limits read from the SQL mappings. */
  private static final String kStringMediumLengthLimitSpecifier;

  private static final String kStringSmallLengthLimitSpecifier;

  /** Hold the SQL date format. Initialised by the formatDates() method. */
  private static String stSysDate;

  /** Hold the SQL timestamp format. Initialised by the formatDates() method. */
  private static String stSysTimeStamp;

  // initialised to the appropriate instance of an implementation based
  // on properties file setting of the database type.

  static {
    // The database type is read once when the class loads, so changing it later has no effect on
    // which processor is used.
    if (DataManager.getDbtype().equalsIgnoreCase("ORA")) {
      stSqlp = new OracleProcessor();
    } else if (DataManager.getDbtype().equalsIgnoreCase("DB2")) {
      stSqlp = new DB2Processor();
    } else if (DataManager.getDbtype().equalsIgnoreCase("ZOS")) {
      stSqlp = new ZOSProcessor();
    } else if (DataManager.getDbtype().equalsIgnoreCase("H2")) {
      stSqlp = new H2Processor();
    } else {
      // An unrecognised type makes class loading fail, and every later use of this class then
      // fails with NoClassDefFoundError.
      throw new ExceptionInInitializerError("Unknown database type - "
        + getDbtype());
    }

    // These run after stSqlp is assigned because they read from its mappings; moving them above
    // the type check would call a method on null.
    kStringMediumLengthLimitSpecifier = stSqlp
      .getMappingsEntry("stringMediumLengthLimitSpecifier");

    kStringSmallLengthLimitSpecifier = stSqlp
      .getMappingsEntry("stringSmallLengthLimitSpecifier");
  }

  /**
   * Construct an SQLProcessor.
   */
  SQLProcessor() {

    // Calls an abstract method from the constructor, so formatDates in a subclass runs before that
    // subclass's own field initialisers; it must only set the static date and timestamp values.
    initialise();
  }

  /**
   * Initialise the sql date and timestamp mappings to the
   * default database implementation.
   */
  private void initialise() {

    formatDates();
  }

  /**
   * Initialise sql date and timestamp formats in database-specific implementation.
   * This must set the static items <code>stSysDate</code> and
   * <code>stSysTimeStamp</code>.
   */
  protected abstract void formatDates();

  /**
   * Get sql date format (initialised by the formatDates() method).
   * @return sql date format
   */
  String getSysDate() {

    return stSysDate;
  }

  /**
   * Set sql date format (initialised by the formatDates() method).
   * @param date sql date to set
   */
  void setSysDate(final String date) {

    // The date and timestamp are static, so the last constructed processor decides the values seen
    // by every instance.
    stSysDate = date;
  }

  /**
   * Get sql timestamp format (initialised by the formatDates() method).
   * @return sql timestamp format
   */
  String getSysTimeStamp() {

    return stSysTimeStamp;
  }

  /**
   * Set sql timestamp format (initialised by the formatDates() method).
   * @param timeStamp sql timestamp to set
   */
  void setSysTimeStamp(final String timeStamp) {

    stSysTimeStamp = timeStamp;
  }

  /**
   * Get instance of database specific SQL Processor class.
   * @return SQL Processor - database specific
   */
  public static SQLProcessor getInstance() {

    return stSqlp;
  }

  /**
   * Get database appropriate syntax for null.
   * @return null - database specific
   */
  public abstract String handleNull();

  /**
   * Handle text string string concatenation for a database implementation.
   * @param text the text to process
   * @return the text - database specific
   */
  public abstract String handleText(String text);

  /**
   * Handle date string processing for a database implementation.
   * @param date string
   * @return date - database specific
   */
  public abstract String handleDate(String date);

  /**
   * Handle timestamp string processing for a database implementation.
   * @param timeStamp string
   * @return timestamp - database specific
   */
  public abstract String handleTimeStamp(String timeStamp);

  /**
   * Handle ID string processing for a database implementation.
   * @param id string
   * @return id - database specific
   */
  public abstract String handleID(String id);

  /**
   * Handle boolean string processing for a database implementation.
   * @param bool string
   * @return boolean - database specific
   */
  public abstract String handleBool(String bool);

  /**
   * Get the mappings file associated with this sql processor.
   * @return mappings file
   */
  public abstract ResourceBundle getMappingsFile();

  /**
   * Get string from database specific properties file.
   * @param entry string
   * @return string - database specific
   */
  public abstract String getMappingsEntry(String entry);

  /**
   * @return the stringSmallLengthLimit
   */
  public int getStringSmallLengthLimitSpecifier() {

    // Parsed on every call; a missing or non-numeric mapping entry throws NumberFormatException
    // here rather than at class load.
    return Integer.parseInt(kStringSmallLengthLimitSpecifier);
  }

  /**
   * @return the kStringMediumLengthLimitSpecifier
   */
  public int getStringMediumLengthLimitSpecifier() {

    return Integer.parseInt(kStringMediumLengthLimitSpecifier);
  }

  /**
   * Returns a line separator that can be used within a SQL statement.
   * The separator used depends on the database configuration
   * and data encoding.
   *
   * @return a line separator for use in a SQL statement.
   */
  public String getNewLineSeparator() {

    String lineSeparator = kDefaultLineSeparator;

    // If ZOS database, then we need to check configured character encoding
    if (DataManager.getDbtype().equalsIgnoreCase("ZOS")) {
      // Read on every call, so a change to the encoding property takes effect without reloading
      // the class.
      final String zosEncoding = Configuration
        .getProperty("norvora.db.zos.encoding");

      if (kASCII.equalsIgnoreCase(zosEncoding)
        || kUNICODE.equalsIgnoreCase(zosEncoding)) {
        lineSeparator = kASCIILineSeparator;
      } else {
        lineSeparator = kEBCDICLineSeparator;
      }
    } // end of ZOS database check
    return lineSeparator;
  }

}
