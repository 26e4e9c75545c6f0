package norvora.util.tools.lobmanager;

import norvora.util.internal.BizTransaction;
import norvora.util.resources.Configuration;
import norvora.util.tools.util.ParseDataManagerDDL;
import norvora.util.transaction.TransactionInfo;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

import org.apache.tools.ant.BuildException;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;

/**
 * <p>
 * This class enables external files to be referenced from an updatable field in
 * a single record onto a table in the database.
 * </p>
 */
public class LobManager {
  /**
   * The state is static and shared. main must set these fields before execute is called.
   */
  private static File stInputdir; // input directory where insert file resides

  private static File stConfigfile; // database configuration file

  /**
   * Entries take the form TABLE_FIELD in upper case. For example, table "Address" with key
   * "addressID" gives "ADDRESS_ADDRESSID". This list is added to on every parse.
   */
  private static List<String> stPrimaryKeys = new ArrayList<>();

  private static String stCuramsdej;

  private static final String kDisableDatabaBaseCallback = "-disable.database.callback";

  private static String stBasedir;

  /**
   * Default constructor which performs no initialisation
   */
  LobManager() {
    // Default constructor which performs no initialisation
  }

  /**
   * <p>
   * Public main method (also called by Ant)
   * </p>
   *
   * @param arguments
   *          The supplied arguments.
   */
  public static void main(String[] arguments) {
    // validate args
    if (arguments.length != 5) {
      // Exactly five arguments are required, in this order: input directory, config file, SDEJ
      // path, base directory, flag.
      throw new BuildException("Invalid parameters");
    }

    stInputdir = new File(arguments[0]);
    stConfigfile = new File(arguments[1]);
    stCuramsdej = arguments[2];
    stBasedir = arguments[3];

    // The fifth argument only switches the callback off when it matches this text, ignoring case.
    // Any other value leaves the setting alone.
    if (kDisableDatabaBaseCallback.equalsIgnoreCase(arguments[4])) {
      Configuration.setProperty(
        "norvora.custom.disable.database.callback",
        "true");
    }

    // now execute
    LobManager launcher = new LobManager();

    launcher.execute();

  }

  /**
   * Invoked by Ant. It takes all the required information from the validated
   * command line arguments.
   *
   */
  public void execute() throws BuildException {

    BuildException buildException = null;
    // Validation and the start of the transaction run outside the try, so a failure in either
    // happens before there is anything to commit or roll back.
    validateArguments();
    beginTx();
    String tableName = null;
    File lobFile = null;
    try {

      SAXBuilder builder = new SAXBuilder();
      ProcessLob processLob = new ProcessLob();
      // The input file must be named LobInsert.xml and sit directly inside the input directory.
      Document doc = builder.build(new File(stInputdir + File.separator
        + "LobInsert.xml"));
      Element root = doc.getRootElement();
      ParseDataManagerDDL parseDataMangerDDL = new ParseDataManagerDDL();
      // The primary key list must be filled before checkParameters runs, because checkParameters
      // filters against it.
      parseForPrimaryKeys(parseDataMangerDDL.parseDatabaseDDLFiles(stConfigfile,
        stCuramsdej, stBasedir, "primarykeys"));
      Element lob = root.getChild("lob");

      @SuppressWarnings("unchecked")
      List<Element> tableTags = lob.getChildren("table");

      Iterator<Element> tableTagsIterator = tableTags.iterator();

      // This counter follows the internal placeholder numbers that DataManager gave to the clobs,
      // one for each clob entry in LobInsert.xml order, so the values run 0, 1, 2 and so on.
      int count = 0;
      while (tableTagsIterator.hasNext()) {
        Element table = tableTagsIterator.next();
        tableName = table.getAttributeValue("tablename");
        String lobField = table.getAttributeValue("field");
        lobFile = new File(table.getAttributeValue("locator"));

        String lobType = table.getAttributeValue("lobtype");

        @SuppressWarnings("unchecked")
        List<Element> whereClause = table.getChildren("parameter");

        // retrieve fieldname of current lob and add it to the where clause if
        // no primary key parameter was supplied.
        String lobFieldName = table.getAttribute("field").getValue();
        // Only parameters that name a primary key column of this table are kept. Others are
        // dropped in silence.
        List<Element> primaryKeysElements = checkParameters(tableName,
          whereClause);

        if (primaryKeysElements.size() == 0) {
          if ("blob".equalsIgnoreCase(lobType)) {
            // a blob has no placeholder value, so its row is found by its other columns
            primaryKeysElements.addAll(whereClause);
          } else {
            primaryKeysElements.add(formLobParameter(lobFieldName, lobType, count));
          }
        }
        if ("clob".equalsIgnoreCase(lobType)) {
          ++count;
        }

        String encodingType = table.getAttributeValue("encoding");

        processLob.updateTable(tableName, lobType, lobField, lobFile,
          primaryKeysElements, TransactionInfo.getInfo().getInfoConnection(),
          encodingType);
      }
    } catch (IOException e) {
      buildException = new BuildException("LobInsert.xml is not well-formed", e);
      // This return is overridden: finally sees that buildException is set, rolls back, and throws
      // it.
      return;
    } catch (JDOMException e) {
      buildException = new BuildException("LobInsert.xml is not well-formed", e);
      return;
    } catch (Throwable e) {
      buildException = new BuildException(new StringBuilder(
        " tableName: ").append(tableName).append(" lobFile: ").append(lobFile)
          .append("\n").append("LobInsert.xml").append(
            " file processing failed due to ").append("\n").append(
              e.getMessage()).toString(), e);
      return;
    } finally {
      // Commit happens only when every table updated without an error. Any failure rolls back all
      // the tables together.
      if (buildException == null) {
        commitTx();

      } else {
        rollbackTx();

        throw buildException;
      }
    }
  }

  /**
   * Method to form a lob insert parameter if required.
   *
   * @param name
   * @param lobType
   * @param count
   * @return
   */
  private Element formLobParameter(String name, String lobType, int count) {
    // For BLOBs, null is returned instead of an element.
    if ("blob".equalsIgnoreCase(lobType)) { // no need to generate the internal
      // LOB insert number element in case of
      // BLOBs
      return null;
    }
    Element element = new Element("parameter");
    element.setAttribute("name", name);
    // For example, a count of 0 gives the value "norvora-lob-insert-internal:0".
    element.setAttribute("value", "norvora-lob-insert-internal:" + count);
    element.setAttribute("type", lobType);
    return element;
  }

  /**
   * <p>
   * Parses the hashset for primary key elements and adds them to keys.
   * </p>
   *
   * @param primaryKeysChildNodeSet
   */
  @SuppressWarnings("unchecked")
  private void parseForPrimaryKeys(HashSet<Element> primaryKeysChildNodeSet) {
    Iterator<Element> childNodeListIterator = primaryKeysChildNodeSet.iterator();
    while (childNodeListIterator.hasNext()) {
      Element key = childNodeListIterator.next();
      String tableName = key.getAttributeValue("tablename");
      List<Element> attributes = key.getChildren("attribute");
      Iterator<Element> attributesIterator = attributes.iterator();
      while (attributesIterator.hasNext()) {
        Element attribute = attributesIterator.next();
        String fieldName = attribute.getAttributeValue("keyname");
        // The key has the same shape that checkParameters builds, so the two formats must match.
        stPrimaryKeys.add(tableName.toUpperCase() + "_"
          + fieldName.toUpperCase());

      }
    }

  }

  /**
   * Parses the parameters in the Where clause of a lob insert and keeps only
   * those that relate to a primary key.
   *
   * @param tableName
   * @param parameterList
   * @return
   */
  @SuppressWarnings("unchecked")
  private List<Element> checkParameters(String tableName,
    List<Element> parameterList) {

    List<Element> refinedParameters = new ArrayList<>();
    Iterator<Element> parameterIterator = parameterList.iterator();
    while (parameterIterator.hasNext()) {
      Element parameter = parameterIterator.next();
      String name = parameter.getAttributeValue("name");
      // Matching ignores case because both sides are upper-cased.
      if (stPrimaryKeys.contains(tableName.toUpperCase() + "_"
        + name.toUpperCase())) {
        refinedParameters.add(parameter);
      }
    }
    return refinedParameters;
  }

  /**
   * Validate the mandatory arguments
   */
  private void validateArguments() {
    if (stInputdir == null) {
      throw new BuildException("Input directory parameter required");
    }
    if (stConfigfile == null) {
      throw new BuildException("DB configuration file parameter required");
    }
    if (stCuramsdej == null) {
      throw new BuildException("Path to CuranSDEJ parameter required");
    }
    if (stBasedir == null) {
      throw new BuildException("Path to base drectory parameter required");
    }
  }

  /**
   * Begins the transaction to enable the database to accept commits.
   */
  private void beginTx() {

    // This sets up the batch transaction context. TransactionInfo.getInfo() depends on it, both
    // for the connection passed to updateTable and for commit and rollback.
    TransactionInfo.setTransactionInfo(TransactionInfo.TransactionType.kBatch,
      new LobTransaction(), null, "en");
    TransactionInfo.getInfo().begin();
  }

  /**
   * Commits the transaction to execute the updates on the database.
   */
  private void commitTx() {
    TransactionInfo.getInfo().commit();
    TransactionInfo.getInfo().closeConnection();
  }

  /**
   * Rollback the database to its previous state in the event of an error.
   */
  private void rollbackTx() {
    try {
      TransactionInfo.getInfo().rollback();
      TransactionInfo.getInfo().closeConnection();
    } catch (Throwable e) {
      // Only the message is kept; the original cause is not attached.
      throw new BuildException(e.getMessage());
    }
  }

  /**
   * Lob transaction class.
   */
  static class LobTransaction implements BizTransaction {
    /**
     * {@inheritDoc}
     *
     * @see norvora.util.internal.BizTransaction#getName()
     */
    public String getName() {
      return "lobTransaction";
    }

    /**
     * {@inheritDoc}
     *
     * @see norvora.util.internal.BizTransaction#transactional()
     */
    public boolean transactional() {
      // This is reported as transactional so the updates can be committed or rolled back as a
      // single unit.
      return true;
    }
  }

}
