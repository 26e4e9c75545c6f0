package norvora.util.tools;

import norvora.util.tools.util.ComponentOrderPrecedence;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.DirectoryScanner;
import org.apache.tools.ant.Project;
import org.apache.tools.ant.Task;
import org.apache.tools.ant.taskdefs.CallTarget;
import org.apache.tools.ant.taskdefs.Property;
import org.apache.tools.ant.types.EnumeratedAttribute;
import org.apache.tools.ant.types.FileSet;
import org.apache.tools.ant.types.Mapper;
import org.apache.tools.ant.util.FileNameMapper;

/**
 * Ant task to invoke a target on each out of date file in a set of files.
 *
 * Invokes the {@link CallTarget} Task.
 */
public class AntDependCall extends Task {

  /**
   * Server Directory Property
   */
  private static final String kServerDirectoryProperty = "SERVER_DIR";

  /**
   * Component Order Property
   */
  private static final String kServerComponentOrderProperty = "SERVER_COMPONENT_ORDER";

  /**
   * Locale List Property
   */
  private static final String kServerLocaleListProperty = "SERVER_LOCALE_LIST";

  /**
   * Part of the error message to display if a file is missing from the component order
   */
  private static final String kFileErrorMessagePart =
    "File '";

  /**
   * Part of the error message to display if a file is missing from the component order
   */
  private static final String kAvailableComponentMessagePart =
    "' is not in any available component.";

  /**
   * An empty target name makes execute log a message and return without calling anything.
   */
  private String targetName = "";

  private File outputDir;

  private CallTarget callTarget;

  private String targetPropertyName = "";

  private String sourcePropertyName = "";

  private FileSet fileset;

  private Mapper mapper;

  private String separator = " ";

  /* NB. Default style is RELATIVE */
  private FileNameStyle fileNameStyle = new FileNameStyle();

  /**
   * Maximum number of files per call. Zero, the default, or a negative value puts every file into
   * a single call.
   */
  private int chunkSize;

  private boolean inheritAll = true;

  /**
   * @see org.apache.tools.ant.types.EnumeratedAttribute
   */
  public static class FileNameStyle extends EnumeratedAttribute {

    /**
     * Constant to identify SIMPLE file name style
     */
    public static final String kSimpleStyle = "simple";

    /**
     * Constant to identifiy RELATIVE file name style
     */
    public static final String kRelativeStyle = "relative";

    /**
     * Constant to identify ABSOLUTE file name styple
     */
    public static final String kAbsoluteStyle = "absolute";

    /**
     * Constructor
     */
    public FileNameStyle() {

      // This must stay one of the names returned by getValues, because EnumeratedAttribute rejects
      // any other value.
      setValue("relative");
    }

    @Override
    public String[] getValues() {

      return new String[] {
        kSimpleStyle, kRelativeStyle, kAbsoluteStyle
        };
    }
  }

  private final Vector <Property>params = new Vector <Property>();

  /**
   * The name of the target that will be invoked
   * for each out of date file found
   *
   * @param targetName
   */
  public void setTarget(String targetName) {

    this.targetName = targetName;
  }

  /**
   * @param fileNameStyle
   */
  public void setFileNameStyle(FileNameStyle fileNameStyle) {

    this.fileNameStyle = fileNameStyle;
  }

  /**
   * Sets the destination directory. File names are
   * determined by the mapper
   *
   * @param outputDir the destination directory
   */
  public void setOutputDir(File outputDir) {

    this.outputDir = outputDir;
  }

  /**
   * Enables passing the filenames of the files being built in the target environment
   * to the build you are calling via a property
   *
   * @param targetPropertyName name of the property in the environment you are calling that will contain
   *                           the file to build
   */
  public void setTargetParam(String targetPropertyName) {

    this.targetPropertyName = targetPropertyName;
  }

  /**
   * Enables passing the filenames of the files being built in the source environment
   * to the build you are calling via a property
   *
   * @param sourcePropertyName
   */
  public void setSourceParam(String sourcePropertyName) {

    this.sourcePropertyName = sourcePropertyName;
  }

  /**
   * The fileset that will contain the source files
   *
   * @param fileSet the fileset that will contain the source files
   */
  public void addFileset(FileSet fileSet) {

    this.fileset = fileSet;
  }

  /**
   * Defines the mapper to map source to target files
   */
  public Mapper createMapper() {

    mapper = new Mapper(getProject());
    return mapper;
  }

  /**
   * @return a property to pass params through to the target
   */
  public Property createParam() {

    Property prop = new Property();
    params.add(prop);
    return prop;
  }

  /**
   * Sets the chunk separator for passing a list of files to
   * the command.
   *
   * @param separator the separator. default is a space
   */
  public void setSeparator(String separator) {

    this.separator = separator;
  }

  /**
   * @param chunkSize the maximum number of files to be given on a command line
   */
  public void setChunkSize(int chunkSize) {

    this.chunkSize = chunkSize;
  }

  /**
   * @param inheritAll If true, pass all properties to the new Ant project.
   * Defaults to true.
   * @see org.apache.tools.ant.taskdefs.CallTarget#setInheritAll(boolean)
   * @see org.apache.tools.ant.taskdefs.CallTarget
   */
  public void setInheritAll(boolean inheritAll) {

    this.inheritAll = inheritAll;
  }

  /**
   * Configures the Ant {@link CallTarget} with the
   * source and target file names and executes it.
   *
   * @param sourceFile
   * @param targetFile
   */
  private void antcall(String sourceFile, String targetFile) {

    // An empty property name means that list of names is not passed to the called target.
    if (!sourcePropertyName.equals("")) {
      Property sourceProp = callTarget.createParam();
      sourceProp.setName(sourcePropertyName);
      sourceProp.setValue(sourceFile);
    }
    if (!targetPropertyName.equals("")) {
      Property targetProp = callTarget.createParam();
      targetProp.setName(targetPropertyName);
      targetProp.setValue(targetFile);
    }
    // Every chunk runs through the one CallTarget instance created in execute.
    callTarget.execute();
  }

  /**
   * Constructs target filenames from sourcefile names
   */
  private void antcalls(String[] sourceFile, String[] targetFile) {

    File inDir = fileset.getDir(getProject());

    // With absolute names and no output directory, targets resolve under the fileset directory,
    // the same fallback execute uses.
    File outDir = ((outputDir == null) ? inDir : outputDir);
    // Any style other than absolute or simple is handled as relative.
    boolean useAbsoluteNames =
        fileNameStyle.getValue().equalsIgnoreCase(FileNameStyle.kAbsoluteStyle);
    boolean useSimpleNames =
        fileNameStyle.getValue().equalsIgnoreCase(FileNameStyle.kSimpleStyle);

    int chunkCount = 0;
    String inputName = null;
    String outputName = null;
    String concatInputNames = "";
    StringBuffer concatOutputNames = new StringBuffer();

    for (int i = 0; i < sourceFile.length; i++) {
      // Apply the configured file name style
      if (useAbsoluteNames) {
        inputName = new File(inDir, sourceFile[i]).toString();
        outputName = new File(outDir, targetFile[i]).toString();
      } else if (useSimpleNames) {
        // Simple names keep only the last path element, so files with the same name in different
        // subdirectories give identical names.
        inputName = new File(sourceFile[i]).getName();
        outputName = new File(targetFile[i]).getName();
      } else { // RELATIVE
        inputName = sourceFile[i];
        outputName = targetFile[i];
      }
      // The separator goes only between names, never before the first or after the last.
      if (chunkCount > 0) {
        concatInputNames = concatInputNames + separator;
        concatOutputNames.append(separator);
      }
      chunkCount++;
      concatInputNames = concatInputNames + inputName;
      concatOutputNames.append(outputName);
      // For example, with chunkSize 2 and sources a, b and c, the target is called with "a b" and
      // then with "c".
      if (chunkSize > 0 && chunkCount == chunkSize) {
        antcall(concatInputNames, concatOutputNames.toString());
        concatInputNames = "";
        concatOutputNames = new StringBuffer();
        chunkCount = 0;
      }
    }

    // This sends the last, partly filled chunk. An empty array leads to no call at all.
    if (chunkCount > 0) {
      antcall(concatInputNames, concatOutputNames.toString());
    }
  }

  @Override
  public void execute() {

    if (fileset == null) {
      log("No input files specified. Nothing to process.", Project.MSG_INFO);
      return;
    }

    if (targetName.equals("")) {
      log("No target specified. Nothing processed.", Project.MSG_INFO);
      // Nothing to do so return
      return;
    }

    Project project = getProject();
    File inputDir = fileset.getDir(project);

    File actualOutputDir = outputDir;
    if (actualOutputDir == null) {
      actualOutputDir = inputDir;
    }
    log("output dir: " + actualOutputDir.toString(), Project.MSG_VERBOSE);

    DirectoryScanner scanner = fileset.getDirectoryScanner(project);

    String[] fileNames = scanner.getIncludedFiles();

    // No CallTarget is created when the scanner matches nothing.
    if (fileNames.length == 0) {
      log("Zero input files matched.", Project.MSG_INFO);
      return;
    }

    // Finally create a CallTarget
    callTarget = (CallTarget) project.createTask("antcall");
    callTarget.init();
    callTarget.setInheritAll(this.inheritAll);
    callTarget.setTarget(targetName);

    // Configure/initialise the AntCall task with the extra parameters given

    for (int i = 0; i < params.size(); i++) {

      // The extra params are added once to the shared CallTarget, so every chunk call receives
      // them.
      Property prop = params.get(i);
      Property inProp = callTarget.createParam();
      inProp.setName(prop.getName());
      inProp.setValue(prop.getValue());
    }

    FileNameMapper fileNameMapper = null;

    if (mapper == null) {
      log("no mapper used: targets = sources", Project.MSG_VERBOSE);
    } else {
      fileNameMapper = mapper.getImplementation();
    }

    // Without a mapper, every matched file is passed on and target names equal source names. There
    // is no timestamp check and no component precedence step.
    if (fileNameMapper == null) {

      log(fileNames.length + " input files to process.", Project.MSG_INFO);
      antcalls(fileNames, fileNames);
      return;
    }

    // Now determine what target files need to be rebuilt.

    Vector<String> vInputNames = new Vector<String>();
    Vector<String> vOutputNames = new Vector<String>();

    // resolve the component level precedence - but after it is resolved discard all but the top
    // level file in each precedence group, e.g. if we have files from ejbserver/base and
    // ejbserver/components, which are in that same location in the respective components, we only
    // want to process the ejbserver/components file as the ejbserver/base file will be overridden
    Object[] prioritizedFileNames = resolveComponentPrecedence(fileNames);

    for (int i = 0; i < prioritizedFileNames.length; ++i) {

      String sourceFileName = (String) prioritizedFileNames[i];
      log("source = " + sourceFileName, Project.MSG_VERBOSE);
      String[] targetFileArray = fileNameMapper.mapFileName(sourceFileName);

      // A source the mapper cannot map is skipped and never rebuilt.
      if (targetFileArray == null || targetFileArray.length <= 0) {

        continue;
      }
      // Only the first mapped name is used; any further names from the mapper are ignored.
      String targetFileName = targetFileArray[0];
      File tgtFile;
      // Only the part from the last backslash onward, backslash included, locates the target for
      // the timestamp check. The full mapped name is still what gets passed on, e.g.
      // "gen\x\A.java" is checked as "\A.java" under the output directory.
      if (targetFileName.indexOf('\\') != -1) {

        tgtFile =
            new File(actualOutputDir, targetFileName.substring(targetFileName.lastIndexOf('\\')));
      } else {

        tgtFile = new File(actualOutputDir, targetFileName);
      }
      File srcFile = new File(inputDir, sourceFileName);

      // File.lastModified returns 0 for a missing file, so a target that does not exist yet always
      // counts as out of date when its source exists.
      if (srcFile.lastModified() > tgtFile.lastModified()) {

        log("Target " + tgtFile + " is older than source " + srcFile + " : must rebuild",
            Project.MSG_VERBOSE);
        vInputNames.add(sourceFileName);
        vOutputNames.add(targetFileName);
      } else {

        targetFileName = null;
        log("Target " + tgtFile + " is newer than source " + srcFile + " : no action",
            Project.MSG_VERBOSE);
      }
    }

    String[] inputNames = new String[vInputNames.size()];
    String[] outputNames = new String[vOutputNames.size()];

    vInputNames.toArray(inputNames);
    vOutputNames.toArray(outputNames);

    // The total counts every scanned file, including those dropped by component precedence or by
    // the mapper.
    log(inputNames.length + "/" + fileNames.length + " target files are out of date.",
        Project.MSG_INFO);

    // Done Check for out-of-date target files

    if (inputNames.length == 0) {
      // Nothing to do so return
      return;
    }

    antcalls(inputNames, outputNames);
  }

  /**
   * Obtains the component order.
   *
   * @param project the project to derive property values from
   * @return the component order in order of low to high elevation
   */
  public static List<String> getComponentOrder(Project project) {

    // Unset server properties reach ComponentOrderPrecedence as null.
    List<File> componentFiles =
        ComponentOrderPrecedence.getComponentOrder(project.getProperty(kServerDirectoryProperty),
            project.getProperty(kServerComponentOrderProperty),
            project.getProperty(kServerLocaleListProperty));

    List<String> result = new ArrayList<String>();
    for (File file : componentFiles) {
      // Only each component's directory name is kept, which is what the comparator matches against
      // the start of each file name.
      result.add(file.getName());
    }
    return result;
  }

  /**
   * Resolve the component level rules.
   *
   * @param fileNames a collection containing file names
   * @return an array containing file names in the correct order
   */
  private Object[] resolveComponentPrecedence(String[] fileNames) {

    // The list is a view over fileNames, so the sort below also reorders the caller's array.
    List<String> fileNamesList = Arrays.asList(fileNames);
    Comparator<String> comparator = new ComponentPrecedenceComparator(getComponentOrder(getProject()));

    // Sort files by component precedence
    Collections.sort(fileNamesList, comparator);

    // Entries are keyed by the path below the component directory, so a later entry for the same
    // path replaces an earlier one and the entry sorted last, from the highest component, is kept.
    // The returned order follows the HashMap, not the sort.
    Map<String, String> fileMap = new HashMap<String, String>();

    // Create a new map based on the list.
    Iterator<String> iterator = fileNamesList.iterator();
    while (iterator.hasNext()) {
      String fileName = iterator.next();
      fileMap.put(fileName.substring(fileName.indexOf(File.separator) + 1), fileName);
    }

    // Return all of the map values.
    return fileMap.values().toArray();
  }

  /**
   * A comparator for sorting a {@link List} of files based on versioning/component precedence
   * rules.
   *
   */
  static class ComponentPrecedenceComparator implements Comparator<String> {

    /**
     * the components in the component order.
     */
    private final List<String> components;

    /**
     * Create a new component precedence rules comparator, using the given list of components to use
     * for comparison.
     *
     * @param components the components to use for comparison.
     */
    ComponentPrecedenceComparator(List<String> components) {

      this.components = components;
    }

    /**
     * Compares its two string arguments for order. Returns a negative integer, zero, or a positive
     * integer as the first argument is less than, equal to, or greater than the second.
     *
     * @param objectOne the first object to be compared.
     * @param objectTwo the second object to be compared.
     * @return a negative integer, zero, or a positive integer as the first argument is less than,
     *         equal to, or greater than the second. For this Comparator the order of the Strings
     *         are reversed.
     */
    public int compare(String objectOne, String objectTwo) {

      // Names must contain File.separator; the text before the first one is the component, and a
      // name without one makes substring throw. Higher positions in the component order sort
      // first. Files in the same component compare equal, and the stable sort keeps their scanner
      // order.
      String stringOne = objectOne;

      // Strip filename off String and extract component.
      stringOne = stringOne.substring(0, stringOne.indexOf(File.separator));

      if (!components.contains(stringOne)) {

        throw new BuildException(kFileErrorMessagePart + objectOne
            + kAvailableComponentMessagePart);
      }

      String stringTwo = objectTwo;

      // Strip filename off String and extract component.
      stringTwo = stringTwo.substring(0, stringTwo.indexOf(File.separator));

      if (!components.contains(stringTwo)) {

        throw new BuildException(kFileErrorMessagePart + objectTwo
            + kAvailableComponentMessagePart);
      }

      // Is o1 in a component that is ahead in component order
      return components.indexOf(stringTwo) - components.indexOf(stringOne);
    }
  }
}
