package norvora.util.tools.dataextractor;

import norvora.util.resources.Configuration;
import norvora.util.resources.StringUtil;
import norvora.util.tools.util.ComponentOrderPrecedence;
import norvora.util.transaction.DatabaseConnection;

import java.io.File;
import java.io.FileFilter;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

import org.apache.tools.ant.BuildException;

/**
 * Application to extract static table content and
 * output it to an xml file.
 */
public final class DataExtractor {

  // Variables
  private static File stDDLLocation = null;
  private static File[] stComponentDDLList = null;
  private static File stServerDirectory = null;
  private static String stServerComponentOrder = null;
  private static String stServerLocaleList = null;
  private static File stOutdir = null;
  private static File stScriptsLocation = null;
  private static String stTableName = null;
  private static String stModelName = null;

  // Constants
  private static final String kDataDirectory = "data";
  private static final String kDDL = "ddl";
  private static final String kTablesFile = "_Tables.xml";
  private static final String kDataExtractTracing = "norvora.dataextract.tracing";

  private static String stTracing = "";

  /**
   * Private constructor.
   */
  private DataExtractor() {
      //to prevent instantiation
  }

  /**
   * Get output directory.
   *
   * @return outdir the output directory
   */
  static File getOutputDirectory() {

    return stOutdir;
  }

  /**
   * Get scripts location.
   *
   * @return scriptsLocation the scripts location
   */
  static File getScriptsLocation() {

    return stScriptsLocation;
  }

  /**
   * Get the component-specific DDL location(s).
   *
   * @return stComponentDDLList
   */
  static File[] getComponentDDLList() {

    return stComponentDDLList;
  }

  /**
   * Get the DDL location.
   *
   * @return ddlLocation the DDL location
   */
  static File getDDLLocation() {

    return stDDLLocation;
  }

  /**
   * Main program body.
   */
  public static void main(final String[] arguments) {

    // Options are read in the order given, so "-modelname" must come before "-basedir"; otherwise
    // the DDL file name is built with "null" in place of the model name.
    parseArguments(arguments);

    // Fails fast with a RuntimeException before any database connection is opened if a mandatory
    // path or variable is missing.
    validateArguments();

    Connection con = null;

    ArrayList<StringBuffer> errorList = new ArrayList<StringBuffer>();

    try {
      con = DatabaseConnection.getDatabaseConnection();
      // The extract only reads; marking the connection read-only and auto-commit leaves nothing to
      // commit or roll back.
      con.setReadOnly(true);
      con.setAutoCommit(true);

      final Extractor extractor = new Extractor();

      /*
       * Before extraction we need to find the component-specific
       * DDL locations so that we are ensured of their content
       * prior to extraction.
       */
      setstComponentDDLList();

      // Handle full Data Model extract or single table?
      if (StringUtil.isNullOrEmpty(stTableName)) {
        // The full extract runs the infrastructure tables first, then the model DDL, then each
        // component DDL in precedence order. A failure in any of them stops the run, with no
        // per-table error collection.
        extractor.extractAllTables(con, stScriptsLocation);

        extractor.extractAllTables(con, stDDLLocation);

        for (File iFile : stComponentDDLList) {
            extractor.extractAllTables(con, iFile);
        }
      } else {
        // generate individual table contents into output location
        // tables separated by comma delimiter
        final StringTokenizer st = new StringTokenizer(stTableName, ",");

        String tblName = null;

        while (st.hasMoreTokens()) {
          tblName = st.nextToken().trim();

          try {
            extractor.extractOneTable(con, tblName);
          } catch (BuildException e) {

            if (isTraceEnabled()) {
               e.printStackTrace();
            }
            // Failures without a message are neither listed nor counted, so they do not make the
            // run fail.
            if (e.getMessage() != null) {
               errorList.add(new StringBuffer("['" + tblName + "'"
                   + " table extract failed due to " + e.getMessage() + "]\n"));
            }
          }
        }
      }

      if (errorList.size() > 0) {
        // With tracing on, the stack traces have already been printed, so the summary list is
        // printed only when tracing is off.
        if (!isTraceEnabled()) {
           System.err.append(errorList.toString());
        }
        // The count of failures is put in front of the message, for example "2 Some of the table
        // extract failed...".
        throw new BuildException(errorList.size()
            + " Some of the table extract failed due to above exceptions");
      }

      con.close();
    } catch (SQLException e) {
      // The error list can only be non-empty here if an SQLException came after some tables had
      // already failed, so those failures are still reported.
      if (errorList.size() > 0) {
         System.err.append(errorList.toString());
      }
      try {
        if (con != null) {
          con.close();
        }
      } catch (SQLException sqlE) {
      }

      throw new BuildException(e);
    } finally {
      // Closing again here is harmless after an earlier close. It also covers the BuildException
      // paths, which have no close of their own.
      try {
        if (con != null) {
          con.close();
        }
      } catch (SQLException sqlE) {
      }
    }
  }

  /**
   * Set the component-specific DDL file locations
   */
  private static void setstComponentDDLList() {

    final List<File> directories = ComponentOrderPrecedence.getComponentOrder(
        stServerDirectory.getAbsolutePath(), stServerComponentOrder,
        stServerLocaleList);

    /*
     * Go through our list of ordered component directories and
     * find the component-specific DDL locations (eg.
     * 
     * <component-dir>/data/ddl/<component-name>_Tables.xml
     */

    final List<File> listOfTableFiles = new ArrayList<File>();

    // With no component directories the list stays empty, so an empty array is stored rather than
    // null.
    if (directories.size() != 0) {
      final List<File> dataDirList = ComponentOrderPrecedence
          .getComponentOrderForDir(directories, kDataDirectory);

      final List<File> ddlDirList = ComponentOrderPrecedence
          .getComponentOrderForDir(dataDirList, kDDL);

      // store the ddl directory of this component in a list so
      // all of the DDL components can be processed
      int numberOfFiles = 0;
      for (int directoryIndex = 0; directoryIndex < ddlDirList.size(); directoryIndex++) {

        // Only the first file ending in "_Tables.xml" in each ddl directory is used. listFiles
        // gives no ordering, so with several matches the choice is not fixed.
        final File[] matchingFile = ddlDirList.get(directoryIndex).listFiles(
            new MyFileFilter(kTablesFile));

        if (matchingFile != null && matchingFile.length > 0) {
          listOfTableFiles.add(matchingFile[0]);
          numberOfFiles++;
        }
      }
    }

    // put everything in array<File>
    stComponentDDLList = new File[listOfTableFiles.size()];

    for (int iterator = 0; iterator < listOfTableFiles.size(); iterator++) {
      stComponentDDLList[iterator] = listOfTableFiles.get(iterator);
    }
  }

  /**
   * Parse command line arguments.
   *
   * @param arguments - arguments
   */
  private static void parseArguments(final String[] arguments) {

    // Each option takes the next argument as its value. A trailing option with no value raises
    // ArrayIndexOutOfBoundsException, and unknown options are ignored.
    for (int i = 0; i < arguments.length; i++) {
      if (arguments[i].equalsIgnoreCase("-modelname")) {
        stModelName = arguments[++i];
      } else if (arguments[i].equalsIgnoreCase("-basedir")) {
        // The path is derived from the model name, for example "-basedir /b" with model "M" gives
        // "/b/build/svr/gen/ddl/M_Tables.xml".
        stDDLLocation = new File(arguments[++i] + "/build/svr/gen/ddl/" + 
            stModelName + "_Tables.xml");
      } else if (arguments[i].equalsIgnoreCase("-outdir")) {
        stOutdir = new File(arguments[++i]);
      } else if (arguments[i].equalsIgnoreCase("-curamsdej")) {
        stScriptsLocation = new File(
            arguments[++i] + File.separator + "scripts"
                + "/infrastructure_Tables.xml");
      } else if (arguments[i].equalsIgnoreCase("-tablename")) {
        stTableName = arguments[++i];
      } else if (arguments[i].equalsIgnoreCase("-serverdirectory")) {
        stServerDirectory = new File(arguments[++i]);
      } else if (arguments[i].equalsIgnoreCase("-servercomponentorder")) {
        stServerComponentOrder = arguments[++i];
      } else if (arguments[i].equalsIgnoreCase("-serverlocalelist")) {
        stServerLocaleList = arguments[++i];
      }
    }
  }

  /**
   * Check command line arguments.
   */
  private static void validateArguments() {

    // STEP 1 - Perform validation of mandatory variables
    if (stDDLLocation == null || !stDDLLocation.exists()) {
      throw new RuntimeException(
          "The build/svr/gen/ddl directory cannot be found.");
    }

    if (StringUtil.isNullOrEmpty(stModelName)) {
      throw new RuntimeException("The SERVER_MODEL_NAME "
          + "variable cannot be found.");
    }

    if (stScriptsLocation == null || !stScriptsLocation.exists()) {
      throw new RuntimeException(
          "The NorvoraSDEJ/scripts directory cannot be found.");
    }

    if (stOutdir == null || !stOutdir.exists()) {
      throw new RuntimeException("The output directory cannot be found.");
    }

    if (stServerDirectory == null || !stServerDirectory.exists()) {
      throw new RuntimeException("The SERVER_DIR variable cannot be found.");
    }

    // Component order and locale list only need to be present; an empty string passes.
    if (stServerComponentOrder == null) {
      throw new RuntimeException("The SERVER_COMPONENT_ORDER"
          + " variable cannot be found.");
    }

    if (stServerLocaleList == null) {
      throw new RuntimeException("The SERVER_LOCALE_LIST "
          + "variable cannot be found.");
    }
  }

  /**
   * The configuration lookup is made once and cached as "true" or "false" in stTracing. Later
   * calls use the cached value.
   */
  private static boolean isTraceEnabled() {
    if (stTracing != null && stTracing.equalsIgnoreCase("true")) {
       return true;
    }
    if (stTracing == null || stTracing.equalsIgnoreCase("")) {
      final String tracingSet = Configuration
          .getProperty(DataExtractor.kDataExtractTracing);
      if (tracingSet != null && tracingSet.equalsIgnoreCase("true")) {
          stTracing = "true";
          return true;
      } else {
          stTracing = "false";
      }
    }
    return false;
  }

  /**
   * Used when iterating over the contents of a directory in order to
   * decide which files to process.
   */
  final static class MyFileFilter implements FileFilter {

    /**
     * Used to indicate what files may pass
     */
    private final String endsIn;

    /**
     * Constructor for MyFileFilter.
     *
     * @param endsIn the ends in
     */
    MyFileFilter( final String endsIn) {

      super();

      this.endsIn = endsIn;
    }

    /**
     * {@inheritDoc}.
     */
    @Override
    public boolean accept(final File file) {

      // Matching is a case-sensitive suffix test on regular files only; directories are never
      // accepted.
      final boolean result = file.isFile() && file.getName().endsWith(endsIn);

      return result;
    }

  }
}
