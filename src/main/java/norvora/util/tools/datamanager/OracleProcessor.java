package norvora.util.tools.datamanager;

/**
 * This class handles the ORACLE specific SQL processing such as
 * date handling.
 */
class OracleProcessor extends DefaultSQLProcessor {
  /**
   * System date constant.
   */
  private static final String kSysDate = "SYSDATE";

  /**
   * System datetime constant.
   */
  private static final String kSysDateTime = "SYSTIME";

  /**
   * Extra capacity reserved for the date buffer.
   */
  private static final int kHandleDateSBCapacity = 10;

  /**
   * Constructor.
   */
  OracleProcessor() {
    // The name given to the superclass selects the Oracle DDL mappings resource.
    super("DDLMappingsORA");
  }

  /**
   * Handles the date appropriately to the database.
   *
   * @param date
   * The date string
   *
   * @return The new date string
   */
  @Override
  public String handleDate(String date) {
    String zerotime = "-00.00.00";

    // The extra capacity leaves room for the quotes and the "-00.00.00" suffix, which is 11
    // characters on a 10-character date.
    StringBuffer result = new StringBuffer((date.length()
      + kHandleDateSBCapacity));

    if (date.equalsIgnoreCase(kSysDate)) {
      result.append("'").append(getSysDate())
        .append(zerotime).append("'");
    } else if (date.equalsIgnoreCase(kSysDateTime)) {
      result.append("'").append(getSysTimeStamp()).append("'");
    } else if (date.length() == 10) {
      // A 10-character value is treated as a bare date and given a midnight time, so "2000-01-01"
      // becomes '2000-01-01-00.00.00'; any other length is quoted unchanged.
      result.append("'").append(date).append(zerotime).append("'");
    } else {
      // Surround the date with apostrophes
      result.append("'").append(date).append("'");
    }

    return result.toString();
  }
}
