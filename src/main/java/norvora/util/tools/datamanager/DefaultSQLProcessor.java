package norvora.util.tools.datamanager;

import norvora.util.resources.Configuration;
import norvora.util.resources.DatabaseShortname;
import norvora.util.type.DateTime;

import java.util.ResourceBundle;

/**
 * Provides default implementations of abstract methods from
 * SQLProcessor. Specifically, these methods process SQL value types
 *  using the following information:
 *
 * - Persistence Types
 * - Date Formats
 * - Mapping Groups
 */
public class DefaultSQLProcessor extends SQLProcessor {

  /**
   * "Re-usable" token for sysDate value used during SQL generation.
   * Implementations of this class will be different depending on the
   * database in use.
   */

  protected static final String kSysDate = "SYSDATE";

  /**
   * "Re-usable" token for systime value used during SQL generation.
   * Implementations of this class will be different depending on the
   * database in use.
   */
  protected static final String kSysDateTime = "SYSTIME";

  /** Extra buffer capacity reserved when escaping text values. */
  protected static final int kHandleTextSBCapacity = 50;

  /** Extra buffer capacity reserved when formatting date values. */
  protected static final int kHandleDateSBCapacity = 10;

  /** Backing store - loading this once, during construction. */
  private ResourceBundle mappingsFile;

  // constructor
  DefaultSQLProcessor() {

    // default implementation does not require any properties
  }

  /**
   * The file name is the suffix of a resource bundle under norvora.util.tools.datamanager and must
   * not be null.
   */
  DefaultSQLProcessor(String fileName) {
    String resolvedFileName = fileName;

    // if the mappings category is ZOS, need to check for BIGINT option
    // in server configuration
    if (fileName.equals("DDLMappingsZOS")) {

      // Only ZOS has a BIGINT variant; if the property is absent it defaults to false and the
      // plain ZOS mappings are used.
      boolean bZosBigint = Configuration.getBooleanProperty(
        "norvora.db.zos.usebigint", false);

      if (bZosBigint)
        resolvedFileName = "DDLMappingsZOS-BIGINT";

    }

    // Load appropriate "properties" file via the specialised method.
    mappingsFile = ResourceBundle.getBundle("norvora.util.tools.datamanager."
      + resolvedFileName);

    // Switching short names on sets shared state, so it stays on for every processor made
    // afterwards.
    if (Configuration.getBooleanProperty("norvora.database.shortnames")) {

      DatabaseShortname.setUseShortNames(true);
    }
  }

  /**
   * Colons become dots, so 10:15:30 becomes 10.15.30 and the timestamp reads like
   * 2012-03-04-10.15.30.
   */
  protected void formatDates() {

    // The current time is read twice, so the date and the time may come from two slightly
    // different instants.
    java.sql.Date d = new java.sql.Date(DateTime.getCurrentDateTime().asLong());
    java.sql.Time t = new java.sql.Time(DateTime.getCurrentDateTime().asLong());

    final String sysDate = String.valueOf(d);
    final String sysTimeStamp = d + "-" + t;

    setSysDate(sysDate.replace(':', '.'));
    setSysTimeStamp(sysTimeStamp.replace(':', '.'));
  }

  /**
   * Handles null values: returns "null"
   */
  public String handleNull() {
    return "null";
  }

  /**
   * Handles text values: adds escape characters to apostrophes within
   * the text.
   *
   * WARNING: this method maybe inherited by implementing classes. Be
   * wary of any changes which might affect subclasses.
   *
   * @param text
   *          The String value entered from the User Interface
   * @return A delimited String value
   */
  public String handleText(String text) {
    // Null text throws here, so callers must send null values through handleNull instead.
    StringBuffer result = new StringBuffer(text.length()
      + kHandleTextSBCapacity);
    result.append("'");
    if (text.equals("")) { // empty string
      result.append("'");
      return result.toString();
    }
    // every apostrophe within the text is doubled
    result.append(text.replace("'", "''"));
    result.append("'");

    return result.toString();
  }

  /**
   * Handles date values - surrounds with apostrophe, and makes sure
   * 'SYSDATE' is handled accordingly
   */

  public String handleDate(String date) {

    StringBuffer result = new StringBuffer(date.length()
      + kHandleDateSBCapacity);

    // Both SYSDATE and SYSTIME give only the date, because a date column takes no time part.
    if (date.equalsIgnoreCase(kSysDate)) {
      result.append("'").append(getSysDate()).append("'");
    } else if (date.equalsIgnoreCase(kSysDateTime)) {
      result.append("'").append(getSysDate()).append("'");
    } else {
      // Keeps only the first ten characters, yyyy-MM-dd; input shorter than ten characters throws.
      result.append("'").append(date.substring(0, 10)).append(
        "'");
    }
    return (result.toString());
  }

  /**
   * Handles timestamp values - surrounds with apostrophe, and makes
   * sure 'SYSDATE' and 'SYSTIME' are handled
   */

  public String handleTimeStamp(String timestamp) {

    StringBuffer result = new StringBuffer(timestamp.length()
      + kHandleDateSBCapacity);

    if (timestamp.equalsIgnoreCase(kSysDate)) {
      result.append("'").append(getSysTimeStamp()).append("'");
    } else if (timestamp.equalsIgnoreCase(kSysDateTime)) {
      result.append("'").append(getSysTimeStamp()).append("'");
    } else {
      result.append("'").append(timestamp).append("'");
    }
    return (result.toString());
  }

  /**
   * Handles id values: returns the value
   */
  public String handleID(String id) {

    // Concatenating with "" turns a null id into the text "null".
    return id + "";

  }

  /**
   * Handles boolean values: returns the text surrounded by apostrophe
   */
  public String handleBool(String booleanValue) {

    return (handleText(booleanValue));

  }

  /**
   * Overriding method to return mappings resource bundle. This is
   * populated once only, during construction.
   */
  public ResourceBundle getMappingsFile() {

    return mappingsFile;
  }

  /**
   * This method returns the entries from the appropriate categories
   * file.
   *
   * @param entry
   *          key of the entry in the mappings file
   */
  public String getMappingsEntry(String entry) {

    // Reads the bundle through the shared instance rather than this object; a missing key throws
    // MissingResourceException.
    return getInstance().getMappingsFile().getString(entry);
  }
}
