package norvora.util.tools.datamanager;

import norvora.util.resources.Configuration;
import norvora.util.resources.DatabaseShortname;
import norvora.util.resources.StringUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.apache.tools.ant.BuildException;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;
import org.jdom.xpath.XPath;

/**
 * Creates foreign key constraints.
 *
 */
class TagForeignKeys extends ProcessXMLFile {

  /** The capacity to be used for the local field string buffer.*/
  private final static int kLocalFieldSBCapacity = 100;

  /** The capacity to be used for the remote field string buffer.*/
  private final static int kRemoteFieldSBCapacity = 100;

  /** The SQL template for adding a foreign key. */
  private final static String kTemplateAddForeignKey = getSqlProcessor().getMappingsEntry("templateAddForeignKey");

  /** The SQL template for adding a named foreign key. */
  private final static String kTemplateAddNamedForeignKey = getSqlProcessor().getMappingsEntry("templateAddNamedForeignKey");

  /** SQL template for creating an index for a foreign key */
  private final static String kTemplateCreateIndex =
    getSqlProcessor().getMappingsEntry("templateCreateIndex");

  /**
   * Incremented once per association processed and never read in the code shown; it persists
   * across files because it is static.
   */
  private static int stIndexSuffixCounter = 0;

  /** Foreign keys for which an index has already been generated */
  private final static ArrayList<String> kLocalForeignKeyList = new ArrayList<String>();

  /** primary key xml file list for a given component */
  private final static List<String> kPrimaryKeyFileList = new ArrayList<String>();

  /** unique constraint xml file list for a given component */
  private final static List<String> kUniqueConstraintFileList = new ArrayList<String>();

  /** index xml file list for a given component */
  private final static List<String> kIndicesFileList = new ArrayList<String>();

  /**
   * Once more than this many table/column entries have been recorded, the recorded list is dropped
   * and foreign key files are scanned instead.
   */
  private static final int kCacheMaxLimit = 1000;

  /**
   * Foreign key XML files, in configuration order; only consulted after the cache limit has been
   * exceeded.
   */
  private static final List<String> kForeignKeyFileList = new ArrayList<String>();

  private final static String kErrorMessageTxt = "Exception occured when generating index for foreign keys.";

  /**
   * Set only after the configuration was read without error, so a failed read is retried on the
   * next lookup.
   */
  private static boolean stInitialized;

  /**
   * Once true it stays true for the rest of the run, because nothing resets it.
   */
  private static boolean stCacheLimitExceed;

  /**
   * Implementation of ProcesssXMLFile::execute(tag).
   * Invoked when process "foreignkeys" element.
   *
   * @param tag XML element currently being processed.
   * @param fileName file name currently processed.
   *
   * @throws IOException If an I/O error occurs.
   */
  public void execute(Element tag, String fileName) throws IOException {

    // When foreign keys are disabled, no constraints and no supporting indexes are written for
    // this element.
    boolean disableForeignKeys = Configuration
        .getBooleanProperty("norvora.db.disableforeignkeys");

    if (disableForeignKeys) {
      return;
    }

    Element foreignKeys = tag;
    List<Element> foreignKeyGroups = foreignKeys.getChildren("key");
    Iterator<Element> foreignKeyGroupIterator = foreignKeyGroups.iterator();
    StringBuilder warningBuffer = new StringBuilder();

    while (foreignKeyGroupIterator.hasNext()) {
      Element key = foreignKeyGroupIterator.next();

      List<Element> foreignKeyAssociations = key.getChildren("association");
      Iterator<Element> foreignKeyAssociationsIterator = foreignKeyAssociations.iterator();

      while (foreignKeyAssociationsIterator.hasNext()) {
        // Counts every association, including those that later produce no index.
        stIndexSuffixCounter++;
        List<String> keyNameList = new ArrayList<String>();

        StringBuffer fkColTableName = new StringBuffer(20);

        Element association = foreignKeyAssociationsIterator.next();

        // A null association ends the whole element, skipping the warning log and the cache
        // cleanup at the end of this method.
        if (association == null) {
          return;
        }

        fkColTableName.setLength(0);

        // The table token holds the shortened name, while tableName below keeps the raw name for
        // index lookups.
        putToken(DataManagerToken.kTokenTableName,
            DatabaseShortname.shorten(association.getAttributeValue(
                "tablename")));

        List<Element> keyPairs = association.getChildren("foreignkeypair");
        Iterator<Element> keyPairsIterator = keyPairs.iterator();

        String tableName = association.getAttributeValue("tablename");

        // Separators go before every pair except the first, so "A", "B" gives "A, B" with no
        // trailing comma.
        boolean notFirstAttempt = false;

        StringBuffer localFieldsList =
          new StringBuffer(keyPairs.size() * kLocalFieldSBCapacity);

        StringBuffer remoteFieldsList =
          new StringBuffer(keyPairs.size() * kRemoteFieldSBCapacity);

        while (keyPairsIterator.hasNext()) {
          Element keyPair = keyPairsIterator.next();

          if (notFirstAttempt) {
            localFieldsList.append(", ");
            remoteFieldsList.append(", ");
            fkColTableName.append(", ");
          }

          // The uppercased local field names are compared with the other XML files, so matching
          // ignores case; a pair without localfield throws here.
          String temp = keyPair.getAttributeValue("localfield");
          fkColTableName.append(temp.toUpperCase());
          keyNameList.add(temp.toUpperCase());

          localFieldsList.append(DatabaseShortname.shorten(
              keyPair.getAttributeValue("localfield")));

          remoteFieldsList.append(DatabaseShortname.shorten(
              keyPair.getAttributeValue("remotefield")));

          notFirstAttempt = true;
        }

        putToken(DataManagerToken.kOtherTableName,
            DatabaseShortname.shorten(association.getAttributeValue(
                "othertablename")));

        putToken(DataManagerToken.kLocalFieldList, localFieldsList.toString());

        putToken(DataManagerToken.kRemoteFieldList,
            remoteFieldsList.toString());

        // A non-empty constraintname selects the named template; null or empty falls back to the
        // unnamed one.
        String appropriateForeignKeyTemplate;
        String foreignKeyName = association.getAttributeValue("constraintname");

        if ((foreignKeyName != null) && (foreignKeyName.length() > 0)) {
          putToken(DataManagerToken.kConstraintName,
              DatabaseShortname.shorten(foreignKeyName));

          appropriateForeignKeyTemplate = kTemplateAddNamedForeignKey;
        } else {
          appropriateForeignKeyTemplate = kTemplateAddForeignKey;
        }

        String sql =
          getTokenTable().replaceToken(appropriateForeignKeyTemplate);

        // The constraint is written before any index, so an index failure below never suppresses
        // it.
        getOutputSQLStream().write(sql);
        getOutputSQLStream().newLine();
        try {
          // Unnamed foreign keys get no index, because the index name is taken from the constraint
          // name; they are collected for one warning per file.
          if (StringUtil.isNullOrEmpty(foreignKeyName)) {
            warningBuffer
                .append(tableName + " (" + fkColTableName + " )\n ");
          } else {
            if (!isIndexPresent(tableName, keyNameList, fkColTableName, fileName)) {
              putToken(DataManagerToken.kFieldList, localFieldsList.toString());
              putToken(DataManagerToken.kIndexName,
                  DatabaseShortname.shorten(foreignKeyName));
              String indexSql = getTokenTable().replaceToken(kTemplateCreateIndex);

              getOutputSQLStream().write(indexSql);
              getOutputSQLStream().newLine();
              // Records table plus column text, for example "ORDERS" + "CUSTID, SITEID", so a
              // later identical key on the same table gets no second index.
              kLocalForeignKeyList.add(tableName + fkColTableName.toString());
            }
          }
        } catch (Exception e) {
          // Index generation failures are reported without stopping the foreign key output.
          System.out.println(kErrorMessageTxt + e.getMessage());
        }
      }
    }
    // The warning is issued once per element and lists every unnamed key, one per line.
    if (warningBuffer.length() > 0) {
      //log a warning if no index is generated for those need-name foreignkeys
      DataManager.logWarningOrError("We could not auto-generate an index for the following foreign keys found in "
          + fileName + " because these foreign keys need a name \n" + warningBuffer.toString(), false);
    }
    // Runs after each element, so the DataManager lookup caches never outlive a single foreign key
    // file.
    cleanCache();

  }

  /**
   * Method to check if the foreignKey already has a index with the same
   * column or not. Returns boolean value.
   *
   * @param tableName table name
   * @param keyNameList key name list
   * @param fkColTableName foreign key column name
   * @param fkFileName for filtering self check in ForeignKeys.xml
   */
  private boolean isIndexPresent(String tableName, List<String> keyNameList,
      StringBuffer fkColTableName, String fkFileName) {
    // Initialize
    boolean isIndexFound = false;

    // Sorted so the list compares order-independently with the sorted lists built from foreign key
    // files; the list is changed in place.
    Collections.sort(keyNameList);
    // Uses the unsorted, comma-joined text, so the same columns listed in a different order are
    // not treated as a repeat.
    if (kLocalForeignKeyList.contains(tableName + fkColTableName.toString())) {
      return true;
    }

    // Configuration is read lazily, only when the first named key needs an index check.
    if (!stInitialized) {

      System.out.println("Initializing Data Manager configuration ...");
      readDataManagerConfig();
      System.out.println("Data Manager configuration initialized.");
    }

    // Checks run in a fixed order: unique constraints, indices, primary keys, then earlier foreign
    // keys; the first match suppresses the index.
    for (String uniqueConstFile : kUniqueConstraintFileList) {
      List<List<String>> tableUniqueConstraints = DataManager
          .findUniqueConstraintKeyForTable(uniqueConstFile, tableName);

      if (isTableConstraintsPresent(tableUniqueConstraints, keyNameList)) {
        return true;
      }
    }

    for (String indexFile : kIndicesFileList) {
      isIndexFound = DataManager.findIndicesKeyForTable(indexFile, tableName,
          keyNameList);

      if (isIndexFound) {
        return true;
      }

    }

    List<String> checkList = null;

    for (String primaryKeyFile : kPrimaryKeyFileList) {
      checkList = DataManager.findPrimaryKeyForTable(primaryKeyFile, tableName);
      if (checkList != null) {
        // An exact column-set match is required; a primary key that merely starts with the foreign
        // key columns does not count.
        if ((keyNameList.size() == checkList.size())
            && (keyNameList.containsAll(checkList))) {
          return true;
        }
      }
    }

    // Earlier foreign key files are rescanned only after the in-memory list was cleared, so keys
    // recorded before clearing are still found.
    if (stCacheLimitExceed) {

      for (String foreignKeyFile : kForeignKeyFileList) {
        // Scanning stops at the current file, so only files listed before it count, and keys later
        // in the same file are not seen.
        if ((new File(fkFileName)).getPath().equals(new File(foreignKeyFile).getPath())) {
          break;
        }

        boolean isKeyFound = findForeignKeyForTable(foreignKeyFile, tableName, keyNameList);
        if (isKeyFound) {
          return true;
        }

      }
    }
    //create index
    return false;
  }

  /**
   * Identifies whether table constraints are present or not.
   *
   * @param tableUniqueConstraints table unique constraints
   * @param keysToFind key list to be identifieies
   *
   * @return true in case constraints are present, false otherwise
   */
  private boolean isTableConstraintsPresent(List<List<String>> tableUniqueConstraints, final List<String> keysToFind) {
    // Initialize variable
    boolean isFound = false;

    // A null result or null entries count as no match, never as an error.
    if (tableUniqueConstraints != null) {
      Iterator<List<String>> tableConstraintIterator = tableUniqueConstraints.iterator();
      List<String> constraints;
      while (tableConstraintIterator.hasNext()) {
        constraints = tableConstraintIterator.next();
        if (constraints != null) {
          if (keysToFind.size() == constraints.size()) {
            if (keysToFind.containsAll(constraints)) {
              isFound = true;
              break;
            }
          }
        }
      }
    }

    return isFound;
  }

  /**
   * Reads the Data Manager configuration and collects the XML files holding
   * primary keys, unique constraints, indices and foreign keys.
   *
   */
  private void readDataManagerConfig() {
    // read DataManager config file
    String datamanagerConfig = DataManager.getConfigfile();

    try {
      SAXBuilder builder = new SAXBuilder();

      // Parse errors are rethrown as BuildException and stop the build.
      Document doc = builder.build(new File(datamanagerConfig));
      Element root = doc.getRootElement();

      XPath xpath =
        XPath.newInstance("//entry[@base][@name][@type='xml']");
      List<Element> entryNodes = xpath.selectNodes(root);

      for (Element entry : entryNodes) {
        // name of the file
        String nameAttr = entry.getAttributeValue("name");
        // full name of the file
        String fullName =
          (getDir(entry.getAttributeValue("base")) == null) ? ""
              : (getDir(entry.getAttributeValue("base")) + nameAttr);

        if (nameAttr != null) {
          // Files are classified by name suffix first; only files with other names are opened and
          // classified by their top-level tags.
          if (nameAttr.endsWith("_UniqueConstraints.xml")) {
            kUniqueConstraintFileList.add(fullName);
            continue;
          } else if (nameAttr.endsWith("_PrimaryKeys.xml")) {
            kPrimaryKeyFileList.add(fullName);
            continue;
          } else if (nameAttr.endsWith("_Indices.xml")) {
            kIndicesFileList.add(fullName);
            continue;
          } else if (nameAttr.endsWith("_ForeignKeys.xml")) {
            kForeignKeyFileList.add(fullName);
            continue;
          } else if (nameAttr.endsWith("_Batch.xml") || nameAttr.endsWith("_Fids.xml")) {
            continue;
          }

          File file = new File(fullName);
          if (!file.isDirectory() && file.exists()) {

            Document docTemp = builder.build(file);
            Element rootElem = docTemp.getRootElement();
            List<Element> tags = rootElem.getChildren();
            Iterator<Element> tagIterator = tags.iterator();

            while (tagIterator.hasNext()) {
              Element tag = tagIterator.next();
              String tagName = tag.getName();

              // A single file may be added to several lists if it holds several kinds of elements.
              if (tagName.equals("primarykeys")) {
                kPrimaryKeyFileList.add(fullName);
              } else if (tagName.equals("indices")) {
                kIndicesFileList.add(fullName);
              } else if (tagName.equals("uniqueindices")
                  || tagName.equals("uniqueconstraints")) {
                kUniqueConstraintFileList.add(fullName);
              } else if (tagName.equals("foreignkeys")) {
                kForeignKeyFileList.add(fullName);
              }
            }
          }

        }

      }
      stInitialized = true;
    } catch (JDOMException e) {
      throw new BuildException(e);
    } catch (IOException e) {
      throw new BuildException(e);
    }

  }

  /**
   * Gets the value of the SDEJ location.
   *
   * @param type Name from DataManagerConfig file.
   * @return The path and base name used to locate XML file.
   */
  private String getDir(String type) {
    // "basedir" matches in any case, but "sdejscripts" must match exactly; anything else returns
    // null. A null type throws.
    if (type.equalsIgnoreCase("basedir")) {
      return DataManager.getBasedir() + File.separator;
    } else if (type.equals("sdejscripts")){
      return DataManager.getNorvoraSDEJ() + File.separator + "scripts" + File.separator;
    }
    return null;
  }

  /**
   * Checks whether key/index exists in the _ForeignKeys.xml
   *
   * @param fileName foreign keys XML file to search
   * @param tableName tableName
   * @param columnList sorted list of column names to find
   * @return true if key is found else False
   */
  boolean findForeignKeyForTable(String fileName, String tableName,
      List<String> columnList) {
    // Initialize variable.
    boolean isKeyFound = false;
    List<String> keyNameList;
    Iterator<Element> keyPairsIterator;

    try {

      SAXBuilder builder = new SAXBuilder();

      // Each call parses the whole file again; results are not cached.
      Document doc = builder.build(fileName);
      Element root = doc.getRootElement();
      List<Element> foreignKeysList = root.getChildren("foreignkeys");

      if (foreignKeysList.isEmpty()) {
        return isKeyFound;
      }

      // Only the first foreignkeys element in the file is searched.
      Element foreignKeys = foreignKeysList.get(0);
      List<Element> foreignKeyGroups = foreignKeys.getChildren("key");
      Iterator<Element> foreignKeyGroupIterator = foreignKeyGroups.iterator();

      while (foreignKeyGroupIterator.hasNext()) {

        Element key = foreignKeyGroupIterator.next();

        List<Element> foreignKeyAssociations = key.getChildren("association");
        Iterator<Element> foreignKeyAssociationsIterator = foreignKeyAssociations.iterator();

        while (foreignKeyAssociationsIterator.hasNext()) {
          keyNameList = new ArrayList<String>();

          Element association = foreignKeyAssociationsIterator.next();

          if (association == null) {
            continue;
          }

          List<Element> keyPairs = association.getChildren("foreignkeypair");
          keyPairsIterator = keyPairs.iterator();

          String keyTableName = association.getAttributeValue("tablename");

          // The table name comparison ignores case; an association without tablename throws here.
          if (keyTableName.equalsIgnoreCase(tableName)) {

            while (keyPairsIterator.hasNext()) {
              Element keyPair = keyPairsIterator.next();

              String temp = keyPair.getAttributeValue("localfield");

              keyNameList.add(temp.toUpperCase());
            }

            // Sorted so containsAll with equal sizes acts as a set comparison against the sorted
            // column list.
            Collections.sort(keyNameList);

            if (columnList.size() == keyNameList.size()
                && (columnList.containsAll(keyNameList))) {
              return true;
            }
          }
        }
      }
    } catch (JDOMException e) {
      throw new BuildException(e);
    } catch (IOException e) {
      throw new BuildException(e);
    }
    return isKeyFound;
  }

  /**
   * Clear the cache objects.
   */
  private void cleanCache() {
    DataManager.clearCache();
    DataManager.clearIndexCache();
    DataManager.clearUniqueIndexCache();

    // The list is cleared only after it passes the limit, so up to 1001 entries are held.
    if (kLocalForeignKeyList.size() > kCacheMaxLimit) {
      kLocalForeignKeyList.clear();
      stCacheLimitExceed = true;
    }
  }
}
