package norvora.util.tools.datamanager;

import norvora.util.resources.StringUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;

import org.apache.tools.ant.BuildException;

/**
 * Class that handles processing SQL file, copying its lines to the output
 * SQL file with the current date and timestamp indicators replaced.
 */
class ProcessSQLFile extends DataManager {

  /**
   * Must be initialised before the mapping constants below, which use it during class
   * initialisation.
   */
  private static SQLProcessor stSqlProcessor = SQLProcessor
    .getInstance();

  /** The CURRENT_TIMESTAMP indicator. */
  private static final String kCurrentTimeStamp = "CURRENT_TIMESTAMP('')";

  /** The CURRENT_DATE indicator. */
  private static final String kCurrentDate = "CURRENT_DATE('')";

  /** The actual CURRENT_TIMESTAMP. */
  private static final String kCurrentTimeStampActual = stSqlProcessor
    .getMappingsEntry("currentTimeStampIndicator");

  /** The actual CURRENT_DATE . */
  private static final String kCurrentDateActual = stSqlProcessor
    .getMappingsEntry("currentDateIndicator");

  /**
   * Concatenates all data from the SQL file into the output SQL file.
   *
   * @param fileName
   *        the SQL file to process.
   */
  public void handleSQLFile(File fileName) {

    InputStreamReader inputStreamReader = null;

    try {
      inputStreamReader = new InputStreamReader(new FileInputStream(fileName),
        "UTF-8");

    } catch (final IOException e) {
      throw new BuildException(e);
    }

    final BufferedReader reader = new BufferedReader(inputStreamReader);

    String str;

    try {
      while ((str = reader.readLine()) != null) {

        // We must replace CURRENT_TIMESTAMP with its actual equivalent
        // Check in all static SQL files.
        if (str.indexOf(kCurrentTimeStamp) >= 0) {
          str = StringUtil.replace(str, kCurrentTimeStamp,
            kCurrentTimeStampActual);
        }

        // General way for all static SQL files i.e. not just sqlxml scripts.
        if (str.indexOf(kCurrentDate) >= 0) {
          str = StringUtil.replace(str, kCurrentDate,
            kCurrentDateActual);
        }

        getOutputSQLStream().write(str);
        getOutputSQLStream().newLine();
      }
      // Closing the reader also closes the wrapped stream reader; the second close is harmless.
      reader.close();
      inputStreamReader.close();

    } catch (final Exception e) {

      try {
        reader.close();
        inputStreamReader.close();
      } catch (final IOException ioe) {
        // don't care
      }

      // Any failure, including write errors on the output, ends up as a BuildException after the
      // input is closed.
      throw new BuildException(e);
    }
  }

}
