package norvora.util.tools.events;

import norvora.util.tools.util.MergeUtilities;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.Result;
import javax.xml.transform.Source;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * This class generates the java files out of the EVX files.
 *
 */
public class GenerateEvents {

  // --------------------------------------------------------------------------
  // Private Class Constants
  // --------------------------------------------------------------------------

  /**
   * ErrorMessage when Unable to create DOM document from file
   */
  private static final String kErrorCreatingDomFromFile =
    "Unable to create DOM document from file: "; //$NON-NLS-1$
  /**
   * ErrorMessage when Unable to create new DOM document.
   */
  private static final String kErrorCreatingDom =
    "Unable to create new DOM document."; //$NON-NLS-1$

  /**
   * The schema name.
   */
  private static final String kSchemaName = "events.xsd"; //$NON-NLS-1$

  /**
   * The generate events java style sheet
   */
  private static final String kGenerateEventsJava =
    "generateeventsjava.xsl"; //$NON-NLS-1$

  /**
   * The generate events classes dmx style sheet
   */
  private static final String kGenerateEventClassDMX =
    "generateeventclassdmx.xsl";//$NON-NLS-1$

  /**
   * The generate events dmx style sheet
   */
  private static final String kGenerateEventTypeDMX =
    "generateeventtypedmx.xsl";//$NON-NLS-1$

  /**
   * Package attribute
   */
  private static final String kPackageAttribute = "package"; //$NON-NLS-1$

  /**
   * Generates the java and dmx files for the file.
   *
   * @param evxFile the input evx file
   * @param outDirectory the java directory
   * @param schemaLocation the schema location
   * @throws Exception if the evx cannot be generated
   */
  public void generateOneEvent(File evxFile, File outDirectory,
      File schemaLocation) throws Exception {

    // ensure that we always pass in the schema.
    MergeUtilities.validateFile(evxFile, new File(schemaLocation, kSchemaName));

    // The evx is validated against events.xsd first, so the stylesheets only ever see input that
    // passed the schema.
    generateJavaFiles(evxFile,
        new File(schemaLocation, kGenerateEventsJava), outDirectory);

    // DMX output is produced only after all Java files for this evx have been written; an
    // exception in Java generation skips it.
    generateDMXFiles(evxFile, schemaLocation, outDirectory);

  }

  /**
   * Generates java files.
   *
   * @param evxFile the events evx file
   * @param stylesheet the stylesheet within the schemma directory
   * @param outputDirectory the output directory
   * @throws Exception if the evx file cannot be read, or written to
   */
  private void generateJavaFiles(File evxFile, File stylesheet,
      File outputDirectory) throws Exception {

    // Open file identified by parameter evxFile..
    Document events = openXmlFile(evxFile);

    // Get the package name using the parent node
    Element root = events.getDocumentElement();
    // An absent package attribute gives an empty string, and the Java files then go straight into
    // the output directory.
    String pkgName = root.getAttribute(kPackageAttribute);

    // Create directory in output directory
    File javaDirectory =
      new File(outputDirectory, pkgName.replace('.', File.separatorChar));
    // The result of mkdirs is not checked; if the directory cannot be made the later transform
    // fails instead.
    javaDirectory.mkdirs();

    // Process the nodes with an event definition.
    NodeList eventClasses = events.getElementsByTagName("event-class");//$NON-NLS-1$
    // getElementsByTagName searches the whole tree, so nested event-class elements are also found,
    // each producing its own file.
    int eventClassCount = eventClasses.getLength();
    for (int i = 0; i < eventClassCount; i++) {

      // For each element, remove from nesting so it doesn't depend
      // on whole documment just the class
      Element element = (Element) eventClasses.item(i);
      // Each event-class is copied into its own document so the stylesheet sees only that class as
      // the root, not the whole evx.
      Document doc = createXmlFile();
      Node dup = doc.importNode(element, true);
      doc.appendChild(dup);
      Source source = new DOMSource(doc);

      // Java file for each element
      Map<String, String> params = new HashMap<String, String>();
      params.put(kPackageAttribute, pkgName);

      // The output name is the identifier attribute plus ".java"; two classes with the same
      // identifier overwrite the same file.
      applyStyleSheet(source,
          new File(element.getAttribute("identifier") + ".java"), //$NON-NLS-1$ //$NON-NLS-2$
          stylesheet, javaDirectory, params);

    }
  }

  /**
   * Method to generate both the event classes DMX and type DMX files.
   *
   * @param evxFile the evx File
   * @param schemaLocation the schemalocation
   * @param outputDirectory the output directory
   * @throws Exception if the file cannot be created,or the Java file cannot be written to the output directory.
   */
  private void generateDMXFiles(File evxFile, File schemaLocation,
      File outputDirectory) throws Exception {

    generateEventClassDMXFiles(evxFile,
        new File(schemaLocation, kGenerateEventClassDMX), outputDirectory);
    generateEventTypeDMXFiles(evxFile,
        new File(schemaLocation, kGenerateEventTypeDMX), outputDirectory);

  }

  /**
   * Main method for processing xsl.
   *
   * @param evxFile the evx input file
   * @param stylesheet the stylesheet within a schema folder
   * @param outputDirectory the output directory
   * @throws Exception if the xml cannot be read or written to
   */
  private void generateEventClassDMXFiles(File evxFile, File stylesheet,
      File outputDirectory) throws Exception {

    // replace the extension
    String evxFileName = evxFile.getName();
    // Drops the last extension and adds a suffix, e.g. "core.evx" becomes "core_class.dmx"; a name
    // with no dot makes lastIndexOf return -1 and substring throws.
    String dmxFileName =
      evxFileName.substring(0, evxFileName.lastIndexOf(".")) + "_class.dmx"; //$NON-NLS-1$ //$NON-NLS-2$

    // obtain the output directory
    File dmxDirectory = new File(outputDirectory, "dmx"); //$NON-NLS-1$

    // The dmx directory is not created here, so it must already exist under the output directory.
    applyStyleSheet(evxFile, new File(dmxFileName), stylesheet, dmxDirectory,
        new HashMap<String, String>());
  }

  /**
   * Main method for processing xsl.
   *
   * @param evxFile the evx input file
   * @param stylesheet the stylesheet within a schema folder
   * @param outputDirectory the output directory
   * @throws Exception if the xml cannot be read or written to
   */
  private void generateEventTypeDMXFiles(File evxFile, File stylesheet,
      File outputDirectory) throws Exception {

    // replace the extension
    String evxFileName = evxFile.getName();
    // Same naming as the class DMX, e.g. "core.evx" becomes "core_type.dmx".
    String dmxFileName =
      evxFileName.substring(0, evxFileName.lastIndexOf(".")) + "_type.dmx"; //$NON-NLS-1$ //$NON-NLS-2$

    // obtain the output directory
    File dmxDirectory = new File(outputDirectory, "dmx"); //$NON-NLS-1$

    applyStyleSheet(evxFile, new File(dmxFileName), stylesheet, dmxDirectory,
        new HashMap<String, String>());
  }

  /**
   * Method to open an xml and create a Document object.
   *
   * @param ioFile the location of the xml file.
   * @return the Document object
   * @throws Exception if the xml file cannot be read
   */
  private Document openXmlFile(File ioFile) throws Exception {

    Document document = null;

    try {
      DocumentBuilderFactory factory =
        DocumentBuilderFactory.newInstance();
      DocumentBuilder builder = factory.newDocumentBuilder();
      document = builder.parse(ioFile);
    } catch (Exception e) {
      e.printStackTrace(System.out);
      // The original exception is reduced to its message; the stack trace is only printed to
      // standard out just above.
      throw new Exception(kErrorCreatingDomFromFile + ioFile.getName()
        + "\n" + e.getMessage()); //$NON-NLS-1$
    }
    return document;
  }

  /**
   * Method to create document object.
   *
   * @return the Document object
   * @throws Exception if the DOM document cannot be created.
   */
  private Document createXmlFile() throws Exception {

    Document document = null;

    try {
      DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
      DocumentBuilder builder = factory.newDocumentBuilder();
      document = builder.newDocument();
    } catch (Exception e) {
      e.printStackTrace(System.out);
      throw new Exception(kErrorCreatingDom + "\n" + e.getMessage()); //$NON-NLS-1$
    }
    return document;
  }

  /**
   * Applies the stylesheet to produce an output file.
   *
   * @param ioFile the input evx file.
   * @param outFile the name for the generated file
   * @param stylesheet the stylesheet to use
   * @param destinationDirectory the location of the output directory
   * @param parameters a hashmap of parameters that can be passed into the
   * stylesheet
   * @return the generated file
   * @throws Exception if the file cannot be found, or written to
   */
  public static File applyStyleSheet(File ioFile, File outFile,
      File stylesheet, File destinationDirectory,
      Map<String, String> parameters) throws Exception {

    // The file is streamed straight to the transformer, so the whole evx, not a single class, is
    // the stylesheet input.
    Source xmlSource = new StreamSource(ioFile);
    return applyStyleSheet(xmlSource, outFile, stylesheet, destinationDirectory,
        parameters);
  }

  /**
   * Applies the stylesheet to produce an output file.
   *
   * @param xmlSource the input evx file as a source object.
   * @param outFile the name for the generated file
   * @param stylesheet the stylesheet to use
   * @param destinationDirectory the location of the output directory
   * @param parameters a map of parameters that can be passed into the
   * stylesheet
   * @return the generated file
   * @throws Exception if the file cannot be found, or written to
   */
  public static File applyStyleSheet(Source xmlSource, File outFile,
      File stylesheet, File destinationDirectory,
      Map<String, String> parameters) throws Exception {

    Source xsltSource = new StreamSource(stylesheet);

    TransformerFactory factory = TransformerFactory.newInstance();

    Transformer transformer = factory.newTransformer(xsltSource);

    // Only the name of outFile is used; any directory part it carries is ignored in favour of
    // destinationDirectory.
    File resultFile = new File(destinationDirectory, outFile.getName());
    Result result = new StreamResult(resultFile);

    Iterator<Map.Entry<String, String>> it = parameters.entrySet().iterator();
    while (it.hasNext()) {
      Map.Entry<String, String> entry = it.next();
      // Every map entry becomes a stylesheet parameter of the same name; an empty map passes none.
      transformer.setParameter(entry.getKey(), entry.getValue());

    }
    transformer.transform(xmlSource, result);
    return resultFile;
  }
}
