/*
 * Turns an indices element into SQL: each indexdetails entry under each index child produces one
 * create-index statement on the shared SQL output stream. For each entry the index name, table
 * name and column list are first stored as tokens, and only then is the template expanded, so
 * every token must be set before replaceToken runs. Each name passes through
 * DatabaseShortname.shorten before it becomes a token.
 */
package norvora.util.tools.datamanager;

import norvora.util.resources.DatabaseShortname;

import java.io.IOException;
import java.util.Iterator;
import java.util.List;

import org.jdom.Element;

/**
 * Creates indices.
 *
 */
class TagIndex extends ProcessXMLFile {

  /** The capacity to be used for the index attribute string buffer.*/
  private final static int kIndexSBCapacity = 18;

  /** The SQL template for creating an index. */
  private final static String kTemplateCreateIndex =
    getSqlProcessor().getMappingsEntry("templateCreateIndex");

  /**
   * Implementation of ProcesssXMLFile::execute(Element tag).
   * Invoked when process "create index <filename>_Indices.xml" element.
   *
   * @param tag XML element currently being processed.
   *
   * @throws IOException If an I/O error occurs.
   */
  public void execute(Element tag) throws IOException {

    Element indices = tag;
    List<Element> indexes = indices.getChildren("index");
    Iterator<Element> indexIterator = indexes.iterator();

    while (indexIterator.hasNext()) {
      Element index = indexIterator.next();
      List<Element> indexAssociation = index.getChildren("indexdetails");
      Iterator<Element> associationIterator = indexAssociation.iterator();

      while (associationIterator.hasNext()) {
        Element association = associationIterator.next();

        putToken(DataManagerToken.kIndexName, DatabaseShortname.shorten(
            association.getAttributeValue("indexname")));

        putToken(DataManagerToken.kTokenTableName,
            DatabaseShortname.shorten(association.getAttributeValue(
                "tablename")));

        List<Element> indexAttribute = association.getChildren(
            "indexattribute");
        Iterator<Element> attributeIterator = indexAttribute.iterator();

        // The size is only an initial capacity of 18 characters per column; longer column lists
        // simply grow the buffer.
        StringBuffer columns =
          new StringBuffer(indexAttribute.size() * kIndexSBCapacity);

        boolean notFirstAttempt = false;

        while (attributeIterator.hasNext()) {
          Element attribute = attributeIterator.next();

          // A separator goes before every column except the first, so columns A and B become "A,
          // B" with no trailing comma.
          if (notFirstAttempt) {
            columns.append(", ");
          }

          columns.append(DatabaseShortname.shorten(attribute.getAttributeValue(
              "attribute")));
          notFirstAttempt = true;
        }

        putToken(DataManagerToken.kFieldList, columns.toString());

        // Writes one statement per indexdetails entry, each followed by a line break.
        getOutputSQLStream().write(
            getTokenTable().replaceToken(kTemplateCreateIndex));
        getOutputSQLStream().newLine();
      }
    }
  }
}
