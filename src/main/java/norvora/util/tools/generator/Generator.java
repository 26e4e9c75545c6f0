package norvora.util.tools.generator;

import static norvora.util.tools.generator.message.MsgFactory.msg;

import norvora.util.tools.generator.code.CodeWriter;
import norvora.util.tools.generator.code.CodeWriterTools;
import norvora.util.tools.generator.code.CommandParser;
import norvora.util.tools.generator.code.Token;
import norvora.util.tools.generator.code.TokenTable;
import norvora.util.tools.generator.message.GeneratorException;
import norvora.util.tools.generator.message.Severe;
import norvora.util.tools.generator.message.Trace;
import norvora.util.tools.generator.message.Warning;
import norvora.util.tools.generator.model.UMLAttribute;
import norvora.util.tools.generator.model.ext.UMLEntityClass;
import norvora.util.tools.generator.model.ext.UMLInterfaceClass;
import norvora.util.tools.generator.model.ext.UMLProcessClass;
import norvora.util.tools.generator.model.ext.UMLStructClass;
import norvora.util.tools.generator.model.operation.EntityBaseOperation;
import norvora.util.tools.generator.model.operation.QueueConnectorOperation;
import norvora.util.tools.generator.model.operation.UMLOperationExt;
import norvora.util.tools.modelgen.callback.ModelGenCallbackSingleton;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.SortedMap;
import java.util.StringTokenizer;
import java.util.TreeMap;
import java.util.Vector;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

import org.jdom.Document;
import org.jdom.Element;

/**
 * Generator handles command line options and drives the parse, translate and
 * model generation phases of the generator.
 */
public class Generator {

  /**
   * Command line option forcing the generator to continue after model
   * generation errors.
   */
  public static final String kForceContinueModelgenOption = "force:modelgen";

  /**
   * Option name for reporting Process classes with missing documentation.
   */
  private static final String kCheckFidDescriptionsOption = "reportEmptyFidDescriptions";

  /**
   * kProjectPackageNameOption
   * <h3>options.projectpackage</h3>
   * Specify the project package name.
   */
  private static final String kProjectPackageNameOption = "projectpackage";

  /**
   * Indicator for checking empty Process class descriptions.
   */
  private static boolean stShouldCheckFidDescriptions;

  /**
   * Progress reporting level; 0 suppresses progress messages.
   */
  private static int stProgressLevel = 1;

  /**
   * display tokens that were not set with a value
   */
  private static final boolean kShowUnsetTokens = false;

  /** Enable/Disable code table specific warnings */
  private static boolean stCodeTableWarnings = true;

  /** Description of the XML input file argument. */
  private static final String kXMLInputFileDescription =
    "<XML input file>";

  /**
   * "usenotqualifiedroleclassnames" - resolve role classes using
   * 'not qualified class names'
   */
  private static final String kUseNotQualifiedRoleClassNames =
    "usenotqualifiedroleclassnames";

  private static final String kEnableComponentCodeGen =
    "componentcodegen";

  /**
   * Checksum file.
   */
  private static final String kCheckSumFileName = "CheckSums.out";

  // Options
  private static String stProjectPackageName = "";
  /**
   * Same as package name, but with dots replaced by the system file separator.
   */
  private static String stProjectDirectoryName = "";

  private static boolean stUseNotQualifiedRoleClassNames;

  /**
   * Indicator to continue after model generation errors.
   * 'true' - generator continues after model generation.
   */
  private static boolean stForceContinue;

  /**
   * kCleanupDirOption
   * <h3>options.cleanup</h3>
   * "<jav;cls;.jar> Delete unused files after generate."
   */
  private static final String kCleanupDirOption = "cleanup";

  /** Disable the unused file cleanup. */
  private static final String kSuppressUnusedFileCleanup = "nocleanup";

  /**
   * <h3>/options.useentityjavadoc</h3>
   * Write entity JavaDoc to struct classes.
   */
  private static final String kOptionEntityJavaDocEnabled = "useentityjavadoc";

  /** When enabled the generator will write entity JavaDoc to struct classes. */
  private static boolean stEntityJavaDocEnabled;

  /**
   * kGeneratorName
   * <h3>Generator</h3>
   * Name of the generator.
   */
  private static final String kGeneratorName = "Exampleco Norvora EJB Code Generator. ";

  /**
   * <h3>options.minimalerrormessages</h3>
   * enables minimal error message output
   */
  private static final String kMinimalErrorMessages =
    "minimalerrormessages";

  /**
   * kNoElapsedTimeDisplayOption
   * <h3>options.noelapsedtime</h3>
   * "<none> Do not display elapsed time."
   */
  private static final String kNoElapsedTimeDisplayOption =
    "noelapsedtime";

  /**
   * Suppress the check of implementation of the overridden methods.
   */
  private static final String kNoOverriddenImplCheckOption =
    "nooverriddenimplcheck";

  /**
   * Option class type for operations.
   */
  private static final String kOperation = "operation";

  /**
   * The parser argument to get the help on the default options.
   */
  private static final String kOverrideDefaultOptionHelp =
    "defaultoption?";

  /**
   * <h3>options.setversion</h3>
   * Override the generator version.
   */
  private static final String kOverrideVersionOption = "setversion";

  /**
   * Option class type for classes.
   */
  private static final String kClass = "class";

  /**
   * kProgressLevelOption
   * <h3>options.progresslevel</h3>
   * Set the level of progress reporting.
   */
  private static final String kProgressLevelOption = "progresslevel";

  /**
   * question mark option.
   */
  private static String stQuestionMarkOption = "?";

  /**
   * kScreenWidth
   * <h3>options.screenwidth</h3>
   * Set the console screen width in characters.
   */
  private static final String kScreenWidth = "screenwidth";

  /**
   * Option class type for attributes.
   */
  private static final String kAttribute = "attribute";

  /**
   * Treat Generator Warnings as Errors.
   */
  private static final String kOptionTreatWarningsAsErrors =
    "warningstoerrors";

  /**
   * Indicator to treat Generator Warnings as Errors. 'true' generator exits
   * with errors when warnings will be generated.
   */
  private static boolean stShouldTreatGeneratorWarningsAsErrors;

  /**
   * Suppress (no output) messages with the given numbers.
   */
  private static final String kOptionNoMessage = "nomessage";

  /**
   * File listing the masked code packages (passed by the incremental
   * model generation).
   */
  private static final String kMaskedCodePackagesFileOption =
    "maskedcodepackagesfile";

  /**
   * Database type
   */
  private static final String kDatabaseTypeOption = "db";

  /**
   * Primary output directory for generated files.
   */
  private static final String kOutputDirOption = "o";

  /**
   * Enable generator tracing.
   */
  private static final String kTraceOption = "trace";

  /**
   * Class Hierarchy option
   */
  private static final String kClassHierarchyOption = "classhierarchy";

  /**
   * A list of files containing lists of modeler class names which will be
   * omitted from code generation.
   */
  private static final String kSuppressedClassesListFileOption =
    "suppressedclasseslistfile";

  /** Class hierarchy type. */
  private static int stClassHierarchy = 2;

  /** Option for overriding default option values. */
  private static String stOverrideDefaultOption = "defaultoption";

  /**
   * Placeholder default value for options expecting a value.
   */
  private static final String kOptionValuePlaceHolder = "\0";

  /** Indicator for displaying elapsed time. */
  private static boolean stShouldDisplayElapsedTime;
  /**
   * Indicator for checking implementation of the overridden methods.
   */
  private static boolean stShouldCheckOverriddenMethodsImpl;

  /**
   * Indicator for enabling code generation for the Components.
   */
  private static boolean stEnableComponentGeneration;

  private static Properties stAllChecksums = new Properties();

  private static Map<String, Properties> stChecksumByComponentMap =
    new HashMap<String, Properties>();

  private static Map<Object, String> stChecksumReadFromDisk =
    new HashMap<Object, String>();

  /**
   * Constructor
   */
  protected Generator() {
  }

  /**
   * Defines options common to both modeler extract and modeler generator usage
   *
   * @param cp
   *            command line parser
   */
  public static void defineCommonOptions(CommandParser cp) {

    cp.defineOption(stQuestionMarkOption, "", "Display help");

    cp.defineOption(kCleanupDirOption, kOptionValuePlaceHolder,
      "<jav;cls;.jar> Delete unused files after generate.");

    cp.defineOption(kOutputDirOption, kOptionValuePlaceHolder,
      "<directory> Primary output directory");

    cp.defineOption(kForceContinueModelgenOption, "",
      "Force generator continuation after model gen errors.");
    cp.defineOption(kOverrideVersionOption, kOptionValuePlaceHolder,
      "<version number> Override the generator version");

    cp.defineOption(stOverrideDefaultOption, kOptionValuePlaceHolder,
      "<name=value> Specify the default value of an option");
    cp.defineOption(kOverrideDefaultOptionHelp, "",
      "Help on how to use '-" + stOverrideDefaultOption + "'");

    cp.defineOption(kOptionNoMessage, kOptionValuePlaceHolder,
      "<nnnnn> Suppress generator message <nnnnn>.");

    cp.defineOption(kProgressLevelOption, kOptionValuePlaceHolder,
      "<level> Specify level of progress reporting.");

    // The class hierarchy option takes its value as an integer; a non-numeric value makes
    // Integer.valueOf throw NumberFormatException.
    cp.defineOption(kClassHierarchyOption, ".", "Class hierarchy type");

    cp.defineOption(kTraceOption, "", "Enable generator tracing.");

    cp.defineOption(kMinimalErrorMessages, "",
      "Enable minimal error message text.");

    cp.defineOption(kNoElapsedTimeDisplayOption, "",
      "Do not display elapsed time.");

    cp.defineOption(kSuppressUnusedFileCleanup, "",
      "Disable option '" + kCleanupDirOption + "'.");

    cp.defineOption(kScreenWidth, "80",
      "<integer>   Specify console screen width.");

    cp.defineOption(kOptionTreatWarningsAsErrors, "",
      "Generator warnings will be treated as errors.");

    cp.defineOption(kSuppressedClassesListFileOption, ".",
      "<suppressed classes text file>  " + "suppressed-classes-file-name");

    cp.defineOption(kUseNotQualifiedRoleClassNames, "",
      "Resolve role classes using unqualified name.");

    cp.defineOption(kEnableComponentCodeGen, "",
      "Enable component code generation.");

    cp.defineOption(kOptionEntityJavaDocEnabled, "",
      "Write entity JavaDoc to struct classes.");

    cp.defineOption(kProjectPackageNameOption, kOptionValuePlaceHolder,
      "<project package name> Specify project package name.");

    cp.defineOption(kNoOverriddenImplCheckOption, "",
      "Disable implementation checking of the overridden methods.");

    cp.defineOption(kMaskedCodePackagesFileOption, kOptionValuePlaceHolder,
      "<file> List of the masked code packages.");

    // Default database type.
    cp.defineOption(kDatabaseTypeOption, "ORA");

    cp.defineOption(kCheckFidDescriptionsOption, "",
      "Report names of Process classes which has missing Documentation.");
  }

  /**
   * Parses and translates the XML input files and runs model generation.
   *
   * @param cp
   *            object containing options provided from the command line
   * @exception GeneratorException
   */
  public static void doModelGeneration(CommandParser cp)
    throws GeneratorException {

    // The timer starts before option handling, so the elapsed time reported covers option parsing
    // as well as the phases.
    beginElapsedTimeCounter();

    // get the options first
    validateAndApplyCommandLineOptions(cp);

    // Parse each XML input file into a Document.
    String[] xmlInputFileNameArray = cp.getMultipleMainArguments();
    // The array holds one parsed Document per input file, in the order the files were given.
    Document[] xmlDocArray = new Document[xmlInputFileNameArray.length];
    if (stProgressLevel > 0) {
      msg(15000).arg(getGeneratorNameAndVersion()).report();

      msg(15020).report();
    }

    Phase2Parse p = new Phase2Parse();
    for (int i = 0; i < xmlInputFileNameArray.length; i++) {

      if (stProgressLevel > 0) {
        msg(15140).arg(String.valueOf(i + 1))
          .arg(String.valueOf(xmlInputFileNameArray.length))
          .arg(xmlInputFileNameArray[i]).report();
      }
      xmlDocArray[i] = p.parse(xmlInputFileNameArray[i]);
    }
    // Report parse errors unless forced to continue.
    if (!stForceContinue && Severe.getNumberSeveres() > 0) {
      msg(45040).arg(kForceContinueModelgenOption).report();
    }

    if (stProgressLevel > 0) {
      msg(15030).report();
    }

    // move Documents to objects and cross connect classes
    Phase3Translate t = new Phase3Translate();

    // Associations collected during translation, processed once all
    // packages and classes are known.
    Vector<Element> associationList = new Vector<Element>();

    for (int i = 0; i < xmlDocArray.length; i++) {

      if (stProgressLevel > 0) {
        msg(15150).arg(String.valueOf(i + 1))
          .arg(String.valueOf(xmlDocArray.length)).report();
      }

      t.translate(xmlDocArray[i], associationList);
      // Each Document is released once translated; only the translated model is kept after this
      // loop.
      xmlDocArray[i] = null;
    }
    // Packages and classes are processed before associations, because associations refer to
    // classes that may come from any input file.
    t.processPackagesAndClasses();
    t.processAssociations(associationList);
    xmlDocArray = null;

    // Report translate errors unless forced to continue.
    if (!stForceContinue && Severe.getNumberSeveres() > 0) {
      msg(45040).arg(kForceContinueModelgenOption).report();
    }

    if (stProgressLevel > 0) {
      msg(15040).report();
    }

    Phase4ModelGen g = new Phase4ModelGen();
    g.modelGen();
    displayElapsedTime();

    // Report model generation errors unless forced to continue.
    if (!stForceContinue && Severe.getNumberSeveres() > 0) {
      msg(45040).arg(kForceContinueModelgenOption).report();
    }

    // The tokens are set after model generation and depend on the project package name already
    // applied from the options.
    setCodeTokens();
    // Check for excluded class entries that were never used.
    ExcludedClassesProcessor.checkForUnusedEntries();

    // load all check sum files
    readCheckSumFile();

    if (stProgressLevel > 0) {
      msg(15050).report();
    }
  }

  /**
   * Reads Checksum files
   *
   * @throws GeneratorException
   */
  private static void readCheckSumFile() throws GeneratorException {
    try {
      // Read checksum files from jars on the class path.
      String classpath = System.getProperty("java.class.path");

      StringTokenizer st = new StringTokenizer(classpath, File.pathSeparator);
      while (st.hasMoreElements()) {
        String jarFileString = st.nextToken().trim();
        if (!jarFileString.endsWith(".jar")) {
          continue;
        }
        // Only class path entries ending in ".jar" are opened; directories and other entries are
        // skipped. A jar that holds no checksum file adds nothing.
        JarFile jarFile = new JarFile(jarFileString);
        JarEntry entry = jarFile.getJarEntry(kCheckSumFileName);

        if (entry != null) {
          // Jar checksums go only into stAllChecksums. They are not captured as read from disk, so
          // doPostGeneration never deletes files for them.
          stAllChecksums.load(jarFile.getInputStream(entry));
        }
        jarFile.close();
      }

      if (isComponentCodeGeneration()) {
        File genDir = new File(CodeWriter.getRootDirName());
        // The components directory sits beside the root output directory, under its parent.
        File svrDir = genDir.getParentFile();

        // Read checksums from components.
        File componentsDir = new File(svrDir, "components");
        // When component generation is on but no components directory exists, only jar and base
        // checksums are loaded.
        if (componentsDir.exists() && componentsDir.isDirectory()) {
          for (File component : componentsDir.listFiles()) {
            if (component.isDirectory()) {
              File checkSumFile = new File(component, kCheckSumFileName);
              if (checkSumFile.exists()) {
                FileInputStream fs = new FileInputStream(checkSumFile);
                Properties componentCheckSum = new Properties();
                componentCheckSum.load(fs);

                stChecksumByComponentMap.put(component.getName(),
                  componentCheckSum);

                // The keys are recorded with their owning component before being merged, so
                // doPostGeneration can later rebuild each file path from the right component
                // directory.
                capturePreviousCheckSums(componentCheckSum, component.getName());
                // The component entries are merged into stAllChecksums. If two sources hold the
                // same key, the one read last wins: jars first, then components, then the base
                // file.
                stAllChecksums.putAll(componentCheckSum);
                fs.close();
              }
            }
          }
        }
      }

      // This will read checksums for base classes
      File checkSumFile = new File(CodeWriter.getRootDirName(),
        kCheckSumFileName);
      if (checkSumFile.exists()) {
        FileInputStream fs = new FileInputStream(checkSumFile);

        Properties baseCheckSum = new Properties();
        baseCheckSum.load(fs);

        // The null key stands for the base classes under the root output directory.
        // writeCheckSumFile skips it in the component loop and writes it separately.
        stChecksumByComponentMap.put(null, baseCheckSum);
        capturePreviousCheckSums(baseCheckSum, null);
        stAllChecksums.putAll(baseCheckSum);
        fs.close();
      }
    } catch (FileNotFoundException e) {
      msg(40260).arg(e.getMessage()).report();
    } catch (IOException e) {
      msg(40260).arg(e.getMessage()).report();
    }
  }

  /**
   * Each key read from a file on disk is mapped to its component, or to null for base classes. A
   * key found again in a later file is reassigned to that file's component.
   */
  private static void capturePreviousCheckSums(Properties checkSums,
    String component) {
    for (Object key : checkSums.keySet()) {
      stChecksumReadFromDisk.put(key, component);
    }
  }

  /**
   * Writes Checksum files to disk.
   *
   * @throws GeneratorException
   */
  private static void writeCheckSumFile() throws GeneratorException {
    if (isComponentCodeGeneration()) {
      File genDir = new File(CodeWriter.getRootDirName());
      File svrDir = genDir.getParentFile();

      // Write checksums to components.
      File componentsDir = new File(svrDir, "components");
      for (String component : stChecksumByComponentMap.keySet()) {
        // Skip checksums for base classes.
        if (component == null) {
          // Base-class checksums, stored under the null key, are written below to the root output
          // directory rather than into a component.
          continue;
        }
        File componentDir = new File(componentsDir, component);
        File checkSumFile = new File(componentDir, kCheckSumFileName);
        storeCheckSums(checkSumFile, stChecksumByComponentMap.get(component));
      }

      // Write checksums for base classes.
      File checkSumFile = new File(CodeWriter.getRootDirName(),
        kCheckSumFileName);
      // With component generation on, the base file holds only the base entries. With it off, it
      // holds the merged set from every source.
      storeCheckSums(checkSumFile, stChecksumByComponentMap.get(null));
    } else {
      File checkSumFile = new File(CodeWriter.getRootDirName(),
        kCheckSumFileName);
      storeCheckSums(checkSumFile, stAllChecksums);
    }
  }

  /**
   * Saves checkSum to disk.
   *
   * @param checksumFile
   *          Checksum file
   * @param checksums
   *          Checksums to persist.
   * @throws GeneratorException
   */
  private static void storeCheckSums(File checksumFile, Properties checksums)
    throws GeneratorException {
    try {
      // Writing the checksum file to disk
      FileOutputStream fos = new FileOutputStream(checksumFile);
      BufferedWriter bw = new BufferedWriter(
        new OutputStreamWriter(fos, "8859_1"));

      // The keys are sorted so the checksum file is written in a stable order from run to run.
      SortedMap<Object, Object> sortedProperties = new TreeMap<Object, Object>(
        checksums);
      for (Object key : sortedProperties.keySet()) {
        Object val = checksums.get(key);
        bw.write(key + "=" + val);
        bw.newLine();
      }

      bw.flush();
      fos.close();
    } catch (IOException e) {
      msg(40260).arg(e.getMessage()).report();
    }
  }

  /**
   * Getter to enable other classes fetching checksum data for all packages.
   *
   * @return checksums
   */
  public static Properties getAllCheckSums() {
    // This returns the live merged Properties, not a copy.
    return stAllChecksums;
  }

  /**
   * This returns the live map, so any change made by a caller affects what is written by
   * writeCheckSumFile.
   */
  public static Map<String, Properties> getChecksumByComponent() {
    return stChecksumByComponentMap;
  }

  /**
   * This returns the live map that doPostGeneration walks to decide which files to delete.
   */
  public static Map<Object, String> getChecksumsReadFromDisk() {
    return stChecksumReadFromDisk;
  }

  /**
   * @return Generator warnings will be treated as errors (when true) OR
   *         Normal generator behaviour
   */
  static boolean warningsTreatedAsErrors() {

    // This is true only when the warnings-as-errors option is set and at least one warning was
    // issued.
    if (shouldTreatGeneratorWarningsAsErrors()
      && Trace.getNumberOfWarnings() > 0) {
      return true;
    } else {
      return false;
    }
  }

  /**
   * After generation work: deletes the files still listed as read from disk
   * and writes the checksum files.
   *
   * @throws GeneratorException
   */
  static void doPostGeneration(CommandParser cp) throws GeneratorException {

    // Every key still present in this map is treated as a file that is no longer generated. The
    // file is deleted, and its checksum entry is dropped, so the files written below no longer
    // list it.
    for (Object index : stChecksumReadFromDisk.keySet()) {
      String component = stChecksumReadFromDisk.get(index);
      String filePath = "";

      if (component != null) {
        filePath = "components" + File.separator + component
          + index.toString().substring("gen".length()); // Skipping prefix gen
        // The entry is removed from the per-component map as well as from the file system, because
        // writeCheckSumFile writes each component's file from that map.
        stChecksumByComponentMap.get(component).remove(index);
      } else {
        filePath = index.toString();
        // Base-class entries are kept only in stAllChecksums and under the null component key, so
        // removing them here keeps the written base file in step.
        stAllChecksums.remove(index);
      }

      File genDir = new File(CodeWriter.getRootDirName());
      File svrDir = genDir.getParentFile();

      File fileToDelete = new File(svrDir, filePath);

      // A file that is already gone is only reported. A file that exists but cannot be deleted is
      // reported with a different message, and the loop carries on in both cases.
      if (!fileToDelete.exists()) {
        msg(21430).arg(fileToDelete.getAbsolutePath()).report();
      } else if (!fileToDelete.delete()) {
        msg(40220).arg(fileToDelete.getAbsolutePath()).report();
      } else if (ModelGenCallbackSingleton.getInstance() != null) {
        // the host of the incremental model generation is told of the deletion
        ModelGenCallbackSingleton.getInstance().fileDelete(fileToDelete);
      }
    }
    // Checksums are written only after the deletions above, so the files on disk match the entries
    // that remain.
    writeCheckSumFile();
  }

  /**
   * Display completion status of the generator. Reports numbers of severes and
   * warning issued by the generator.
   *
   * @throws GeneratorException
   */
  static void displayCompletionStatus() throws GeneratorException {

    // Display the summary message.
    if (stProgressLevel > 0) {
      msg(15010).arg("" + Severe.getNumberSeveres())
        .arg("" + Warning.getNumberWarnings()).report();
    }
  }

  /**
   * Decodes command line options and determine behaviour of the generator
   * according to them.
   *
   * @param cp
   *            command line parser with initialised options
   * @exception GeneratorException
   */
  private static void validateAndApplyCommandLineOptions(CommandParser cp)
    throws GeneratorException {

    // Minimal message mode is set first so that help and option error messages below already use
    // it.
    Trace.setMinimalMessageOutout(cp.optionIsPresent(kMinimalErrorMessages));

    if (cp.optionIsPresent(stQuestionMarkOption)) {

      cp.printHelp();
      // The help request is reported through message 45030 after the help text has been printed.
      msg(45030).report();
    }

    // Check for messages to suppress and which messages if so.
    String[] suppressedMessageNumbers = cp.getMultipleOption(kOptionNoMessage);
    Trace.suppressMessages(suppressedMessageNumbers);

    // The output directory and at least one XML input file are both required. Help is printed
    // before either error is reported.
    if (!cp.optionIsPresent(kOutputDirOption)) {
      cp.printHelp();
      msg(45010).arg(kOutputDirOption).report();
    }

    // check the args to see that an input file name is present.
    if (0 == cp.getMultipleMainArguments().length) {
      cp.printHelp();
      msg(45010).arg(kXMLInputFileDescription).report();
    }

    // When screen width has been used, we need to limit the size
    // of the text to the value.
    if (cp.optionIsPresent(kScreenWidth)) {
      // A non-numeric screen width makes Integer.valueOf throw NumberFormatException.
      int valueScreenWidth =
        (Integer.valueOf(cp.getOption(kScreenWidth))).intValue();

      Trace.setMaximalMessageWidth(valueScreenWidth);
    }

    // This is the progress level.
    if (cp.optionIsPresent(kProgressLevelOption)) {
      // The progress level must be numeric. A value of 0 or less suppresses the progress messages
      // throughout generation.
      Integer iProgress = new Integer(cp.getOption(kProgressLevelOption));
      stProgressLevel = iProgress.intValue();
    }

    // Decide whether to display the elapsed time
    stShouldDisplayElapsedTime = !cp.optionIsPresent(kNoElapsedTimeDisplayOption);

    stShouldCheckOverriddenMethodsImpl = !cp
      .optionIsPresent(kNoOverriddenImplCheckOption);

    stEnableComponentGeneration = cp.optionIsPresent(kEnableComponentCodeGen);

    stShouldCheckFidDescriptions = !cp
      .optionIsPresent(kCheckFidDescriptionsOption);

    if (cp.optionIsPresent(kClassHierarchyOption)) {
      stClassHierarchy =
        Integer.valueOf(cp.getOption(kClassHierarchyOption)).intValue();
    }

    // Read the supplied excluded files (if provided). The file(s) should
    // contain list of classes which will be excluded from code generation.
    if (cp.optionIsPresent(kSuppressedClassesListFileOption)) {
      String[] suppressedFileNameArray = cp
        .getMultipleOption(kSuppressedClassesListFileOption);
      for (int i = 0; i < suppressedFileNameArray.length; i++) {
        ExcludedClassesProcessor
          .populateExcludedClassesCollections(suppressedFileNameArray[i]);
      }
    }

    if (cp.optionIsPresent(kUseNotQualifiedRoleClassNames)) {
      stUseNotQualifiedRoleClassNames = true;
    }

    if (cp.optionIsPresent(kProjectPackageNameOption)) {
      // Slashes in the package name are accepted and turned into dots before validation.
      stProjectPackageName =
        cp.getOption(kProjectPackageNameOption).replace('/', '.');
    }

    // The package is validated even when the option is absent, in which case the empty default is
    // checked.
    if (!CodeWriterTools.isValidCodePackage(stProjectPackageName)) {
      msg(31460).arg(stProjectPackageName).report();
    }

    // The directory form is derived after the dot conversion. For example, "a.b" becomes "a/b" on
    // systems using "/" as the separator.
    stProjectDirectoryName = stProjectPackageName.replace('.',
      File.separatorChar);

    // There is one single option as to where the output files go.
    String outputDirectory = cp.getOption(kOutputDirOption);
    CodeWriter.setRootDir(outputDirectory);

    Trace.setStTraceProgress(cp.optionIsPresent(kTraceOption));

    // **************************************************************
    // Get a list of the name-value pairs for the default options
    // and then override the values in the defaults
    // ***************************************************************
    String[] overriddenDefaults = cp.getMultipleOption(stOverrideDefaultOption);

    // Each entry has the form type_name=value.
    overrideDefaultOptionValues(overriddenDefaults);

    stShouldTreatGeneratorWarningsAsErrors =
      cp.optionIsPresent(kOptionTreatWarningsAsErrors);

    stEntityJavaDocEnabled = cp.optionIsPresent(kOptionEntityJavaDocEnabled);

    stForceContinue = cp.optionIsPresent(kForceContinueModelgenOption);
  }

  /**
   * Defines commonly used tokens
   */
  private static void setCodeTokens() {

    TokenTable tokens = TokenTable.getInstance();

    tokens.putToken(Token.kGeneratorName, kGeneratorName);

    tokens.putToken(Token.kAppName, stProjectPackageName);
    String projectPackageWithForwardSlashes = stProjectPackageName.replace('.',
      '/');
    tokens.putToken(Token.kAppNameSlashes, projectPackageWithForwardSlashes);

    tokens.putToken(Token.kReverseAppName, CodeWriterTools
      .reverseOrderOfSeparatedWords(stProjectPackageName, "."));

    tokens.putToken(Token.kReverseAppNameSlashes, CodeWriterTools
      .reverseOrderOfSeparatedWords(projectPackageWithForwardSlashes, "/"));

    // The date token is taken once, when this method runs, so it is the same in every generated
    // file.
    tokens.putToken(Token.kDateTime, new Date().toString());

    tokens.putToken(Token.kNewLine, "\n");

    tokens.putToken(Token.kCodeSeparator,
      "//_____________________________________________________________________________");
    tokens.putToken(Token.kDDLCodeSeparator,
      "-- ____________________________________________________________________________");

    tokens.putToken(Token.kCopyright, tokens.replaceToken(

      "/*\n * Generated by \u00a3" + "GENERATORNAME"
        + "\u00a3\n *\n * Licensed Materials - Property of Exampleco.\n "
        + "* Generator Copyright Exampleco 1999, 2012. All Rights Reserved.\n *\n "
        + "* US Government User Restricted Rights - Use, duplication\n "
        + "* restricted by GSA ADP Schedule Contract with Exampleco.\n */\n"));

    tokens.putToken(Token.kDDLCopyright, tokens.replaceToken(
      "\n-- Generated by \u00A3" + "GENERATORNAME"
        + "\u00A3\n\n-- Licensed Materials - Property of Exampleco.\n"
        + "-- Generator Copyright Exampleco 1999, 2012. All Rights Reserved.\n\n"
        + "-- US Government User Restricted Rights - Use, duplication\n"
        + "-- restricted by GSA ADP Schedule Contract with Exampleco.\n\n"));
  }

  /**
   * Overrides default option values with dynamic arguments obtained from
   * command line
   *
   * @param nameEqualsValue
   *            array of option names under "_", equal sign and value of the
   *            option.
   * @throws GeneratorException
   */
  private static void overrideDefaultOptionValues(String[] nameEqualsValue)
    throws GeneratorException {
    // Now override these default options
    for (int i = 0; i < nameEqualsValue.length; i++) {
      String onePair = nameEqualsValue[i];
      int iUnderscore = onePair.indexOf("_");
      // Each entry has the form type_name=value. The first underscore splits off the type, and an
      // entry with no underscore, or with nothing after it, is reported and skipped. For example,
      // "class_Foo=yes" gives the type "class" and the rest "Foo=yes".
      if (iUnderscore == -1 || iUnderscore == (onePair.length() - 1)) {

        msg(31480).arg(onePair).report();
        continue;
      }

      String lhs = onePair.substring(0, iUnderscore);
      String rhs = onePair.substring(iUnderscore + 1);

      int iEquals = rhs.indexOf("=");
      // An entry without "=" or with an empty value is rejected. For example, "class_Foo=" is
      // reported and skipped.
      if (iEquals == -1 || iEquals == (rhs.length() - 1)) {

        msg(31480).arg(onePair).report();
        continue;
      }

      String lookForOptionName = rhs.substring(0, iEquals);
      String optionNewValue = rhs.substring(iEquals + 1);

      // The following converts the option's name to the method's name
      // which sets the *default* value for this field.
      // Case is ignored when matching the setter name.
      Method[] candidateSetters = getOptionDefaultSetters(lhs);
      Method[] actualSetters = getSettersForOption(candidateSetters,
        lookForOptionName);

      if (actualSetters == null || actualSetters.length == 0) {
        // Couldn't find setter for option name
        msg(31480).arg(onePair).report();
        continue;
      }

      // Replace the default value by invoking the method(s)
      if (invokeSettersForOption(actualSetters, optionNewValue, onePair)) {
        msg(15190).arg(lhs).arg(lookForOptionName).arg(optionNewValue)
          .report();
      }
    }
  }

  /**
   * Invokes all setters for requested option with value provided from command
   * line. Reports errors on conversion problems.
   *
   * @param setters
   *            all "setters" for requested option
   * @param optionValue
   *            valued string taken from command line
   * @param diagnosticDescription
   *            text identifying currently processed option
   * @return true - one of the assignments succeeded
   * @throws GeneratorException
   */
  private static boolean invokeSettersForOption(Method[] setters,
    String optionValue, String diagnosticDescription)
    throws GeneratorException {
    boolean success = false;
    for (int i = 0; i < setters.length; i++) {
      Method currentSetter = setters[i];
      Class<?> parameterType = currentSetter.getParameterTypes()[0];
      Object[] params = new Object[1];

      try {
        // set the default values to different types
        // of options.
        if (parameterType.equals(boolean.class)) {
          // Boolean options take "yes" or "no" in any case, not "true" or "false".
          params[0] = getBooleanValue(optionValue);
        } else if (parameterType.equals(int.class)) {
          // A non-numeric value makes Integer.valueOf throw NumberFormatException, which is not
          // one of the exceptions caught below.
          params[0] = Integer.valueOf(optionValue);
        } else if (parameterType.equals(String.class)) {
          params[0] = optionValue;
        } else {
          msg(31470).arg(diagnosticDescription).report();
        }

        setters[i].invoke(null, params);

        success = true;
      } catch (InvocationTargetException e) {
        e.printStackTrace(System.out);
        msg(31470).arg(diagnosticDescription).arg(e.getMessage()).report();
      } catch (IllegalAccessException e) {
        e.printStackTrace(System.out);
        msg(31470).arg(diagnosticDescription).arg(e.getMessage()).report();
      }
    }
    return success;
  }

  /**
   * Collects and builds a list of setters for requested option
   *
   * @param candidateSetters
   *            all setters assigned to generated model/options
   * @param optionName
   *            parsed name of requested option from command line
   * @return list of all setters that make a valued setting for requested option
   */
  private static Method[] getSettersForOption(Method[] candidateSetters,
    String optionName) {
    ArrayList<Method> resultsList = new ArrayList<Method>(
      candidateSetters.length);
    // The option name is matched against "setOptionDefault" + name, ignoring case. For example,
    // "foo" matches setOptionDefaultFoo.
    String optionSetterName = "setOptionDefault" + optionName;
    for (int i = 0; i < candidateSetters.length; i++) {
      if (candidateSetters[i].getName().equalsIgnoreCase(optionSetterName)) {
        resultsList.add(candidateSetters[i]);
      }
    }
    Method[] result = new Method[resultsList.size()];
    resultsList.toArray(result);
    return result;
  }

  /**
   * Converts milliseconds to time string
   *
   * @param milliseconds
   *            conventional time value
   * @return formatted time string value
   */
  private static String formatTime(long milliseconds) {

    // For example, 3725000 ms gives sec 3725, min 62 and hrs 1, which formats as "1:02:05". Hours
    // are not limited to two digits.
    long sec = milliseconds / 1000L;
    long min = sec / 60L;
    long hrs = min / 60L;

    DecimalFormat decFormat = new DecimalFormat("00");

    return hrs + ":" + decFormat.format(mod(min, 60L)) + ":"
      + decFormat.format(mod(sec, 60L));
  }

  /**
   * Converts String containing "yes" or "no" to Boolean value. All case types
   * allowed.
   *
   * @param value
   *            "yes" or "no"
   * @return Boolean values for corresponding input on success, or Boolean false
   *         on error.
   * @throws GeneratorException
   */
  private static Boolean getBooleanValue(String value)
    throws GeneratorException {
    if (value.equalsIgnoreCase("no")) {
      return Boolean.FALSE;
    }
    if (value.equalsIgnoreCase("yes")) {
      return Boolean.TRUE;
    }
    // Any value other than yes or no is reported and then treated as false.
    msg(30040).arg(value).report();
    return Boolean.FALSE;
  }

  /**
   * Converts a string to a list of three sorts of Class file
   * (Operation/Class/Attribute) then find a series of setter methods for each
   * class
   *
   * @param classType
   *            one of: Operation / Class / Attribute
   * @return list of setters for requested class
   */
  private static Method[] getOptionDefaultSetters(String classType) {
    ArrayList<Method> resultArrayList = new ArrayList<Method>();
    // The option types are matched without regard to case, so "Operation" and "OPERATION" select
    // the same setters.
    if (classType.toLowerCase().equalsIgnoreCase(kOperation)) {
      collectOptionDefaultSetters(resultArrayList, EntityBaseOperation.class);
      collectOptionDefaultSetters(resultArrayList, UMLOperationExt.class);
      collectOptionDefaultSetters(resultArrayList,QueueConnectorOperation.class);
    }
    if (classType.toLowerCase().equalsIgnoreCase(kClass)) {
      collectOptionDefaultSetters(resultArrayList, UMLEntityClass.class);
      collectOptionDefaultSetters(resultArrayList, UMLProcessClass.class);
      collectOptionDefaultSetters(resultArrayList, UMLStructClass.class);
      collectOptionDefaultSetters(resultArrayList, UMLInterfaceClass.class);
    }
    if (classType.toLowerCase().equalsIgnoreCase(kAttribute)) {
      collectOptionDefaultSetters(resultArrayList, UMLAttribute.class);
    }
    Method[] resultArray = new Method[resultArrayList.size()];
    resultArrayList.toArray(resultArray);
    return resultArray;
  }

  /**
   * Collects the public static option default setters of the given class
   *
   * @param settersCollection
   *            reference to shared list of all valid setters
   * @param classType
   *            type of currently checked class
   */
  private static void collectOptionDefaultSetters(
    ArrayList<Method> settersCollection, Class<?> classType) {
    Method[] candidateMethods = classType.getMethods();
    for (int i = 0; i < candidateMethods.length; i++) {
      Method currentMethod = candidateMethods[i];
      // getMethods also returns inherited public methods, so a setter declared in a shared
      // superclass can be collected once for each listed class. Each copy is invoked.
      if (Modifier.isPublic(currentMethod.getModifiers())
        && Modifier.isStatic(currentMethod.getModifiers())
        && currentMethod.getName().startsWith("setOptionDefault")
        && currentMethod.getParameterTypes().length == 1) {
        settersCollection.add(currentMethod);
      }
    }
  }

  /**
   * Returns option describing code table warnings behaviour during source code
   * generation
   *
   * @return true - code table translation warnings are allowed. false - code
   *         table warnings are suppressed.
   */
  static boolean isCodeTableWarnings() {
    return stCodeTableWarnings;
  }

  /**
   * Gets class hierarchy type
   *
   * @return value of class hierarchy option
   */
  public static int getClassHierarchy() {
    return stClassHierarchy;
  }

  /**
   * Returns the remainder of the first value divided by the second value
   *
   * @param value1
   *            main value to be processed
   * @param value2
   *            modulus value
   * @return main value converted to modulus value
   */
  private static long mod(long value1, long value2) {
    // This computes the remainder for non-negative values. For example, mod(62, 60) is 2.
    return value1 - (value1 / value2) * value2;
  }

  /**
   * @return indicator for JavaDoc generation.
   */
  public static boolean useEntityJavaDoc() {
    return stEntityJavaDocEnabled;
  }

  /**
   * @return indicator for treat generator warnings as errors.
   */
  public static boolean shouldTreatGeneratorWarningsAsErrors() {
    return stShouldTreatGeneratorWarningsAsErrors;
  }

  /**
   * @return option indicating usage of "unqualified" role class names.
   */
  public static boolean shouldNotUseQualifiedRoleClassNames() {
    return stUseNotQualifiedRoleClassNames;
  }

  /**
   * Starts timer
   */
  private static void beginElapsedTimeCounter() {
    stBeginTime = System.currentTimeMillis();
  }

  /**
   * Displays running time unless the no elapsed time option is present on
   * command line and display level is set to verbose.
   *
   * @throws GeneratorException
   */
  private static void displayElapsedTime() throws GeneratorException {
    // Elapsed time is shown only at progress level 2 or higher, and only when the noelapsedtime
    // option is absent. The default level of 1 therefore shows nothing.
    if (stShouldDisplayElapsedTime && stProgressLevel >= 2) {
      msg(15180).arg(formatTime(System.currentTimeMillis() - stBeginTime))
        .report();
    }
  }

  /**
   * Declaration of time of execution
   */
  private static long stBeginTime;

  /**
   * Returns user information of generator
   *
   * @return generator name
   */
  private static String getGeneratorNameAndVersion() {
    return kGeneratorName;
  }

  /**
   * @return Package name of whole project.
   */
  public static String getProjectPackageName() {
    return stProjectPackageName;
  }

  /**
   * @return indicator of overridden methods check.
   */
  public static boolean isCheckOverriddenProtectedMethodsImpl() {
    return stShouldCheckOverriddenMethodsImpl;
  }

  /**
   * @return Component code generation enabled if true; otherwise disabled
   */
  public static boolean isComponentCodeGeneration() {
    return stEnableComponentGeneration;
  }

  /**
   * @return indicator of empty process class check.
   */
  public static boolean isCheckEmptyFidDescriptions() {
    return stShouldCheckFidDescriptions;
  }

  /**
   * Project package name with directory separators
   *
   * @return Package name with directory separators instead of dots
   */
  public static String getProjectDirectoryName() {
    return stProjectDirectoryName;
  }

  /**
   * @return Progress level setting
   */
  public static int getProgressLevel() {
    return stProgressLevel;
  }

  /** @return indicator for displaying unset tokens. */
  public static boolean isShowUnsetTokens() {
    return kShowUnsetTokens;
  }

  /**
   * @return Indicator to continue after model generation.( false by default)
   */
  public static boolean getForceToContinue() {
    return stForceContinue;
  }
}
