package norvora.util.tools.datamanager;

import norvora.util.resources.DatabaseShortname;

import java.io.IOException;
import java.util.Iterator;
import java.util.List;

import org.jdom.Element;

/**
 * This class processes the unique index description file (XML) and writes the
 * SQL to add each unique index.
 */
class TagUniqueIndicesXML extends ProcessXMLFile {

  // ___________________________________________________________________________
  private static final String kTemplateAddUniqueIndex = getSqlProcessor().getMappingsEntry(
    "templateAddUniqueIndex");

  /**
   * Does required processing. Writes the SQL to the output stream.
   * 
   * @param uniqueConstraints
   *          element containing the uniqueindex elements
   * @throws IOException
   *           in case of I/O problem
   */
  public void execute(Element uniqueConstraints) throws IOException {
    // Only direct "uniqueindex" children are read; each one yields exactly one add-unique-index
    // statement from the shared template.
    List<Element> uniqueIndexesList
      = uniqueConstraints.getChildren("uniqueindex");

    Iterator<Element> indexesIterator = uniqueIndexesList.iterator();

    while (indexesIterator.hasNext()) {
      Element oneIndexElement = indexesIterator.next();

      // Stop at the first missing element.
      if (oneIndexElement == null) {
        // JDOM child lists hold no null entries, so this return ends the loop early only if a list
        // ever does.
        return;
      }

      // Table, index and column names all go through DatabaseShortname.shorten so they match the
      // shortened names used elsewhere in the generated SQL.
      putToken(DataManagerToken.kTokenTableName,
        DatabaseShortname.shorten(oneIndexElement.getAttributeValue("tablename")));

      putToken(DataManagerToken.kIndexName, DatabaseShortname.shorten(
        oneIndexElement.getAttributeValue("indexname")));

      List<Element> indexAttributes = oneIndexElement.getChildren("attribute");

      // Now iterate for each field in the index
      boolean isSecondOrSubsequentField = false;
      // Columns are joined in document order with ", " and no trailing separator, for example
      // fields a and b give "a, b".
      StringBuffer columnsBuffer = new StringBuffer();
      Iterator<Element> indexAttributesIterator = indexAttributes.iterator();

      while (indexAttributesIterator.hasNext()) {
        Element attribute = indexAttributesIterator.next();

        // The flag puts the separator before every field but the first; an index with no attribute
        // children gives an empty field list.
        if (isSecondOrSubsequentField) {
          columnsBuffer.append(", ");
        }
        columnsBuffer.append(DatabaseShortname.shorten(
          attribute.getAttributeValue("field")));
        isSecondOrSubsequentField = true;
      }

      // Tokens are overwritten on each pass, so every statement uses only the current index's
      // table, name and columns.
      putToken(DataManagerToken.kFieldList, columnsBuffer.toString());

      // Build the index and write it to the output SQL stream
      getOutputSQLStream().write(getTokenTable().replaceToken(
        kTemplateAddUniqueIndex));
      // One statement per line in the output SQL stream.
      getOutputSQLStream().newLine();
    }
  }

}
