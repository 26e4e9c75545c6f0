package norvora.util.tools.customfunctions;

import norvora.util.rules.functor.CustomFunctionNodes;
import norvora.util.rules.functor.FunctorMetaData;
import norvora.util.rules.functor.FunctorXMLUtil;
import norvora.util.tools.util.ComponentOrderPrecedence;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * XML tool to take all the CustomFunctionMetaData.xml files in all the
 * components and merge their contents into a base file which contains all the
 * custom functions in the system.
 * <p>
 * The purpose of this tool is to merge all the CustomFunctionMetaData.xml files
 * into one file which can be used by the functor parser to get all metadata
 * about all Custom functions in the system.
 */
public final class MergeCustomFunctorMetaData implements CustomFunctionNodes {

  // //////////
  // MEMBER VARIABLES
  // //////////
  /** The serverdirectory of the norvora application */
  private static File stServerDirectory;

  /** The outputfile - merged functors list as XML */
  private static File stOutFile;

  /** The servercomponentorder - this is the component order of the application */
  private static String stServerComponentOrder;

  /** The serverlocalelist - Localisation list for component order file */

  private static String stServerLocaleList;

  // ///////// CONSTANTS
  private static final String kErrServerDirAttributeRequired = "serverdirectory attribute required";

  // ////////////////////////////////////////////////////////////////////////////
  //
  // Public methods
  //
  // ////////////////////////////////////////////////////////////////////////////

  /**
   * This class is not to be constructed.
   */
  private MergeCustomFunctorMetaData() {
    // Cannot be instantiated
  }

  /**
   * Main method for this class.
   *
   * @param arguments
   * <ul>
   * <li> "-servercomponentorder" Name of the component Order File for the
   *             server/client </li>
   * <li> "-serverlocalelist" Name of the locale list for component order
   *             file
   *      - Optional.
   *   </li>
   * <li> "-outfile " Name of the merged metadata XML file to generate -
   *             Required </li>
   * <li>"-serverdirectory" The directory for the server/client - Required</li>
   * </ul>
   * @throws Exception if the files cannot be merged or written
   */
  public static void main(String[] arguments) throws Exception {

    // Order matters: checkSettings reads the fields set by parseArguments, and mergeFiles relies
    // on the server directory having passed that check.
    parseArguments(arguments);

    checkSettings();

    mergeFiles();

  }

  /**
   * Merge the CustomFunctionMetaData.xml files in all the components found in
   * the component order file and locale file (if specified) into a functor map
   * and create an XML document with the merged contents.
   */
  @SuppressWarnings("unchecked")
  private static void mergeFiles() throws Exception {

    // Get the component order, then collect the CustomFunctionMetaData.xml
    // files under the component directories
    List<File> directories = ComponentOrderPrecedence.getComponentOrder(
        stServerDirectory.getAbsolutePath(), stServerComponentOrder,
        stServerLocaleList);

    List<File> fileList = new ArrayList<File>();
    File directory = null;
    File customFunctionMetaData = null;

    Iterator<File> iter = directories.iterator();
    while (iter.hasNext()) {
      directory = iter.next();
      // Each component contributes at most one file, always at
      // rulesets/functions/CustomFunctionMetaData.xml under its directory; components without it
      // are skipped.
      customFunctionMetaData = new File(directory.getAbsoluteFile()
          + File.separator + "rulesets" + File.separator
          + "functions" + File.separator
          + "CustomFunctionMetaData.xml");
      if (customFunctionMetaData.exists()) {
        // The list keeps the order returned by the component order precedence, so parseFileList
        // sees the files in that order.
        fileList.add(customFunctionMetaData);
      }
    }

    // Parse the file list into one XML By the Functor XML utility class
    FunctorXMLUtil functorXMLUtil = FunctorXMLUtil.getInstance();

    functorXMLUtil.parseFileList(fileList);

    Map<String, Object> map = functorXMLUtil.getAllFunctors();

    // An empty file list still reaches this call and produces a document with only the root
    // element.
    createDocumentFromCustomFunctorMap(map);
  }

  /**
   * Create a Document representation of the map and dump it into a file.
   *
   * @param map
   *            The function map
   */
  private static void createDocumentFromCustomFunctorMap(
      Map<String, Object> map) throws Exception {

    DocumentBuilderFactory docBuilderFactory = DocumentBuilderFactory.newInstance();

    DocumentBuilder docBuilder = docBuilderFactory.newDocumentBuilder();
    Document doc = docBuilder.newDocument();
    // root element
    Element root = doc.createElement("CustomFuctions");
    doc.appendChild(root);
    // Now create a document using the functor objects in the map and
    // add it to the root element
    FunctorMetaData functorMetaData = null;
    String functorName = null;
    Map.Entry<String, Object> mapEntry = null;

    Iterator<Map.Entry<String, Object>> i = map.entrySet().iterator();
    while (i.hasNext()) {
      mapEntry = i.next();
      functorName = mapEntry.getKey();
      // Every value in the functor map is cast to FunctorMetaData; any other value type fails here
      // with ClassCastException.
      functorMetaData = (FunctorMetaData) mapEntry.getValue();
      functorMetaData.addFunctorAsXML(root, doc, functorName);
    }
    TransformerFactory transfac = TransformerFactory.newInstance();
    Transformer trans = transfac.newTransformer();
    // The output has no XML declaration and is written in the platform default charset, so readers
    // must decode it with the same charset.
    trans.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
    trans.setOutputProperty(OutputKeys.INDENT, "yes");

    // The writer is never flushed or closed here, so buffered output depends on the transformer
    // and process exit.
    Writer fw = new OutputStreamWriter(new FileOutputStream(stOutFile),
        Charset.defaultCharset());
    StreamResult result = new StreamResult(fw);
    DOMSource source = new DOMSource(doc);
    trans.transform(source, result);
  }

  /**
   * Check the server directory argument is set to a directory.
   */
  private static void checkSettings() {
    // Only the server directory is validated here; a missing -outfile or -servercomponentorder is
    // not checked and surfaces later when those fields are used.
    if (stServerDirectory == null || !stServerDirectory.isDirectory()) {
      throw new RuntimeException(kErrServerDirAttributeRequired);
    }
  }

  /**
   * Parses the command line arguments.
   *
   * @param arguments
   *            Command line arguments to be parsed.
   */
  private static void parseArguments(String[] arguments) {
    for (int i = 0; i < arguments.length; i++) {
      if (arguments[i].equalsIgnoreCase("-servercomponentorder")) {
        // Each option consumes the following argument via ++i, so an option given as the last
        // argument throws ArrayIndexOutOfBoundsException. Matching is case-insensitive and unknown
        // arguments are skipped.
        stServerComponentOrder = arguments[++i];
      } else if (arguments[i].equalsIgnoreCase("-serverlocalelist")) {
        stServerLocaleList = arguments[++i];
      } else if (arguments[i].equalsIgnoreCase("-outfile")) {
        stOutFile = new File(arguments[++i]);
      } else if (arguments[i].equalsIgnoreCase("-serverdirectory")) {
        stServerDirectory = new File(arguments[++i]);
      }
    }
  }

}
