package norvora.util.tools.datamanager;

import java.io.IOException;
import java.util.Iterator;
import java.util.List;

import org.jdom.Element;

/**
 * Writes one returned-field insert per fieldreturned element.
 */
class TagFieldsReturned extends ProcessXMLFile {
  // _________________________________________________________________________
  // Constants

  private static final String kTemplateReturnedFieldsInsertStatement = getSqlProcessor().
      getMappingsEntry("templateReturnedFieldsInsertStatement");


  /**
   * Initial capacity for SQL insert string Buffer.
   * Makes some effort to avoid that one insert
   * statement goes across more than one line.
   * String Buffer will grow if necessary.
   */
  private static final int kFieldSBCapacity = 2000;

  public void execute(Element tag)
  throws IOException {
    Element child = tag;
    List<Element> tags = child.getChildren("fieldreturned");
    Iterator<Element> tagsIterator = tags.iterator();
    while (tagsIterator.hasNext()) {

      // process a fieldreturned element
      child = tagsIterator.next();

      //  fieldreturned string buffer
      StringBuffer insertValues = new StringBuffer(
          kTemplateReturnedFieldsInsertStatement.length() + kFieldSBCapacity);

      String operationName = getSqlProcessor().handleText ( child.getAttributeValue("operationname"));
      insertValues.append(operationName).append(", ");
      insertValues.append( getSqlProcessor().handleText(child.getAttributeValue("fieldname"))).append(", ");
      String sidName = child.getAttributeValue("sidname");
      // An empty sidname becomes an unquoted SQL null; a missing attribute throws
      // NullPointerException.
      if (sidName.equals("")) {
        sidName = "null";
      } else {
        sidName = getSqlProcessor().handleText(sidName);
      }

      insertValues.append(sidName);
      // The last value is always the literal 1.
      insertValues.append(", ").append("1");

      putToken(DataManagerToken.kFieldValueList, insertValues.toString());
      //write to output file
      getOutputSQLStream().write(getTokenTable().replaceToken(kTemplateReturnedFieldsInsertStatement));
      getOutputSQLStream().newLine();

    }
  }
}
