package norvora.util.tools.sqlcheck;

import norvora.util.exception.AppException;
import norvora.util.message.INFRASTRUCTURE;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.Iterator;
import java.util.List;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;

/**
 * Contains methods used to process targets and subtargets in the
 * DataManagerConfig file.
 */

final class ProcessDataManagerConfig {

  /** File Type */
  private static String stFileType = "";

  /**
   * Filter for files ending in the current file type
   *
   */
  static class Filter implements FilenameFilter {
    @Override
    public boolean accept(final File directory, final String name) {
      // The match is a case-sensitive suffix test against the current stFileType; an empty type
      // accepts every file.
      return (name.endsWith(stFileType));
    }
  }

  /**
   * Filter for the DDL Tables files
   *
   */
  static class TablesFilter implements FilenameFilter {
    @Override
    public boolean accept(final File directory, final String name) {
      return (name.endsWith("_Tables.xml"));
    }
  }

  /**
   * Checks the DMX files defined in the DataManagerConfig file under the "all"
   * target group to determine if the column types exist. The check determines if
   * the column exists in the files target for that column.
   *
   *
   * @param datamanagerConfigFile The data manager config file.
   * @param norvoraSDEJLocation The norvora sdej location.
   * @param baseDirectory The base directory.
   * @param ddlDirectory The ddl directory.
   */
  void checkDataManagerFiles(final File datamanagerConfigFile,
    final String norvoraSDEJLocation, final String baseDirectory,
    final File ddlDirectory) {

    SQLCheck.printInfoError(SQLCheckMessage.get("INF_CHECK_DMX_PORTABLITY"));

    if (!datamanagerConfigFile.exists()) {
      SQLCheck.printInfoError(datamanagerConfigFile
          + SQLCheckMessage.get("WARNING_NOT_FOUND"));
      return;
    }

    try {
      final SAXBuilder builder = new SAXBuilder();
      final Document doc = builder.build(datamanagerConfigFile);
      final Element root = doc.getRootElement();

      // create list of targets
      final List<Element> compositeTargets = root
          .getChildren("compositetarget");

      final Iterator<Element> iterator = compositeTargets.iterator();

      // process each of the targets
      while (iterator.hasNext()) {
        final Element compositetarget = iterator.next();
        // Only the composite target named "all" is followed; every other composite target is
        // ignored. A missing name attribute throws NullPointerException.
        if (compositetarget.getAttribute("name").getValue()
            .equalsIgnoreCase("all")) {
          final List<Element> subtargets = compositetarget
              .getChildren("subtarget");
          final Iterator<Element> biterator = subtargets.iterator();

          while (biterator.hasNext()) {
            final Element subtarget = biterator.next();
            processTarget(norvoraSDEJLocation, baseDirectory, ddlDirectory, root,
                subtarget.getAttribute("name").getValue());
          }
        }
      }
    } catch (final IOException e) {
      SQLCheck.handleError(SQLCheckMessage.get("ERR_TAG")
          + datamanagerConfigFile + SQLCheckMessage.get("ERR_NOT_WELL_FORMED"));
    } catch (final JDOMException e) {
      SQLCheck.handleError(SQLCheckMessage.get("ERR_TAG")
          + datamanagerConfigFile + SQLCheckMessage.get("ERR_NOT_WELL_FORMED"));
    }
  }

  /**
   * Process the target (and all sub targets) to check for violations
   *
   *
   * @param norvoraSDEJLocation The Norvora SDEJ files location.
   * @param baseDirectory The base directory.
   * @param ddlDirectory The DDL's location.
   * @param root The root element.
   * @param target The target.
   */
  private void processTarget(final String norvoraSDEJLocation,
    final String baseDirectory, final File ddlDirectory, final Element root,
    final String target) {

    final List<Element> targetEntries = root.getChildren("target");

    final Iterator<Element> targetEntriesIterator = targetEntries.iterator();

    while (targetEntriesIterator.hasNext()) {
      final Element targetEntry = targetEntriesIterator.next();
      // A subtarget name can match several target elements, and every match is processed.
      if (targetEntry.getAttribute("name").getValue()
          .equalsIgnoreCase(target)) {
        final List<Element> subtargets = targetEntry.getChildren("entry");

        final Iterator<Element> subtargetsIterator = subtargets.iterator();

        // The components directory under the base directory
        final File componentsDir = new File(baseDirectory + File.separator
            + "components");

        while (subtargetsIterator.hasNext()) {
          final Element subtarget = subtargetsIterator.next();
          stFileType = subtarget.getAttribute("type").getValue();
          final String name = subtarget.getAttribute("name").getValue();

          String file;

          final String fileLocation = subtarget.getAttribute("base").getValue();
          // The base "sdejscripts" resolves the name under <SDEJ>/scripts; any other base value
          // resolves it under baseDirectory.
          if ("sdejscripts".equalsIgnoreCase(fileLocation)) {
            file = norvoraSDEJLocation + File.separator + "scripts"
                + File.separator + name;
          } else {
            file = baseDirectory + File.separator + name;
          }
          final File dir = new File(file);
          final boolean isDir = dir.isDirectory();
          final boolean isFile = dir.isFile();
          if (!isDir && !isFile) {
            SQLCheck.setErrorFound(SQLCheckMessage
                .get("ERR_FILE_PATH_IN_DATAMANAGER_CONFIG") + ":" + name);
            continue;
          }
          // xml and sql entries are checked only for existence and are never parsed as DMX.
          if (stFileType.equalsIgnoreCase("xml")
              || stFileType.equalsIgnoreCase("sql")) {
            continue;
          }

          if (isDir) {
            // iterate through files in directory
            final Filter filter = new Filter();
            // listFiles returns null if the directory cannot be read, and the length access that
            // follows would then throw.
            final File[] fileList = dir.listFiles(filter);
            final int fileListSize = fileList.length;
            for (int i = 0; i < fileListSize; i++) {
              handleDMXFile(fileList[i], norvoraSDEJLocation, ddlDirectory,
                  componentsDir, dir);
            }
          } else {
            // not a directory - use the file name in path
            handleDMXFile(dir, norvoraSDEJLocation, ddlDirectory, componentsDir,
                dir);
          }
        }
      }
    }
  }

  /**
   * Handle the dmx file - check the column type in the dmx file and the path for
   * clob and blob columns.
   *
   *
   * @param fileName The filename
   * @param norvoraSDEJLocation The Norvora SDEJ files location
   * @param ddlDirectory The DDL's directory
   * @param componentsDir The components directory
   * @param currentDir The current directory
   */
  private void handleDMXFile(final File fileName,
    final String norvoraSDEJLocation, final File ddlDirectory,
    final File componentsDir, final File currentDir) {

    try {
      final SAXBuilder builder = new SAXBuilder();
      final Document doc = builder.build(fileName);
      final Element root = doc.getRootElement();

      final List<Element> columns = root.getChildren("column");
      final Iterator<Element> columnsIterator = columns.iterator();

      // A file without column elements is treated as something other than DMX and is skipped
      // silently.
      if (!columnsIterator.hasNext()) {
        // not valid dmx file - we should ignore it
        return;
      }

      final String tableName = root.getAttribute("name").getValue();

      boolean entryFound = false;
      File lastProcessedFile = null;

      while (columnsIterator.hasNext()) {
        final Element column = columnsIterator.next();

        final String columnName = column.getAttribute("name").getValue();
        final String columnType = column.getAttribute("type").getValue();

        // check for clob/blob
        checkFilePath(componentsDir, currentDir, root, tableName, columnName,
            columnType);

        // Once one column has been found in a DDL file, every later column in this DMX goes to
        // that file only. A column missing there is not looked up elsewhere and passes unchecked.
        if (entryFound) {
          // we know which file we're dealing with so go straight for it
          checkDMXType(fileName, lastProcessedFile, tableName, columnName,
              columnType);
        } else {
          // entry not found - look for it
          // process all the ddl files looking for the column and check the type
          final TablesFilter tablesFilter = new TablesFilter();
          // The project DDL files are searched before the SDEJ scripts, and the first file that
          // contains the table and column wins.
          final File[] fileList = ddlDirectory.listFiles(tablesFilter);
          final int fileListSize = fileList.length;
          for (int i = 0; i < fileListSize; i++) {
            final File processFile = fileList[i];
            entryFound = checkDMXType(fileName, processFile, tableName,
                columnName, columnType);
            if (entryFound) {
              // save the table-containing file so we can just go there next time
              lastProcessedFile = processFile;
              break;
            }

          }
          // process the sdej files
          if (!entryFound) {
            // This is reached only when no project DDL file matched; a column found in neither
            // place produces no error.
            final File[] sdejFileList = new File(norvoraSDEJLocation
                + File.separator + "scripts").listFiles(tablesFilter);
            final int sdejFileListSize = sdejFileList.length;
            for (int i = 0; i < sdejFileListSize; i++) {
              final File processFile = sdejFileList[i];
              entryFound = checkDMXType(fileName, processFile, tableName,
                  columnName, columnType);
              if (entryFound) {
                // save the table-containing file so we can just go there next time
                lastProcessedFile = processFile;
                break;
              }

            }

          }
        }
      }
    } catch (final IOException e) {
      SQLCheck.handleError(SQLCheckMessage.get("ERR_TAG")
          + fileName.getName() + SQLCheckMessage.get("ERR_NOT_WELL_FORMED"));
    } catch (final JDOMException e) {
      SQLCheck.handleError(SQLCheckMessage.get("ERR_TAG")
          + fileName.getName() + SQLCheckMessage.get("ERR_NOT_WELL_FORMED"));
    }
  }

  /**
   * Check the clob or blob path is in the components folder.
   *
   *
   * @param componentsDir The components directory, the starting point to begin
   *          the search.
   * @param currentDir The current directory to search from.
   * @param root The root element of the dmx tree
   * @param tableName The dmx file being checked
   * @param columnName The column name being queried
   * @param columnType The column type to check
   */
  private void checkFilePath(final File componentsDir, final File currentDir,
    final Element root, final String tableName, final String columnName,
    final String columnType) {

    if (columnType.equalsIgnoreCase("clob")
        || columnType.equalsIgnoreCase("blob")) {
      // process rows and attributes - check file exists in components

      final List<Element> row = root.getChildren("row");

      for (final Element eachRow : row) {

        final List<Element> attrsList = eachRow.getChildren("attribute");

        for (final Element attr : attrsList) {
          // Only the first attribute with a matching name in each row is checked, which is why the
          // loop breaks. A blank value is treated as having no file.
          if (attr.getAttributeValue("name").equals(columnName)) {
            final String path = attr.getChild("value").getText();
            if (path.trim().length() == 0) {
              continue;
            }
            // Check for file as path will be from either components or current dir
            final boolean isFile = (new File(componentsDir, path)).isFile()
                || (new File(currentDir, path)).isFile()
                || (new File(componentsDir.getAbsolutePath() + path)).isFile();
            if (!isFile) {
              SQLCheck.setErrorFound(SQLCheckMessage.get("ERR_DMX_FILE")
                  + tableName + ".DMX" + SQLCheckMessage.get("ERR_FILE_PATH")
                  + path);
            }
            break;
          }
        }
      }
    }
  }

  /**
   * Checks the TABLE DDL files for column names and type.
   *
   *
   * @param fileName The filename
   * @param ddlFile The DDL file to check
   * @param tableName The table name portion of the dmx file
   * @param columnName The column name
   * @param columnType The column type to check
   * @return boolean true if the column was found in the file
   */
  private boolean checkDMXType(final File fileName, final File ddlFile,
    final String tableName, final String columnName, final String columnType)

  {
    boolean returnValue = false;

    try {
      final SAXBuilder builder = new SAXBuilder();
      final Document doc = builder.build(ddlFile);
      final Element root = doc.getRootElement();

      // create list of entities
      final Element entities = root.getChild("entities");
      final List<Element> entityGroups = entities.getChildren("entity");
      final Iterator<Element> entityIterator = entityGroups.iterator();

      // process each of the entities
      while (entityIterator.hasNext()) {
        final Element entity = entityIterator.next();
        // check if this is the table of interest
        if (tableName.equalsIgnoreCase(entity.getAttributeValue("tablename"))) {

          // DMX file and DDL file match - check for attribute

          final List<Element> attributes = entity.getChildren("attribute");

          final Iterator<Element> attributesIterator = attributes.iterator();

          while (attributesIterator.hasNext()) {
            final Element attribute = attributesIterator.next();

            if (columnName.equalsIgnoreCase(attribute
                .getAttributeValue("fieldname"))) {
              final String ddlType = attribute.getAttributeValue("ddltype");

              // This uses default types only - no indication of override -
              // so this may produce a false positive.
              if (columnType.equalsIgnoreCase("text")) {
                if (!(ddlType.startsWith("SVR_STRING")
                    || ddlType.equalsIgnoreCase("SVR_UNBOUNDED_STRING")
                    || ddlType.equalsIgnoreCase("SVR_CHAR") || ddlType
                      .equalsIgnoreCase("SVR_FREQUENCY"))) {
                  throwDMXError(fileName, columnName, columnType);
                }
              }
              if (columnType.equalsIgnoreCase("date")) {
                if (!(ddlType.equalsIgnoreCase("SVR_DATE"))) {
                  throwDMXError(fileName, columnName, columnType);
                }
              }
              if (columnType.equalsIgnoreCase("timestamp")) {
                if (!(ddlType.equalsIgnoreCase("SVR_DATETIME"))) {
                  throwDMXError(fileName, columnName, columnType);
                }
              }
              if (columnType.equalsIgnoreCase("clob")) {
                if (!(ddlType.startsWith("SVR_STRING"))) {
                  throwDMXError(fileName, columnName, columnType);
                }
              }
              if (columnType.equalsIgnoreCase("blob")) {
                if (!(ddlType.equalsIgnoreCase("SVR_BLOB"))) {
                  throwDMXError(fileName, columnName, columnType);
                }
              }
              if (columnType.equalsIgnoreCase("id")) {
                if (!(ddlType.equalsIgnoreCase("SVR_INT64") || ddlType
                    .equalsIgnoreCase("SVR_UNIQUE_ID"))) {
                  throwDMXError(fileName, columnName, columnType);
                }
              }
              if (columnType.equalsIgnoreCase("bool")) {
                if (!(ddlType.equalsIgnoreCase("SVR_BOOLEAN"))) {
                  throwDMXError(fileName, columnName, columnType);
                }
              }
              if (columnType.equalsIgnoreCase("number")) {
                if (!(ddlType.equalsIgnoreCase("SVR_OCTET")
                    || ddlType.equalsIgnoreCase("SVR_SHORT")
                    || ddlType.equalsIgnoreCase("SVR_LONG")
                    || ddlType.equalsIgnoreCase("SVR_ULONG")
                    || ddlType.equalsIgnoreCase("SVR_FLOAT")
                    || ddlType.equalsIgnoreCase("SVR_DOUBLE")
                    || ddlType.equalsIgnoreCase("SVR_MONEY")
                    || ddlType.equalsIgnoreCase("SVR_INT8")
                    || ddlType.equalsIgnoreCase("SVR_INT16")
                    || ddlType.equalsIgnoreCase("SVR_INT32") || ddlType
                      .equalsIgnoreCase("SVR_USHORT"))) {
                  throwDMXError(fileName, columnName, columnType);
                }
              }
              returnValue = true;

            }
          }
        }
      }
    } catch (final JDOMException e) {
      SQLCheck.handleError(SQLCheckMessage.get("ERR_TAG") + ddlFile.getName()
          + SQLCheckMessage.get("ERR_NOT_WELL_FORMED"));
    } catch (final IOException e) {
      SQLCheck.handleError(SQLCheckMessage.get("ERR_TAG") + ddlFile.getName()
          + SQLCheckMessage.get("ERR_NOT_WELL_FORMED"));
    }
    return returnValue;
  }

  /**
   * Constructs the dmx error and records it as found
   *
   *
   * @param fileName File pathname
   * @param columnName Column name
   * @param columnType Column type
   */
  private static void throwDMXError(final File fileName,
    final String columnName, final String columnType) {
    final AppException dmxTypeError = new AppException(
        INFRASTRUCTURE.LOG_ID_ERR_DMX_COLUMN_TYPE);
    dmxTypeError.arg(fileName.getAbsolutePath());
    dmxTypeError.arg(columnName);
    dmxTypeError.arg(columnType);
    // The AppException is never thrown; it only builds the message, which is then recorded.
    SQLCheck.setErrorFound(dmxTypeError.getMessage());
  }

}
