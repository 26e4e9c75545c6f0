package norvora.util.tools.ddl;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;
import org.jdom.xpath.XPath;

/**
 * Abstract base type for different SQL specification files.
 * 
 */
abstract class DDLType {

  /**
   * This is null until the first merged file and after that holds the accumulated output for this
   * type.
   */
  protected Document document;

  /**
   * The first document is taken whole, with its root detached from the source; later ones append
   * only the content of their first childName element, with no check for duplicates.
   */
  void merge(Document newDocument, String childName) throws JDOMException {

    if (document == null) {
      // Create initial document based on first file processed.
      document = new Document().setRootElement(newDocument.detachRootElement());
    } else {
      XPath xpath = XPath.newInstance("//" + childName);
      Element locationToAddFrom = (Element) xpath.selectSingleNode(newDocument.getRootElement());
      Element locationToAddTo = (Element) xpath.selectSingleNode(document.getRootElement());
      // This throws NullPointerException if either document has no childName element.
      locationToAddTo.addContent(locationToAddFrom.cloneContent());
    }
  }

  public void writeFile(File outputDirectory) throws IOException {

    // mkdirs creates the directory and any missing parents.
    outputDirectory.mkdirs();

    // Format XMLOutput.
    XMLOutputter serializer = new XMLOutputter(
      Format.getPrettyFormat());

    // Write new file
    File xmlFile = new File(outputDirectory, getFileName());

    // If no file of this type was merged, document is null and there is nothing to write.
    if (document == null) {
      return;
    }

    // The file is written explicitly as UTF-8, not in the platform default encoding.
    OutputStreamWriter osw = new OutputStreamWriter(new FileOutputStream(xmlFile), "UTF-8");

    serializer.output(document, osw);
    osw.close();
  }

  abstract String getFileName();
}
