/*
 * Adapts the default SQL value handling for H2. It loads the DDLMappingsH2 bundle, keeps colons in
 * the current date and time strings, and rewrites non-keyword timestamps into colon form before
 * quoting them.
 */
package norvora.util.tools.datamanager;

import norvora.util.type.DateTime;

import java.text.ParseException;
import java.text.SimpleDateFormat;

class H2Processor extends DefaultSQLProcessor {

  H2Processor() {

    super("DDLMappingsH2");

  }

  protected void formatDates() {

    java.sql.Date d = new java.sql.Date(DateTime.getCurrentDateTime().asLong());
    java.sql.Time t = new java.sql.Time(DateTime.getCurrentDateTime().asLong());

    final String sysDate = String.valueOf(d);
    // Uses a space separator and keeps the colons, unlike the parent, which uses a dash and turns
    // colons into dots.
    final String sysTimeStamp = d + " " + t;

    setSysDate(sysDate);
    setSysTimeStamp(sysTimeStamp);
  }

  public String handleTimeStamp(String timestamp) {

    if (timestamp.equalsIgnoreCase(kSysDate)
      || timestamp.equalsIgnoreCase(kSysDateTime)) {
      return super.handleTimeStamp(timestamp);
    } else {

      SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd-HH.mm.ss");

      try {

        // The input must match the dashed, dotted pattern.
        java.util.Date time = df.parse(timestamp);

        // Change the pattern on the formatter to the required
        // output template
        df.applyPattern("yyyy-MM-dd HH:mm:ss");

        return super.handleTimeStamp(df.format(time));

      } catch (ParseException e) {
        e.printStackTrace(System.out);

      }

      // If parsing fails, an empty string is returned instead of a quoted value.
      return "";
    }
  }

}
