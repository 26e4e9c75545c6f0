/*
 * Reads every row of the Properties table over a read-only connection and writes the rows, each
 * with its PropDescription locale rows, into a pretty-printed Application.prx XML file in the
 * output directory. It then validates that file against the schema given on the command line. main
 * parses and checks -outdir and -schema, reads norvora.db.type into the shared stDBType, runs the
 * query and hands the positioned result set to writeProperties, which calls writeLocales once per
 * property. getUniqueID and setUniqueID choose binary or long identifier handling from the same
 * configuration, so stDBType must be set before any ID is bound.
 */
package norvora.util.tools.dataextractor;

import norvora.util.resources.Configuration;
import norvora.util.resources.StringUtil;
import norvora.util.resources.UniqueIDUtil;
import norvora.util.tools.util.MergeUtilities;
import norvora.util.transaction.DatabaseConnection;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;

import org.apache.tools.ant.BuildException;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;

/**
 * Serialize the application properties from the database to a prx file.
 */
public final class PropertiesExtractor {

  /**
   * Column names used both in the SELECT lists and in the ResultSet lookups, so each must match a
   * real column of the Properties or PropDescription table.
   */
  private static final String kPropertyID = "propertyID";

  private static final String kCategory = "category";

  private static final String kName = "name";

  private static final String kType = "type";

  private static final String kValue = "value";

  private static final String kDefaultValue = "defaultvalue";

  private static final String kDynamic = "dynamic";

  private static final String kDisplayName = "displayName";

  private static final String kDescription = "description";

  /**
   * The localeIdentifier column is read as one string that writeLocales splits into language and
   * country attributes.
   */
  private static final String kLocale = "localeIdentifier";

  private static final String kColumnSeparator = ", ";

  /* non-JavaDoc
   * Variables.
   */
  private static File stSchema = null;

  private static File stOutdir = null;

  /**
   * Set by main and overwritten on every getUniqueID call; setUniqueID reads it without setting
   * it.
   */
  private static String stDBType = null;

  private PropertiesExtractor() {
  }

  /**
   * Main program body.
   *
   * @param arguments arguments
   * @throws BuildException error during ANT task execution
   */
  public static void main(final String[] arguments) throws BuildException {

    parseArguments(arguments);

    validateArguments();

    // Must run before writeProperties, because setUniqueID in writeLocales compares stDBType to
    // "ZOS".
    stDBType = Configuration.getProperty("norvora.db.type");

    Connection con = null;

    try {
      con = DatabaseConnection.getDatabaseConnection();
      con.setReadOnly(true);
      con.setAutoCommit(true);

      // Builds "SELECT propertyID, category, name, value, type, defaultvalue, dynamic FROM
      // Properties ORDER by Properties.propertyID", so property elements appear in ID order.
      final PreparedStatement prep1 = con
          .prepareStatement("SELECT " + kPropertyID + kColumnSeparator
              + kCategory + kColumnSeparator + kName + kColumnSeparator + kValue
              + kColumnSeparator + kType + kColumnSeparator + kDefaultValue
              + kColumnSeparator + kDynamic + " FROM " + "Properties"
              + " ORDER by " + "Properties" + "." + kPropertyID);

      final ResultSet rs = prep1.executeQuery();

      // An empty Properties table returns here, so no Application.prx is written and no schema
      // validation happens.
      if (!rs.next()) {
        rs.close();
        prep1.close();
        con.close();
        return;
      }

      // writeProperties expects rs to be on the first row already, which this rs.next() call has
      // done.
      writeProperties(con, rs);

      rs.close();
      prep1.close();

      con.close();

    } catch (SQLException e) {
      try {
        if (con != null) {
          con.close();
        }
      } catch (SQLException sqlE) {
      }

      throw new BuildException(e);
    }
  }

  /**
   * Collects one property element per row under a root element; the file is written and validated
   * only after every row has been read.
   */
  private static void writeProperties(final Connection con, final ResultSet rs)
      throws BuildException {

    final Element stRoot = new Element("root");

    try {
      // A do-while is used because the caller has already advanced to the first row; a while loop
      // would skip it.
      do {
        final Element tag = new Element(PRXConstants.kPRXTagProperty);

        // The ID is decoded with the same ZOS rule that setUniqueID uses to bind it, and is used
        // only to look up locale rows, never written out.
        final long propertyID = getUniqueID(rs, kPropertyID);

        // name and dynamic become attributes, while type, value, default-value and category become
        // child elements in that order; getBoolean gives false for a NULL dynamic column.
        tag.setAttribute(PRXConstants.kPRXTagName,
            StringUtil.rtrimSpacesOnly(rs.getString(kName)));

        tag.setAttribute(PRXConstants.kPRXTagDynamic,
            String.valueOf(rs.getBoolean(kDynamic)));

        Element element = new Element(PRXConstants.kPRXTagType);
        element.setText(StringUtil.rtrimSpacesOnly(rs.getString(kType)));
        tag.addContent(element);

        element = new Element(PRXConstants.kPRXTagValue);
        element.setText(StringUtil.rtrimSpacesOnly(rs.getString(kValue)));
        tag.addContent(element);

        element = new Element(PRXConstants.kPRXTagDefaultValue);
        element.setText(StringUtil.rtrimSpacesOnly(rs.getString(kDefaultValue)));
        tag.addContent(element);

        element = new Element(PRXConstants.kPRXTagCategory);
        element.setText(StringUtil.rtrimSpacesOnly(rs.getString(kCategory)));
        tag.addContent(element);

        // Runs a separate PropDescription query per property on the same connection while this
        // result set is still open.
        writeLocales(con, tag, propertyID);

        stRoot.addContent(tag);

      } while (rs.next());

    } catch (SQLException e) {
      throw new BuildException(e);
    }

    final Document doc = new Document();

    doc.setRootElement(stRoot);

    try {
      final XMLOutputter serializer = new XMLOutputter(Format.getPrettyFormat());

      // With outdir /tmp/out on a system using "/" this gives /tmp/out/Application.prx.
      File prxFile = new File(new StringBuilder().append(stOutdir)
          .append(File.separator).append(PRXConstants.kPRXFileName).append(".")
          .append(PRXConstants.kPRXFileExtension).toString());

      serializer.output(doc, new FileOutputStream(prxFile));

      // Validation reads the file back against stSchema; any failure, checked or not, is wrapped
      // in a BuildException by the catch blocks below.
      MergeUtilities.validateFile(prxFile, stSchema);

    } catch (IOException e) {
      throw new BuildException(e);
    } catch (Exception e) {
      throw new BuildException(e);
    }
  }

  /**
   * A property with no PropDescription rows returns early, so it gets no locales element at all
   * rather than an empty one.
   */
  private static void writeLocales(final Connection con, final Element tag,
      final long propertyID) throws SQLException {

    final PreparedStatement prep1 = con
        .prepareStatement("SELECT " + kDisplayName + kColumnSeparator
            + kDescription + kColumnSeparator + kLocale + " FROM "
            + "PropDescription" + " WHERE " + "PropDescription" + "."
            + "propertyID" + " = ?");

    setUniqueID(prep1, 1, propertyID);

    final ResultSet rs = prep1.executeQuery();

    final Element locales = new Element(PRXConstants.kPRXTagLocales);

    if (!rs.next()) {
      rs.close();
      prep1.close();
      return;
    }

    do {
      Element localesFolder = new Element(PRXConstants.kPRXLocalesTagLocale);

      Element localesFolderChild = new Element(
          PRXConstants.kPRXLocalesTagDisplayName);

      localesFolderChild
          .setText(StringUtil.rtrimSpacesOnly(rs.getString(kDisplayName)));

      localesFolder.addContent(localesFolderChild);

      localesFolderChild = new Element(PRXConstants.kPRXLocalesTagDescription);
      localesFolderChild
          .setText(StringUtil.rtrimSpacesOnly(rs.getString(kDescription)));

      localesFolder.addContent(localesFolderChild);
      // Final var string to parse for country and language
      final String locale = StringUtil
          .rtrimSpacesOnly(rs.getString(kLocale));
      
      // Splits at the first underscore: "en_US" gives language "en" and country "US", "zh_TW_x"
      // gives "zh" and "TW_x", while "en" or "_US" (underscore at index 0) is stored whole as the
      // language.
      final int countryStartLocation = locale.indexOf('_');
      if (countryStartLocation > 0) {

        localesFolder.setAttribute(PRXConstants.kPRXLocalesTagLanguage,
            locale.substring(0, countryStartLocation));

        localesFolder.setAttribute(PRXConstants.kPRXLocalesTagCountry,
            locale.substring(countryStartLocation + 1));
      } else {

        localesFolder.setAttribute(PRXConstants.kPRXLocalesTagLanguage, locale);
      }

      locales.addContent(localesFolder);

    } while (rs.next());

    tag.addContent(locales);

    rs.close();
    prep1.close();
  }

  /**
   * Sets the specified value for the specified incremental parameter (which is
   * inserted as a UniqueID)
   *
   * @param statement
   *          prepared statement
   * @param colNumber
   *          column number
   * @param value
   *          value
   * @throws SQLException
   *           SQLException
   */
  private static void setUniqueID(final PreparedStatement statement,
      final int colNumber, final long value) throws SQLException {

    // On ZOS without norvora.db.zos.usebigint set to true, IDs are bound as bytes from
    // UniqueIDUtil, and an ID of 0 is bound as a CHAR NULL; every other database binds the plain
    // long.
    final boolean bZosBigint = Configuration.getBooleanProperty(
        "norvora.db.zos.usebigint", Boolean.FALSE);

    if (stDBType.equalsIgnoreCase("ZOS") && !bZosBigint) {

      if (value == 0) {
        statement.setNull(colNumber, Types.CHAR);
      } else {
        statement.setBytes(colNumber, UniqueIDUtil.longToBytes(value));
      }

    } else {

      statement.setLong(colNumber, value);
    }
  }

  /**
   * Obtains the value of an incremental field, pre-appending a UniqueID if
   * appropriate
   *
   * @param rs
   *          result set to extract from
   * @param columnName
   *          name of the column to get the value from
   *
   * @return the value of the incremental field
   *
   * @throws SQLException
   *           SQLException
   */
  private static long getUniqueID(final ResultSet rs, final String columnName)
      throws SQLException {

    // Re-reads the database type on each row so the decoding here always matches the rule
    // setUniqueID applies later.
    stDBType = Configuration.getProperty("norvora.db.type");

    final boolean bZosBigint = Configuration.getBooleanProperty(
        "norvora.db.zos.usebigint", Boolean.FALSE);

    if (stDBType.equalsIgnoreCase("ZOS") && !bZosBigint) {

      final byte[] bx = rs.getBytes(columnName);

      return UniqueIDUtil.bytesToLong(bx);
    } else {
      return rs.getLong(columnName);
    }
  }

  /**
   * Flags match case-insensitively and each consumes the following argument; unknown arguments are
   * ignored and a repeated flag keeps its last value.
   */
  private static void parseArguments(final String[] arguments) {

    for (int i = 0; i < arguments.length; i++) {
      if (arguments[i].equalsIgnoreCase("-outdir")) {
        stOutdir = new File(arguments[++i]);
      } else if (arguments[i].equalsIgnoreCase("-schema")) {
        stSchema = new File(arguments[++i]);
      }
    }
  }

  /**
   * Both files must exist before any database connection is opened; either failure stops the run
   * with a RuntimeException.
   */
  private static void validateArguments() {
    if (stSchema == null || !stSchema.exists()) {
      throw new RuntimeException("The Properties schema cannot be found.");
    }
    if (stOutdir == null || !stOutdir.exists()) {
      throw new RuntimeException("The output directory cannot be found.");
    }
  }

}
