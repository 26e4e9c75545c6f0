package norvora.util.tools.eclipse;

import norvora.util.resources.XMLUtil;

import java.io.File;
import java.util.StringTokenizer;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Task;
import org.apache.tools.ant.types.FileSet;
import org.apache.tools.ant.types.Reference;
import org.jdom.Comment;
import org.jdom.Document;
import org.jdom.Element;

/**
 * An Ant task that generates a classpath file used by Eclipse.
 */
public class CreateWebClientClasspath extends Task {
  
  /** Paths to libraries (FileSet) */
  private final FileSet libraries = new FileSet();
  
  /** Comma-separated order of the components */
  private String componentOrder;
  
  /** The Eclipse .classpath file to write */
  private File outputFile;
  
  /** Path to the j2eejar jar file */
  private File jeeJar;
  
  /** Client directory */
  private File clientDir;
  
  /**
   * Adds a classpathentry element.
   * 
   * @param root
   *          Root element
   * @param kind
   *          Entry kind
   * @param path
   *          Path
   */
  private void addEntry(final Element root, final String kind,
      final String path) {
    
    addEntry(root, kind, path, null);
    
  }
  
  /**
   * Adds a classpathentry element with an output value.
   * 
   * @param root
   *          Root element
   * @param kind
   *          Entry kind
   * @param path
   *          Path
   * @param output
   *          Output path (or null for none)
   */
  private void addEntry(final Element root, final String kind,
      final String path, final String output) {
    
    Element entry = new Element("classpathentry");
    entry.setAttribute("kind", kind);
    entry.setAttribute("path", path);
    if (output != null) {
      entry.setAttribute("output", output);
    }
    root.addContent(entry);
    
  }
  
  /**
   * Generates a classpath file used by Eclipse.
   * 
   * @throws BuildException
   *           On an error
   */
  public void execute() throws BuildException {
    // Without a components directory no classpath file is written or touched.
    if (!new File(clientDir, "components").exists()) {
      /* Do nothing if there is no components directory */
      return;
    }
    
    Document doc = new Document();
    
    Element root = new Element("classpath");
    
    // Javasource directories
    root.addContent(new Comment("Javasource directories"));
    // "core" is always appended last, so it comes after every listed component. A null order adds
    // the token "null", which only matches a directory of that name.
    StringTokenizer st = new StringTokenizer(componentOrder + ",core", ",");
    while (st.hasMoreTokens()) {
      // Tokens are trimmed so "a, b" matches directories a and b.
      String component = st.nextToken().trim();
      if (new File(clientDir, "components/" + component + "/javasource")
          .exists()) {
        addEntry(root, "src", "components/" + component + "/javasource");
      }
    }
    
    /* Add JavaSource directory if present */
    if (new File(clientDir, "JavaSource").exists()) {
      addEntry(root, "src", "JavaSource");
    }
    
    // Other libraries 
    root.addContent(new Comment("Libraries"));
    String[] librariesList = libraries.getDirectoryScanner(getProject())
        .getIncludedFiles();
    for (String file : librariesList) {
      // Library paths are relative to the components directory, so the prefix is added here.
      addEntry(root, "lib", "components/" + file.replace(File.separator, "/"));
    }
    
    // Add in all the internal stuff that is common to all projects
    root.addContent(new Comment("Common contents"));
    addEntry(root, "lib", "WebContent/WEB-INF/lib/message_properties.jar");
    addEntry(root, "lib", "WebContent/WEB-INF/lib/struts-actions.jar");
    addEntry(root, "lib", "WebContent/WEB-INF/lib/text-helpers.jar");
    addEntry(root, "lib", "WebContent/WEB-INF/lib/client-config-files.jar");
    addEntry(root, "lib", jeeJar.getAbsolutePath().replace(File.separator,
    "/"));
    // The work folder compiles into itself rather than the default output folder.
    addEntry(root, "src", "work", "work");
    addEntry(root, "src", "/NorvoraCDEJ");
    addEntry(root, "output", "WebContent/WEB-INF/classes");
    
    // Save
    doc.addContent(root);
    
    /*
     * See if we need to write anything at all (don't touch unless something
     * changes)
     */
    String originalFile = null;
    if (outputFile.exists()) {
      originalFile = XMLUtil.getAsString(outputFile);
    }
    // Rewrites only when the content differs, to avoid needless Eclipse rebuilds.
    if (!XMLUtil.getAsString(doc).equals(originalFile)) {
      XMLUtil.saveXMLDocumentToFile(outputFile, doc);
    }
    
  }
  
  public void setLibrariesRef(Reference r) {
    libraries.setRefid(r);
  }
  
  public void setComponentOrder(String order) {
    componentOrder = order;
  }
  
  public void setClasspathFile(File f) {
    outputFile = f;
  }
  
  public void setJ2eeJar(File f) {
    jeeJar = f;
  }
  
  public void setClientDir(File f) {
    clientDir = f;
  }
  
}
