package norvora.util.tools.resources;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.jdom.Attribute;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;
import org.jdom.xpath.XPath;

/**
 * Compares two .ddm(x) files in XML format.
 */
public final class DMXCompare {

  /**
   * Usage string to be displayed when inappropriate arguments have been passed
   * to the main method.
   */
  private static final String kUsageString =
      "Usage: DMXCompare PrimaryKeysFile.xml File1.dmx File2.dmx";

  /** Keeps track of differences found.
   */
  private static StringBuffer stDifferences = new StringBuffer();

  /**
   * Default private constructor.
   */
  private DMXCompare() {
  }

  /**
   * Static method that allows other programs to make use of this tool.
   *
   * @param primaryKeysFile
   * A file that contains the names of the primary keys as found in
   * primaryKeys.xml
   * @param fileName1
   * First DMX file to be compared.
   * @param fileName2
   * Second DMX file to be compared.
   *
   * @return
   * String containing the differences found. String is of zero length
   * if nothing was found to be different.
   * @throws IOException
   * Thrown in case of IO errors.
   * @throws JDOMException
   * Thrown when errors arise during parsing of the necessary Documents.
   */
  public static String compareFiles(final String primaryKeysFile,
      final String fileName1, final String fileName2) throws IOException,
      JDOMException {

    stDifferences.setLength(0);
    SAXBuilder builder = new SAXBuilder();
    Document primaryKeyDoc = builder.build(new File(primaryKeysFile));
    Document one = builder.build(new File(fileName1));
    Element oneRoot = one.getRootElement();

    String tableName = oneRoot.getAttributeValue("name");
    if (tableName == null) {
      throw new RuntimeException("The file " + fileName1
          + " does not have a table name attribute.");
    }

    // Keys for the table named in the first file are used for both files.
    List<String> primaryKeyList = getPrimaryKeyNode(primaryKeyDoc, tableName);

    Document two = builder.build(new File(fileName2));
    Element twoRoot = two.getRootElement();

    compareElements(oneRoot, twoRoot, primaryKeyList);

    return stDifferences.toString();

  }

  /**
   * Given a document object that represents the primary keys and the current
   * table name being processed, this method returns a list of primary keys
   * as given in the passed in file.
   *
   * @param primaryKeyDoc
   * Document object that represents the primary keys XML file
   * @param tableName
   * Current DMX table being processed
   * @return
   * List of primary key names as found in the passed in file.
   */
  @SuppressWarnings("unchecked")
  private static List<String> getPrimaryKeyNode(final Document primaryKeyDoc,
      final String tableName) {

    List<String> primaryKeyFields = new ArrayList<String>();

    Element root = primaryKeyDoc.getRootElement();
    Element primarykeys = root.getChild("primarykeys");

    // Assumes a primarykeys element and a tablename attribute on each name; either missing throws
    // NullPointerException.
    List<Element> names = primarykeys.getChildren("name");
    for (Element name : names) {
      if (name.getAttributeValue("tablename").equalsIgnoreCase(tableName)) {
        List<Element> attributes = name.getChildren("attribute");
        for (Element attribute : attributes) {
          primaryKeyFields.add(attribute.getAttributeValue("keyname"));
        }
      }
    }

    return primaryKeyFields;
  }

  /**
   * The main method takes three file names as arguments.
   * @param arguments
   * Parameters: PrimaryKeysFile.xml FILE1.dmx(x) FILE2.dmx(x) - <br>
   * The first parameter is of type String and represents the file name for
   * primaryKeys.xml. The two subsequent parameters represent the file names
   * of the DMX(x) files to be compared.
   * @throws Exception
   * Errors caught during the process.
   */
  public static void main(final String[] arguments) throws Exception {

    if (arguments.length != 3) {
      System.out.println(kUsageString);
      return;
    }

    String result = compareFiles(arguments[0], arguments[1], arguments[2]);
    System.out.println(result);
  }

  /** Compares the tables, columns and rows of the two documents.
   * @param oneRoot
   * Root/parent node from the first document
   * @param twoRoot
   * Root/parent node from the second document
   * @param primaryKeyFields
   * A list containing the document's table primary keys. This is used in
   * the comparison of <row> elements.
   * @throws JDOMException
   * Thrown when error occurred while attempting to match <column>s between
   * two DDM files.
   */
  private static void compareElements(final Element oneRoot, final Element twoRoot,
      final List<String> primaryKeyFields) throws JDOMException {

    compareTables(oneRoot, twoRoot);
    compareColumns(oneRoot, twoRoot);
    compareRows(oneRoot, twoRoot, primaryKeyFields);

  }

  /**
   * This method compares the two <table> nodes of the given documents.
   * @param oneRoot
   * The <table> element node from the first document
   * @param twoRoot
   * The <table> element node from the second document
   */
  private static void compareTables(final Element oneRoot, final Element twoRoot) {

    String tableName1 = oneRoot.getAttributeValue("name");
    String tableName2 = twoRoot.getAttributeValue("name");

    // Only the attribute counts are compared here; name is checked separately.
    if (oneRoot.getAttributes().size() != twoRoot.getAttributes().size()) {
      stDifferences.append("The two <table> elements contain a different"
          + " number of attributes.\n");
    }

    // Throws NullPointerException if the second file's table has no name attribute.
    if (! tableName1.equals(tableName2)) {
      stDifferences.append("The two <table> elements are named differently "
          + tableName1 + " versus " + tableName2 + ".\n");
    }
  }

  /**
   * This method compares the two <column> nodes of the given documents.
   * <column>s are identified by name attribute.
   * Each <column> element from the first document is iterated through and a
   * search for the <column> element of the same name in the other document is
   * performed using XPath.
   * @param oneRoot
   * <table> element node from the first document being compared
   * @param twoRoot
   * <table> element node from the second document being compared
   * @throws JDOMException
   * Thrown when the XPath search fails.
   */
  @SuppressWarnings("unchecked")
  private static void compareColumns(final Element oneRoot, final Element twoRoot)
    throws JDOMException {

    List<Element> columns1 = oneRoot.getChildren("column");
    List<Element> columns2 = twoRoot.getChildren("column");

    // Differing column counts stop the column check without per-column detail.
    if (columns1.size() != columns2.size()) {
      stDifferences.append("The number of <column> elements differ between"
          + " the two DMX files.\n");
      return;
    }

    for (Element column1 : columns1) {
      String columnName = column1.getAttributeValue("name");
      // The absolute path searches from the document root, so it relies on the root element being
      // named table.
      XPath x = XPath.newInstance("/table/column[@name=$columnName]");
      x.setVariable("columnName", columnName);
      Element column2 = (Element) x.selectSingleNode(twoRoot);

      if (column2 == null) {
        stDifferences.append("Matching element cannot be found for "
            + "<column> name " + columnName + ".\n");
      } else {
        compareTwoElements(column1, column2);
      }
    }
  }

  /**
   * This method arranges <row> elements from the two documents to be compared
   * in a matching fashion. This is because rows in a DDM file can be
   * arranged in any order. The table's primary key values are used to match
   * them.
   * @param oneRoot
   * <table> element node from the first document being compared
   * @param twoRoot
   * <table> element node from the second document being compared
   * @param primaryKeyFields
   * A list of the <row>'s primary keys for this table.
   */
  @SuppressWarnings("unchecked")
  private static void compareRows(final Element oneRoot, final Element twoRoot,
      final List<String> primaryKeyFields) {

    /* We need to arrange the rows in some order so we can get the rows to be
     * compared in a reliable order.
     */
    List<Element> rows1 = oneRoot.getChildren("row");
    List<Element> rows2 = twoRoot.getChildren("row");

    // Differing row counts skip all row matching.
    if (rows1.size() != rows2.size()) {
      stDifferences.append("The number of <row> elements differ between"
          + " the two DMX files.\n");
      return;
    }

    /* The rows of each document are put into a map keyed by their primary
     * key values.
     */
    Map<String, Element> row1map = buildMap(rows1, primaryKeyFields);
    // Rows whose key values are equal collapse to one map entry; the later row wins, so duplicates
    // are not compared.
    Map<String, Element> row2map = buildMap(rows2, primaryKeyFields);

    for (Map.Entry<String, Element> rowEntry : row1map.entrySet()) {
      Element row2 = row2map.get(rowEntry.getKey());
      if (row2 == null) {
        stDifferences.append("Matching element cannot be found for "
            + "<row> key " + rowEntry.getKey() + ".\n");
        continue;
      }
      compareTwoElements(row1map.get(rowEntry.getKey()), row2);
    }
  }

  /**
   * This method arranges a list of rows in a sorted map. This method is used
   * by the compareRows method. Uniqueness of the key is not guaranteed here.
   * The key constructed is the values of the primary key attributes of a
   * <row> element, separated by '|'.
   * @param rows
   * List of <row> elements to be compared and therefore do not have a guarantee
   * of being in the same arrangement.
   * @param primaryKeyFields
   * A list of the <row>'s primary keys for this table.
   * @return
   * A sorted map in which all key values are the combination of the primary
   * key values as given in the DDMX. The values in this map belong to the
   * elements in the original unsorted list of the same document.
   */
  private static Map<String, Element> buildMap(final List<Element> rows,
      final List<String> primaryKeyFields) {

    // Sorted keys give a stable comparison order. Key parts follow primaryKeyFields order, e.g.
    // keys ID, VER with values 5 and 2 give "5|2".
    Map<String, Element> sortedMap = new TreeMap<String, Element>();

    StringBuffer keyValue = null;
    List<Element> attributes = null;
    String name = null;

    for (Element row : rows) {
      keyValue = new StringBuffer();
      attributes = row.getChildren("attribute");

      for (String key : primaryKeyFields) {
        for (Element attribute : attributes) {
          name = attribute.getAttributeValue("name");
          if (key.equalsIgnoreCase(name)) {
            // A row lacking a key attribute gets a shorter key that may clash with another row's
            // key.
            if (keyValue.length() != 0) {
              keyValue.append("|");
            }
            keyValue.append(attribute.getValue().trim());
          }
        }
      }

      // we add the retrieved element into a sorted map
      sortedMap.put(keyValue.toString(), row);
    }

    return sortedMap;
  }

  /**
   * Performs the actual comparison of the elements' attributes, text, names
   * and children. The method itself is used by several other methods in this
   * class to perform comparison task of the element.
   * @param element1
   * The first element usually from the first document being compared.
   *
   * @param element2
   * The second element - usually from the second document being compared.
   */
  @SuppressWarnings("unchecked")
  private static void compareTwoElements(final Element element1,
      final Element element2) {

    if (element1.getChildren().size() != element2.getChildren().size()) {
      stDifferences
          .append("The two elements <" + element1.getName()
              + "> contain a different number of children.\n");
    }

    if (element1.getAttributes().size() != element2.getAttributes().size()) {
      stDifferences.append("The two elements <" + element1.getName()
          + "> contain a different number of attributes.\n");
    }

    List<Attribute> attributes = element1.getAttributes();
    for (Attribute attribute : attributes) {
      String element2AttributeValue = element2.getAttributeValue(attribute
          .getName().trim());
      // A missing attribute in the second element compares against null and is reported.
      if (! attribute.getValue().trim().equals(element2AttributeValue)) {
        stDifferences.append("The two attributes <" + attribute.getName()
            + "> contain different values " + attribute.getValue().trim()
            + " versus " + element2AttributeValue + ".\n");
      }
    }

    if (element1.getText() != null
        && ! element1.getText().trim().equals(element2.getText().trim())) {
      stDifferences.append("The two values for element <" + element1.getName()
          + "> differ " + element1.getValue().trim() + " versus "
          + element2.getValue().trim() + ".\n");
    }

    List<Element> children1 = element1.getChildren();
    for (Element child1 : children1) {

      // Attribute children are matched by name, so order among them does not matter; unmatched
      // ones are not reported here.
      if (child1.getName().equals("attribute")) {
        List<Element> children2 = element2.getChildren();
        for (Element child2 : children2) {
          if (child1.getAttributeValue("name").equals(
              child2.getAttributeValue("name"))) {
            compareTwoElements(child1, child2);
          }
        }
      }

      if (child1.getName().equals("value")) {
        List<Element> valueChildren2 = element2.getChildren("value");

        // Compares all children of the first element against only the value children of the
        // second, so the message also appears when other children exist.
        if (children1.size() != valueChildren2.size()) {
          stDifferences
              .append("The number of value elements for "
                  + child1.getName()
                  + " is not the same as the number of value "
                  + "elements for "
                  + element2.getName());
        }

        /*
         * We start off with the assumption that there is no element in the
         * children2 list, we try to find a valid <value> for this given
         * <value> @child1
         */
        Element child2 = null;
        for (Element valueChild : valueChildren2) {

          /* We proceed to next iteration if we have different number of
           * attributes.
           */
          if (child1.getAttributes().size() != valueChild.getAttributes()
              .size()) {
            continue;
          }

          /* We then check if both value elements have no attributes at all,
           * in which case we have a match.
           */
          if (child1.getAttributes().size() == 0) {
            child2 = valueChild;
            break;
          }

          /* <value> @child1 has attribute(s). We will try to match it to a
           * <value> which has the same language and country.
           */
          if (((child1.getAttribute("language") == null)
              || (child1.getAttributeValue("language")
                  .equals(valueChild.getAttributeValue("language"))))
                  && ((child1.getAttribute("country") == null) || (child1
                      .getAttributeValue("country").equals(valueChild
                          .getAttributeValue("country"))))) {

            child2 = valueChild;
            break;
          }
        }

        /* Verification goes here. We check if we found a matching <value>
         * element, either true or false.
         */
        if (child2 == null) {
          stDifferences
            .append("There is no value element for <"
                + child1.getName()
                + "> in the expected dmx file ");
        } else {
          compareTwoElements(child1, child2);
        }
      }
    }
  }
}
