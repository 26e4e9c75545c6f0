package norvora.util.tools.datamanager;

import norvora.util.resources.Configuration;
import norvora.util.resources.DatabaseShortname;
import norvora.util.resources.Locale;
import norvora.util.resources.StringUtil;

import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;

import org.apache.tools.ant.BuildException;
import org.jdom.Attribute;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;

/**
 * Class that handles processing of DMX XML file extracting out blob and clob information.
 * Each row is written as an SQL insert statement, and blob and clob columns are
 * added as entries to the lob tag.
 */
class ProcessDMXFile extends DataManager {

  /** Error message for failed Parsing. */
  private final static String kNotWellFormedError = " is not well-formed";

  /** Error message for CURAMDMX file Processing failures.
    * Task details will be concatenated to this message.
    */
  private final static String kDmxProcessingError  = " dmx processing error";
  private final static String kProcessingError = " when processing row num ";
  private final static String kProcessingError1 = " and attribute ";
  private final static String kProcessingError2 = " with value ";

  private final static String kWarning = "Warning: ";

  /** The follwing warning is produced when the attribute exist in a <row> element with a name that is different from the element <column>
   * that is expected at that point during processing.
   */
  private final static String kOrderPrefixWarning =
    " - the order of the <attribute> '";
  private final static String kOrderSuffixWarning =
    "' does not match the order in the <column> list where the following <attribute> is expected - '";

  /** The following warning is produced when the number of <attribute> elements in a <row> consturct is not the same as the
   * number of columns defined in the <column> elements.
   */
  private final static String kColumnSizeAndRowSizeDontMatch =
    " - the amount of the <attribute> elements for a <row> do not match the number of the <column> elements defined.";

  /** The values part of the current insert statement. */
  private StringBuffer values = new StringBuffer();

  /**
   * Used to populate the attributes of the lob tag for each lob that appears
   * in the DMX file.
   */
  private static Element stTableNameAttributeTag;

  private File dmxFile;

  /** Counter used to number the norvora-lob-insert-internal placeholders. */
  private static int stLobCount;

  private String tableName = "";

  /**
   * Transforms the indicated file into the output file type (e.g. SQL or DMX).
   *
   * @param fileName
   *            Name of the file
   */
  public void handleDMXFile(File fileName) {

    int currentRowIndicator = 0;
    String rowAttribValue = null;
    String rowAttribName = null;
    try {

      dmxFile = fileName;

      final SAXBuilder builder = new SAXBuilder();

      final Document doc = builder.build(dmxFile);

      // Root Element
      final Element root = doc.getRootElement();

      final List<Element> columns = root.getChildren("column");

      final Iterator<Element> columnsIterator = columns.iterator();

      // With no column elements the file yields no statements at all, not even for its rows, and
      // the name attribute of the root is never read.
      if (columnsIterator.hasNext() == false) {

        return;
      }

      final List<String> columnTypes = new ArrayList<String>();

      // The root must carry a name attribute; without it this throws and the catch below reports
      // it as a dmx processing error.
      tableName = root.getAttribute("name").getValue();

      final StringBuffer statement = createStatement(tableName);

      // Fills columnTypes as a side effect, in column order; all later per-column lookups index it
      // by position.
      final ArrayList<String> columnList = createColumnList(statement,
        columnTypes, columns);

      // Finish off statement
      statement.append(") VALUES (");

      final List<Element> rows = root.getChildren("row");

      // iterate through all rows
      final Iterator<Element> rowsIterator = rows.iterator();

      // Multiple rows can be inserted at the same time in DMX file
      while (rowsIterator.hasNext()) {

        // Update current row for debugging info
        currentRowIndicator++;

        // Read inside the row loop, so the property is looked up again for every row.
        String dmxLocale = Configuration.getProperty("norvora.dmx.locale");

        final boolean localeValid = Locale.isValidLocale(dmxLocale);

        // The validity check runs before the null fallback below, so an unset property only
        // reaches the "en" default if isValidLocale accepts null.
        if (!localeValid) {
          throw new BuildException(
            "The locale '"
              + dmxLocale
              + "' specified "
              + "for the '"
              + "norvora.dmx.locale"
              + "' property is incorrect. Please set this to a valid locale.");
        }

        // Use the default locale if one has not been specified.
        if (dmxLocale == null) {
          dmxLocale = "en";
        }

        // Initialize the attribute tag to clear the contents of the tag
        // following
        // processing of the previous row.
        stTableNameAttributeTag = new Element("table");

        final Element row = rowsIterator.next();

        final List<Element> rowChildren = row.getChildren("attribute");

        final Attribute rowLocalesAttribute = row.getAttribute("locales");

        final Attribute rowRemoveAttribute = row.getAttribute("remove");

        // Skip the current row if the users has configured it to be removed.
        if ((rowRemoveAttribute != null) && rowRemoveAttribute.getValue()
          .equalsIgnoreCase("true")) {
          continue;
        } else if (rowLocalesAttribute != null) {
          // Locales are compared exactly as written, so a list like "en, fr" with a space never
          // matches "fr".
          final String[] localeList = rowLocalesAttribute.getValue().split(",");
          boolean localeFound = false;
          for (final String locale : localeList) {
            if (locale.equals(dmxLocale)) {
              localeFound = true;
              break;
            }
          }
          // Skip the current row if it is no longer valid for the current
          // locale.
          if (!localeFound) {
            continue;
          }
        }

        final Iterator<Element> rowAttributesIterator = rowChildren.iterator();

        // Reset per row; the field holds only the current row's values part.
        values = new StringBuffer();

        int columnTypeIterator = 0;

        final List<String> columnValues = new ArrayList<String>();

        final List<String> columnEncodeTypes = new ArrayList<String>();

        // Values are kept in an array so that the ordering of values in the
        // DMX file is preserved in the output file.
        final String[] rowList = new String[columnList.size()];

        // Check that the row has one <attribute> element for each <column> element
        validateSameColumnSameRows(dmxFile, columns, rowChildren);

        // iterate through all database update information
        while (rowAttributesIterator.hasNext()) {

          final Element rowAttribute = rowAttributesIterator.next();

          final String currentType = columnTypes.get(columnTypeIterator);

          final String trueRowName = rowAttribute.getAttributeValue("name");

          final List<Element> attributeValues = rowAttribute
            .getChildren("value");
          final Iterator<Element> attributeValueIterator = attributeValues
            .iterator();

          String trueValue = "";

          boolean partialMatch = false;

          // 1) Retrieve the desired value by iterating through all the language values if the attribute contains multiple values
          //    for different locales.
          // 2) If only one value exists i.e. there is no locale mapping then use it.
          if (attributeValues.size() != 1) {

            while (attributeValueIterator.hasNext()) {
              final Element attributeValue = attributeValueIterator.next();
              final ResultDetails valueResult = getTrueValueForLocaleElement(
                attributeValue, dmxLocale);

              // An exact locale match wins at once; otherwise the last non-empty value is kept
              // until a partial match appears, after which later non-exact values no longer
              // replace it.
              if (!valueResult.getValue().equals("")
                && valueResult.getExactMatch()) {
                trueValue = valueResult.getValue();
                break;
              } else if (!valueResult.getValue()
                .equals("") && !partialMatch) {
                trueValue = valueResult.getValue();
              }

              // Denote that a returned value contains a partial match (language only).
              if (valueResult.getPartialMatch()) {
                partialMatch = valueResult.getPartialMatch();
              }
            }

          } else {
            trueValue = getTrueValueForLocaleElement(attributeValues.get(0),
              dmxLocale).getValue();
          }

          // 1) Save the current row and attribute values to help with debugging if needed.
          rowAttribValue = trueValue;
          rowAttribName = trueRowName;

          String result = handleValue(trueValue, currentType);

          if (currentType
            .equalsIgnoreCase("blob")) {

            String textValue = handleTextValue(trueValue);

            // Throws on an empty value, since charAt(0) has nothing to read; the catch below
            // reports the row and attribute.
            if (textValue.charAt(0) == '\'') {
              // Drops the surrounding quotes added by handleTextValue so the lob entry holds the
              // bare path.
              textValue = textValue.substring(1, textValue.length() - 1);
            } // end if
            columnValues.add(textValue);

          } else if (currentType
            .equalsIgnoreCase("clob")) {

            String textValue = handleTextValue(trueValue);

            if (textValue.charAt(0) == '\'') {
              textValue = textValue.substring(1, textValue.length() - 1);
            } // end if

            columnValues.add(textValue);

            // The insert carries a numbered placeholder for the clob instead of its text; the
            // content is supplied through the lob tag.
            result = "'norvora-lob-insert-internal:" + stLobCount
              + "'";

            // count for internal norvora lob insert, numbered across all dmx files as LobManager
            // numbers them across LobInsert.xml
            stLobCount++;

          } else {
            columnValues.add(result);
          }

          // Record the encoding of every attribute (null if not given)
          // so that the list stays aligned with the columns.
          columnEncodeTypes.add(rowAttribute.getAttributeValue("encoding"));

          // The following logic validates the <attribute> names order under the <row> construct
          // with the <attribute> order defined in the <column> construct

          if (getValidateDMXFile().equals("true")) {
            validateNoDuplicateRow(dmxFile, columnTypeIterator, trueRowName,
              columnList);
          }

          rowList[columnTypeIterator] = result;

          columnTypeIterator++;

        } // end of iteration of row attributes

        // Joined in column order; a slot left unset would print as the text "null".
        for (int i = 0; i < rowList.length; i++) {
          if (i != 0) {
            values.append(", ");
          }
          values.append(rowList[i]);
        }

        values.append(");");

        // Write the insert statement to the SQL file
        getOutputSQLStream().write(statement.toString() + values.toString());
        getOutputSQLStream().newLine();

        // Generate lobparameter records
        final Iterator<Element> columnIterator = columns.iterator();

        int columnCount = 0;

        while (columnIterator.hasNext()) {
          final Element column = columnIterator.next();
          final String field = column.getAttribute("name").getValue();
          final String type = columnTypes.get(columnCount);
          // Holds the raw text for blobs and clobs, but the SQL-converted value for other types.
          final String value = columnValues.get(columnCount);

          if (type.equalsIgnoreCase("blob")
            || type.equalsIgnoreCase("clob")) {

            String encodingType = columnEncodeTypes.get(columnCount);

            // Fall back to the encoding given on the column
            if (StringUtil.isNullOrEmpty(encodingType)) {
              // The attribute's own encoding takes priority over the column's.
              encodingType = (!StringUtil
                .isNullOrEmpty(column.getAttributeValue("encoding")))
                ? column.getAttributeValue("encoding")
                : encodingType;
            }

            // Each lob column gets its own table entry, filled with parameters for every non-lob
            // column of the row.
            handleLobs(value, type, field, encodingType);
            generateLobParameters(columns, columnTypes, columnValues);
            /*
             * Need clean up stTableNameAttributeTags parent after each loop,
             * otherwise it can not generate correct multiple lob parameter
             * elements for multi-lob rows
             */
            stTableNameAttributeTag = new Element("table");
          }
          columnCount++;
        }
      }

    } catch (IOException e) {
      // I/O failures are reported as "not well-formed" too, alongside parse errors.
      throw new BuildException(dmxFile.getPath() + kNotWellFormedError
        + e.getMessage(), e);
    } catch (JDOMException e) {
      throw new BuildException(dmxFile.getPath() + kNotWellFormedError
        + e.getMessage(), e);

      // Catch runtime exceptions to output to the user the configuration file and the problematic row
      // and the attribute that is causing a failure.
    } catch (RuntimeException e) {
      // Wraps any runtime failure with the file, 1-based row number, and the last attribute name
      // and value read, which may belong to an earlier row.
      throw new RuntimeException(dmxFile.getPath() + kDmxProcessingError
        + kProcessingError + currentRowIndicator + kProcessingError1
        + rowAttribName + kProcessingError2 + rowAttribValue, e);

    }

  }

  /**
   * Validates the dmx file data without executing the insert statements.
   * Useful for testing.
   *
   * @param dmxfile File to be processed.
   */
  public void validateDMXFile(File dmxfile) {
    // Mirrors the checks of handleDMXFile without locale filtering, remove handling or output;
    // order mismatches are always reported here, regardless of the validation setting.
    try {
      final SAXBuilder builder = new SAXBuilder();

      final Document doc = builder.build(dmxfile);

      // Root Element
      final Element root = doc.getRootElement();

      final List<Element> columns = root.getChildren("column");
      final Iterator<Element> columnsIterator = columns.iterator();

      if (columnsIterator.hasNext() == false) {
        return;
      }

      final List<String> columnTypes = new ArrayList<String>();

      final String tablename = root.getAttribute("name").getValue();

      final StringBuffer statement = createStatement(tablename);

      final ArrayList<String> columnList = createColumnList(statement,
        columnTypes, columns);

      final List<Element> rows = root.getChildren("row");
      final Iterator<Element> rowsIterator = rows.iterator();

      while (rowsIterator.hasNext()) {

        final Element row = rowsIterator.next();

        final List<Element> rowChildren = row.getChildren("attribute");

        final Iterator<Element> rowAttributesIterator = rowChildren.iterator();

        int columnTypeIterator = 0;

        // Check that the row has one <attribute> element for each <column> element
        validateSameColumnSameRows(dmxfile, columns, rowChildren);

        while (rowAttributesIterator.hasNext()) {

          final Element rowAttribute = rowAttributesIterator.next();

          final String trueRowName = rowAttribute.getAttributeValue("name");

          // The following logic validates the <attribute> names order under the <row> construct
          // with the <attribute> order defined in the <column> construct
          validateNoDuplicateRow(dmxfile, columnTypeIterator, trueRowName,
            columnList);

          columnTypeIterator++;
        }
      }

    } catch (IOException e) {
      throw new BuildException(dmxfile.getPath() + kNotWellFormedError
        + e.getMessage(), e);
    } catch (JDOMException e) {
      throw new BuildException(dmxfile.getPath() + kNotWellFormedError
        + e.getMessage(), e);
    }
  }

  /**
   * Validates to check that the number of child <attribute> elements that
   * exist under <row> elements equalus to the actual amount of <column>
   * elements defined.
   *
   * @param dmxfile
   *            Dmx file being handled.
   * @param columns
   *            Represents all of the column elements.
   * @param rowChildren
   *            Represents all of the attribute elements.
   *
   */
  private void validateSameColumnSameRows(File dmxfile,
    List<Element> columns, List<Element> rowChildren) {

    // Only the counts are compared; names are checked separately and only warned about.
    if (columns.size() != rowChildren.size()) {
      throw new BuildException(dmxfile.getPath()
        + kColumnSizeAndRowSizeDontMatch);
    }

  }

  /**
   * Validates to check whether the order of the attributes declared in the
   * <column> elements equals the order of the row elements found in each row
   * in <row> element.
   *
   * @param dmxfile
   *            DMX file name
   * @param columnIterator
   *            Represents current row
   * @param trueRowName
   *            Represents current row name declared in the <attribute> element
   * @param columnList
   *            Represents all of the rows names from the <column> elements in
   *            the definition order.
   */
  private void validateNoDuplicateRow(File dmxfile, int columnIterator,
    String trueRowName, ArrayList<String> columnList) {
    // Compared case-insensitively; a mismatch is a printed warning, never an error.
    if (columnList.get(columnIterator)
      .equalsIgnoreCase(trueRowName) == false) {
      System.out.println(kWarning + dmxfile.getPath() + kOrderPrefixWarning
        + trueRowName + kOrderSuffixWarning + columnList.get(columnIterator)
        + "'.");
    }
  }

  /**
   * Creates the SQL statement.
   *
   * @param tablename
   * @return created SQL statement.
   */
  private StringBuffer createStatement(String tablename) {
    final StringBuffer statement = new StringBuffer();
    statement.append("INSERT INTO ");
    // Both the table name here and the column names are passed through DatabaseShortname.shorten
    // before being written into the SQL.
    statement.append(DatabaseShortname.shorten(tablename)).append(" (");
    return statement;
  }

  /**
   * Localizable attributes can contain multiple values, one for each locale.
   * This inner class is used as a container to relate a value to whether it
   * contains an exact locale match i.e. contains both language and country or
   * a partial match i.e. contains only the language.
   */
  private static class ResultDetails {

    private String value;

    private boolean exactMatch;

    private boolean partialMatch;

    ResultDetails(String value, boolean exactMatch) {

      this.value = value;
      this.exactMatch = exactMatch;

    }

    String getValue() {

      return value;
    }

    void setValue(String value) {

      this.value = value;
    }

    boolean getExactMatch() {

      return exactMatch;
    }

    void setExactMatch(boolean exactMatch) {

      this.exactMatch = exactMatch;
    }

    boolean getPartialMatch() {

      return partialMatch;
    }

    void setPartialMatch(boolean partialMatch) {

      this.partialMatch = partialMatch;
    }
  }

  /**
   * Searches for the value associated with the correct locale within an
   * <attribute> element in the DMX file.
   *
   * @param attributeValue
   *            This represents the individual <value> element which may
   *            contain a "language" and "country" attribute.
   *
   * @param dmxLocale
   *            This represents the locale being used on execution.
   *
   * @return An container of either the actual value, e.g. for a non-locale
   *         value, or one specifically for the locale used to run the DMX
   *         task. If a locale mapping does not exist for the current locale
   *         then an empty string is returned. A flag to indicate partial and
   *         exact locale matches is also returned.
   */
  private ResultDetails getTrueValueForLocaleElement(Element attributeValue,
    String dmxLocale) {

    String trueValue = "";
    boolean exactMatch = false;
    boolean partialMatch = false;

    final ResultDetails result = new ResultDetails(trueValue, exactMatch);

    final String languageValue = attributeValue.getAttributeValue("language");
    final String countryValue = attributeValue.getAttributeValue("country");
    String actualLocale = "";

    // Construct the real locale to be used within the task if the language
    // and country are defined.
    if ((languageValue != null)
      && (!languageValue.equals("")) && (countryValue != null)
      && (!countryValue.equals(""))) {

      actualLocale = languageValue + "_" + countryValue;

    } else if ((languageValue != null)
      && (!languageValue.equals("")) && ((countryValue == null)
        || (countryValue.equals("")))) {

      actualLocale = languageValue;

    }

    // Getting the value actually used within the task: trueValue
    if (actualLocale.equals("")) {

      trueValue = attributeValue.getText();

    } else if (actualLocale.equals(dmxLocale)) {

      exactMatch = true;
      trueValue = attributeValue.getText();

    } else if ((dmxLocale.lastIndexOf("_") > 0) && (actualLocale
      .equals(dmxLocale.substring(0, dmxLocale.lastIndexOf("_"))))) {

      exactMatch = false;
      partialMatch = true;

      // This condition ensures that only a partial locale match
      // will be executed i.e. a language only locale mapping to
      // a <value> attribute.
      // Partial locale matching take place if locale is en_GB but
      // locale mapping is just "en".
      // The true value needs to be returned as a last
      // option following the lack of an exact match.
      trueValue = attributeValue.getText();

    }
    result.setExactMatch(exactMatch);
    result.setValue(trueValue);
    result.setPartialMatch(partialMatch);
    return result;
  }

  /**
   * This method takes all of the <column> elements, appends their names to
   * the statement, collects their types and returns the list of column names.
   */
  private ArrayList<String> createColumnList(StringBuffer statement,
    List<String> columnTypes, List<Element> columns) {

    final ArrayList<String> columnList = new ArrayList<String>();
    boolean needSQLDelimiter = false;
    final Iterator<Element> columnsIterator = columns.iterator();

    while (columnsIterator.hasNext()) {
      final Element column = columnsIterator.next();
      if (needSQLDelimiter) {
        statement.append(", ");
      }
      // On ZOS, text columns that isLongString reports for this table become long_text, which
      // leaves them out of the lob parameters.
      if ("ZOS".equalsIgnoreCase(getDbtype())
        && column.getAttribute("type")
          .getValue()
          .equalsIgnoreCase("text")
        && isLongString(tableName,
          column.getAttribute("name").getValue())) {

        columnTypes.add("long_text");

      } else {
        columnTypes.add(column.getAttribute("type")
          .getValue());
      }
      statement.append(DatabaseShortname
        .shorten(column.getAttribute("name").getValue()));
      columnList.add(column.getAttribute("name").getValue());
      needSQLDelimiter = true;
    }
    return columnList;
  }

  /**
   * Converts a DMX value into its SQL representation for the given column type.
   */
  private String handleValue(String value, String currentType) {

    // An empty value becomes NULL for every column type, before the type is looked at.
    if (value.length() == 0) {
      return SQLProcessor.getInstance().handleNull();
    } // end if

    if (currentType.equalsIgnoreCase("text")) {

      return handleTextValue(value);

    } else if (currentType
      .equalsIgnoreCase("long_text")) {

      return handleTextValue(value);

    } else if (currentType.equalsIgnoreCase("date")) {

      return SQLProcessor.getInstance().handleDate(value);

    } else if (currentType
      .equalsIgnoreCase("timestamp")) {

      return SQLProcessor.getInstance().handleTimeStamp(value);

    } else if (currentType
      .equalsIgnoreCase("clob")) {

      // Empty text placeholder; the clob content is written through the lob tag.
      return SQLProcessor.getInstance().handleText("");

    } else if (currentType
      .equalsIgnoreCase("blob")) {

      return SQLProcessor.getInstance().handleNull();

    } else if (currentType.equalsIgnoreCase("id")) {

      return SQLProcessor.getInstance().handleID(value);

    } else if (currentType
      .equalsIgnoreCase("bool")) {

      return SQLProcessor.getInstance().handleBool(value);

    } else {
      // Unknown types are copied into the SQL without quoting or escaping.
      return value;
    }
  }

  /**
   * This method is responsible for populating the lob tag and
   * stTableNameAttributeTag for lobs, i.e. blobs and clobs.
   *
   * @param value
   *            The String representation of the BLOB or CLOB.
   * @param type
   *            The type of BLOB or CLOB.
   * @param field
   *            The name of the column containing the LOB.
   * @param encodingType
   *            The encoding for CLOBs entered in the DMX file.
   */
  private void handleLobs(String value, String type, String field,
    String encodingType) {

    stTableNameAttributeTag.setAttribute("tablename", tableName);
    stTableNameAttributeTag.setAttribute("lobtype", type);
    stTableNameAttributeTag.setAttribute("field", field);
    if (type.equalsIgnoreCase("clob")
      && !StringUtil.isNullOrEmpty(encodingType)) {
      // Checks that the character encodingType is valid
      Charset.forName(encodingType);
      stTableNameAttributeTag.setAttribute("encoding", encodingType);
    }

    if (value != null && !value.trim().equals("")) {
      // The first character of the value is dropped and the remainder is appended straight to the
      // parent directory, so the value is expected to begin with a separator, as in "/lobs/a.txt".
      String lobFilePath = dmxFile.getParent() + value.substring(1);
      File lobFile = new File(lobFilePath);

      // fall back to the components directory
      if (!lobFile.exists()) {
        String tempLobFilePath = getBasedir() + File.separatorChar + "components"
          + File.separatorChar + value.substring(1);
        lobFile = new File(tempLobFilePath);
        lobFilePath = tempLobFilePath;
      }

      if (!lobFile.exists()) {
        // With the property set, a missing file only warns and the unresolved path is still
        // recorded as the locator.
        final boolean disableInvalidLobFileError = Configuration
          .getBooleanProperty("norvora.db.disableInvalidLobFileError");
        if (!disableInvalidLobFileError) {
          throw new BuildException("The " + lobFilePath
            + " is not a valid lob file location." + " The path specified in "
            + dmxFile.getPath() + " file should be verified.");
        } else {
          System.out.println("Warning : " + lobFilePath
            + " is not a valid lob file location. ");
        }
      }

      stTableNameAttributeTag.setAttribute("locator", lobFilePath);
    } else {
      stTableNameAttributeTag.setAttribute("locator", "");
    }

    getLobTag().addContent(stTableNameAttributeTag);
  }

  /**
   * This method is responsible for adding the list of lobparameters to the
   * XML lob tree.
   *
   * @param columns
   *            The list of columns.
   * @param types
   *            The list of types for each of the columns.
   * @param values
   *            The list of values for each of the columns.
   */
  private void generateLobParameters(List<Element> columns,
    List<String> types, List<String> values) {

    final Iterator<Element> columnIterator = columns.iterator();

    int columnCount = 0;

    while (columnIterator.hasNext()) {

      final Element column = columnIterator.next();

      final String field = column.getAttribute("name").getValue();
      final String type = types.get(columnCount);
      final String value = values.get(columnCount);

      // Process information for type attributes in the lob tag
      // other than clob or blob.
      // Non blob/clob/long_text types do not contain a locator attribute - value is place as is. No need for
      // reading in from a file.
      if (!type.equalsIgnoreCase("blob")
        && !type.equalsIgnoreCase("clob")
        && !type.equalsIgnoreCase("long_text")) {
        final Element lobParameter = new Element(
          "parameter");
        lobParameter.setAttribute("name", field);

        // Doubled quotes in the SQL value are turned back to single ones before the outer quotes
        // are stripped.
        String lobValue = StringUtil.replace(value, "''", "'");

        // Strip the quotes
        if ((lobValue.length() >= 2) && (lobValue.charAt(0) == '\'')) {
          lobValue = lobValue.substring(1, lobValue.length() - 1);
        }

        lobParameter.setAttribute("value", lobValue);
        lobParameter.setAttribute("type", type);
        stTableNameAttributeTag.addContent(lobParameter);
      } // end if

      columnCount++;
    }
  }

  /**
   * Receives a DMX value and returns a String which contains a SQL
   * representation of it.
   *
   * @param value the DMX value to convert
   * @return a String that contains a SQL representation of the DMX text value.
   */
  private String handleTextValue(String value) {

    final int newLineIndex = value.indexOf("\n");

    // Equivalent to value containing a newline; a value that is only newlines gives no tokens and
    // so an empty result.
    if (((newLineIndex == 0) && (value.length() > 0)) || (newLineIndex > 0)) {

      final StringBuffer result = new StringBuffer();

      // If the String contains new line character(s) split into separate parts
      final StringTokenizer parser = new StringTokenizer(value, "\n");

      while (parser.hasMoreTokens()) {
        result.append(
          SQLProcessor.getInstance().handleText(parser.nextToken()));
        if (parser.hasMoreTokens()) {
          result.append(SQLProcessor.getInstance().getNewLineSeparator());
        }
      }
      // Every dollar sign is doubled only when "$$" occurs somewhere, so "$$a$" becomes "$$$$a$$".
      if (result.toString().contains("$$")) {
        return result.toString().replace("$", "$$");
      }
      return result.toString();

    } else { // otherwise do the usual..
      if (value.contains("$$")) {
        String temp = value.replace("$", "$$");
        return SQLProcessor.getInstance().handleText(temp);
      }

      return SQLProcessor.getInstance().handleText(value);
    }
  }
}
