/*
 * Turns a primarykeys element into SQL, one primary key statement for each name child, built from
 * its tablename, constraintname and attribute keyname values. The table name and column list are
 * stored as tokens, and the chosen template is expanded against the shared token table. When
 * getDbtype is not ORA, the constraint name is shortened and, unless DataManager reports H2, a
 * primary key index statement is written first. Shortening failures are printed to standard error
 * and processing continues, so one bad name does not stop the other keys.
 */
package norvora.util.tools.datamanager;

import norvora.util.exception.AppException;
import norvora.util.exception.AppRuntimeException;
import norvora.util.message.INFRASTRUCTURE;
import norvora.util.resources.DatabaseShortname;

import java.io.IOException;
import java.util.Iterator;
import java.util.List;

import org.jdom.Element;

/**
 * Sets primary keys.
 *
 */
class TagPrimaryKeys extends ProcessXMLFile {

  /** The capacity to be used for the primary key string buffer.*/
  private final static int kPrimaryKeySBCapacity = 18;

  /** SQL template for adding a primary key */
  private final static String kTemplatePrimaryKey =
    getSqlProcessor().getMappingsEntry("templatePrimaryKey");

  /** SQL template for adding a primary key with a named constraint */
  private final static String kTemplatePrimaryKeyNamedConstraint =
    getSqlProcessor().getMappingsEntry("templatePrimaryKeyNamedConstraint");

  /** SQL template for creating an index for a primary key */
  private final static String kTemplateCreateIndexForPrimaryKey =
    getSqlProcessor().getMappingsEntry("templateCreateIndexForPrimaryKey");

  /**
   * Implementation of ProcesssXMLFile::execute(Element tag).
   * Invoked when process "primarykeys" element.
   *
   * @param tag XML element currently being processed.
   *
   * @throws IOException If an I/O error occurs.
   */
  public void execute(Element tag) throws IOException {

    Element primaryKeys = tag;
    List<Element> primaryKeyGroups = primaryKeys.getChildren("name");
    Iterator<Element> primaryKeyGroupIterator = primaryKeyGroups.iterator();

    while (primaryKeyGroupIterator.hasNext()) {
      Element key = primaryKeyGroupIterator.next();

      putToken(DataManagerToken.kTokenTableName,
          DatabaseShortname.shorten(key.getAttributeValue("tablename")));

      List<Element> attributes = key.getChildren("attribute");
      Iterator<Element>attributesIterator = attributes.iterator();

      StringBuffer columns =
        new StringBuffer(attributes.size() * kPrimaryKeySBCapacity);

      boolean notFirstAttempt = false;

      while (attributesIterator.hasNext()) {
        Element attribute = attributesIterator.next();

        if (notFirstAttempt) {
          columns.append(", ");
        }

        columns.append(DatabaseShortname.shorten(
            attribute.getAttributeValue("keyname")));

        notFirstAttempt = true;
      }

      putToken(DataManagerToken.kFieldList, columns.toString());

      String primaryKeyConstraintName =
          key.getAttributeValue("constraintname");

      // A null or empty constraintname selects the unnamed template below.
      boolean useNamedPrimaryKeyConstraint =
          (primaryKeyConstraintName != null)
            && (primaryKeyConstraintName.length() > 0);

      // if not ORA, generate pk index
      if (!getDbtype().equalsIgnoreCase("ORA")) {

        if (useNamedPrimaryKeyConstraint) {
          try {
            // Only this branch shortens the constraint name; for ORA the attribute value reaches
            // the constraint token as written.
            primaryKeyConstraintName =
                DatabaseShortname.shorten(primaryKeyConstraintName);
          } catch (final AppRuntimeException e) {
            // Falling back to the unnamed template keeps a name that failed shortening out of the
            // SQL; the message gets the unshortened value because the assignment above did not
            // complete.
            useNamedPrimaryKeyConstraint = false;

            // report failed key length test
            final AppException indexShortNameError =
                new AppException(
                    INFRASTRUCTURE.LOG_ID_COULD_NOT_GENERATE_SHORT_PRIMARY_KEY_CONSTRAINT_NAME);
            indexShortNameError.arg(primaryKeyConstraintName);
            System.err.println(indexShortNameError.getMessage());
            final AppException ae = e.getAppException();
            if (ae != null) {
              System.err.println(ae.getNestedThrowable() + "\n");
            }
          }
        }

        final String tableName = key.getAttributeValue("tablename");

        String primaryKeyIndexName = key.getAttributeValue("indexname");

        try {
          // The index statement comes before the primary key statement in the output and reuses
          // the table name and field list tokens already set for this key.
          if (!DataManager.getDbtype().equalsIgnoreCase("H2")) {
            primaryKeyIndexName =
                DatabaseShortname.shorten(primaryKeyIndexName);

            // Set just before expansion, so the index template sees this key's index name rather
            // than one left from an earlier key.
            putToken(DataManagerToken.kPrimaryKeyName, primaryKeyIndexName);

            final String indexSql =
                getTokenTable().replaceToken(
                    kTemplateCreateIndexForPrimaryKey);

            getOutputSQLStream().write(indexSql);
            getOutputSQLStream().newLine();
          }
        } catch (final AppRuntimeException e) {
          // A failed shortening skips only the index statement; the primary key statement below is
          // still written.
          final AppException indexShortNameError =
              new AppException(
                  INFRASTRUCTURE.LOG_ID_COULD_NOT_GENERATE_SHORT_PRIMARY_KEY_INDEX_NAME);
          indexShortNameError.arg(tableName);
          System.err.println(indexShortNameError.getMessage());
          final AppException ae = e.getAppException();
          if (ae != null) {
            System.err.println(ae.getNestedThrowable() + "\n");
          }
        }
      }

      String primaryKeyTemplate;

      // The constraint name token is set only in the named case, so the unnamed path leaves it
      // untouched.
      if (useNamedPrimaryKeyConstraint) {
        putToken(DataManagerToken.kConstraintName, primaryKeyConstraintName);

        primaryKeyTemplate = kTemplatePrimaryKeyNamedConstraint;
      } else {
        primaryKeyTemplate = kTemplatePrimaryKey;
      }

      getOutputSQLStream().write(
          getTokenTable().replaceToken(primaryKeyTemplate));
      getOutputSQLStream().newLine();
    }
  }
}
