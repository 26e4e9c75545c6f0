package norvora.util.tools.datamanager;

import norvora.util.resources.Configuration;
import norvora.util.tools.generator.code.Token;
import norvora.util.tools.generator.code.TokenTable;

import java.io.File;
import java.io.IOException;
import java.util.Iterator;
import java.util.List;

import org.apache.tools.ant.BuildException;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;

/**
 * Processes XML file.
 */
public class ProcessXMLFile extends DataManager {

  // a static reference to the SQLProcessor
  private static SQLProcessor stSqlProcessor = SQLProcessor.getInstance();

  // error messages
  private static final String kUnsupportedTagError = "Unsupported Tag ";

  private static final String kNotWellFormedError = " is not well-formed";

  /**
   * Token Table
   */
  private static TokenTable stTokenTable;

  /**
   * Gets the SQL Processor
   *
   * @return The SQL Processor
   */
  @SuppressWarnings("static-access")
  static SQLProcessor getSqlProcessor() {

    return stSqlProcessor;
  }

  /**
   * Processes XML file which is an sql dataset XML file and adds statements
   * to the output file for inserting record into the table
   *
   * @param fileName
   *                   - XML file name
   * @param fileLocation
   *                   - Sqldataset-> build related location.
   *
   *
   */
  public void handleXMLFile(final File fileName, final String fileLocation) {

    // Any parse or read failure is rethrown as an Ant BuildException naming the file, so one
    // malformed dataset stops the build rather than being skipped.
    try {
      // Get an instance of the XML Saxbuilder
      final SAXBuilder builder = new SAXBuilder();

      // Build document from file
      final Document doc = builder.build(fileName);

      // Get root element
      final Element root = doc.getRootElement();

      // The token table is fetched here on every call and held statically; the tag handlers read
      // it through getTokenTable, so it must be set before any tag is processed.
      stTokenTable = TokenTable.getInstance();

      // Get subelements
      final List<Element> tags = root.getChildren();

      final Iterator<Element> tagIterator = tags.iterator();

      // Children are handled in document order and the first unsupported tag aborts the whole
      // file, so statements already written for earlier tags stay in the output.
      while (tagIterator.hasNext()) {

        final Element tag = tagIterator.next();

        // The full path is passed so that handlers such as the batch handler can derive a model
        // name from the file name.
        processTagElement(tag, fileLocation, fileName.getPath());

      }

    } catch (final IOException e) {

      // The cause message is appended directly after the constant text with no separator.
      throw new BuildException(fileName + kNotWellFormedError
        + e.getMessage(), e);

    } catch (final JDOMException e) {

      throw new BuildException(fileName + kNotWellFormedError
        + e.getMessage(), e);

    }

  }

  /**
   * Inserts the token in the token table stored against the tokenName
   *
   * @param tokenName
   *                   - a reference to a Token
   * @param tokenValue
   *                   - the String to insert
   */
  @SuppressWarnings("static-access")
  void putToken(final Token tokenName, final String tokenValue) {

    stTokenTable.putToken(tokenName, tokenValue);
  }

  /**
   * Processes XML tags
   *
   * @param tag
   *                   - XML tag element
   * @param fileLocation
   *                   - Sqldataset-> build related location
   * @param fileName
   *               - Xml fileName.
   *
   * @throws IOException
   *                    Should any I/O errors occur
   */
  private void processTagElement(final Element tag,
    final String fileLocation, final String fileName) throws IOException {

    // FIDs
    if ("fids".equals(tag.getName())) {

      // A new handler is created for each tag, so no per-tag state carries over between tags or
      // files.
      final TagFid tagFid = new TagFid();

      tagFid.execute(tag);

      return;

    }

    // Fields returned
    if ("fieldsreturned".equals(tag.getName())) {

      final TagFieldsReturned tagFieldsReturned = new TagFieldsReturned();

      tagFieldsReturned.execute(tag);

      return;

    }

    // Indices
    if ("indices".equals(tag.getName())) {

      final TagIndex tagIndex = new TagIndex();

      tagIndex.execute(tag);

      return;

    }

    // Batch
    if ("batches".equals(tag.getName())) {

      final TagBatch tagBatch = new TagBatch();

      // Batch and foreign key handlers also get the file path, while the entities handler gets the
      // build location instead.
      tagBatch.execute(tag, fileName);

      return;

    }

    // Primary keys
    if ("primarykeys".equals(tag.getName())) {

      final TagPrimaryKeys tagPrimaryKeys = new TagPrimaryKeys();

      tagPrimaryKeys.execute(tag);

      return;

    }

    // Unique Indices
    if ("uniqueindices".equals(tag.getName())) {

      final TagUniqueIndicesXML tagUniqueIndices = new TagUniqueIndicesXML();

      tagUniqueIndices.execute(tag);

      return;

    }

    // Unique constraints
    if ("uniqueconstraints".equals(tag.getName())) {

      // Don't process Unique constraints for ZOS database type
      // unless foreign keys are enabled
      if (!"ZOS".equalsIgnoreCase(getDbtype())
        || Configuration.getBooleanProperty("norvora.db.zos.enableforeignkeys")) {
        // Unique constraints are skipped for ZOS unless the foreign key property is set; the same
        // property governs both constraints and foreign keys.
        final TagUniqueConstraints tagUniqueConstraints =
          new TagUniqueConstraints();

        tagUniqueConstraints.execute(tag);
      }

      // A skipped tag still returns here, so it is never reported as unsupported.
      return;
    }

    // Foreign keys
    if ("foreignkeys".equals(tag.getName())) {

      // Don't process foreign keys for ZOS database type (unless we
      // enforce them)
      if (!"ZOS".equalsIgnoreCase(getDbtype())
        || Configuration.getBooleanProperty("norvora.db.zos.enableforeignkeys")) {

        final TagForeignKeys tagForeignKeys = new TagForeignKeys();

        tagForeignKeys.execute(tag, fileName);
      }
      // Foreign keys follow the same ZOS rule as unique constraints above.
      return;

    }

    // entity attributes
    if ("entities".equals(tag.getName())) {

      final TagEntities tagEntities = new TagEntities();

      tagEntities.execute(tag, fileLocation);

      return;
    }

    // Unsupported tag
    throw new BuildException(kUnsupportedTagError + tag.getName());
  }

  /**
   *
   * @return the token table holding the tokens
   */
  @SuppressWarnings("static-access")
  static TokenTable getTokenTable() {

    // Returns null until handleXMLFile has run at least once.
    return stTokenTable;
  }

}
