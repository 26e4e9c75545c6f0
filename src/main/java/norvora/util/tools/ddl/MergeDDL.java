package norvora.util.tools.ddl;

import norvora.util.tools.util.ComponentOrderPrecedence;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.List;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;

/**
 * Class for merging multiple xml elements down into a single document.
 * 
 */
public final class MergeDDL {

  /** Table xml output document. */
  private static final EntityType kEntityType = new EntityType();

  /** primary keys xml output document. */
  private static final PrimaryKeysType kPrimaryKeysType = new PrimaryKeysType();

  /** Batch xml output document. */
  private static final BatchType kBatchType = new BatchType();

  /** Fids xml output document. */
  private static final FidsType kFidsType = new FidsType();

  /** Fields returned xml output document. */
  private static final FieldsReturnedType kFieldsReturnedType = new FieldsReturnedType();

  /** Indices xml output document. */
  private static final IndicesType kIndicesType = new IndicesType();

  /** sqlj xml output document. */
  private static final SqljType kSqljType = new SqljType();

  /** Unique constraints xml output document. */
  private static final UniqueConstraintsType kUniqueConstraintsType = new UniqueConstraintsType();

  /** Foreign keys xml output document. */
  private static final ForeignKeysType kForeignKeysType = new ForeignKeysType();

  /** Output directory of merged files. */
  private static File stOutputDirectory;

  /**
   * Hidden constructor.
   */
  private MergeDDL() {

  }

  /**
   * Main method.
   * 
   * @param arguments
   *            First arg server dir, second scripts dir, third ddl dir, fourth
   *            the output ddl dir, fifth the component order xml, sixth is the
   *            locale list
   * @throws IOException
   *             Thrown if error occurs.
   * @throws JDOMException
   *             Thrown if error occurs.
   */
  public static void main(String[] arguments) throws IOException, JDOMException {

    // Six positional arguments are required; fewer cause ArrayIndexOutOfBoundsException.
    final String serverDirectory = arguments[0];
    final String scriptsDirectory = arguments[1];
    final String ddlDirectory = arguments[2];
    // Output is written only after every input has been merged, so a failure part way leaves no
    // partial merged files.
    stOutputDirectory = new File(arguments[3]);
    final String componentOrder = arguments[4];
    final String localeList = arguments[5];

    // Establish ordering of the components
    List<File> dirList = ComponentOrderPrecedence.getComponentOrder(serverDirectory,
      componentOrder, localeList);

    // Get each file and merge entities into single xml.
    for (File componentDirectory : dirList) {
      final File dataDirectory = new File(componentDirectory, "data");
      if (dataDirectory.exists()) {
        final File directory = new File(dataDirectory, "ddl");
        if (directory.exists()) {
          // listFiles order is not defined, so files within one directory are merged in an
          // arbitrary order.
          File[] files = directory.listFiles();
          for (File ddlFile : files) {
            if (ddlFile.getName().endsWith(".xml")) {
              determineFileType(ddlFile);
            }
          }
        }
      }
    }

    // Get files from ddl generate folder
    File generateDDL = new File(ddlDirectory);
    // listFiles returns null if the path is not a directory, and the loop below then throws
    // NullPointerException.
    File[] ddls = generateDDL.listFiles();

    for (File ddlFile : ddls) {
      if (ddlFile.getName().endsWith(".xml")) {
        determineFileType(ddlFile);
      }
    }

    // Get files from sdej Scripts folder
    File sdejScripts = new File(scriptsDirectory);
    ddls = sdejScripts.listFiles();

    for (File ddlFile : ddls) {
      if (ddlFile.getName().endsWith(".xml")) {
        determineFileType(ddlFile);
      }
    }

    // Write all the files
    kEntityType.writeFile(stOutputDirectory);
    // Every type's writeFile is called; a type that no input file held writes no file.
    kPrimaryKeysType.writeFile(stOutputDirectory);
    kBatchType.writeFile(stOutputDirectory);
    kFidsType.writeFile(stOutputDirectory);
    kFieldsReturnedType.writeFile(stOutputDirectory);
    kIndicesType.writeFile(stOutputDirectory);
    kSqljType.writeFile(stOutputDirectory);
    kUniqueConstraintsType.writeFile(stOutputDirectory);
    kForeignKeysType.writeFile(stOutputDirectory);

  }

  /**
   * Determines which type of file has been passed to the process.
   * 
   * @param ddlFile
   *            File to be processed.
   * @throws IOException
   *             Thrown if error occurs.
   * @throws JDOMException
   *             Thrown if error occurs.
   */
  private static void determineFileType(File ddlFile) throws IOException, JDOMException {
    // Each file is parsed afresh; a parse failure aborts the whole merge.
    SAXBuilder builder = new SAXBuilder();
    Document doc = builder.build(ddlFile);
    Element root = doc.getRootElement();
    // XML files whose root element is not named "root" are ignored.
    if (!"root".equals(root.getName())) {
      // Not a DDL file, skip
      return;
    }
    List<Element> children = root.getChildren();
    for (Element child : children) {
      String childName = child.getName();
      // If the document reference is null the first .xml file is loaded. Else
      // the .xml file is merged
      if ("entities".equals(childName)) {
        // Each merge is given its own document holding only the matching sections.
        kEntityType.merge(sectionDocument(root, childName), childName);
      }
      if ("sqljentries".equals(childName)) {
        kSqljType.merge(sectionDocument(root, childName), childName);
      }
      // UniqueConstraintsType merges both sections itself, so the loop stops here and any later
      // sibling sections in this file are skipped.
      if ("uniqueindices".equals(childName) || "uniqueconstraints".equals(childName)) {
        // Use the unique constraints to merge unique indices.
        kUniqueConstraintsType.merge(sectionDocument(root, "uniqueindices", "uniqueconstraints"),
          childName);
        // No more processing required
        break;
      }
      if ("batches".equals(childName)) {
        kBatchType.merge(sectionDocument(root, childName), childName);
      }
      if ("fids".equals(childName)) {
        kFidsType.merge(sectionDocument(root, childName), childName);
      }
      if ("fieldsreturned".equals(childName)) {
        kFieldsReturnedType.merge(sectionDocument(root, childName), childName);
      }
      if ("foreignkeys".equals(childName)) {
        kForeignKeysType.merge(sectionDocument(root, childName), childName);
      }
      if ("indices".equals(childName)) {
        kIndicesType.merge(sectionDocument(root, childName), childName);
      }
      if ("primarykeys".equals(childName)) {
        kPrimaryKeysType.merge(sectionDocument(root, childName), childName);
      }
    }
  }

  /**
   * Builds a separate document holding a copy of the root and only the named sections.
   */
  private static Document sectionDocument(Element root, String... names) {
    Element copy = (Element) root.clone();
    copy.removeContent();
    List<Element> sections = root.getChildren();
    for (Element section : sections) {
      if (Arrays.asList(names).contains(section.getName())) {
        copy.addContent((Element) section.clone());
      }
    }
    return new Document(copy);
  }
}
