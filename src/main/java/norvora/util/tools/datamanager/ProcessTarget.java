package norvora.util.tools.datamanager;

import java.io.File;
import java.io.FilenameFilter;
import java.util.Iterator;
import java.util.List;

import org.jdom.Element;

class ProcessTarget extends DataManager {

  /**
   * Shared static state: the filter reads it, so it must be set for each entry before listing the
   * directory.
   */
  static private String stFileType = "";

  /**
   * Filter class to determine correct type of file.
   */
  static class Filter implements FilenameFilter {

    @Override
    public boolean accept(File directory, String name) {

      // Matches by suffix only and is case-sensitive, so type "sql" also accepts names like
      // "nosql".
      return name.endsWith(stFileType);
    } // end accept

  } // end class

  /**
   * Executes the target entry.
   *
   * @param root
   *            The root element of the XML document.
   * @param target
   *            The target to process.
   */
  public void execute(Element root, String target) {

    final List<Element> targetEntries = root.getChildren("target");
    final Iterator<Element> targetEntriesIterator = targetEntries.iterator();

    while (targetEntriesIterator.hasNext()) {

      final Element targetEntry = targetEntriesIterator.next();

      // Every target with a matching name, compared case-insensitively, is processed in document
      // order.
      if (targetEntry.getAttribute("name").getValue()
        .equalsIgnoreCase(target)) {

        final List<Element> subtargets = targetEntry.getChildren("entry");
        final Iterator<Element> subtargetsIterator = subtargets.iterator();

        while (subtargetsIterator.hasNext()) {

          final Element subtarget = subtargetsIterator.next();

          // Now do the actual file processing.
          // Determine the file type and set it.
          stFileType = subtarget.getAttribute("type").getValue();

          final String name = subtarget.getAttribute("name").getValue();

          String file = "";

          final String fileLocation = subtarget.getAttribute("base").getValue();

          if ("sdejscripts".equalsIgnoreCase(fileLocation)) {
            file = getNorvoraSDEJ() + File.separator + "scripts" + File.separator
              + name;
          } else {
            file = getBasedir() + File.separator + name;
          }

          final File dir = new File(file);

          boolean isDir = false;

          // Read before the existence check; a missing path is never a directory.
          isDir = dir.isDirectory();

          if (!dir.exists()) {
            // A missing file or directory is only reported as a warning.
            logWarningOrError("The file or directory " + dir.getPath()
              + " cannot be found and will be ignored. ", false);
            continue;

          } // end if

          if (isDir) {

            final Filter filter = new Filter();
            // Directory listing order is not defined, so files within one directory may be
            // processed in any order.
            final File[] fileList = dir.listFiles(filter);

            final int fileListSize = fileList.length;

            for (int i = 0; i < fileListSize; i++) {
              processType(fileList[i], fileLocation);
            } // end for (loop)

          } else {
            processType(dir, fileLocation);
          } // end else

        } // end while

      } // end if

    } // end while ( iterator)

  } // end execute

  /**
   * Processes the file according to the current file type.
   *
   * @param fileName
   *            the name of the file to process.
   * @param fileLocation
   *            the location of the file.
   */
  private void processType(File fileName, String fileLocation) {

    // Do the correct type of file processing.
    if (stFileType.equalsIgnoreCase("sql")) {

      final ProcessSQLFile processSQLFile = new ProcessSQLFile();

      processSQLFile.handleSQLFile(fileName);

    } else if (stFileType.equalsIgnoreCase("xml")) {

      final ProcessXMLFile processXMLFile = new ProcessXMLFile();

      processXMLFile.handleXMLFile(fileName, fileLocation);

    } else if (stFileType.equalsIgnoreCase("dmx")) {

      final ProcessDMXFile processDMXFile = new ProcessDMXFile();

      processDMXFile.handleDMXFile(fileName);

    } // end if
  }
}
