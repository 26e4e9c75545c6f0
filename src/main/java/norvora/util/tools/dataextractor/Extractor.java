package norvora.util.tools.dataextractor;

import norvora.util.exception.LocalisableString;
import norvora.util.resources.DatabaseShortname;
import norvora.util.resources.Trace;
import norvora.util.tools.TOOLS;

import java.io.File;
import java.io.IOException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Iterator;
import java.util.List;

import org.apache.tools.ant.BuildException;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;

/**
 * Provide various extraction utilities to the data extract class.
 */
final class Extractor {

  // Constants
  private static final String kNotWellFormedError = 
      " is not well-formed";

  /**
   * Extract all tables to file
   *
   * @param conn - database connection
   * @param scriptFile - script file
   */
  void extractAllTables(final Connection conn, final File scriptFile) {

    try {
      final SAXBuilder builder = new SAXBuilder();

      final Document doc = builder.build(scriptFile);
      final Element root = doc.getRootElement();
      final Element entities = root.getChild("entities");
      // Assumes the document has an "entities" child; without one, getChildren on null throws a
      // NullPointerException that is not wrapped.
      final List<Element> entityGroups = entities.getChildren("entity");

      final Iterator<Element> entityIterator = entityGroups.iterator();

      // Handle multiple entities in the one DDL file
      while (entityIterator.hasNext()) {
        final Element entity = entityIterator.next();
        /*
         * Get the value of the table name by obtaining the
         * "tablename" attribute from the entity object.
         *  This value will be
         * between the double quotes within tablename="xxxxxxxx".
         */
        final String tableName = entity.getAttributeValue("tablename");

        // Any BuildException from one table ends the whole file, and the entities after it are not
        // extracted.
        extractOneTable(conn, tableName);

      }
    } catch (IOException e) {
      throw new BuildException(scriptFile.getName() + kNotWellFormedError
          + e.getMessage(), e);
    } catch (JDOMException e) {
      throw new BuildException(scriptFile.getName() + kNotWellFormedError
          + e.getMessage(), e);
    }
  }

  /**
   * Extract one table to file
   *
   * @param conn - database connection
   * @param tableName - table name
   */
  void extractOneTable(final Connection conn, final String tableName) {

    final StringBuffer query;

    try {
      query = new StringBuffer();
      query.append("SELECT * FROM ");

      // The query uses the shortened database name, while the original name goes to the log
      // message and to the DMX writer.
      final String shortTableName = DatabaseShortname.shorten(tableName);

      // The table name is appended to the SQL text rather than bound, because identifiers cannot
      // be bind parameters.
      query.append(shortTableName);

      final PreparedStatement prep1 = conn.prepareStatement(query.toString());

      final ResultSet rs = prep1.executeQuery();

      // An empty table only logs an informational message; no DMX file is written for it.
      if (!rs.next()) {
        final LocalisableString localisedMessage = new LocalisableString(
            TOOLS.LOG_ID_INF_DMX_NOT_CREATED);

        localisedMessage.arg(tableName);

        Trace.kToolsLogger.info(localisedMessage.getMessage());

        rs.close();

        prep1.close();

        return;
      }

      final DMXWriter dmxWriter = new DMXWriter();

      // write out xml to file
      dmxWriter.writeDMX(rs, tableName);

      rs.close();

      prep1.close();

    } catch (SQLException e) {
      // The statement and result set are not closed on this path.
      throw new BuildException(e);
    }
  }
}
