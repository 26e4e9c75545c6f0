/*
 * Turns a uniqueconstraints element into SQL: every association under each constraint child yields
 * one unique constraint statement on the shared SQL output stream. Each association sets the table
 * name, optional constraint name and column list tokens, all shortened, then expands either the
 * named or the unnamed template against the token table. A non-empty constraintname selects the
 * named template, and a missing or empty one selects the unnamed template.
 */
package norvora.util.tools.datamanager;

import norvora.util.resources.DatabaseShortname;

import java.io.IOException;
import java.util.Iterator;
import java.util.List;

import org.jdom.Element;

/**
 * Adds unique constraints.
 *
 */
class TagUniqueConstraints extends ProcessXMLFile {

  /** The capacity to be used for the unique constraints string buffer.*/
  private final static int kUniqueConstraintsSBCapacity = 18;

  /** The SQL template for adding a unique constraint. */
  private final static String kTemplateAddUniqueConstraint = getSqlProcessor().getMappingsEntry("templateAddUniqueConstraint");

  /** The SQL template for adding a named unique constraint. */
  private final static String kTemplateAddNamedUniqueConstraint =
    getSqlProcessor().getMappingsEntry("templateAddNamedUniqueConstraint");

  /**
   * Implementation of ProcesssXMLFile::execute(Element tag).
   * Invoked when process "uniqueconstraints" element.
   *
   * @param tag XML element currently being processed.
   *
   * @throws IOException If an I/O error occurs.
   */
  public void execute(Element tag) throws IOException {

    Element uniqueConstraints = tag;
    List<Element> constraintsList = uniqueConstraints.getChildren(
        "constraint");
    Iterator<Element> constraintsIterator = constraintsList.iterator();

    while (constraintsIterator.hasNext()) {
      Element constraints = constraintsIterator.next();

      if (constraints == null) {
        return;
      }

      List<Element> associationGroups = constraints.getChildren("association");
      Iterator<Element> associationIterator = associationGroups.iterator();

      while (associationIterator.hasNext()) {
        Element constraint = associationIterator.next();
        // The table name token is replaced for every association, so each statement uses its own
        // table.
        putToken(DataManagerToken.kTokenTableName,
            DatabaseShortname.shorten(constraint.getAttributeValue(
                "tablename")));

        String constraintNameUnshortened = constraint.getAttributeValue ("constraintname");
        String appropriateUniqueConstraintToken;

        // The template is picked here but expanded only after the field list token is set below,
        // so all tokens are in place when replaceToken runs.
        if ((constraintNameUnshortened != null) && (constraintNameUnshortened.length() > 0)) {
          putToken(DataManagerToken.kConstraintName, DatabaseShortname.shorten(constraintNameUnshortened));

          appropriateUniqueConstraintToken = kTemplateAddNamedUniqueConstraint;
        } else {
          appropriateUniqueConstraintToken = kTemplateAddUniqueConstraint;
        }

        List<Element> attributes = constraint.getChildren("attribute");
        Iterator<Element> attributesIterator = attributes.iterator();

        // Initial capacity only, at 18 characters per field; the buffer grows as needed.
        StringBuffer columns =
          new StringBuffer(attributes.size() * kUniqueConstraintsSBCapacity);

        boolean notFirstAttempt = false;

        while (attributesIterator.hasNext()) {
          Element attribute = attributesIterator.next();

          // Fields X, Y and Z join as "X, Y, Z"; the flag keeps a separator off the first field.
          if (notFirstAttempt) {
            columns.append(", ");
          }

          columns.append(DatabaseShortname.shorten(
              attribute.getAttributeValue("field")));

          notFirstAttempt = true;
        }

        putToken(DataManagerToken.kFieldList, columns.toString());

        // One statement per association, each followed by a line break.
        getOutputSQLStream().write(
            getTokenTable().replaceToken(appropriateUniqueConstraintToken));
        getOutputSQLStream().newLine();
      }
    }
  }
}
