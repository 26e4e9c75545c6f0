package norvora.util.tools.datamanager;

import norvora.util.resources.Locale;
import norvora.util.resources.StringUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.StringTokenizer;

import org.jdom.Element;

/**
 * Processes a 'batch' tag containing batchprocess/parameter details
 */
class TagBatch extends ProcessXMLFile {

  /**
   * The name of the directory containing the batch properties files
   * (relative to the output directory).
   */
  static final String kBatchDirName = "batch";

  // To build Batch process parameter SQL statements,
  // use a string buffer instead of concat
  private static final int kBatchInsertParamSBCapacity = 300;

  /**
   * Extra capacity added to the template length to leave room for the values appended to each
   * statement buffer.
   */
  private static final int kBatchInsertProcessSBCapacity = 400;

  /** SQL Template to insert row for current batch process */
  private static final String kTemplateBatchProcessInsertStatement = getSqlProcessor()
    .getMappingsEntry("templateBatchProcessInsertStatement");

  /** SQL Template to insert row for current batch param */
  private static final String kTemplateBatchParamInsertStatement = getSqlProcessor()
    .getMappingsEntry("templateBatchParamInsertStatement");

  /** SQL Template to insert display name and description for current batch param */
  private static final String kTemplateBatchParamDescTranslationInsertStatement =
    getSqlProcessor().getMappingsEntry(
      "templateBatchParamDescTranslationInsertStatement");

  /** SQL Template to insert display name and description for current batch process */
  private static final String kTemplateBatchProcessDescInsertStatement =
    getSqlProcessor().getMappingsEntry(
      "templateBatchProcDescTranslationInsertStatement");

  /** Prop name of the root Locale in which batch process display names are specified */
  private static final String kDefaultBatchPropertiesLocale =
    "norvora.batchproperties.rootlocale";

  /** List will contain batch process(es) for which properties are loaded. */
  private static final ArrayList<String> globalBatchProcessProperties =
    new ArrayList<String>();

  /** Array to hold global batch param properties */
  private static final Properties globalBatchParamProperties =
    new Properties();

  /** List used to hold/return error message(s) for missing display names. */
  private final ArrayList<String> displayNameNotExist = new ArrayList<String>();

  /**
   * Writes one process row, then one row per parameter, then the localised display names, and
   * finally reports missing names as a warning.
   */
  public void execute(final Element tag, final String fileName)
    throws IOException {

    // Stays empty unless the path names an existing file ending in _Batch.xml; for example
    // Core_Batch.xml gives the model name Core.
    String modelName = "";

    // Logic to retrieve model name from the xmlFileName
    if (fileName.contains("_Batch.xml")) {
      final File tempFile = new File(fileName);
      if (tempFile.isFile()) {
        modelName =
          tempFile.getName().substring(0,
            tempFile.getName().indexOf("_Batch.xml"));
      }
    }

    final Element batches = tag;

    // Batch elements
    final List<Element> batchGroups = batches.getChildren("batch");

    final Iterator<Element> batchGroupIterator =
      batchGroups.iterator();

    final ProcessBatchProperties processProperties =
      new ProcessBatchProperties();

    while (batchGroupIterator.hasNext()) {

      final Element batch = batchGroupIterator.next();

      // The raw process name is kept for property lookups, while batchProcess below is the
      // database-quoted form used in SQL.
      final String batchProcessStr = batch
        .getAttributeValue("process");

      // Add a row for this batch process
      final String batchProcess = getSqlProcessor()
        .handleText(batch.getAttributeValue("process"));

      final StringBuffer insertProcessValues = new StringBuffer(
        kTemplateBatchProcessInsertStatement.length()
          + kBatchInsertProcessSBCapacity);

      insertProcessValues.append(batchProcess).append(", ");

      insertProcessValues.append(
        getSqlProcessor().handleText(batch.getAttributeValue("application")))
        .append(", ");

      // The quoted process name is appended twice, filling two columns of the insert template.
      insertProcessValues.append(batchProcess).append(", ");

      insertProcessValues
        .append(getSqlProcessor().handleText(
          batch.getAttributeValue("operation")));

      // The shared field value token is overwritten before each write, so each putToken must be
      // followed immediately by its replaceToken.
      putToken(DataManagerToken.kFieldValueList,
        insertProcessValues.toString());

      getOutputSQLStream().write(
        getTokenTable().replaceToken(
          kTemplateBatchProcessInsertStatement));

      getOutputSQLStream().newLine();

      final List<Element> batchParams = batch
        .getChildren("parameter");

      final Iterator<Element> paramsIterator = batchParams.iterator();

      // Loop round and create statements for parameters in
      // current batch process
      final List<String> paramNamesList = new ArrayList<String>();

      while (paramsIterator.hasNext()) {

        final Element parameter = paramsIterator.next();

        // The names are collected in document order so that the property merge and the display
        // name lookups see the same parameter set.
        paramNamesList.add(parameter.getAttributeValue("name"));

        // Add a row for this batch process parameter
        final StringBuffer insertParamValues = new StringBuffer(
          kTemplateBatchParamInsertStatement.length()
            + kBatchInsertParamSBCapacity);

        insertParamValues.append(batchProcess).append(", ");

        insertParamValues.append(
          getSqlProcessor().handleText(
            parameter.getAttributeValue("name"))).append(", ");

        insertParamValues.append(
          getSqlProcessor().handleText(
            parameter.getAttributeValue("type")));

        putToken(DataManagerToken.kFieldValueList,
          insertParamValues.toString());

        getOutputSQLStream().write(
          getTokenTable().replaceToken(
            kTemplateBatchParamInsertStatement));

        getOutputSQLStream().newLine();

      }// end - while (paramsIterator.hasNext())

      final boolean isBatchPropertiesFound = processProperties
        .mergeBatchProcessProperties(batchProcessStr, modelName,
          paramNamesList);

      if (isBatchPropertiesFound) {
        // The process name is passed twice, serving both as the name key prefix and as the
        // description key prefix.
        addBatchProcessDisplayNames(
          batch.getAttributeValue("process"),
          batch.getAttributeValue("process"), paramNamesList);
      }
    } // end - while (batchGroupIterator.hasNext())

    // check if batch display name available
    if (displayNameNotExist.size() > 0) {

      final StringBuilder message = new StringBuilder();

      for (final String s : displayNameNotExist) {
        message.append(s);
      }

      String modelNameMsg = "";
      if (!StringUtil.isNullOrEmpty(modelName)) {
        modelNameMsg = " belong to Model " + modelName;
      }

      // The false flag logs this as a warning rather than an error, so missing display names do
      // not stop the build.
      logWarningOrError("The following batch process properties "
        + modelNameMsg + " were missing displaynames" + "\n"
        + message.toString(), false);

    }
    // Errors collected by the property merge are reported only after every batch in the file has
    // been written.
    processProperties.reportErrors();
  }

  /**
   * Loads batch process related properties and writes statements adding the
   * display name and description of the batch process and of all its
   * parameters, for each locale.
   *
   * @param batchProcessName
   *          Name of the batch process for which we want to add process
   *          related properties.
   * @param batchProcessDescription
   *          Name used as the key prefix for the batch process description.
   * @param paramNames
   *          The set of all batch parameter names that apply to this batch
   *          process.
   * @throws IOException
   *          Any Exception during the process.
   */
  private void addBatchProcessDisplayNames(
    final String batchProcessName, final String batchProcessDescription,
    final List<String> paramNames) throws IOException {

    final File globalBatchPropDir = new File(getStOutdir()
      + File.separator + kBatchDirName + File.separator);

    // When the batch output directory does not exist, nothing is written and no missing names are
    // recorded.
    if (globalBatchPropDir.exists()) {

      final ProcessBatchProperties batchPropinstance = new ProcessBatchProperties();
      boolean isNoErrorsOnce = false;
      // Iterate over all the locales
      final ArrayList<String> localeList = new ArrayList<String>();

      final StringTokenizer serverLocaleListTokenizer = new StringTokenizer(
        getServerLocaleList(), ",");

      // The empty first entry makes the default BatchProcess.properties file be processed even
      // when no server locales are configured.
      localeList.add("");

      while (serverLocaleListTokenizer.hasMoreTokens()) {
        final String currentLocale = serverLocaleListTokenizer
          .nextToken();

        localeList.add(currentLocale.trim());
      }

      final ArrayList<StringBuilder> errorHandlerPerLocale = new ArrayList<StringBuilder>();
      StringBuilder errorHandler = null;

      // NOTE: If no locales are specified by the developer
      // then the locale list will still contain
      // an entry at the first index ( an empty locale string ).
      // This is so we can still process the default
      // properties file.
      for (final String localeStrTemp : localeList) {

        // Sort out the file name for just the default
        // Batch Properties file.
        for (final File tempBatchProp : globalBatchPropDir.listFiles()) {

          final String pathStr1 = tempBatchProp.getName()
            .toLowerCase();

          // Match is a case-insensitive substring, so for locale en it matches
          // BatchProcess_en.properties, and also any other file whose name contains that text.
          final String containsCheckStr = "BatchProcess"
            + (localeStrTemp.length() == 0 ? localeStrTemp : "_"
              + localeStrTemp)
            + ".properties";

          final boolean flag = pathStr1.contains(containsCheckStr
            .toLowerCase());

          if (tempBatchProp.isFile() && flag) {

            final Properties globalProps = batchPropinstance
              .loadProperty(tempBatchProp);

            if (globalProps.isEmpty()) {

              // An empty properties file stops the search for this locale, so any later matching
              // file is not examined.
              break;

            } else {
              String localeStr = localeStrTemp;

              if (batchProcessName.length() >= 0) {

                if (localeStrTemp.length() == 0) {

                  // The default file is written under the fallback locale, or en if none is set.
                  localeStr = getDefaultLocale();

                } else if (localeStrTemp
                  .equalsIgnoreCase(getDefaultLocale())) {

                  // An explicit entry equal to the default locale is skipped, so the default file
                  // is not written twice under the same locale.
                  break;
                }

                // Locales longer than five characters are silently skipped, for example en_US
                // passes and longer variant codes do not.
                if (localeStr.length() <= 5
                  && !globalProps.isEmpty()) {

                  // process to add display name and description
                  // against batch param and batch process

                  errorHandler = new StringBuilder();

                  errorHandlerPerLocale.add(errorHandler);

                  final String batchProcessDisplayName = getProperty(
                    globalProps, batchProcessName + ".name",
                    errorHandler);

                  final String batchProcessDescName = getProperty(
                    globalProps, batchProcessDescription + ".desc",
                    errorHandler);
                  // A repeated process and locale pair is logged once and then skipped, so no
                  // duplicate translation rows are written.
                  if (globalBatchProcessProperties
                    .contains(batchProcessName + localeStr)) {

                    logWarningOrError("Duplicate locale entries "
                      + "found for batch process display name "
                      + batchProcessName + " for locale "
                      + localeStr, false);

                    break;

                  } else {

                    globalBatchProcessProperties
                      .add(batchProcessName + localeStr);
                  }

                  // A row is written when either the name or the description exists; the missing
                  // one is written as an empty quoted string.
                  if (batchProcessDisplayName != null
                    || batchProcessDescName != null) {

                    final StringBuilder insertProcDescValues = new StringBuilder();

                    insertProcDescValues
                      .append(getSqlProcessor().handleText(
                        batchProcessName));

                    insertProcDescValues.append(", ");

                    insertProcDescValues
                      .append(batchProcessDisplayName == null ? getSqlProcessor()
                        .handleText("")
                        : getSqlProcessor().handleText(
                          batchProcessDisplayName));

                    insertProcDescValues.append(", ");

                    insertProcDescValues
                      .append(batchProcessDescName == null ? getSqlProcessor()
                        .handleText("")
                        : getSqlProcessor().handleText(
                          batchProcessDescName));

                    insertProcDescValues.append(", ");

                    insertProcDescValues
                      .append(getSqlProcessor().handleText(localeStr));

                    putToken(DataManagerToken.kFieldValueList,
                      insertProcDescValues.toString());

                    getOutputSQLStream()
                      .write(
                        getTokenTable()
                          .replaceToken(
                            kTemplateBatchProcessDescInsertStatement));

                    getOutputSQLStream().newLine();
                  }

                  for (final String param : paramNames) {
                    final String batchParamName = getProperty(
                      globalProps, (batchProcessName + "." + param
                        + ".name"), errorHandler);

                    final String batchParamDesc = getProperty(
                      globalProps, (batchProcessName + "." + param
                        + ".desc"), errorHandler);

                    if (batchParamName != null
                      || batchParamDesc != null) {

                      // Output the parameter display name and
                      // description translation statement

                      final StringBuilder insertParamDescValues = new StringBuilder();

                      insertParamDescValues
                        .append(getSqlProcessor().handleText(
                          batchProcessName));

                      insertParamDescValues.append(", ");

                      insertParamDescValues.append(
                        getSqlProcessor().handleText(param))
                        .append(", ");

                      insertParamDescValues
                        .append(batchParamName == null ? getSqlProcessor()
                          .handleText("")
                          : getSqlProcessor().handleText(
                            batchParamName));

                      insertParamDescValues.append(", ");

                      insertParamDescValues
                        .append(batchParamDesc == null ? getSqlProcessor()
                          .handleText("")
                          : getSqlProcessor().handleText(
                            batchParamDesc));

                      insertParamDescValues.append(", ");

                      insertParamDescValues.append(
                        getSqlProcessor().handleText(localeStr));

                      putToken(DataManagerToken.kFieldValueList,
                        insertParamDescValues.toString());

                      getOutputSQLStream()
                        .write(
                          getTokenTable()
                            .replaceToken(
                              kTemplateBatchParamDescTranslationInsertStatement));

                      getOutputSQLStream().newLine();
                    }

                  }// end - for (final String param : paramNames)

                  // If any one locale is free of missing keys, no missing-name message is recorded
                  // for this process.
                  if (errorHandler.length() == 0) {
                    isNoErrorsOnce = true;
                  }

                } // end - if (localeStr.length() <= 5 ...)

              }

            } // end - else - if (globalProps.isEmpty())

          } // if (tempBatchProp.isFile() && flag) {

        } // end - for (final File tempBatchProp : globalBatchPropDir.listFiles()) {

      }// for (final String localeStrTemp : localeList) {

      // Only the first locale that has errors is reported, so one message is added for each
      // process.
      if (!isNoErrorsOnce) {

        for (final StringBuilder errors : errorHandlerPerLocale) {

          if (errors.length() > 0) {
            displayNameNotExist.add("Batch process '"
              + batchProcessName + "' missing properties - "
              + errors.toString() + "\n");
            break;
          }
        }

      }
    }
  }// end private void addBatchProcessDisplayNames()

  // Gets the default locale, used to validate the batch properties
  // for the default locale (the properties file under the root directory).
  // Uses the fallback locale, or "en" if none is set.
  private String getDefaultLocale() {

    String localeStr = Locale.getFallbackLocale();

    if (StringUtil.isNullOrEmpty(localeStr)) {
      localeStr = "en"; // default built in local is EN
    }

    return localeStr;
  }

  // Method to check for the key in the property file and
  // return the value
  private String getProperty(final Properties prop, final String key,
    final StringBuilder errorBuffer) {

    // A missing key and a blank value are both recorded as errors, each key followed by a comma.
    if (prop != null && prop.containsKey(key)) {

      final String s = prop.getProperty(key);

      // It is also possible that displayname and description
      // were accidentally added with empty value, so for that
      // condition we will again consider it as missing display
      // name
      if (s.trim().length() == 0) {
        errorBuffer.append(key).append(",");
      }

      // A blank value is still returned and written, even though it was recorded as missing.
      return s;

    } else {
      errorBuffer.append(key).append(",");
    }

    return null;
  }

}
