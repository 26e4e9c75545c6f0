package norvora.util.rules.functor;

import java.io.File;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Reads custom function metadata files into one map of function name to
 * {@link FunctorMetaData}.
 */
public final class FunctorXMLUtil implements CustomFunctionNodes {

  /** The single instance. */
  private static final FunctorXMLUtil stInstance = new FunctorXMLUtil();

  /** Function name to FunctorMetaData, sorted by name. */
  private final Map<String, Object> functors = new TreeMap<String, Object>();

  /**
   * Enforce the single instance.
   */
  private FunctorXMLUtil() {
  }

  /**
   * @return the single instance.
   */
  public static FunctorXMLUtil getInstance() {
    return stInstance;
  }

  /**
   * Reads the functions of each file. The files are given from the highest to
   * the lowest precedence, so a function already read is kept over one of the
   * same name in a later file.
   *
   * @param files The metadata files.
   * @throws Exception If a file cannot be parsed or a function has no name.
   */
  public synchronized void parseFileList(List<File> files) throws Exception {

    // The features are set before the builder is made, so the builder gets them; a parser that
    // does not support one throws here.
    DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
    // Do not resolve external entities
    factory.setFeature(
      "http://xml.org/sax/features/external-general-entities", false);
    factory.setFeature(
      "http://xml.org/sax/features/external-parameter-entities", false);
    DocumentBuilder builder = factory.newDocumentBuilder();

    for (File file : files) {
      // Function elements are found at any depth, in document order.
      NodeList nodes = builder.parse(file).getElementsByTagName(
        kCustomFunctionNode);

      for (int i = 0; i < nodes.getLength(); i++) {
        Element element = (Element) nodes.item(i);
        String name = element.getAttribute(kNameAttribute);
        // getAttribute gives an empty string, not null, for a missing attribute.
        if (name.length() == 0) {
          throw new Exception("A " + kCustomFunctionNode + " without a "
            + kNameAttribute + " in " + file);
        }
        // The first definition wins, across this call and all earlier calls, since the map is
        // never cleared.
        if (!functors.containsKey(name)) {
          // When a later file fails, the functions of the files before it stay in the map.
          functors.put(name, new FunctorMetaData(element));
        }
      }
    }
  }

  /**
   * @return function name to {@link FunctorMetaData} of all functions read.
   */
  public Map<String, Object> getAllFunctors() {
    // The map itself is returned, not a copy, so later parses show up in it.
    return functors;
  }
}
