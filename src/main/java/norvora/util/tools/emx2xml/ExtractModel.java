/*
 * Merges the .emx model files found under a components directory into one MODEL document and
 * writes it as XML. main parses the -d, -o, -r and -m flags, loads any reference models along with
 * the component names they list, and then extractLayer builds the condensed document, has
 * ModelCloner fix it up against the references, and records the contributing component names on
 * the root. Errors collect in the instance's MessageLogger: the output is written only if the log
 * is blank, and otherwise the log is printed and the process exits with status 1. extractOneModel
 * does the same for a single .emx file without reference models.
 */
package norvora.util.tools.emx2xml;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import org.w3c.dom.Document;

/**
 * Extracts the condensed model as a single condensed model XML file, or a
 * specific model file as a condensed XML file.
 */
public class ExtractModel {
  
  /**
   * Shared by parsing and fixup; main treats blank log text as success.
   */
  MessageLogger errorLog = new MessageLogger();
  
  public static void main(String[] mainArgs) {
    File componentsDir = null;
    String referenceList = null;
    File outFile = null;
    
    // next throws with the usage text when a flag has no value after it.
    Args args = new Args(mainArgs, kUsage);
    String modelName = null;
    while (args.hasNext()) {
      String arg = args.next();
      if ("-d".equals(arg)) {
        componentsDir = new File(args.next());
      } else if ("-o".equals(arg)) {
        outFile = new File(args.next());
      } else if ("-r".equals(arg)) {
        referenceList = args.next();
      } else if ("-m".equals(arg)) {
        modelName = args.next();
      } else
        args.badArgs();
    }
    // -d and -o are required, while -m and -r are optional.
    if (componentsDir == null || outFile == null)
      args.badArgs();
    
    // Entire condensed layer
    List<Document> referenceModels = new ArrayList<Document>();
    // Fills referenceModels as a side effect and returns the components those models cover, which
    // extractCondensedLayer then leaves out.
    Set<String> componentSet = getReferenceModels(referenceList, referenceModels);
    
    ExtractModel el = new ExtractModel();
    Document result = el.extractLayer(modelName, componentsDir, componentSet,
        referenceModels);
    if (el.errorLog.toString().trim().length() <= 0)
      XMLUtil.serializeDoc(result, outFile.getPath());
    
    if (el.errorLog.toString().trim().length() > 0) {
      System.err.println("The following errors were found in the model:");
      System.err.println(el.errorLog.toString());
      System.exit(1);
    }
  }
  
  /**
   * Splits the list on ';', parses each file, and gathers each root's comma-separated COMPONENTS
   * attribute; e.g. "a.xml;b.xml" with COMPONENTS "x,y" and "z" returns {x, y, z}. A null or empty
   * list yields an empty set and adds no documents.
   */
  static Set<String> getReferenceModels(String referenceList,
      List<Document> referenceModels) {
    Set<String> componentSet = new HashSet<String>();
    
    if (referenceList != null && referenceList.length() != 0) {
      StringBuilder sb = new StringBuilder();
      String[] fileNames = referenceList.split(";");
      for (String fileName : fileNames) {
        File f = new File(fileName);
        Document reference = XMLUtil.internParse(f);
        // Attributes are joined with commas so that a single split below handles both the file and
        // attribute levels.
        if (sb.length() != 0)
          sb.append(",");
        sb
            .append(reference.getDocumentElement().getAttribute(
                kComponentAttribute));
        referenceModels.add(reference);
      }
      if (sb.length() != 0) {
        String[] comps = sb.toString().split(",");
        for (String s : comps) {
          componentSet.add(s.trim());
        }
      }
    }
    return componentSet;
  }
  
  private static final String kUsage = 
      "ExtractModel -d components-dir [-m model] [-r reference-model[;...]] -o xmlfile";
  
  /**
   * The "COMPONENTS" attribute of a MODEL element.
   */
  private static final String kComponentAttribute = "COMPONENTS";
  
  private String outputComponentNames;
  
  /**
   * Extracts a complete condensed model, optionally omitting the model files
   * for a specified set of components. Returns a normalized condensed metadata
   * layer, with content from optional reference model.
   */
  Document extractLayer(String modelName, File componentsDir,
      Set<String> componentNames, List<Document> referenceModels) {
    Document outputDoc = extractCondensedLayer(componentsDir, componentNames);
    ModelCloner mc = new ModelCloner();
    // fixup writes to the same errorLog, so its errors also stop main from writing the output.
    mc.fixup(modelName, outputDoc, referenceModels, errorLog);
    // Stays null, leaving the attribute unset, when no component contributed a model file.
    if (outputComponentNames != null)
      outputDoc.getDocumentElement().setAttribute(kComponentAttribute,
          outputComponentNames);
    return outputDoc;
  }
  
  /**
   * Returns a condensed model from an uncondensed layer. Does not normalize or
   * match to reference model.
   */
  Document extractCondensedLayer(File componentsDir, Set<String> componentNames) {
    if (!componentsDir.exists() || !componentsDir.isDirectory())
      throw new RuntimeException("No such directory: " + componentsDir);
    // A null or empty set selects every component directory; otherwise the named components are
    // excluded rather than selected.
    boolean allComp = componentNames == null || componentNames.isEmpty();
    // TreeMap orders components by name, so the parse order and the names list do not depend on
    // listFiles order.
    Map<String, File> componentMap = new TreeMap<String, File>();
    for (File dir : componentsDir.listFiles()) {
      if (dir.isDirectory()) {
        String dirName = dir.getName();
        if (allComp || !componentNames.contains(dirName))
          componentMap.put(dirName, dir);
      }
    }
    boolean modelFound = false;
    Document outputDoc = XMLUtil.newDocument();
    XMLElement.appendDocumentElement(outputDoc, "MODEL");
    
    StringBuilder sb = new StringBuilder();
    for (File compDir : componentMap.values()) {
      File modelDir = new File(compDir, "model");
      if (modelDir.exists()) {
        for (File f : modelDir.listFiles()) {
          if (!f.isDirectory() && f.getName().endsWith(".emx")) {
            // A name is appended once per .emx file, so a component with two model files appears
            // twice in the list.
            if (modelFound)
              sb.append(",");
            sb.append(compDir.getName());
            modelFound = true;
            XMLElement output = XMLElement.getDocumentElement(outputDoc);
            // Every fragment is parsed into the same document element, so content accumulates
            // across components.
            FragmentParser.parse(componentsDir, f, output, errorLog);
          }
        }
      }
    }
    if (sb.length() != 0) {
      outputComponentNames = sb.toString();
    }
    
    // A model folder beside the components directory is parsed after all the components, but it
    // adds nothing to outputComponentNames.
    File modelDir = new File(componentsDir.getParentFile(), "model");
    if (modelDir.exists()) {
      for (File f : modelDir.listFiles()) {
        if (!f.isDirectory() && f.getName().endsWith(".emx")) {
          XMLElement output = XMLElement.getDocumentElement(outputDoc);
          FragmentParser.parse(componentsDir, f, output, errorLog);
        }
      }
    }
    return outputDoc;
  }
  
  /**
   * Extracts just a specific model file.
   * 
   * @param modelName
   *          Model name
   * @param inputFile
   *          The .emx file to read
   * @param outputFile
   *          The condensed XML file to write
   * @param messageLog
   *          Log for model errors
   */
  public void extractOneModel(String modelName, File inputFile, File outputFile,
      final MessageLogger messageLog) {
    Document outputDoc = XMLUtil.newDocument();
    XMLElement.appendDocumentElement(outputDoc, "MODEL");
    
    XMLElement output = XMLElement.getDocumentElement(outputDoc);
    // Passes null for the components directory here, and fixup below gets null reference models.
    FragmentParser.parse(null, inputFile, output, messageLog);
    
    ModelCloner mc = new ModelCloner();
    mc.fixup(modelName, outputDoc, null, messageLog);
    // Unlike main, this writes the file whatever messageLog holds.
    XMLUtil.serializeDoc(outputDoc, outputFile.getPath());
  }
  
}
