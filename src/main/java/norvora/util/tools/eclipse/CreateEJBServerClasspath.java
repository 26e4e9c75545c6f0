/*
 * Ant task that builds an Eclipse .classpath XML document from several Ant-supplied file and
 * directory sets and writes it only when its text differs from the existing file. execute fills
 * one "classpath" root in a fixed order: source and test directories, fixed common entries and
 * build outputs, component build directories, entries read from per-component XML fragments with a
 * source zip attached when one is found, third-party libraries rewritten relative to an EJBServer
 * folder, additional libraries, then the J2EE jar. execute reads outputFile, libraries and jeeJar
 * directly, so their setters must run first. The two shorter addEntry overloads both delegate to
 * the five-argument one.
 */
package norvora.util.tools.eclipse;

import norvora.util.resources.XMLUtil;

import java.io.File;
import java.io.IOException;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Task;
import org.apache.tools.ant.types.DirSet;
import org.apache.tools.ant.types.FileSet;
import org.apache.tools.ant.types.Path;
import org.apache.tools.ant.types.Reference;
import org.jdom.Comment;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;

/**
 * An Ant task that generates a classpath file used by Eclipse.
 */
public class CreateEJBServerClasspath extends Task {
  /** Paths to source code directories */
  private final DirSet sourceDirectories = new DirSet();
  
  /** Paths to test directories */
  private final DirSet testDirectories = new DirSet();
  
  /** Paths to component build directories (custom code) */
  private final DirSet componentBuildDirectories = new DirSet();
  
  /** Paths to entries */
  private final FileSet classPathEntries = new FileSet();
  
  /** Additional files */
  private final FileSet additionalLibraries = new FileSet();
  
  /** Paths to libraries (the referenced object, used as a Path) */
  private Object libraries;
  
  /** The Eclipse .classpath file to write */
  private File outputFile;
  
  /**
   * Shorthand for an entry with neither a sourcePath nor an excluding attribute.
   */
  private void addEntry(final Element root, final String kind, 
      final String path) {
    
    addEntry(root, kind, path, null, null);
    
  }
  
  /**
   * Shorthand for a library entry that names its source attachment but has no exclusions.
   */
  private void addEntry(final Element root, final String kind, 
      final String path, final String sourcePath) {
    
    addEntry(root, kind, path, sourcePath, null);
    
  }
  
  /**
   * Patterns joined by '|' so that folders named struct or intf beneath the generated-source and
   * component build folders are excluded from compilation.
   */
  private static final String kStandardExcludes = "**/struct/**|**/intf/**";
 
  /**
   * Adds a classpathentry element.
   * 
   * @param root
   *          Root element
   * @param kind
   *          Entry kind
   * @param path
   *          Path
   * @param sourcePath
   *          Source path (or null for none)
   * @param excluding
   *          Exclusion patterns (or null for none)
   */
  private void addEntry(final Element root, final String kind, 
      final String path, final String sourcePath, final String excluding) {
    
    // Each call appends one child at the end, so entry order in the file follows the order of
    // calls in execute.
    Element entry = new Element("classpathentry");
    entry.setAttribute("kind", kind);
    entry.setAttribute("path", path);
    // Optional attributes are only set when non-null, so a null leaves the attribute absent rather
    // than empty.
    if (sourcePath != null) {
      entry.setAttribute("sourcePath", sourcePath);
    }
    if (excluding != null) {
      entry.setAttribute("excluding", excluding);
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
    try {
      Document doc = new Document();
      Element root = new Element("classpath");
  
      // Source directories
      root.addContent(new Comment("Source directories"));
      // The scanner returns directory names relative to the DirSet's base, using the platform
      // separator.
      String[] sourceDirectoryList =
          sourceDirectories.getDirectoryScanner(getProject())
              .getIncludedDirectories();
      for (String directory : sourceDirectoryList) {
        // The component name is the first path segment, e.g. "billing/javasource" gives "billing";
        // each included directory must sit at least one level below the base, because otherwise
        // indexOf returns -1 and substring throws.
        String componentName =
            directory.substring(0, directory.indexOf(File.separator));
        // A directory that holds componentName_src.zip is skipped, e.g. billing/javasource is left
        // out when billing/javasource/billing_src.zip exists.
        if (!new File(sourceDirectories.getDir(getProject()), directory
            + File.separator + componentName + "_src.zip").exists()) {
          // Eclipse paths use forward slashes, so platform separators are replaced, and the entry
          // is placed under components/.
          addEntry(root, "src", "components/"
              + directory.replace(File.separator, "/"));
        }
      }
      
      // Test sources
      root.addContent(new Comment("Test directories"));
      String[] testDirectoryList =
          testDirectories.getDirectoryScanner(getProject())
              .getIncludedDirectories();
      for (String directory : testDirectoryList) {
        String componentName =
            directory.substring(0, directory.indexOf(File.separator));
        // Same source-zip test as above, resolved against the test DirSet's own base directory.
        if (!new File(testDirectories.getDir(getProject()), directory
            + File.separator + componentName + "_src.zip").exists()) {
          addEntry(root, "src", "components/"
              + directory.replace(File.separator, "/"));
        }
      }
      
      // Add in all the internal stuff that is common to all projects
      root.addContent(new Comment("Common contents"));
      addEntry(root, "output", "eclipsebuild");
      addEntry(root, "src", "project/properties");
      // A leading slash makes Eclipse read this as a reference to another workspace project rather
      // than a folder in this one.
      addEntry(root, "src", "/NorvoraSDEJ");
      addEntry(root, "src", "build/svr/gen", null, kStandardExcludes);
      
      // Component build directories (custom code)
      String[] componentBuildDirectoryList = 
          componentBuildDirectories.getDirectoryScanner(getProject())
              .getIncludedDirectories();
      for (String directory : componentBuildDirectoryList) {
        // Backslashes are replaced literally rather than File.separator, and unlike the source
        // directories these paths get no components/ prefix.
        addEntry(root, "src", directory.replace("\\", "/"), null, kStandardExcludes);
      }
      
      // Each compiled class folder is paired with its generated-source folder through the
      // sourcePath attribute.
      addEntry(root, "lib", "build/svr/cls", "build/svr/gen");
      addEntry(root, "lib", "build/svr/message/cls", "build/svr/message/gen");
      addEntry(root, "lib", "build/svr/events/cls", "build/svr/events/gen");
      addEntry(root, "lib", "build/svr/codetable/cls", "build/svr/codetable/gen");
      
      // Resolved against the folder holding the .classpath file, so this entry appears only when
      // that folder exists in the project.
      if (new File(outputFile.getParentFile(),"build/svr/wsc2/jav").exists()) {
        addEntry(root, "lib", "build/svr/wsc2/jav");
      }
      
      // Add in the jars from the components
      root.addContent(new Comment("Norvora libraries"));     
      // Each included file is parsed as XML, and its root element is taken whole as one classpath
      // entry.
      String[] classPathEntriesList =
          classPathEntries.getDirectoryScanner(getProject())
              .getIncludedFiles();
      for (String file : classPathEntriesList) {
        SAXBuilder builder = new SAXBuilder();
        Document earConfigXml =
            builder.build(new File(classPathEntries.getDir(getProject()), file));
        Element entryRoot = earConfigXml.getRootElement();
        
        /* Add in the source path */
        File jarFile =
            new File(outputFile.getParentFile(), entryRoot
                .getAttributeValue("path"));
        File sourceDirectory =
            new File(jarFile.getParentFile().getParentFile(), "source");
        // The parent of source is the folder two levels above the jar, so the example above yields
        // the component name billing.
        String componentName = sourceDirectory.getParentFile().getName();
        File sourceFile =
            new File(sourceDirectory, componentName + "_src.zip");
        boolean sourceExists = false;
        // A component source zip takes priority, and sample/src.zip is attached only when it is
        // absent; both sourcepath values are written under components/ whatever the path attribute
        // held.
        if (sourceFile.exists()) {
          entryRoot.setAttribute("sourcepath", "components/" + componentName
              + "/source/" + componentName + "_src.zip");
          sourceExists = true;
        }
        if (!sourceExists) {
          File sampleDirectory =
              new File(jarFile.getParentFile().getParentFile(), "sample");
          File sampleFile = new File(sampleDirectory, "src.zip");
          if (sampleFile.exists()) {
            entryRoot.setAttribute("sourcepath", "components/" + componentName
                + "/sample/src.zip");
          }
        }
        // detach removes the element from its parsed document, which JDOM requires before the
        // element can be added under another parent.
        root.addContent(entryRoot.detach());
      }
      
      root.addContent(new Comment("Third-party libraries"));      
      // Add in any installed third-party libraries (java only)
      String[] librariesList = ((Path) libraries).list();
      for (String file : librariesList) {
        // Position of "EJBServer" followed by a separator in the file name, or -1 when it is
        // absent.
        int ejbServerInt = file.indexOf("EJBServer" + File.separator);
        // Library files that do not exist on disk are dropped without any message.
        if (new File(file).exists()) {
          // A value below 1 (absent, or at the very start of the string) keeps the full path as
          // the entry.
          if(ejbServerInt < 1) {
            addEntry(root, "lib", file.replace(File.separator, "/"));
          } else {
            // Skips the 10 characters of "EJBServer" and its separator, e.g.
            // /opt/EJBServer/lib/a.jar gives lib/a.jar.
            String relativePath = file.substring(ejbServerInt + 10);
            if(relativePath.startsWith("components")) {
              // test for component jar 
              String componentsPath = relativePath.substring(11);
              String componentName = componentsPath.substring(0,componentsPath.indexOf(File.separator));
              // excludes a component's own jar from the classpath
              if (relativePath.endsWith(componentName + ".jar")){
                  continue;
              }                
            }
            addEntry(root, "lib", relativePath.replace(File.separator, "/"));
          }
        }
      }
      
      // Add any additional libraries as specified in the configuration file
      String[] additionalLibrariesList =
          additionalLibraries.getDirectoryScanner(getProject())
              .getIncludedFiles();
      // These names stay relative to the FileSet's base directory; only the separators are
      // converted.
      for (String file : additionalLibrariesList) {
        addEntry(root, "lib", file.replace(File.separator, "/"));
      }
      
      // The J2EE jar goes in as an absolute path with forward slashes and is the last entry added.
      addEntry(root, "lib", jeeJar.getAbsolutePath().replace(File.separator,
          "/"));
      
      // Save
      doc.addContent(root);
      
      /*
       * See if we need to write anything at all (don't touch unless something
       * changes)
       */
      String originalFile = null;
      // When no file exists, originalFile stays null, equals(null) is false, and the file is
      // always written.
      if (outputFile.exists()) {
        originalFile = XMLUtil.getAsString(outputFile);
      }
      if (!XMLUtil.getAsString(doc).equals(originalFile)) {    
        XMLUtil.saveXMLDocumentToFile(outputFile, doc);
      }   
      
    } catch (IOException e) {
      // Read, parse and write failures are wrapped so that Ant reports them as build failures.
      throw new BuildException(e);
    } catch (JDOMException e) {
      throw new BuildException(e);
    }
  }
  
  public void setSourceDirRef(Reference r) {
    sourceDirectories.setRefid(r);
  }
  
  public void setTestDirRef(Reference r) {
    testDirectories.setRefid(r);
  }
  
  public void setClassPathEntriesRef(Reference r) {
    classPathEntries.setRefid(r);
  }
  
  public void setLibrariesRef(Reference r) {
    // Unlike the other setters, this stores the referenced object itself when the attribute is set
    // instead of a refid; execute later casts it to Path.
    libraries = r.getReferencedObject();
  }
  
  public void setAdditionalLibrariesRef(Reference r) {
    additionalLibraries.setRefid(r);
  }
  
  public void setComponentBuildDirectoriesRef(Reference r) {
    componentBuildDirectories.setRefid(r);
  }
  
  public void setClasspathFile(File f) {
    outputFile = f;
  }

  /** Path to the j2eejar jar file */
  private File jeeJar;
  
  public void setJ2eeJar (File f) {
    jeeJar = f;
  }

}
