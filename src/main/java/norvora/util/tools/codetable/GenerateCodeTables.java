package norvora.util.tools.codetable;

import norvora.util.resources.StringUtil;
import norvora.util.tools.util.FileUtils;
import norvora.util.tools.util.MergeUtilities;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.Text;

import sun.tools.native2ascii.Main;

/**
 * Reads in a codetables XML file and generates the java classes, the SQL and
 * the display name properties files for use in the application.
 */
public class GenerateCodeTables {

  // ___________________________________________________________________________
  // Constants for CTX file constants

  private static final String kCountryAttribute = "country";

  private static final int kLanguageCodeLength = 2;

  private static final int kCountryCodeLength = 2;

  private static final String kCodetableElement = "codetable";

  private static final String kDescriptionElement = "description";

  private static final String kAnnotationElement = "annotation";

  private static final String kCommentsElement = "comments";

  private static final String kDisplayNamesElement = "displaynames";

  private static final String kNameElement = "name";

  private static final String kCodeElement = "code";

  private static final String kCodeTableDataElement = "codetabledata";

  private static final String kLocaleElement = "locale";

  private static final String kDisplayNamesLocaleElement = "locale";

  private static final String kNameAttribute = "name";

  private static final String kSortOrderAttribute = "sort_order";

  private static final String kStatusAttribute = "status";

  private static final String kParentCodeAttribute = "parent_code";

  private static final String kParentCodetableAttribute = "parent_codetable";

  private static final String kHierarchyNameAttribute = "hierarchy_name";

  private static final String kPackageAttribute = "package";

  private static final String kValueAttribute = "value";

  private static final String kRemovedAttribute = "removed";

  private static final String kLanguageAttribute = "language";

  private static final String kDefaultAttribute = "default";

  private static final String kJavaIdentifierAttribute = "java_identifier";

  // ___________________________________________________________________________
  // Error messages

  private static final String kErrLanguageCodeRequired =
    "Lowercase two-letter ISO-639 language code required";

  private static final String kCTDisplayName = "CTDISPLAYNAME";

  private static final String kErrIncorrectCountryCodeFormat =
    "Country code must be an uppercase two-letter ISO-3166 code";

  private static final String kErrorCreatingDomFromFile =
    "Unable to create DOM document from file: ";

  private static final String kErrExpectingJavaIdentifier =
    "<codetable> element must have a java_identifier attribute in file ";

  private static final String kErrAlreadyLinkedCodetable =
    " codetable has already been linked in the hierarchy in ";

  private static final String kErrInvalidCodetableLink =
    " codetable has an invalid parent_codetable value of ";

  private static final String kErrExpectingCodetableName =
    "<codetable> element must have a name attribute in file ";

  private static final String kErrorOnCode = "Error on code ";

  private static final String kErrorOnCodetable =
    "Error on codetable ";

  private static final String kNativeAsciiConversionFailure =
    "Native2Ascii conversion failed";

  private static final String kEnabledText = "ENABLED";

  // ___________________________________________________________________________
  // Miscellaneous Constants

  private static final String kSchemaName = "codetables.xsd";

  private static final String kPropertiesFileExtension = ".properties";

  private static final int kMaximumCommentsLength = 4000;

  // The SQL string buffer
  private static StringBuffer stOutputSql;

  // __________________________________________________________________________
  // Data members for GenerateCodeTables instance

  /** List of all the supported locale objects */
  private final HashSet<Locale> supportedLocales = new HashSet<Locale>();

  /** The collection of all the parsed codetables */
  private final Map<String, CodeTableInfo> codeTables =
    new LinkedHashMap<String, CodeTableInfo>();

  /**
   * The name of any codetable hierarchy. Set when the codetable is defined.
   */
  private String hierarchyName;

  /**
   * The description associated with any codetable hierarchy. Set when the
   * codetable is defined. By default, this is an empty string.
   */
  private String hierarchyDescription = "";

  /**
   * The root codetable, if the CTX file defines a codetable hierarchy. By
   * default, this is null.
   */
  private CodeTableInfo rootCodetable;

  /** The name of the context file */
  private String ctxFileName;

  /** The default server locale */
  private Locale defaultLocale;

  /** Flag that causes warnings to be reported as errors. */
  private boolean treatWarningsAsErrors;

  /** Flag to detect for duplicate descriptions */
  private boolean detectDuplicateDescription;

  /** The maximum code length allowed */
  private int maximumCodeLength;

  /** The maximum name length allowed */
  private int maximumNameLength;

  /** The maximum description length allowed */
  private int maximumDescriptionLength;

  private final Main nativeToAscii = new Main();

  /**
   * Main entry point. Call this method to generate an individual codetable.
   *
   * @param ctxFile A CTX file to process.
   * @param outDirectory The targetDirectory
   * @param maxCodeLength Maximum code length
   * @param maxNameLength Maximum name length
   * @param maxDescriptionLength Maximum description length
   * @param nonInternedStrings Whether to use non-interned strings
   * @param schemaLocation Location of all the schema in the source path
   * @param serverLocaleList A list of the server locales.
   * @param warningsAsErrors Flag that causes the tool to report warnings as
   * errors.
   * @param sqlOutDirectory The SQL directory
   * @param detectDuplicateDescriptions - flag to detect duplicate descriptions
   * @throws Exception Generic Exception Signature.
   */
  public void generateOneCodetable(File ctxFile, File outDirectory,
    int maxCodeLength, int maxNameLength, int maxDescriptionLength,
    boolean nonInternedStrings, File schemaLocation,
    String serverLocaleList, boolean warningsAsErrors, File sqlOutDirectory,
    boolean detectDuplicateDescriptions) throws Exception {

    // Store the supplied maximum values
    maximumCodeLength = maxCodeLength;
    maximumNameLength = maxNameLength;
    maximumDescriptionLength = maxDescriptionLength;

    // Store the warningsAsErrors flag
    treatWarningsAsErrors = warningsAsErrors;
    detectDuplicateDescription = detectDuplicateDescriptions;

    // Get the file name.
    ctxFileName = ctxFile.getName();

    // Check the file using the schema checking method
    MergeUtilities.validateFile(ctxFile, new File(schemaLocation, kSchemaName));

    // Open the CTX file
    Document document = openXmlFile(ctxFile);

    Element root = document.getDocumentElement();
    String pkgName = root.getAttribute(kPackageAttribute);

    // obtain the output location
    File outputDirectory =
      new File(outDirectory, pkgName.replace('.', File.separatorChar));

    // mkdirs creates the whole package path under the output directory, for example a/b/c for
    // package a.b.c.
    outputDirectory.mkdirs();

    // Create the SQL output file name
    String simpleInputName = ctxFileName;

    // Cut the extension off
    int posDot = simpleInputName.lastIndexOf(".");

    // Strips the last extension only: "codes.ctx" becomes "codes", and "a.b.ctx" becomes "a.b". A
    // name with no dot is kept whole.
    if (posDot > -1) {
      simpleInputName = simpleInputName.substring(0, posDot);
    }

    // Also check that the output directory exists, and if not create it
    sqlOutDirectory.mkdir();

    // Create the file
    File outputSqlFile =
      new File(sqlOutDirectory, simpleInputName + ".sql");

    // If we're making Sql
    stOutputSql = new StringBuffer();

    // The buffer was created on the line above, so this branch always runs. The buffer is static
    // and therefore shared by every instance; each call to generateOneCodetable replaces it.
    if (stOutputSql != null) {
      stOutputSql.append("--\n");
      stOutputSql.append("-- Generated by IBM Norvora Generator.\n");
      stOutputSql.append("--\n");
      stOutputSql
        .append("-- Generator Copyright IBM Corporation 1999, 2012. ");
      stOutputSql.append("All Rights Reserved.\n");
      stOutputSql.append("--\n");
      stOutputSql.append("-- US Government User Restricted Rights - ");
      stOutputSql.append("Use, duplication restricted by GSA ADP ");
      stOutputSql.append("Schedule Contract with IBM Corp.\n");
      stOutputSql.append("--\n");
    }

    // Determine which is the default locale, or the first in the list if no
    // default is explicitly defined. Also store a list of the supported
    // locales.
    defaultLocale =
      MergeUtilities.parseServerLocaleList(serverLocaleList, supportedLocales);

    // Process the xml file.
    processInput(pkgName, document, outputDirectory, nonInternedStrings,
      outDirectory);

    // If we're making Sql
    if (stOutputSql != null) {
      // Write the Sql to the file
      stOutputSql.append("\n");
      FileUtils.writeFile(stOutputSql.toString(), outputSqlFile);
    }

  }

  // ___________________________________________________________________________
  /**
   * Processes the parsed input file and generates the codetable classes.
   *
   * @param packageName The package name for the output classes.
   * @param document parsed xml file.
   * @param outputDir output directory for the java files, a sub-directory of
   * the outDirectory derived from the package name.
   * @param nonInternedStrings set to true if non interned strings should be used.
   * @param propOutputDir Properties file output directory
   * @throws Exception Generic Exception Signature.
   */
  private void processInput(String packageName, Document document,
    File outputDir, boolean nonInternedStrings, File propOutputDir)
    throws Exception {

    // Get the elements and add to memory model.
    parseCodetableFile(document);

    // Write SQL to link codetables in a hierarchy (if specified).
    if (!StringUtil.isNullOrEmpty(hierarchyName)) {
      stOutputSql.append("--\n");
      stOutputSql.append("-- HIERARCHY " + hierarchyName + "\n");
      stOutputSql.append("--\n");
      stOutputSql
      .append("INSERT INTO CodetableHierarchy (HIERARCHYNAME, "
          + "CODETABLE, DESCRIPTION, LASTWRITTEN, VERSIONNO) "
          + "VALUES ('" + handleText(hierarchyName) + "'" + ", '"
          + handleText(rootCodetable.getTableName()) + "'" + ", '"
          + handleText(hierarchyDescription) + "'"
          + ", CURRENT_TIMESTAMP(''), 1);\n");
    }

    // For each codetable defined in the CTX file...
    Iterator<CodeTableInfo> iterator = codeTables.values().iterator();
    while (iterator.hasNext()) {
      CodeTableInfo currentCodeTable = iterator.next();
      // Output the java class for the code table.
      outputCodeTable(currentCodeTable, packageName, outputDir,
        nonInternedStrings);

      // Output the Properties files for Code Table Display Names.
      // One properties file is outputed for each locale
      // of a displayname defined in the ctx file.
      outputDisplayNameProperties(currentCodeTable, propOutputDir);
    }
  }

  // ___________________________________________________________________________
  /**
   * Populates the internal codetable memory model, from the parsed Document
   * DOM object passed in. This method handles determining:
   * <ul>
   * <li>the hierarchy structure (if any)</li>
   * <li>the parent and child codetable / code mappings</li>
   * <li>the codes, display names and codetable data of each codetable</li>
   * </ul>
   *
   * @param document The DOM containing all the codetable XML tags.
   * @throws Exception A generic exception.
   */
  private void parseCodetableFile(Document document) throws Exception {

    // This will hold all locales that can't be supported for this codetable
    // file
    HashSet<Locale> unsupportedLocales = new HashSet<Locale>();

    // Scan all the DOM for the <codetable> elements.
    NodeList nodeList =
      document.getElementsByTagName(kCodetableElement);

    // Find all descriptions and locate one that belongs to the root
    // element, this description is treated as the hierarchy description
    NodeList descriptionList =
      document.getElementsByTagName(kDescriptionElement);

    Element rootElement = document.getDocumentElement();
    hierarchyName = rootElement.getAttribute(kHierarchyNameAttribute);

    // Determine whether this CTX file defines a hierarchy
    final boolean isHierarchy = ! StringUtil.isNullOrEmpty(hierarchyName);

    // Keep track of all codetable names that are linked to a parent
    ArrayList<String> linkedCodetables = new ArrayList<String>();

    // Ensure that only one codetable is defined if
    // no hierarchy name is specified.
    if (nodeList.getLength() > 1 && ! isHierarchy) {
      throw new Exception("The hierarchy_name attribute is missing from "
          + ctxFileName + ". A CTX file can only define multiple codetables"
          + " when a hierarchy is being defined.");
    }

    // Determine the hierarchy description
    if (descriptionList.getLength() > 0) {
      // Only the first description element in document order is considered. It becomes the
      // hierarchy description only if it is a direct child of the root element; otherwise the
      // description stays empty.
      Element descriptionElement = (Element) descriptionList.item(0);
      if (descriptionElement.getParentNode() == rootElement) {
        hierarchyDescription = getElementDescriptionText(descriptionElement,
          true);
      }
    }

    // For each <codetable> element, create an element info object
    for (int i = 0; i < nodeList.getLength(); i++) {

      // Create a codeTableInfo object, and store the element reference
      CodeTableInfo codeTableInfo = new CodeTableInfo();
      Element codetableElement = (Element) nodeList.item(i);
      codeTableInfo.setXmlElement(codetableElement);

      // Read the codetable name
      String name = codetableElement.getAttribute(kNameAttribute);
      // The name is trimmed before the empty check, so a name made only of spaces is rejected. The
      // trimmed value is what is stored and used for SQL and file names.
      name = name.trim();
      if (name.length() == 0) {
        throw new Exception(kErrExpectingCodetableName + ctxFileName);
      }
      codeTableInfo.setTableName(name);

      String javaIdentifier =
        codetableElement.getAttribute(kJavaIdentifierAttribute);
      // The java_identifier is not trimmed, and its presence is the only check made on it.
      if (javaIdentifier.length() == 0) {
        throw new Exception(kErrExpectingJavaIdentifier + ctxFileName);
      }
      codeTableInfo.setJavaIdentifier(javaIdentifier);

      // Length must be from 1 to maximumNameLength. The zero case was already caught above, so in
      // practice only the upper bound can fail here.
      int tableNamelength = codeTableInfo.getTableName().length();
      if ((tableNamelength == 0) || (tableNamelength > maximumNameLength)) {
        String errorMessage =
          "Code table name must be between 1 and " +
          Integer.toString(maximumNameLength) + " characters long"
          + " in file " + ctxFileName;
        throw new Exception(errorMessage);
      }

      // Store any parent codetable
      String parentCodetableName =
        codetableElement.getAttribute(kParentCodetableAttribute);

      codeTableInfo.setParentCodetable(parentCodetableName);

      // Build the hierarchy model
      if (isHierarchy) {

        // Each table that names a parent is recorded under that parent's name.
        if (! StringUtil .isNullOrEmpty(parentCodetableName)) {

          // A non null parent codetable value is entered

          // Ensure that a codetable is not linked to itself!
          if (parentCodetableName.equals(codeTableInfo.getTableName())) {
            throw new Exception(parentCodetableName + kErrInvalidCodetableLink
              + parentCodetableName + " in file " + ctxFileName + ".");
          }

          // Ensure that a codetable is not linked more than once
          if (linkedCodetables.contains(parentCodetableName)) {
            throw new Exception(parentCodetableName + kErrAlreadyLinkedCodetable
              + ctxFileName + ".");
          }

          linkedCodetables.add(
            parentCodetableName);

        } else {

          // A null parent codetable will be interpreted as the
          // root of the hierarchy. It is an error to have more than
          // one root codetable
          if (this.rootCodetable != null) {
            throw new Exception(hierarchyName + " hierarchy contains "
                + "unlinked codetables in " + ctxFileName + ". All codetables "
                + "in a hierarchy, excluding the root codetable, must specify "
                + "a valid parent_codetable attribute.");
          }

          rootCodetable = codeTableInfo;
        }
      }

      // Find codetable items
      HashSet<Locale> tempUnsupportedLocales = parseCodeTableItems(codeTableInfo);
      unsupportedLocales.addAll(tempUnsupportedLocales);

      // Find codetable displaynames
      HashSet<Locale> tempUnsupportedLocales1 = parseCodeTableDisplayNames(codeTableInfo);
      unsupportedLocales.addAll(tempUnsupportedLocales1);

      // Find codetable data items
      HashSet<Locale> tempUnsupportedLocales2 = parseCodeTableData(codeTableInfo);
      unsupportedLocales.addAll(tempUnsupportedLocales2);

      // Add the code table into the map.
      codeTables.put(codeTableInfo.getTableName(), codeTableInfo);
    }

    // Ensure the hierarchy data is correct
    if (isHierarchy) {
      validateHierarchy();
    }

    // Report an error if there are any unsupported locales
    if (unsupportedLocales.size() > 0) {

      // Manipulate the log messages and output them
      String errorText = "The following unsupported locales are in use "
        + "in " + ctxFileName + ": " + unsupportedLocales;

      String warningText = "Some codetable entries may be ignored due "
        + "to the following unsupported locales in " + ctxFileName + ": "
        + unsupportedLocales;

      handleWarningOrError(errorText, warningText);

    }
  }

  // ___________________________________________________________________________
  /**
   * Add each displayname in each locale that is specified in the current
   * codetable.
   *
   * @param codeTableInfo - the current codetable
   * @throws Exception Generic Exception Signature.
   * @return a set of any unsupported locales
   */
  private HashSet<Locale> parseCodeTableDisplayNames(CodeTableInfo codeTableInfo)
    throws Exception {

    // This will hold all locales that can't be supported for this code item
    HashSet<Locale> unsupportedLocales = new HashSet<Locale>();

    // Read the display names of the codetable
    Element codetableElement = codeTableInfo.getXmlElement();
    // The raw, untrimmed name attribute is used only as a prefix in error messages.
    final String name = codetableElement.getAttribute(kNameAttribute);
    NodeList displayNamesList =
      codetableElement.getElementsByTagName(kDisplayNamesElement);

    // Loop over the child elements of the displaynames element
    if (displayNamesList.getLength() > 0) {
      // Only the first displaynames element is read. It can also be found in a nested element,
      // since getElementsByTagName searches all descendants.
      Element displayNamesElement = (Element) displayNamesList.item(0);

      NodeList displaynameChildList = displayNamesElement.getChildNodes();
      int displaynameChildListLength = displaynameChildList.getLength();

      for (int j = 0; j < displaynameChildListLength; j++) {
        final Node node = displaynameChildList.item(j);
        // Only element children count; text and comment nodes between them are skipped.
        if (node.getNodeType() == Node.ELEMENT_NODE ) {
          Element element = (Element) node;

          if (element.getNodeName().equals(kNameElement)) {
            Locale locale =
              getLocale(element, name, kErrorOnCodetable);

            // Names in unsupported locales are recorded and otherwise ignored, so they bypass the
            // duplicate check below.
            if (! supportedLocales.contains(locale)) {
              unsupportedLocales.add(locale);
            } else {
              Map<Locale, String> displayNameLocales =
                codeTableInfo.getDisplayNameLocales();
              // At most one name per supported locale, compared through LocaleComparator.
              if (displayNameLocales.containsKey(locale)) {
                throw new Exception("More than one display name is specified "
                  + "for the " + codeTableInfo.getTableName()
                  + " codetable in locale " + locale);
              }
              codeTableInfo.getDisplayNameLocales().put(locale,
                getElementText(element));
            }
          } else if ( element.getNodeName().equals(kLocaleElement)) {
            final Locale locale =
              getDisplayNameLocale(element, name, kErrorOnCodetable);
            final Map<Locale, String> displayCodeTableNameLocales =
              codeTableInfo.getDisplayCodeTableNameLocales();
            if (displayCodeTableNameLocales.containsKey(locale)) {
              throw new Exception("More than one display codetable name is "
                + "specified for the " + codeTableInfo.getTableName()
                + " codetable in locale " + locale);
            }
            codeTableInfo.getDisplayCodeTableNameLocales().put(locale,
              getElementText(element));
          }
        }
      }
    }
    return unsupportedLocales;
  }

  // ___________________________________________________________________________
  /**
   *
   * Gets the element language details, checking it is correct
   *
   * @param element - the element with the locale info
   * @param elementName - the name of the element for warning output
   * @param errorMsg - the error message source
   *
   * @throws Exception Generic Exception Signature.
   *
   * @return The locale information for the element itself
   */
  private Locale getLocale(Element element, String elementName,
    String errorMsg) throws Exception {

    Locale locale;

    String language = element.getAttribute(kLanguageAttribute);
    // The language must be exactly 2 characters.
    if (language.length() != kLanguageCodeLength) {
      String error =
        errorMsg + elementName + ":" + " "
          + kErrLanguageCodeRequired;
      throw new Exception(error);
    }

    String country = element.getAttribute(kCountryAttribute);
    // The country may have 0 to 2 characters. An empty country gives a language-only locale, for
    // example "fr".
    if (country.length() > kCountryCodeLength) {
      String error =
        errorMsg + elementName + ":" + " "
          + kErrIncorrectCountryCodeFormat;
      throw new Exception(error);
    }

    // Locale.toString of this value is the string written as LOCALEIDENTIFIER, for example
    // "fr_CA".
    locale = new Locale(language, country);
    return locale;
  }

  // ___________________________________________________________________________
  /**
   * Gets the locale of a codetable display name element, checking it is
   * correct.
   */
  private Locale getDisplayNameLocale(Element element, String elementName,
    String errorMsg) throws Exception{

    Locale locale;

    String language = element.getAttribute(kLanguageAttribute);
    // Same 2-character language rule as getLocale.
    if (language.length() != kLanguageCodeLength) {
      String error =
        errorMsg + elementName + ":" + " " +
          kErrLanguageCodeRequired;
      throw new Exception(error);
    }

    String country = element.getAttribute(kCountryAttribute);
    if(country != null){
      // Same 0 to 2 character country rule as getLocale.
      if (country.length() > kCountryCodeLength) {
        String error =
          errorMsg + elementName + ":" + " " +
            kErrIncorrectCountryCodeFormat;
        throw new Exception(error);
      }

      locale = new Locale(language, country);
      return locale;
    } else {
        locale = new Locale(language);
        return locale;
    }

  }

  // ___________________________________________________________________________
  /**
   * Performs validation tests on the hierarchy link data in a CTX file.
   *
   * @throws Exception Any errors thrown Generic Exception Signature.
   */
  private void validateHierarchy() throws Exception {

    // Ensure that the root codetable is valid.
    if (rootCodetable == null) {
      throw new Exception(hierarchyName + " hierarchy has not defined a "
          + "root codetable in " + ctxFileName
          + ". The root codetable should not contain the "
          + "parent_codetable attribute.");
    }

    // Ensure that a hierarchy contains more than one codetable,
    // as this is a valid assumption for later parts of the tool.
    if (codeTables.size() <= 1) {
      throw new Exception("A hierarchy" + " must contain more than one codetable : " + ctxFileName);
    }

    // Ensure each codetable in the hierarchy is linked to its parent
    final Iterator<CodeTableInfo> codetableIterator = codeTables.values().iterator();
    while (codetableIterator.hasNext()) {

      final CodeTableInfo codetable = codetableIterator.next();

      // A parent name that matches no table in this file yields null, and then that table's codes
      // are not checked against any parent.
      final CodeTableInfo parentCodetable =
        codeTables.get(codetable.getParentCodetable());

      // If a valid parent is found, ensure that each of its codes
      // have a valid mapping to the parent's codes
      if (parentCodetable != null) {

        final Iterator<CodeTableItemInfo> codeIterator =
          codetable.getItems().iterator();
        while (codeIterator.hasNext()) {
          CodeTableItemInfo item = codeIterator.next();

          // A code with no parent_code only warns, unless warnings are treated as errors, and the
          // code is then left unchecked.
          if (StringUtil.isNullOrEmpty(item.getParentCode())) {

            // Parent code not set - this is allowed by the tool,
            // but it would be unusual. Hence, treat as a warning.
            // Manipulate the log messages and output them
            String errorText = "Codetable code " + item.getCodeName()
              + " is missing hierarchy linking information in " + ctxFileName
              + ". Add a valid parent_code attribute to resolve this error.";

            String warningText = "Codetable code " + item.getCodeName()
              + " in " + ctxFileName + " is missing hierarchy linking"
              + " information and will be ignored at runtime.";

            handleWarningOrError(errorText, warningText);

            continue;
          }

          // Each parent_code that is set must exist among the parent table's kept codes. Removed
          // codes do not count, and a code dropped for having no supported locale does not count
          // either.
          if (! parentCodetable.containsCode(item.getParentCode())) {
            throw new Exception("Specified Parent Codetable code "
                + item.getParentCode() + " does not exist in parent"
                + " codetable " + codetable.getParentCodetable());
          }
        }
      }
    }
  }

  // ___________________________________________________________________________
  /**
   * Add each code in each locale that is specified in the current codetable.
   *
   * @param codeTableInfo - the current codetable
   *
   * @return a set of any unsupported locales
   *
   * @throws Exception Generic Exception Signature.
   */
  private HashSet<Locale> parseCodeTableItems(CodeTableInfo codeTableInfo)
    throws Exception {

    // This will hold all locales that can't be supported for this code item
    HashSet<Locale> unsupportedLocales = new HashSet<Locale>();

    // For each <code> element, add all the text/locale pairs to the
    // objects description and annotation data structures.
    NodeList codeNodeList =
      codeTableInfo.getXmlElement().getElementsByTagName(kCodeElement);

    for (int i = 0; i < codeNodeList.getLength(); i++) {
      Element codeElement = (Element) codeNodeList.item(i);

      CodeTableItemInfo itemInfo = new CodeTableItemInfo();

      // Boolean.valueOf returns true only for "true", ignoring case. A missing attribute comes
      // back from getAttribute as an empty string and therefore means false.
      Boolean defaultCode =
        Boolean.valueOf(codeElement.getAttribute(kDefaultAttribute));

      itemInfo.setDefault(defaultCode);

      itemInfo.setCodeName(codeElement.getAttribute(kValueAttribute));
      itemInfo.setJavaIdentifier(codeElement
        .getAttribute(kJavaIdentifierAttribute));
      // Only the exact, case-sensitive status "ENABLED" counts as enabled. Any other value, or a
      // missing attribute, writes ISENABLED 0.
      itemInfo.setEnabledFlag(kEnabledText.equals(codeElement
        .getAttribute(kStatusAttribute)));

      itemInfo.setParentCode(codeElement
          .getAttribute(kParentCodeAttribute));

      // Parsed the same way as default, so only "true" in any case removes the code.
      Boolean removedValue =
        Boolean.valueOf(codeElement.getAttribute(kRemovedAttribute));

      // A removed code is skipped completely. It gets no length check, no locale parsing and no
      // duplicate check, and it produces no Java constant and no SQL.
      if (!removedValue) {
        // Set null identifiers to null instead of an empty string
        if (itemInfo.getJavaIdentifier().length() == 0) {
          itemInfo.setJavaIdentifier(null);
        }

        // Validate the code length.
        int clen = itemInfo.getCodeName().length();
        if ((clen == 0) || (clen > maximumCodeLength)) {
          String errorMessage =
            "Code value must be between 1 and " +
            Integer.toString(maximumCodeLength) + " characters long"
            + " in file " + ctxFileName;
          throw new Exception(errorMessage);
        }

        // Obtain locale objects from within this ID
        NodeList localeNodeList =
          codeElement.getElementsByTagName(kLocaleElement);

        // getElementsByTagName also finds locale elements nested deeper inside the code element.
        for (int j = 0; j < localeNodeList.getLength(); j++) {

          // Create description and annotation objects
          DescriptionAndAnnotation descriptionAndAnnotation =
            new DescriptionAndAnnotation();

          // Set the element reference, and obtain all data
          Element localeElement = (Element) localeNodeList.item(j);

          // Read the optional sort order
          String tempOrder =
            localeElement.getAttribute(kSortOrderAttribute);

          // A missing or empty sort_order leaves the int sort order at 0. A value that is not an
          // integer throws NumberFormatException and stops generation.
          if (tempOrder != null && ! tempOrder.equals("")) {
            Integer order = new Integer(tempOrder);
            descriptionAndAnnotation.setSortOrder(order);
          }

          // The locale is read after sort_order, so a bad sort_order fails before a bad language
          // code does.
          Locale locale =
            getLocale(localeElement, itemInfo.getCodeName(), kErrorOnCode);

          NodeList descriptionElementList =
            localeElement.getElementsByTagName(kDescriptionElement);

          if (descriptionElementList.getLength() > 0) {
            // The description is taken without escaping but trimmed at both ends. A description
            // made only of whitespace therefore ends up with length 0 and triggers the
            // blank-description check.
            descriptionAndAnnotation.setDescription(getElementDescriptionText(
              (Element) descriptionElementList.item(0),false).trim());

          }
          NodeList annotationElementList =
            localeElement.getElementsByTagName(kAnnotationElement);

          if (annotationElementList.getLength() > 0) {
            descriptionAndAnnotation .setAnnontation(getElementText((Element)
              annotationElementList.item(0)));
          }

          // Get locale comments
          NodeList commentsElementList =
            localeElement.getElementsByTagName(kCommentsElement);

          // Comments default to an empty string, so the length check below always has a value.
          descriptionAndAnnotation.setComments("");
          if (commentsElementList.getLength() > 0) {
            descriptionAndAnnotation.setComments(getElementText((Element)
              commentsElementList.item(0)));
          }

          int commentsLen =
            descriptionAndAnnotation.getComments().length();
          // Comments are capped at 4000 characters after escaping, which can add characters, so
          // the raw text may need to be shorter.
          if (commentsLen > kMaximumCommentsLength) {
            String errorMessage =
              "Code table item comments must be " +
              Integer.toString(kMaximumCommentsLength) + " characters or less"
              + " in file " + ctxFileName;
            throw new Exception(errorMessage);
          }

          // Validate the description length.
          int dlen =
            descriptionAndAnnotation.getDescription().length();
          // A description exactly maximumDescriptionLength characters long is accepted.
          if (dlen > maximumDescriptionLength) {
            String errorMessage =
              "Code table description must be "
              + Integer.toString(maximumDescriptionLength) + " characters or"
              + " less in file " + ctxFileName;
            throw new Exception(errorMessage);
          }

          // Make sure the description is not blank.
          if ( dlen == 0 ){

            // Manipulate the log messages and output them
            String errorText = "The codetable description for code "
              + itemInfo.getCodeName() + " in " + ctxFileName +" cannot be blank.";

            String warningText = "The codetable description for code "
              + itemInfo.getCodeName() + " in " + ctxFileName +" is blank.";

            handleWarningOrError(errorText, warningText);

          }

          // Add the locale to the map if locale is supported
          if (!supportedLocales.contains(locale)) {
            unsupportedLocales.add(locale);
          } else {
            // A second locale element with the same locale replaces the earlier entry without any
            // error.
            itemInfo.getLocales().put(locale, descriptionAndAnnotation);
          }
        }

        // An item whose locales were all unsupported is dropped here. Every item in getItems()
        // therefore has at least one locale entry, and the fallback in outputCodeTable relies on
        // that.
        if (itemInfo.getLocales().size() > 0) { // Only add items with at
          // least one supported locale
          int size = codeTableInfo.getItems().size();
          // Compares the new item with every item already kept, so a table of n codes takes about
          // n*n/2 comparisons. A repeated code value or a repeated non-null java_identifier is
          // fatal.
          for (int k = 0; k < size; k++) {
            CodeTableItemInfo currentInfo =
              codeTableInfo.getItems().get(k);
            if (currentInfo.getCodeName().equals(itemInfo.getCodeName())) {
              throw new Exception("The code " + itemInfo.getCodeName()
                + " is duplicated in " + ctxFileName);
            }
            if ((currentInfo.getJavaIdentifier() != null)
              && currentInfo.getJavaIdentifier().equals(
                itemInfo.getJavaIdentifier())) {
              throw new Exception("The java_identifier "
                + itemInfo.getJavaIdentifier() + " is duplicated in "
                + ctxFileName);
            }
            // ensure the parent codes are identical
            boolean parentCodesTheSame =
              StringUtil.isNullOrEmpty(currentInfo.getParentCode()) ?
                  StringUtil.isNullOrEmpty(itemInfo.getParentCode()) :
                  currentInfo.getParentCode().equals(itemInfo.getParentCode());

            // Descriptions are compared only between two enabled items under the same parent code,
            // and only when the duplicate-description flag is set. A match in the same locale only
            // prints a message; it never throws, and the loop goes on.
            if (detectDuplicateDescription
                && currentInfo.isEnabledFlag()
                && itemInfo.isEnabledFlag()
                && parentCodesTheSame) {
              final Map<Locale, DescriptionAndAnnotation> existingLocales =
                currentInfo.getLocales();
              final Map<Locale, DescriptionAndAnnotation> newLocales =
                itemInfo.getLocales();
              // iterate through the locales of both code table items
              // and compare the available description text
              for (final Map.Entry<Locale, DescriptionAndAnnotation> localeEntry
                : existingLocales.entrySet()) {

                for (final Map.Entry<Locale, DescriptionAndAnnotation> newLocaleEntry
                   : newLocales.entrySet() ) {
                  // check if compared locale and description text are the same
                  if (localeEntry.getKey().equals(newLocaleEntry.getKey()) &&
                      localeEntry.getValue().getDescription().equals(
                          newLocaleEntry.getValue().getDescription())) {
                    // Warn about the duplicated description
                    System.out.println(
                        "Warning: The code table item "
                        + itemInfo.getCodeName()
                        + " could not be added because"
                        + " the description "
                        + localeEntry.getValue().getDescription()
                        + " is in use by an enabled entry in code table "
                        + codeTableInfo.getTableName()
                        + " with code " + currentInfo.getCodeName());
                  }
                }
              }
            }
          }
          // Items are kept in document order, and that order drives the default-code search, the
          // Java constants and the SQL inserts.
          codeTableInfo.getItems().add(itemInfo);
        }
      }
    }
    return unsupportedLocales;
  }

  // ___________________________________________________________________________
  /**
   * Add each codetabledata in each locale that is specified in the current
   * codetable.
   *
   * @param codeTableInfo The current codetable
   * @throws Exception Generic Exception Signature.
   *
   * @return A set of any unsupported locales
   */
  private HashSet<Locale> parseCodeTableData(CodeTableInfo codeTableInfo)
    throws Exception {

    HashSet<Locale> unsupportedLocales = new HashSet<Locale>();

    NodeList codeTabelDataNodeList =
      codeTableInfo.getXmlElement().getElementsByTagName(kCodeTableDataElement);

    if (codeTabelDataNodeList.getLength() > 0) {
      // Only the first codetabledata element is read.
      Element codeTabelDataElement = (Element) codeTabelDataNodeList.item(0);

      CodeTableDataInfo dataInfo = new CodeTableDataInfo();

      NodeList localeNodeList =
        codeTabelDataElement.getElementsByTagName(kLocaleElement);

      for (int i = 0; i < localeNodeList.getLength(); i++) {

        LocaleInfoForCodeTableData localeInfoForClodeTableData =
          new LocaleInfoForCodeTableData();
        Element localeElement = (Element) localeNodeList.item(i);

        // The table name is passed where a code would normally go, and the messages use the "Error
        // on code " prefix.
        Locale locale =
          getLocale(localeElement, codeTableInfo.getTableName(), kErrorOnCode);

        // Get locale comments
        NodeList commentsElementList =
          localeElement.getElementsByTagName(kCommentsElement);

        localeInfoForClodeTableData.setComments("");
        if (commentsElementList.getLength() > 0) {
          localeInfoForClodeTableData.setComments(getElementText((Element)
            commentsElementList.item(0)));
        }

        // Uses the same 4000-character cap as item comments.
        int commentsLen = localeInfoForClodeTableData.getComments().length();
        if (commentsLen > kMaximumCommentsLength) {
          String errorMessage =
            "Code table item comments must be " +
            Integer.toString(kMaximumCommentsLength)
            + " characters or less" + " in file " + ctxFileName;
          throw new Exception(errorMessage);
        }

        // Add the locale to the map if locale is supported
        if (!supportedLocales.contains(locale)) {
          unsupportedLocales.add(locale);
        } else {
          dataInfo.getLocales().put(locale, localeInfoForClodeTableData);
        }
      }

      // Data with no supported locale is not stored, and the table keeps its empty default.
      if (dataInfo.getLocales().size() > 0) { // Only keep data with at least
        // one supported locale
        codeTableInfo.setCodeTableDataInfo(dataInfo);
      }
    }

    return unsupportedLocales;
  }

  // __________________________________________________________________________
  /**
   * Outputs the code table class.
   *
   * @param codeTableInfo The codetable that has the collection of codes
   * @param packageName The package name
   * @param outDir Directory
   * @param nonInternedStrings Flag to indicate if non-interned strings are to
   * be used.
   *
   * @throws Exception Generic Exception Signature.
   */
  private void outputCodeTable(CodeTableInfo codeTableInfo,
    String packageName, File outDir, boolean nonInternedStrings)
    throws Exception {

    // Scan the codetable items to determine which value
    // has a default attribute
    String defaultCode = null;

    int size = codeTableInfo.getItems().size();
    for (int i = 0; i < size; i++) {
      CodeTableItemInfo codeTableItem =
        codeTableInfo.getItems().get(i);

      // Only the first item flagged as default is used. A second one is reported, or thrown when
      // warnings are errors, and the scan stops there.
      if (codeTableItem.isDefault()) {
        // If a default code has been found already then report it
        if (defaultCode != null) {
          // Format message accordingly
          String errorText =
            "More than one default was specified in " + ctxFileName;

          String warningText =
            "More than one default was specified in " + ctxFileName + ": "
              + defaultCode + " will be used";

          handleWarningOrError(errorText, warningText);

          // Keep the first default found
          break;
        }
        defaultCode = codeTableItem.getCodeName();
      }
    }

    // Output the java file. First create the file writer
    Writer outputClass = null;

    // The header comment for each codetable comes just before that table's header insert.
    if (stOutputSql != null) {
      stOutputSql.append("--\n-- CODETABLE ");
      stOutputSql.append(codeTableInfo.getTableName() + "\n--\n");
    }

    // Only want to generate java classes for configurators
    if (ctxFileName.endsWith(".ctx")) {
      // Create the java file for the code class
      File outputClassFile =
        new File(outDir,codeTableInfo.getJavaIdentifier() + ".java");

      // The Java file is named after the codetable's java_identifier and is overwritten if it
      // exists. It is written as UTF-8 through the writer below.
      FileOutputStream outputClassFileStream =
        new FileOutputStream(outputClassFile);

      outputClass = new OutputStreamWriter(outputClassFileStream, "UTF-8");
    }

    String annotationString =
      " Generated " + codeTableInfo.getTableName()
        + " codetable file.";

    String copyright =
      "/*\n" + " * Generated by IBM Norvora Generator. \n"
      + " *\n" + " * Licensed Materials - Property of IBM.\n"
      + " * Generator Copyright IBM Corporation 1999, 2012. "
      + "All Rights Reserved.\n"
      + " *\n" + " * US Government User Restricted Rights - Use, duplication\n"
      + " * restricted by GSA ADP Schedule Contract with IBM Corp.\n" + " */\n";


    // Write the beginning of the class
    if (outputClass != null) {
      outputClass.write("package " + packageName + ";\n\n");
      outputClass.write(copyright + "\n" + "/**" + "\n" + " *"
        + annotationString + "\n" + " */" + "\n"
        + "public final class ");
      // The class name must equal the java_identifier, because the file is named after it.
      outputClass.write(codeTableInfo.getJavaIdentifier() + " {\n\n"
        + "  /** ");

      // Table name
      outputClass.write("TABLENAME=" + codeTableInfo.getTableName()
        + ". */\n");

      outputClass.write("  public static final String TABLENAME = ");
      // Wrapping the literal in new String(...) keeps the generated field from being a
      // compile-time constant. Classes that use it then read the value at run time instead of
      // copying it in.
      if (nonInternedStrings) {
        outputClass.write(" new String(");
      }
      outputClass.write("\"" + codeTableInfo.getTableName() + "\"");
      if (nonInternedStrings) {
        outputClass.write(")");
      }
      outputClass.write(";\n\n");

      // Default code static variable
      if (defaultCode != null) {
        outputClass.write("  /** ");
        outputClass.write("DEFAULTCODE=" + defaultCode + ". */\n");
        outputClass.write("  public static final String DEFAULTCODE = ");
        if (nonInternedStrings) {
          outputClass.write(" new String(");
        }
        outputClass.write("\"" + defaultCode + "\"");
        if (nonInternedStrings) {
          outputClass.write(")");
        }
        outputClass.write(";\n\n");
      }

      // Default Code getter method.
      outputClass
        .write("  /**\n" + "   * Retrieves the defaultCode from the cache.\n"
          + "   *\n");
      outputClass.write("   * @return the default code value\n" + "   *\n");
      outputClass.write("   * @throws norvora.util.exception.AppException ");
      outputClass.write("Generic Exception Signature.\n");
      outputClass.write("   * @throws norvora.util.exception.InformationalException ");
      outputClass.write("Generic Exception Signature.\n");
      outputClass.write("   */\n");
      outputClass
      .write("  public static String getDefaultCode()\n"
        + "    throws norvora.util.exception.AppException,\n"
        + "           norvora.util.exception.InformationalException {\n");

      // The generated getter reads the default from the runtime cache, not from the DEFAULTCODE
      // constant.
      outputClass
      .write("    return norvora.util.type."
        + "CodeTable.getDefaultItem(TABLENAME);\n");

      outputClass
      .write("  }\n\n");
    }

    // Output the table header.
    outputSql(codeTableInfo, defaultCode);

    // Print out the code items.
    size = codeTableInfo.getItems().size();
    for (int i = 0; i < size; i++) {
      CodeTableItemInfo codetableItem =
        codeTableInfo.getItems().get(i);

      // A Java constant is written only for codes that have a java_identifier. SQL rows are
      // written for every kept code, in every supported locale.
      if (codetableItem.getJavaIdentifier() != null) {
        // Obtain description and annotation from the default locale, if present
        // else get the first
        Locale outputLocale = defaultLocale;
        // Picks the locale whose description goes into the Java constant's javadoc. It tries the
        // full default locale first (for example en_US), then the default language alone (en). If
        // neither is present, it takes the first key in LocaleComparator order. The last step
        // needs a non-empty map, which holds because only items with at least one supported locale
        // are kept.
        if (codetableItem.getLocales().get(outputLocale) == null) {
          // Default specific locale (e.g. "en-US", must not be present.
          // Check for language-only locale (i.e. "en")
          outputLocale = new Locale(defaultLocale.getLanguage(), "");

          if (codetableItem.getLocales().get(outputLocale) == null) {
            // Language specific locale (e.g. "fr_CH") must not be present
            // in this case. Take the first available setting.
            outputLocale = codetableItem.getLocales().
              keySet().iterator().next();
          }
        }

        // Only want to generate java classes for configurator
        if (outputClass != null) {
          outputCodetableItem(outputClass, nonInternedStrings, codetableItem,
            outputLocale);
        }
      }

      // Write for each locale.
      Iterator<Locale> iterator = codetableItem.getLocales().keySet().iterator();
      while (iterator.hasNext()) {
        Locale locale = iterator.next();
        DescriptionAndAnnotation descriptionAndAnnotation =
          codetableItem.getLocales().get(locale);

        // Write the SQL
        if (stOutputSql != null) {
          outputCodetableItemSql(codeTableInfo.getTableName(),
            codetableItem, locale, descriptionAndAnnotation);
        }
      }
    }

    // Write for each locale codetabledata.
    CodeTableDataInfo codetableData = codeTableInfo.getCodeTableDataInfo();
    // getCodeTableDataInfo is never null, because CodeTableInfo starts with an empty
    // CodeTableDataInfo. With no codetabledata this loop simply writes nothing.
    Iterator<Locale> codeTableDataiterator = codetableData.getLocales().keySet().iterator();
    while (codeTableDataiterator.hasNext()) {
      Locale locale = codeTableDataiterator.next();
      LocaleInfoForCodeTableData localeInfoForCodeTableData =
        codetableData.getLocales().get(locale);

      // Write the SQL
      if (stOutputSql != null) {
        outputCodetableDataSql(codeTableInfo.getTableName(), locale,
          localeInfoForCodeTableData);
      }
    }

    // Write the ending of the class
    if (outputClass != null) {
      outputClass.write("\n}\n");
      // Closing flushes the UTF-8 writer; without it the generated class file could be left
      // incomplete.
      outputClass.close();
    }
  }

  // ___________________________________________________________________________
  /**
   * Creates a properties files for each displayname specified in <code>
   * <displaynames>
   * <name></name>
   * </displaynames>
   * </code>
   *
   * @param codeTableInfo - the codetable to process
   * @param outDir - location of the output
   * @throws Exception Generic Exception Signature.
   */
  private void outputDisplayNameProperties(final CodeTableInfo codeTableInfo,
      final File outDir) throws Exception {

    String codeTableName = codeTableInfo.getTableName();
    Map<Locale, String> displayNameLocales = codeTableInfo.getDisplayNameLocales();
    Iterator<Map.Entry<Locale, String>> iter = displayNameLocales.entrySet().iterator();

    while (iter.hasNext()) {
      Map.Entry<Locale, String> entry = iter.next();
      Locale displayNameLocale = entry.getKey();
      String displayName = entry.getValue();
      String country = displayNameLocale.getCountry();
      String countryPart = ((country.length() > 0) ? "_" + country : "");
      
      // Spaces become underscores, for example "My Table" becomes "My_Table". The changed name is
      // also used as the properties key.
      if (codeTableName.contains(" ")){
        codeTableName = codeTableName.replace(" ","_");
      }

      // The name has the form name_language[_country].properties, for example
      // "My_Table_fr_CA.properties".
      final String propertiesFileName =
        codeTableName + "_" + displayNameLocale.getLanguage() + countryPart + kPropertiesFileExtension;

      // Create a temp and a real directory for the output properties file
      // Need a folder to store the file containing native chars, then
      // create the outfile as a unicode escaped file from Native2Ascii
      final File tempOutputDir = new File(outDir, "temp");
      if (!tempOutputDir.exists()) {
        tempOutputDir.mkdir();
      }
      final File tempPropertiesFile =
        new File(tempOutputDir, propertiesFileName);

      // Write contents of properties file
      final String propertiesFileContents = codeTableName + "=" + displayName;

      // Write that file out
      FileUtils.writeFile(propertiesFileContents, tempPropertiesFile);

      final File propertiesFile = new File(outDir, propertiesFileName);
      try {
        outputNativeToAscii(tempOutputDir, outDir,propertiesFile);
      } catch (Exception e) {
        // throw the conversion error for logging
        throw e;
      }

      // Failure to delete the temp file is ignored, and the temp directory itself is kept.
      try {
        // delete all of the temporary outfiles
        tempPropertiesFile.delete();
      } catch (Exception e) {
        // Errors are not fatal for this step
      }
    }
  }

  // ___________________________________________________________________________
  /**
   * Use the Main method within Native2Ascii to convert any props file with the
   * correct charset, to unicode escaped.
   *
   * @param zipOutputDir - the temporary directory
   * @param outputDir - where the file is going
   * @param propertiesFileName - the source
   *
   * @throws Exception Generic Exception Signature.
   */
  private void outputNativeToAscii(File zipOutputDir, File outputDir,
    File propertiesFileName) throws Exception{

    // Any existing output file is removed before conversion.
    propertiesFileName.delete();
    // Create Native2Ascii option

    String[] argsOut  = new String[4];
    // Arguments in order: the encoding option and its value, the input path, then the output path.
    argsOut[ 0 ] = "-encoding";
    argsOut[ 1 ] = "UTF-8";
    argsOut[ 2 ] = zipOutputDir + File.separator + propertiesFileName.getName();
    argsOut[ 3 ] = outputDir + File.separator + propertiesFileName.getName();

    // convert returns false on failure, and that is turned into an exception here.
    if (!nativeToAscii.convert(argsOut)) {
      throw new Exception(kNativeAsciiConversionFailure);
    }
  }

  // ___________________________________________________________________________
  /**
   * Output the CodeTable header and any codetable display names as SQL.
   *
   * @param codeTableInfo The current codetable header
   * @param defaultCode The default code
   */
  private void outputSql(final CodeTableInfo codeTableInfo,
      final String defaultCode) {

    // Output the Sql if it has tag
    if (stOutputSql != null) {

      // A constant parameter and value pair to enter into the codetable SQL.
      // This is inserted here if it is a hierarchy codetable
      String parentCodetableParameter = "";
      String parentCodetableValue = "";
      // The PARENTCODETABLE column and its value are added only for tables that name a parent, so
      // the column list and the value list stay the same length.
      if (! StringUtil.isNullOrEmpty(codeTableInfo.getParentCodetable())) {
        parentCodetableParameter = ", PARENTCODETABLE";
        parentCodetableValue =
          ", '" + handleText(codeTableInfo.getParentCodetable()) + "'";
      }

      stOutputSql
        .append("INSERT INTO CodeTableHeader (TableName, TimeEntered, "
            + "DefaultCode, LASTWRITTEN, VERSIONNO" + parentCodetableParameter + ") VALUES ('");

      stOutputSql.append(handleText(codeTableInfo.getTableName()));

      // TimeEntered and LASTWRITTEN both get CURRENT_TIMESTAMP(''), and VERSIONNO starts at 1.
      stOutputSql.append("', CURRENT_TIMESTAMP(''), '");

      // No default code writes an empty string, not NULL.
      stOutputSql
        .append(defaultCode == null ? "" : handleText(defaultCode));

      stOutputSql.append("', CURRENT_TIMESTAMP(''), 1" + parentCodetableValue + ");\n");

      // Write CT DISPLAYNAME SQL
      if ( !codeTableInfo.getDisplayCodeTableNameLocales().isEmpty()){

        final Map<Locale, String> displayMap =
          codeTableInfo.getDisplayCodeTableNameLocales();

        // Rows are written in LocaleComparator order of the display-name locales.
        for (Map.Entry<Locale, String> localeEntry : displayMap.entrySet()) {

          stOutputSql.append("INSERT INTO " + kCTDisplayName
            + " (TableName, LOCALEIdentifier,"
          + "TEXT,LASTWRITTEN ) VALUES ( ");
          String tempVal ="";
          if(localeEntry.getValue() != null) {
            tempVal = handleText(localeEntry.getValue());
          }
          stOutputSql.append("'" + handleText(codeTableInfo.getTableName()) + "'");
          stOutputSql.append(",'" + localeEntry.getKey().toString() + "'");
          stOutputSql.append(",'" + tempVal + "'");
          stOutputSql.append(", CURRENT_TIMESTAMP('')");
          stOutputSql.append(");\n");
        }
      }
    }
  }

  // ___________________________________________________________________________
  /**
   * Appends the SQL for a code table item in one locale.
   *
   * @param tableName The name of the code table.
   * @param codetableItem The code item, contains all the locale data
   * @param locale the current locale
   * @param descriptionAndAnnotation the description and annotation for this
   * locale
   */
  private void outputCodetableItemSql(final String tableName,
      final CodeTableItemInfo codetableItem, final Locale locale,
      final DescriptionAndAnnotation descriptionAndAnnotation) {

    // A constant parameter and value pair to enter into the codetable SQL.
    // This is inserted here if it is a hierarchy codetable
    String parentCodeParameter = "";
    String parentCodeValue = "";
    // The PARENTCODE column is added only when parent_code is set, matching the optional value at
    // the end of the insert.
    if (! StringUtil.isNullOrEmpty(codetableItem.getParentCode())) {
      parentCodeParameter = ", PARENTCODE";
      parentCodeValue = ", '" + handleText(codetableItem.getParentCode()) + "'";
    }

    // Insert details of each item.
    stOutputSql.append("INSERT INTO CodeTableItem (TABLENAME, CODE, "
      + "DESCRIPTION, ANNOTATION, " + "COMMENTS, ISENABLED, "
      + "SORTORDER, LOCALEIDENTIFIER, LASTWRITTEN, VERSIONNO" + parentCodeParameter + ") VALUES ('");

    // Write the tablename, code, description, annotation, comments
    stOutputSql.append(handleText(tableName) + "', '");
    stOutputSql.append(handleText(codetableItem.getCodeName()) + "', '");
    stOutputSql.append(handleText(descriptionAndAnnotation
        .getDescription()));
    stOutputSql.append("', '");

    stOutputSql.append(handleText( descriptionAndAnnotation
        .getAnnotation()));
    stOutputSql.append("', '");

    stOutputSql.append(handleText( descriptionAndAnnotation
        .getComments()));

    stOutputSql.append("', '");

    // Write the isEnabled flag
    if (codetableItem.isEnabledFlag()) {
      stOutputSql.append("1");
    } else {
      stOutputSql.append("0");
    }

    // Write the sort order and locale details
    stOutputSql.append("', ");
    // The sort order is written unquoted as an integer; it is 0 when sort_order was not given.
    stOutputSql.append(String.valueOf(descriptionAndAnnotation
        .getSortOrder()));
    stOutputSql.append(", '" + handleText(locale.toString()) + "'");

    stOutputSql.append(", CURRENT_TIMESTAMP(''), 1" + parentCodeValue + ");\n");
  }

  // ___________________________________________________________________________
  /**
   * Appends the SQL for the code table data in one locale.
   *
   * @param tableName The name of the code table.
   * @param locale the current locale
   * @param localeInfoForCodeTableData the codetable data comments for this
   * locale
   */
  private void outputCodetableDataSql(final String tableName,
      final Locale locale,
      final LocaleInfoForCodeTableData localeInfoForCodeTableData) {

    stOutputSql
      .append("INSERT INTO CodeTableData "
        + "(TABLENAME, " + "LOCALEIDENTIFIER, COMMENTS, "
        + "LASTWRITTEN, VERSIONNO) VALUES ('");

    // Write the tablename, locale, comments
    stOutputSql.append(handleText(tableName));
    stOutputSql.append("', '");
    stOutputSql.append(handleText(locale.toString()));
    stOutputSql.append("', '");
    stOutputSql.append(handleText(localeInfoForCodeTableData.getComments()));

    stOutputSql.append("', CURRENT_TIMESTAMP('')");
    // VERSIONNO always starts at 1.
    stOutputSql.append(", " + "1");
    stOutputSql.append(");\n");
  }

  // ___________________________________________________________________________
  /**
   * Outputs each codetable value
   *
   * @param outputClass - the class going out
   * @param nonInternedStrings - String handling
   * @param codeTableItem - codeTableItem
   * @param locale - relevant locale
   * @throws Exception Generic Exception Signature.
   */
  private void outputCodetableItem(final Writer outputClass,
      final boolean nonInternedStrings,
      final CodeTableItemInfo codeTableItem,
      final Locale locale) throws Exception {

    final DescriptionAndAnnotation descriptionAndAnnotation =
      codeTableItem.getLocales().get(locale);

    // The javadoc line has the form code=description. If an annotation is present, it becomes a
    // second line.
    String annotationString =
      codeTableItem.getCodeName() + "=" +
      descriptionAndAnnotation.getDescription();

    // Only include the annotation in the javadoc if it exists
    if ( descriptionAndAnnotation.getAnnotation() != null
        && descriptionAndAnnotation.getAnnotation().length() > 0) {
      annotationString +=
        ".\n   * " + descriptionAndAnnotation.getAnnotation();
    }

    outputClass.write("  /**\n" + "   * ");
    outputClass.write(annotationString + ".\n");
    outputClass.write("   */\n");
    outputClass.write("  public static final String ");
    outputClass.write(codeTableItem.getJavaIdentifier());
    outputClass.write(" = ");
    if (nonInternedStrings) {
      outputClass.write(" new String(");
    }
    outputClass.write("\"" + codeTableItem.getCodeName() + "\"");
    if (nonInternedStrings) {
      outputClass.write(")");
    }
    outputClass.write(";\n\n");
  }

  // ____________________________________________________________________________
  /**
   * Returns referenced text, replacing characters where needed.
   *
   * @param text text to encode
   *
   * @return The text to encode.
   */
  private String handleText(String text) {
    // Doubles every single quote so the value stays inside one SQL string literal; for example
    // O'Neil becomes O''Neil. The text must not be null, because replaceAll is called on it
    // directly.
    return text.replaceAll("'", "''");
  }

  // ___________________________________________________________________________
  /**
   * Parses the XML file and returns a DOM.
   *
   * @param file XML file to parse.
   *
   * @throws Exception if there are any errors parsing the Document.
   *
   * @return the parsed XML file.
   */
  private Document openXmlFile(File file) throws Exception {
    Document document = null;
    try {
      DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
      // Do not resolve external entities
      factory.setFeature(
        "http://xml.org/sax/features/external-general-entities", false);
      factory.setFeature(
        "http://xml.org/sax/features/external-parameter-entities", false);

      document = factory.newDocumentBuilder().parse(file);
    } catch (Exception e) {
      // The stack trace is printed before wrapping, because the rethrown exception keeps only the
      // message.
      e.printStackTrace(System.out);
      throw new Exception(kErrorCreatingDomFromFile + file.getName() + "\n"
        + e.getMessage());
    }

    return document;
  }

  // ___________________________________________________________________________
  private String getElementText(final Element element) {
    // Trailing whitespace is trimmed and the text is escaped.
    return getElementDescriptionText(element, true);
  }

  // ___________________________________________________________________________
  /**
   * Retrieves the text data from an element, and if the flag is true, remove
   * trailing white space and then escape it.
   *
   * @param element the element from which to extract text
   * @param escapeText the flag to detemine whether to escape text
   *
   * @return The trimmed and escaped text (if the flag is true).
   */
  private String getElementDescriptionText(final Element element,
    final boolean escapeText) {

    StringBuffer text = new StringBuffer();
    NodeList childNodes = element.getChildNodes();
    int numberOfChildNodes = childNodes.getLength();
    Node node;
    for (int i = 0; i < numberOfChildNodes; i++) {
      node = childNodes.item(i);
      // Only direct text children are joined. Text inside nested elements and CDATA sections is
      // not included.
      if (node.getNodeType() == Node.TEXT_NODE) {
        text.append(((Text) node).getData());
      }
    }

    // Remove trailing whitespace and escape the text if requested
    if (escapeText) {
      // Only trailing whitespace is removed; leading whitespace is kept.
      String trimmed = StringUtil.rtrim(text.toString());

      return StringUtil.escapeString(trimmed);
    } else {
      return text.toString();
    }
  }

  // __________________________________________________________________________
  /**
   * Handle warning and error messages
   *
   * @param errorText error text
   * @param warningText warning text
   *
   * @throws Exception Any errors thrown
   */
  private void handleWarningOrError(final String errorText,
    final String warningText) throws Exception {

    // With the flag set, every warning becomes a fatal exception carrying the error text.
    if (treatWarningsAsErrors) {
      throw new Exception(errorText);
    }
    System.out.println("Warning: " + warningText);
  }

  /** Inner class containing details about a codetable. */
  protected static class CodeTableInfo {

    /** A reference to the <codetable> element */
    private Element xmlElement;

    /** Convenience data member */
    private String tableName;

    /** Java identifier constant */
    private String javaIdentifier;

    /** Parent codetable */
    private String parentCodetable;

    /** A list of CodeTableItemInfo objects */
    private final ArrayList<CodeTableItemInfo> items =
      new ArrayList<CodeTableItemInfo>();

    /** The codetabledata object */
    private CodeTableDataInfo codeTableDataInfo =
      new CodeTableDataInfo();

    /** A map of locales to the displayname text in that locale */
    private final TreeMap<Locale, String> displayNameLocales =
      new TreeMap<Locale, String>(new LocaleComparator());

    /** A map of locales to the codetable displayname text in that locale */
    private final TreeMap<Locale, String> displayCodeTableNameLocales =
      new TreeMap<Locale, String>(new LocaleComparator());

    /**
     * Checks whether a codetable contains the specified code
     *
     * @param code the code
     * @return true if code is found
     */
    public boolean containsCode(String code) {

      // Only kept codes are searched, so removed codes and codes dropped for having no supported
      // locale never match.
      final Iterator<CodeTableItemInfo> iterator = items.iterator();
      while (iterator.hasNext()) {
        // Linear scan. The argument must not be null, because equals is called on it.
        if (code.equals(iterator.next().getCodeName())) {
          return true;
        }
      }
      return false;
    }

    // Returns collection of codetable items.
    public ArrayList<CodeTableItemInfo> getItems() {
      return items;
    }

    // returns codetabledata
    public CodeTableDataInfo getCodeTableDataInfo() {
      return codeTableDataInfo;
    }

    // sets codetabledata
    public void
      setCodeTableDataInfo(CodeTableDataInfo codeTableDataInfo) {
      this.codeTableDataInfo = codeTableDataInfo;
    }

    // returns java identifier
    public String getJavaIdentifier() {
      return javaIdentifier;
    }

    // sets java identifier
    public void setJavaIdentifier(String javaIdentifier) {
      this.javaIdentifier = javaIdentifier;
    }

    // returns parent codetable
    public String getParentCodetable() {
      return parentCodetable;
    }

    // sets parent codetable
    public void setParentCodetable(String parentCodetable) {
      this.parentCodetable = parentCodetable;
    }

    // returns table name value
    public String getTableName() {
      return tableName;
    }

    // sets table name
    public void setTableName(String tableName) {
      this.tableName = tableName;
    }

    // returns xml element object
    public Element getXmlElement() {
      return xmlElement;
    }

    // sets xml element object
    public void setXmlElement(Element xmlElement) {
      this.xmlElement = xmlElement;
    }

    // returns the map of displayname locales
    public Map<Locale, String> getDisplayNameLocales() {
      return displayNameLocales;
    }

    // returns the map of displayname codetable locales
    public Map<Locale, String> getDisplayCodeTableNameLocales() {
      return displayCodeTableNameLocales;
    }
  }

  /** Inner class containing details about a code item. */
  protected static class CodeTableItemInfo {

    /** Default flag */
    private boolean isDefault;

    /** Code name */
    private String codeName;

    /** Java indentifier */
    private String javaIdentifier;

    /** Enabled flag */
    private boolean enabledFlag;

    /** Parent code */
    private String parentCode;

    /**
     * A map of locales, each of which contains a DescriptionAndAnnotation
     * object
     */
    private final TreeMap<Locale, DescriptionAndAnnotation> locales =
      new TreeMap<Locale, DescriptionAndAnnotation>(new LocaleComparator());

    // returns the code name
    public String getCodeName() {
      return codeName;
    }

    // sets the code name
    public void setCodeName(String codeName) {
      this.codeName = codeName;
    }

    // returns whether the code is enabled
    public boolean isEnabledFlag() {
      return enabledFlag;
    }

    // sets enabled flag
    public void setEnabledFlag(boolean enabledFlag) {
      this.enabledFlag = enabledFlag;
    }

    // returns default value
    public boolean isDefault() {
      return isDefault;
    }

    // sets default value
    public void setDefault(boolean isDefault) {
      this.isDefault = isDefault;
    }

    // returns java identifier value
    public String getJavaIdentifier() {
      return javaIdentifier;
    }

    // sets java identifier
    public void setJavaIdentifier(String javaIdentifier) {
      this.javaIdentifier = javaIdentifier;
    }

    // returns the locales
    public Map<Locale, DescriptionAndAnnotation> getLocales() {
      return locales;
    }

    // returns parent code value
    public String getParentCode() {
      return parentCode;
    }

    // sets parent code value
    public void setParentCode(String parentCode) {
      this.parentCode = parentCode;
    }

  }

  /** Inner class containing details about codetable data entries. */
  protected static class CodeTableDataInfo {

    /**
     * A map of locales, each of which contains a LocaleInfoForCodeTableData
     * object
     */
    private final TreeMap<Locale, LocaleInfoForCodeTableData> locales =
      new TreeMap<Locale, LocaleInfoForCodeTableData>(new LocaleComparator());

    // Gets locales
    public Map<Locale, LocaleInfoForCodeTableData> getLocales() {
      return locales;
    }
  }

  /** Inner class used to store the code description and annotation */
  protected static class DescriptionAndAnnotation {
    /** The description (if any) */
    private String description = "";

    /** The annotation (if any) */
    private String annotation = "";

    /** The comments (if any) */
    private String comments = "";

    /** The sort order value within this locale */
    private int sortOrder;

    // sets description
    public void setDescription(String description) {
      this.description = description;
    }

    // gets description
    public String getDescription() {
      return description;
    }

    // sets annotation
    public void setAnnontation(String annotation) {
      this.annotation = annotation;
    }

    // gets annotation
    public String getAnnotation() {
      return annotation;
    }

    // sets comments
    public void setComments(String comments) {
      this.comments = comments;
    }

    // gets comments
    public String getComments() {
      return comments;
    }

    // sets sort order
    public void setSortOrder(int sortOrder) {
      this.sortOrder = sortOrder;
    }

    // gets sort order
    public int getSortOrder() {
      return sortOrder;
    }
  }

  /** Inner class used to store comments for codetable data entries */
  protected static class LocaleInfoForCodeTableData {

    /** The comments (if any) */
    private String comments = "";

    // sets comments
    public void setComments(String comments) {
      this.comments = comments;
    }

    // gets comments
    public String getComments() {
      return comments;
    }
  }

  /** Orders locales by their string form. */
  protected static class LocaleComparator implements Comparator<Locale> {

    @Override
    public int compare(Locale locale1, Locale locale2) {

      // Equal locales return 0 at once. Any other pair is ordered by its string form, so "en"
      // sorts before "en_US" and "en_US" sorts before "fr". Every locale-keyed TreeMap in this
      // class uses this order, so it decides which locale comes first when the SQL is written and
      // when a fallback locale is picked.
      if (locale1.equals(locale2)) {
        return 0;
      } else {
        return locale1.toString().compareTo(locale2.toString());
      }
    }
  }

}
