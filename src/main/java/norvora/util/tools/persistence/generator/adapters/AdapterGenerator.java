package norvora.util.tools.persistence.generator.adapters;

import norvora.util.tools.persistence.generator.common.OutputFileWriter;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Set;
import java.util.TreeSet;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.DirectoryScanner;
import org.apache.tools.ant.Project;
import org.apache.tools.ant.taskdefs.MatchingTask;
import org.apache.tools.ant.types.FileSet;
import org.apache.xerces.parsers.SAXParser;
import org.xml.sax.SAXException;

/**
 * Generates adapter code and supporting classes from a model.
 */
public class AdapterGenerator extends MatchingTask {

  /** When set the generated classes include a package prefix */
  private static String stProjectPackage;

  /** The unique names of all of the entities and structs requiring generated adapters. */
  private final Set<String> adaptersRequired = new HashSet<>();

  /** The base directory containing entity and struct files. */
  private String basedir;

  /** The model files. */
  private FileSet modelFiles;

  /** The location that the generated code will be written. */
  private String outputDir;

  /**
   * Executes the adapter generation.
   */
  @Override
  public void execute()
    throws BuildException {

    // All three attributes are checked up front, so generation never starts with part of the
    // configuration missing.
    if (modelFiles == null) {
      throw new BuildException(
        "Must set attribute modelFile to the location of the "
          + "extracted model xml file.");

    } else if (outputDir == null) {
      throw new BuildException(
        "Must set attribute outputDir to the location of the "
          + "directory where generated code will be written.");

    } else if (basedir == null) {
      throw new BuildException(
        "Must set attribute basedir to the base directory to "
          + "search for files.");
    }

    try {
      generateCode();

    } catch (Exception e) {
      // Any failure, including IO or parse errors, is rethrown as a BuildException so Ant reports
      // it as a build failure.
      throw new BuildException(e);
    }
  }

  /**
   * Parses the contents of the model and generates an adapter class for each entity
   * and struct required for the project being generated.
   * @throws IOException
   * @throws SAXException
   */
  private void generateCode()
    throws IOException, SAXException {

    final File fBaseDir = new File(basedir);

    // Read the entity names listed in each of the included files.
    DirectoryScanner ds = this.getDirectoryScanner(fBaseDir);
    String[] files = ds.getIncludedFiles();
    for (String filename : files) {
      File file = new File(fBaseDir, filename);
      LineNumberReader reader =
        new LineNumberReader(new InputStreamReader(new FileInputStream(file),
          "UTF-8"));
      String line;
      while ((line = reader.readLine()) != null) {
        // Names are upper-cased before they are stored, so lookups in Entity.entities() must use
        // upper-case keys.
        String entityName = line.trim().toUpperCase();
        // Blank lines and lines starting with '#' are skipped. Duplicate names collapse in the
        // set.
        if (entityName.length() > 0 && !entityName.startsWith("#")) {
          adaptersRequired.add(entityName);
        }
      }
      // The reader is closed only on success, so an exception thrown by readLine leaves the file
      // open.
      reader.close();
    }

    // Get and parse the model to extract details of the entities.
    final SAXParser saxParser = new SAXParser();

    // Parse the model to identify entities and struct types.
    saxParser.setContentHandler(new ModelFirstParseContentHandler());
    String[] models = modelFiles.getDirectoryScanner().getIncludedFiles();
    for (String modelFile : models) {
      // The first pass must run over every model file before any analysis, because entities and
      // packages found in one file may be referred to from another.
      saxParser.parse(modelFiles.getDir() + File.separator + modelFile);
    }

    // Ensure that any structs which are required but have not been found in
    // the model have entities added for their generation.
    for (Entity entity : Entity.entities().values()) {
      // This runs after every file has been parsed, and before operations are analysed, so that
      // any struct added here can be attached to parameters.
      entity.addGeneratedStructs();
    }

    // Analyse the parsed operations to attach their parameters to any
    // existing entities or structs.
    for (Entity entity : Entity.entities().values()) {
      entity.analyseParsedOperations();
    }

    // Parse the model again to allow detailed analysis to be done.
    saxParser.setContentHandler(new ModelSecondParseContentHandler());
    // The second pass depends on Struct.kMissingStructs, which is filled in by the analysis above,
    // so it must come after that analysis.
    for (String modelFile : models) {
      saxParser.parse(modelFiles.getDir() + File.separator + modelFile);
    }

    File baseDirectory = new File(outputDir);
    baseDirectory.mkdirs();

    // Generate a group of adapter classes for each entity.
    for (String entityName : adaptersRequired) {
      Entity entity = Entity.entities().get(entityName);
      if (entity == null) {
        this.log("Warning: Entity '" + entityName + "' was specified in a " +
          "properties file but could not be found in the model.", Project.MSG_WARN);

      } else {
        this.log("Generating adapter for " + entity.getName(), Project.MSG_VERBOSE);
        entity.generateAdapterCode(baseDirectory);
      }
    }

    // Create a list of all the Entities, sorted by name.
    TreeSet<Entity> sortedEntities = new TreeSet<Entity>(new Comparator<Entity>() {
      @Override
      public int compare(Entity lhs, Entity rhs) {
        return lhs.getName().compareTo(rhs.getName());
      }
    });
    sortedEntities.addAll(Entity.entities().values());

    // Write a properties file containing mappings between entities and their code
    // packages.
    File entityPackagesFile = new File(outputDir + "/norvora/EntityPackages.properties");
    entityPackagesFile.getParentFile().mkdirs();

    final OutputFileWriter outputFileWriter = new OutputFileWriter(entityPackagesFile);
    outputFileWriter.write("# Mapping from each modeled entity to the code package prefix for its generated classes\n");
    for (Entity entity : sortedEntities) {
      entity.writeCodePackageProperty(outputFileWriter);
    }
    outputFileWriter.close();
  }

  /**
   * Sets the base directory that will be searched for files.
   * @param basedir The base directory to search for files.
   */
  public void setBasedir(String basedir) {

    this.basedir = basedir;
  }

  /**
   * Adds a fileset to the task.
   * @param fileSet The fileset to add.
   */
  public void addFileset(FileSet fileSet) {

    modelFiles = fileSet;

  }

  /**
   * Sets the output directory where generated files will be written.
   * @param outputDir
   */
  public void setOutputDir(String outputDir) {

    this.outputDir = outputDir;
  }

  /**
   * Sets the project package prefix under which generated classes will be placed.
   * @param projectPackage
   */
  public void setProjectPackage(String projectPackage) {

    // The value is stored in a static field, so it is shared by every task instance in the same
    // JVM.
    stProjectPackage = projectPackage;
  }

  /**
   * @return The project package prefix for generated classes.
   */
  static String getProjectPackage() {

    // This throws if the project package was never set. For example, "a/b" becomes "a.b.".
    return stProjectPackage.replace("/", ".") + ".";
  }
}
