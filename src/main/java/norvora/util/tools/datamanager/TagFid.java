/*
 * Writes SQL insert statements for each "fid" child of the given element, sending them to the SQL
 * output stream. Each row's values become one comma-separated list, stored in the shared token
 * table under the field value list token and substituted into a mapping template. Rows flagged as
 * a web service get a second insert that links them to a fixed group.
 */
package norvora.util.tools.datamanager;

import java.io.IOException;
import java.util.Iterator;
import java.util.List;

import org.jdom.Element;

class TagFid extends ProcessXMLFile {

  // _________________________________________________________________________
  // Constants

  /**
   * Initial capacity for SQL insert string Buffer.
   * Makes some effort to avoid that one insert
   * statement goes across more than one line.
   * String Buffer will grow if necessary.
   */
  private static final int kFidSBCapacity = 300;

  private static final String kTemplateFIDInsertStatement = getSqlProcessor().
      getMappingsEntry("templateFIDInsertStatement");
  private static final String kTemplateSecurityGroupSIDInsertStatement = getSqlProcessor().
      getMappingsEntry("templateSecurityGroupSIDInsertStatement");

  /**
   * Already quoted as an SQL string literal, so it is appended as is, unlike the attribute values,
   * which go through handleText.
   */
  private static final String kGroupNameValue = "'WEBSERVICESGROUP'";

  public void execute(Element tag)
  throws IOException {
    Element child = tag;
    List<Element> tags = child.getChildren("fid");
    Iterator<Element> tagsIterator = tags.iterator();
    while (tagsIterator.hasNext()) {

      // process a fid element
      child = tagsIterator.next();

      //  fid string buffer
      StringBuffer insertValues = new StringBuffer(
          kTemplateFIDInsertStatement.length() + kFidSBCapacity);

      // The order of appends fixes the order of values: name, projectpackage, codepackage,
      // operation, then fidenabled. fidenabled has no trailing separator and goes through
      // handleBool rather than handleText.
      String fidName = getSqlProcessor().handleText( child.getAttributeValue("name"));
      insertValues.append(fidName).append(", ");
      String projectPackage = getSqlProcessor().handleText( child.getAttributeValue("projectpackage"));
      insertValues.append(projectPackage).append(", ");
      String codePackage =  getSqlProcessor().handleText(child.getAttributeValue("codepackage"));
      insertValues.append(codePackage).append(", ");
      insertValues.append( getSqlProcessor().handleText(child.getAttributeValue("operation"))).append(", ");
      insertValues.append( getSqlProcessor().
          handleBool(child.getAttributeValue("fidenabled")));

      // The token must be set before replaceToken runs, because replacement reads the current
      // token table; each row overwrites the previous row's list.
      putToken(DataManagerToken.kFieldValueList, insertValues.toString());
      //write to output file
      getOutputSQLStream().write(getTokenTable().replaceToken(kTemplateFIDInsertStatement));
      getOutputSQLStream().newLine();

      //process security group fid insert statement
      if (child.getAttributeValue("iswebservice").equals("Y")) {
        // A fresh buffer keeps the FID values out of this list; only the group literal and the fid
        // name are placed in the token.
        insertValues = new StringBuffer(
            kTemplateSecurityGroupSIDInsertStatement.length() + kFidSBCapacity);
        insertValues.append(kGroupNameValue).append(", ");
        insertValues.append( getSqlProcessor().handleText(child.getAttributeValue("name")));
        putToken(DataManagerToken.kFieldValueList, insertValues.toString());
        //write to output file
        getOutputSQLStream().write(getTokenTable().replaceToken(kTemplateSecurityGroupSIDInsertStatement));
        getOutputSQLStream().newLine();
      }
    }
  }
}
