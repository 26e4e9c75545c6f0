package norvora.util.tools.dataextractor;

import norvora.util.resources.XMLUtil;
import norvora.util.tools.util.FileUtils;
import norvora.util.transaction.DatabaseConnection;

import java.io.File;
import java.io.IOException;
import java.io.StringWriter;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.apache.tools.ant.BuildException;
import org.jdom.Document;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;

/**
 *
 * Extracts rule sets.
 */
public final class RuleSetExtractor {

  // Variables
  private static String stRuleSetID = null;
  private static String stOutputDir = null;
  private static boolean stNoFormatting = false;

  /**
   * Private constructor.
   */
  private RuleSetExtractor() {
   //to prevent instantiation
  }

  /**
   * Main program body.
   *
   * @param arguments command line parameters
   */
  public static void main(final String[] arguments) {

    /*
     * STEP 1 - Parse command line variables
     */
    parseArguments(arguments);

    /*
     * STEP 2 - Connect to the database and fetch the XML
     */
    databaseQuery();
  }

  /**
   * Parse command line arguments.
   *
   * @param arguments command line parameters
   */
  private static void parseArguments(final String[] arguments) {

    for (int i = 0; i < arguments.length; i++) {
      if (arguments[i].equalsIgnoreCase("-rulesetid")) {
        stRuleSetID = arguments[++i];
      } else if (arguments[i].equalsIgnoreCase("-outputdir")) {
        stOutputDir = arguments[++i];
      } else if (arguments[i].equalsIgnoreCase("-noformatting")) {
        // Only the value "True", in any case, turns formatting off; any other value leaves it on.
        stNoFormatting = "True".equalsIgnoreCase(arguments[++i]);
      }
    }
  }

  /**
   * Query the database for the Rule Set XML.
   *
   * This extractor expects only one Rule Set ID and, therefore,
   * it performs no manipulation of the string used to query the
   * database.
   */
  private static void databaseQuery() {

    // Variables.
    Connection connection = null;
    PreparedStatement statement = null;
    ResultSet rs = null;
    Clob clob = null;

    try {
      // Open a database connection.
      connection = DatabaseConnection.getDatabaseConnection();
      connection.setReadOnly(true);
      connection.setAutoCommit(true);

      // Construct the query statement.
      final String sql =
          "Select" + " DEFINITION " + "From "
              + "  RULESETINFORMATION "
              + "Where " + " RULESETID = ?";

      // Prepare and execute the query
      statement = connection.prepareStatement(sql);
      // Throws NullPointerException if "-rulesetid" was not supplied, since no validation step
      // exists.
      statement.setString(1, stRuleSetID.trim());
      rs = statement.executeQuery();

      // The connection is closed before the RuntimeException, since the SQLException handler does
      // not catch that exception.
      if (!rs.next()) {
        rs.close();
        statement.close();
        connection.close();
        throw new RuntimeException(
            "Rule Set " + stRuleSetID + " cannot be found in database.");
      }

      //Get the CLOB containing the rule set
      clob = rs.getClob("DEFINITION");

      //Pass clob to clobOutput
      clobOutput(clob, stOutputDir);

      //Close the input stream
      if (clob != null) {
        // This opens a fresh reader and closes it immediately; clobOutput read the data through
        // getSubString.
        clob.getCharacterStream().close();
      }

      //Close the result set
      rs.close();

      //Close the statement and connection
      statement.close();
      connection.close();

    } catch (SQLException e) {
      if (connection != null) {
        try {
          connection.close();
        } catch (SQLException ignore) {
        }
      }

      // Wrap SQL exceptions in a BuildException
      throw new BuildException(e);
    } catch (IOException e) {

      // Wrap IO exceptions in a BuildException
      throw new BuildException(e);
    }
  }

  /**
   * Output CLOB to file.
   *
   * @param clob the data to output
   * @param outputDir output directory
   */
  private static void clobOutput(final Clob clob , final String outputDir)
      throws SQLException {

    // The fully qualified name for the output XML file
    final String fullQualifiedFileName = 
        outputDir + File.separator + stRuleSetID + ".xml";

    // Extract the string content of the CLOB
    String s = clob.getSubString(1, (int) clob.length());

    // Unformatted output writes the stored text unchanged; otherwise the text is parsed, so
    // malformed XML fails here.
    if (stNoFormatting) {
      // Write string to XML file
      FileUtils.writeFile(s, new File(fullQualifiedFileName));
    } else {
      //Convert the string into a JDOM document
      final Document document = XMLUtil.convertStringToJDOMDocument(s);

      //Convert JDOM document into string
      final String formattedXMLString = convertDocumentToString(document);

      // Write string to XML file
      FileUtils.writeFile(formattedXMLString, new File(fullQualifiedFileName));
    }
  }

  /**
   * Converts XML document into a nicely-formated string.
   *
   * @param document an XML document
   * @return a nicely formatted string of the XML document contents
   */
  private static String convertDocumentToString(final Document document) {

    // Variables.
    String xmlString = null;

    try {
      final XMLOutputter outputter =
          new XMLOutputter(Format.getPrettyFormat());

      //Convert the document to a properly formatted string
      StringWriter xmlWriter = new StringWriter();
      outputter.output(document, xmlWriter);
      xmlString = xmlWriter.toString();
    } catch (IOException e) {
      // The cause is dropped; only the fixed message reaches the caller.
      throw new RuntimeException(
          "XML document could not be converted to a string.");
    }

    return xmlString;
  }
}
