package norvora.util.tools.util;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

import org.apache.tools.ant.BuildException;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;

/***
 * <p>
 * This class includes methods to parse the Data Manager DDL and retrieve the
 * child nodes
 */

public class ParseDataManagerDDL {

  /**
   *
   * This method will parse all the DDL files listed in the Configuration file
   * and will collate all the child nodes of input constraint type element
   *
   * @param configFile
   * @param norvoraSDEJ
   * @param basedir
   * @param constraintType
   * @return Contains a set with all the child elements of the
   *         constraint type element
   */

  public HashSet<Element> parseDatabaseDDLFiles(File configFile, String norvoraSDEJ,
    String basedir, String constraintType) {

    final String stXMLFile = "xml";
    String stFileNameUnderProcess = "";
    String stFileType = "";
    BuildException buildException = null;
    HashSet<Element> constraintChildNodeSet = new HashSet<Element>();

    SAXBuilder builder = new SAXBuilder();
    Document configDoc;
    try {
      // Do not resolve external entities
      builder.setFeature(
        "http://xml.org/sax/features/external-general-entities", false);
      builder.setFeature(
        "http://xml.org/sax/features/external-parameter-entities", false);
      stFileNameUnderProcess = configFile.getName();
      configDoc = builder.build(configFile);
      // Get the root and read through the data
      Element configRoot = configDoc.getRootElement();
      // Get top level <target> element
      List targetEntries = configRoot.getChildren("target");
      Iterator targetEntriesIterator = targetEntries.iterator();
      // Iterate through <target> which contains <entry> elements
      while (targetEntriesIterator.hasNext()) {
        Element targetEntry = (Element) targetEntriesIterator.next();
        // Get <entry> children
        List subtargets = targetEntry.getChildren("entry");
        Iterator subtargetsIterator = subtargets.iterator();

        while (subtargetsIterator.hasNext()) {
          Element subtarget = (Element) subtargetsIterator.next();
          // Every entry must carry a type attribute; a missing one makes getAttribute return null
          // and the NullPointerException is caught below and rethrown as a BuildException.
          stFileType = subtarget.getAttribute("type").getValue();
          if (stFileType.equals(stXMLFile)) {

            String nameAttributeValue = subtarget.getAttribute("name").getValue();
            // Tracks the current file name so a parse failure reports the entry being processed
            // rather than the configuration file.
            stFileNameUnderProcess = nameAttributeValue;
            String ddlFileAbsolutePath = "";
            String fileLocation = subtarget.getAttribute("base").getValue();
            // Checks whether the path is from norvoraSDEJ or not
            if ("sdejscripts".equalsIgnoreCase(fileLocation)) {
              ddlFileAbsolutePath = norvoraSDEJ + File.separator + "scripts"
                + File.separator + nameAttributeValue;
            } else {
              ddlFileAbsolutePath = basedir + File.separator + nameAttributeValue;
            }
            File dir = new File(ddlFileAbsolutePath);
            boolean isDir = dir.isDirectory();
            // If Directory doesn't exists it will silently ignore
            if (!dir.exists()) {
              // A missing path skips only this entry; the remaining entries are still processed.
              continue;
            }
            // if its a directory, all XML files are processed
            // if its a file, only that specific file is processed
            if (isDir) {
              XMLFileFilter xmlFilter = new XMLFileFilter();
              // The filter matches names ending in "xml" with no dot check, so a name like
              // "fooxml" is also parsed.
              File[] fileList = dir.listFiles(xmlFilter);
              int fileListSize = fileList.length;
              for (int i = 0; i < fileListSize; i++) {
                Document constraintDDLFileDoc;
                constraintDDLFileDoc = builder.build(fileList[i]);
                Element constraintDDLFileRoot = constraintDDLFileDoc.getRootElement();
                // Files without the requested constraint element are skipped rather than treated
                // as errors.
                if (constraintDDLFileRoot.getChild(constraintType) != null) {
                  // Elements come from separate documents and Element uses identity equality, so
                  // equal-looking nodes from different files are all kept.
                  constraintChildNodeSet.addAll(constraintDDLFileRoot.getChild(
                    constraintType).getChildren());
                }
              }
            } else {
              Document constraintDDLFileDoc = builder.build(dir);
              Element constraintDDLFileRoot = constraintDDLFileDoc.getRootElement();
              if (constraintDDLFileRoot.getChild(constraintType) != null) {

                constraintChildNodeSet.addAll(constraintDDLFileRoot.getChild(
                  constraintType).getChildren());
              }
            }
          }
        }

      }
    } catch (IOException e) {
      buildException = new BuildException(stFileNameUnderProcess
        + " is not well-formed", e);
    } catch (JDOMException e) {
      buildException = new BuildException(stFileNameUnderProcess
        + " is not well-formed", e);
    } catch (Throwable e) {
      // Any other failure, including a missing attribute, is wrapped with the original message and
      // cause.
      buildException = new BuildException(e.getMessage(), e);

    } finally {
      // Throwing from finally ensures a wrapped failure is reported in place of a return value.
      if (buildException != null) {
        throw buildException;
      }
    }

    return constraintChildNodeSet;
  }

  static class XMLFileFilter implements FilenameFilter {

    @Override
    public boolean accept(File directory, String fileName) {

      // The match is case-sensitive, so a file ending in "XML" is not included.
      return fileName.endsWith("xml");

    }

  }

}
