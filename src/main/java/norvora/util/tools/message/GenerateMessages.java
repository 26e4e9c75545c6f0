package norvora.util.tools.message;

import norvora.util.tools.util.MergeUtilities;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.io.Writer;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.xerces.dom.DeferredNode;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.ProcessingInstruction;
import org.w3c.dom.Text;

import sun.tools.native2ascii.Main;

/**
 * Reads a messages XML file and produces a properties file for each of the
 * supported locales and a Java class file.
 *
 */
public class GenerateMessages {

  // ///////////////////////////////////////////////////////////////////////////
  // Constants
  // ///////////////////////////////////////////////////////////////////////////

  /**
   * System end of line.
   */
  private final static String kEol = System.getProperty("line.separator");

  /**
   * Name of the messages schema
   */
  private static final String kSchemaName = "messages.xsd";

  // _____________________________________________________________________________

  /**
   * Error information
   */

  /**
   * Invalid class file
   */
  private static final String kErrOutputClassFile =
    "The output class file is not accessible!";

  /**
   * Invalid properties file
   */
  private static final String kErrOutputPropFile =
    "The output property file is not accessible!";

  /**
   * Error creating the DOM for input.
   */
  private static final String kErrorCreatingDomFromFile =
    "Unable to create DOM document!";

  /**
   * Conversion using Native2Ascii failed
   */
  private static final String kNativeAsciiConversionFailure =
    "Native2Ascii conversion failed";

  /**
   * Check the usage of the tool
   */
  private static final String kErrCheckUsage = "Check usage and try again!";

  // _____________________________________________________________________________

  /**
   * Names in XML
   */

  /**
   * Tag for message.
   */
  private static final String kMessageElement = "message";

  /**
   * Tag for locale.
   */
  private static final String kLocaleElement = "locale";

  /**
   * Tag for cause
   */
  private static final String kCauseElement = "cause";

  /**
   * Tag for action
   */
  private static final String kActionElement = "action";

  /**
   * Name of message entry.
   */
  private static final String kNameAttribute = "name";

  /**
   * Flag indicating the message entry has been removed.
   */
  private static final String kRemovedAttribute = "removed";

  /**
   * Name of language
   */
  private static final String kLanguageAttribute = "language";

  /**
   * Name of package
   */
  private static final String kPackageAttribute = "package";

  /**
   * Name of country
   */
  private static final String kCountryAttribute = "country";

  // _____________________________________________________________________________

  /**
   * Markers
   */

  /**
   * Properties files extension string
   */
  private static final String kPropertiesFilesExtension = ".properties";

  /**
   * Java files extension string
   */
  private static final String kJavaFilesExtension = ".java";

  /**
   * Period
   */
  private static final String kPeriod = ".";

  /**
   * Equals
   */
  private static final String kEquals = "=";

  /**
   * Underscore. Used in filename convention. Must not be contained in
   * property file name for validation of message properties file names.
   */
  private static final String kUnderScore = "_";

  /**
   * UTF-8 string
   */
  private static final String kUTF8 = "UTF-8";

  // ///////////////////////////////////////////////////////////////////////////
  // Member variables
  // ///////////////////////////////////////////////////////////////////////////

  /**
   * The native2ascii object
   */
  private final Main nativeToAscii = new Main();

  /**
   * The name of the file being processed
   */
  private String messageFileName;

  // ///////////////////////////////////////////////////////////////////////////
  // Method section
  // ///////////////////////////////////////////////////////////////////////////

  /**
   * Reads a messages XML file and produces a properties file for each of the
   * supported locales and a Java class file.
   *
   * Errors are printed to the standard error stream and the System#exit
   * method is used. Error codes are:
   * - 1: The tool failed.
   *
   * @param arguments
   * Program arguments (args<code>[0]</code> is
   * the location and name of the input message
   * file, args<code>[1]</code> is the schema
   * directory, args<code>[2]</code> is the output
   * directory and args<code>[3]</code> is the
   * server locale list and args<code>[4]</code>
   * is the -warningstoerrors flag.)
   */
  public static void main(String[] arguments) {

    GenerateMessages instance = new GenerateMessages();

    // Constants
    final int messageArgumentPosition = 0;
    final int schemaLocation = 1;
    final int outputDirArgumentPosition = 2;
    final int serverLocaleListArgumentPosition = 3;
    final int warningAsErrorsArgumentPosition = 4;

    final int minimumArguments = 4;
    final int maximumArguments = 5;

    // Four arguments are required and the fifth is optional. Any other count prints usage and
    // exits with code 1.
    if (arguments.length < minimumArguments
      || arguments.length > maximumArguments) {

      // Display usage information.
      instance.displayUsageMessage();
      System.err.println(kErrCheckUsage);

      System.err.println("Finished with errors!");

      // Exit with an error code
      System.exit(1);
    }
    // Input message file
    File messageFile = new File(arguments[messageArgumentPosition]);
    // XML Schema location
    File schema = new File(arguments[schemaLocation]);
    // Output directory
    File outputDirectoryName = new File(arguments[outputDirArgumentPosition]);
    // Server locale list
    String serverLocaleList = arguments[serverLocaleListArgumentPosition];
    // warnings as errors flag
    boolean warningsAsErrors = false;

    // Only the exact text "-warningstoerrors" turns the option on. Any other fifth argument is
    // accepted and leaves warnings as warnings.
    if (arguments.length == 5) {
      warningsAsErrors =
        arguments[warningAsErrorsArgumentPosition]
          .equals("-warningstoerrors");
    }

    // Get and hold onto the name of the file we're working on
    instance.messageFileName = messageFile.getName();

    // Any failure during generation is reported with the file name and ends the process with code
    // 1. Callers therefore detect failure only through the exit code.
    try {
      instance.generateOneMessage(messageFile, serverLocaleList, schema,
        outputDirectoryName, warningsAsErrors);
    } catch (Exception e) {
      e.printStackTrace();
      System.err.println("Processing: " + instance.messageFileName);
      System.err.println(e.getMessage());
      System.err.println("Finished with errors!");
      System.exit(1);
    }

  }

  /**
   * Generates a single catalogue
   *
   * @param inputFile
   * the XML catalogue to generate the class file
   * for; the package attribute of the
   * <code>messages</code> element determines
   * the package of the generated class
   * @param serverLocaleList
   * server list e.g. de_DE&#044;utf-8&#059;en_US&#044;utf-8.
   * @param outDirectory
   * the directory where the resulting class and
   * properties file(s) will be put in; must
   * be a directory.
   * @param warningsAsErrors
   * Specifies whether warnings should be
   * treated as errors.
   * @param schemaLocation
   * Specifies the directory of the messages
   * schema used to validate the file.
   *
   * @exception Exception
   * When processing a file generates an error.
   */
  public void generateOneMessage(File inputFile, String serverLocaleList,
    File schemaLocation, File outDirectory, boolean warningsAsErrors)
    throws Exception {

    // Used locales in the XML catalogue
    HashSet<Locale> usedLocales = new HashSet<Locale>();

    // Locale defined for server
    HashSet<Locale> supportedLocales = new HashSet<Locale>();
    // This fills supportedLocales from a list such as "de_DE,utf-8;en_US,utf-8". Locales not in
    // this set are warned about later, or rejected when warnings are errors.
    MergeUtilities.parseServerLocaleList(serverLocaleList, supportedLocales);

    // Store the name of the file we're processing.
    messageFileName = inputFile.getName();

    // Filenames that contain underscores can cause issues for the properties
    // file searching behaviour. As such files must not contain underscores.
    if (messageFileName.indexOf(kUnderScore) != -1) {
      if (warningsAsErrors) {
        throw new Exception(
          "The following filename contains an unsupported underscore character : "
            + messageFileName);
      } else {
        System.out
          .println("Warning : The following filename contains an unsupported underscore character : "
            + messageFileName);
      }
    }

    // Validate the messages file against the schema
    MergeUtilities.validateFile(inputFile, new File(schemaLocation, kSchemaName));

    // Create DOM Document representation
    Document document = parseXmlFile(inputFile);

    // Root element of the document
    Element root = document.getDocumentElement();

    // Package of the generated class
    String pkgName = root.getAttribute(kPackageAttribute);

    // Create the temp output directory if it doesn't exist
    File tempOutDir = new File(outDirectory, "temp");
    tempOutDir.mkdirs();

    // Create the package directories if they don't exist
    File outDir = new File(outDirectory, pkgName.replace('.',
      File.separatorChar));
    outDir.mkdirs();

    // Map used later to populate and use for generating deprecated javadoc
    TreeMap<String, String> messageToDeprecationPI =
      new TreeMap<String, String>();

    // Parse the messages to produce a data structure
    TreeMap<String, TreeMap<Locale, String>> messagesToLocales =
      parseMessageFile(document, supportedLocales, warningsAsErrors,
        usedLocales, messageToDeprecationPI);

    // Output tha message artefacts
    outputMessageArtefacts(pkgName, inputFile.getName(),
      messagesToLocales, outDir, tempOutDir, usedLocales,
      messageToDeprecationPI);

  }

  /**
   * Parse the message file to produce the data structure that will be used to
   * generate the outputs.
   *
   * @param document
   * The document to be parsed.
   * @param supportedLocales
   * The set of supported locales.
   * @param warningsAsErrors If true, treat warnings as errors.
   * @param usedLocales
   * In-out parameter tracking locales used so far.
   * @param messageToDeprecationPI
   * Maps the messages to their respective
   * deprecation message.
   *
   * @return A mapping between message names and an object containing their
   * translations, i.e. String localized text.
   *
   * @exception Exception
   * When processing a file generates an error.
   */
  private TreeMap<String, TreeMap<Locale, String>> parseMessageFile(
    Document document, HashSet<Locale> supportedLocales,
    boolean warningsAsErrors, HashSet<Locale> usedLocales,
    TreeMap<String, String> messageToDeprecationPI) throws Exception {

    // The set of unsupported locales in use.
    HashSet<Locale> unsupportedLocales = new HashSet<Locale>();

    // The message entries in a sorted order
    TreeMap<String, TreeMap<Locale, String>> messagesToLocales =
      new TreeMap<String, TreeMap<Locale, String>>(new LocaleComparator());

    // Process all the message entries
    NodeList messages = document.getElementsByTagName(kMessageElement);
    int numberOfMessages = messages.getLength();

    for (int j = 0; j < numberOfMessages; j++) {

      Element message = (Element)messages.item(j);

      // Boolean.valueOf is true only for "true", ignoring case. A missing attribute gives "" and
      // so false, and the message is kept.
      Boolean removedValue = Boolean.valueOf(message.getAttribute(kRemovedAttribute));

      // This message has been removed.  We will not output it to the artefacts.
      if (removedValue == true) {
        continue;
      }

      // The locale entries in a sorted order
      TreeMap<Locale, String> localesToText =
        new TreeMap<Locale, String>(new LocaleComparator());

      NodeList localeElements = message.getElementsByTagName(kLocaleElement);
      int numberOfLocaleElements = localeElements.getLength();

      String messageName = message.getAttribute(kNameAttribute);

      int numberOfCauseElements;
      NodeList causeElements;

      // Process all the locales for the message entry
      for (int k = 0; k < numberOfLocaleElements; k++) {

        Element localElement = (Element)localeElements.item(k);

        Locale locale =
          new Locale(localElement.getAttribute(kLanguageAttribute),
            localElement.getAttribute(kCountryAttribute));

        // Get the string for the locale
        String localeText = getElementText(localElement);

        checkPlaceHolders(messageName, localeText, warningsAsErrors);

        // Record locales that are not supported
        if (!supportedLocales.contains(locale)) {
          unsupportedLocales.add(locale);
        } else if (localesToText.get(locale) != null) {
          // Duplicated locale entry.
          throw new Exception("The locale " + locale
            + " is duplicated for " + "message " + messageName + " in "
            + messageFileName);
        }

        String causeText = "None Defined";
        String actionText = "None Defined";

        // Get the message's cause text.
        causeElements = message.getElementsByTagName(kCauseElement);
        numberOfCauseElements = causeElements.getLength();

        if (numberOfCauseElements > 0) {
          for (int l = 0; l < numberOfCauseElements; l++) {
            Element causeElement = (Element)causeElements.item(l);
            causeText = getElementText(causeElement);
          }
        }

        // Get the message's action text.
        NodeList actionElements =
          message.getElementsByTagName(kActionElement);
        int numberOfActionElements = actionElements.getLength();

        if (numberOfActionElements > 0) {
          for (int l = 0; l < numberOfActionElements; l++) {
            Element actionElement = (Element)actionElements.item(l);
            actionText = getElementText(actionElement);
          }
        }

        // This runs after the duplicate check, so for a supported locale the first entry is never
        // overwritten. An exception is thrown instead.
        localesToText.put(locale, localeText);

        usedLocales.add(locale);
      }

      // Check for a duplicated message entry.
      if (messagesToLocales.get(messageName) != null) {
        throw new Exception("The message " + messageName
          + " is duplicated " + "in " + messageFileName);
      }
      messagesToLocales.put(messageName, localesToText);

      // Look for deprecation information
      Node nodePreviousSibling = message.getPreviousSibling();
      // This only checks that the node just before the message is a Xerces deferred node, usually
      // the whitespace text between elements. The processing instruction is then looked for one
      // sibling further back, so a "norvora-deprecated" instruction is found only when exactly one
      // node separates it from the message element.
      if (nodePreviousSibling instanceof DeferredNode) {
        Node previousSibling = nodePreviousSibling.getPreviousSibling();
        if (previousSibling instanceof ProcessingInstruction) {
          ProcessingInstruction depPI =
            (ProcessingInstruction)previousSibling;
          // The instruction's data becomes the @deprecated text. Empty data still marks the
          // message as deprecated, just with no explanation.
          if (depPI.getTarget().equals("norvora-deprecated")) {
            messageToDeprecationPI.put(messageName, depPI.getNodeValue());
          }
        }
      }
    }

    // Report if unsupported locales have been detected and are in use.
    if (unsupportedLocales.size() > 0) {
      if (warningsAsErrors) {
        throw new Exception(
          "The following unsupported locales are in use in "
            + messageFileName + ": " + unsupportedLocales);
      } else {
        System.out
          .println("Warning: Some message entries may be ignored due to the following unsupported locales in "
            + messageFileName + ": " + unsupportedLocales);
      }
    }

    return messagesToLocales;
  }

  /**
   * Check the place holders in the message for the correct usage.
   *
   * @param messageName
   * The current message being processed.
   * @param localeText
   * The current locale's text.
   * @param warningsAsErrors If true, treat warnings as errors.
   *
   * @throws Exception
   * If the place holders usage is incorrect.
   */
  private void checkPlaceHolders(String messageName, String localeText,
    boolean warningsAsErrors) throws Exception {

    // Reference for pattern
    Pattern pattern;
    Matcher matcher;

    char placeHolder;

    // Check the place holder for the correct pattern.
    pattern = Pattern.compile("%([0-9]+)");
    matcher = pattern.matcher(localeText);
    while (matcher.find()) {
      // Check if the character following the place holder.
      try {
        // matcher.end() is the index just after the digits. When the digits end the string, charAt
        // throws IndexOutOfBoundsException, and the catch below turns that into the same parse
        // error.
        placeHolder = localeText.charAt(matcher.end());
        // The character must be one of the following formats.
        // %s for a string
        // %d for an integer.
        // %c for a character
        // %n for a number
        // %t for datetime
        // %z for a flag

        if (placeHolder != 's' && placeHolder != 'c' && placeHolder != 'd'
          && placeHolder != 'n' && placeHolder != 't' && placeHolder != 'z') {

          throw new Exception(
            "Problem parsing the place holders for entry: " + messageName);
        }
      } catch (IndexOutOfBoundsException e) {
        throw new Exception(
          "Problem parsing the place holders for entry - " + messageName);
      }
    }

    // Check for place holder format issues and report the errors.
    pattern = Pattern.compile("%[a-z]");
    matcher = pattern.matcher(localeText);

    while (matcher.find()) {
      // The placeholder does not have any number following it.
      // Report the error based on whether warnings were allowed or not.
      if (warningsAsErrors) {
        throw new Exception("Problem parsing the place holders for entry: "
          + messageName
          + ". In the place holder `%` should be followed by a digit.");
      } else {
        System.out
          .println("Warning: Problem parsing the place holders for entry: "
            + messageName
            + ". In the place holder `%` should be followed by a digit.");
      }
    }

  }

  /**
   * Generates artefacts for the messages.
   *
   * @param packageName The package of the generated class.
   *
   * @exception Exception
   * When something goes wrong.
   */
  private void outputMessageArtefacts(String packageName, String inputName,
    TreeMap<String, TreeMap<Locale, String>> messagesToLocales,
    File outputDirectory, File tempOutDir, HashSet<Locale> usedLocales,
    TreeMap<String, String> messageToDeprecationPI) throws Exception {

    // Output class stream
    Writer outputClassStream = null;

    // The text after the last period is cut off. For example, "Errors.xml" gives "Errors", which
    // names the properties files; the class is named ERRORS.
    String simpleInputName = inputName;
    int positionOfPeriod = simpleInputName.lastIndexOf(kPeriod);
    if (positionOfPeriod > -1) {
      simpleInputName = simpleInputName.substring(0, positionOfPeriod);
    }

    // Catalogues whose names end in ".iml" produce only properties files and no Java class.
    // printHeader and the entry output check for a null stream.
    if (!inputName.endsWith(".iml")) {
      outputClassStream = createClassStream(simpleInputName, outputDirectory);
    }

    Map<Locale, PropertyStream> outputPropertyStreams = createPropertyStreams(
      simpleInputName, usedLocales, tempOutDir);

    // Output the top of the Java class
    if (outputClassStream != null) {
      printHeader(packageName, simpleInputName, outputClassStream);
    }

    // Output the messages
    Iterator<Map.Entry<String, TreeMap<Locale, String>>> msgIterator =
      messagesToLocales.entrySet().iterator();

    while (msgIterator.hasNext()) {

      Map.Entry<String, TreeMap<Locale, String>> entry =
        msgIterator.next();

      String messageName = entry.getKey();

      TreeMap<Locale, String> localesToText = entry.getValue();

      // javadoc message for current message entry
      StringBuffer javaDocMessage = new StringBuffer();
      // Iterate over the locales for the current messages
      Iterator<Map.Entry<Locale, String>> localeIterator =
        localesToText.entrySet().iterator();

      while (localeIterator.hasNext()) {

        Map.Entry<Locale, String> localeEntry =
          localeIterator.next();

        Locale locale = localeEntry.getKey();
        String localeText = localeEntry.getValue();

        // Replace the new line characters.
        String propLocaleText = replaceNewLines(localeText);

        // Get the property stream
        Object propertyStream = outputPropertyStreams.get(locale);

        // Output the message entry
        BufferedWriter outputProperties =
          ((PropertyStream)propertyStream).propertyStream;
        // The messages name and the list of translations.
        outputProperties.write(messageName + kEquals + propLocaleText + kEol);

        // Add the locale and its translation to the message Java Doc
        javaDocMessage.append(kEol + "   * ");
        javaDocMessage.append(locale.toString());
        javaDocMessage.append(" = ");
        javaDocMessage.append(propLocaleText);

      }
      // A message with no locale elements still gets written to the properties files as nothing,
      // and it gets no constant in the Java class.
      if (localesToText.size() > 0) {

        // Determine whether the generated code for this message will be deprecated
        String piValue = messageToDeprecationPI.get(messageName);
        String deprecationJavaDoc = "";
        String deprecationAnnotation = "";
        if (piValue != null) {
          if (piValue.length() != 0) {
            deprecationJavaDoc = kEol + "   * @deprecated " + piValue;
          } else {
            deprecationJavaDoc = kEol + "   * @deprecated";
          }
          deprecationAnnotation = kEol + "  @Deprecated";
        }

        // Output the message to the Java class if available
        if (outputClassStream != null) {
          outputClassStream.write(kEol + "  /**" + kEol + "   * "
            + simpleInputName + ":" + messageName + "."
            + javaDocMessage.toString() + deprecationJavaDoc + kEol
            + "   */" + deprecationAnnotation + kEol + "  public static final "
            + "CatEntry " + messageName);

          // designate the Message being defined in the Catalog in the Java Doc
          // ie the message name
          outputClassStream.write(kEol + "    = kCat.entry(" + "\""
            + messageName + "\");" + kEol);
        }
      }
    }

    // The closing brace is written only after all entries. The writer must be flushed and closed
    // before returning, or the buffered class text would be lost.
    if (outputClassStream != null) {
      outputClassStream.write(kEol + "}" + kEol);

      outputClassStream.flush();
      outputClassStream.close();
    }

    // Close the property files and trigger a call to native2ascii
    Iterator<Map.Entry<Locale, PropertyStream>> iterator =
      outputPropertyStreams.entrySet().iterator();

    while (iterator.hasNext()) {
      PropertyStream stream = iterator.next().getValue();
      stream.propertyStream.flush();
      stream.propertyStream.close();

      // Run native2ascii to encode the message file (ASCII + UTF-8).
      // Copy the file back to original output directory.
      File propertyFile = stream.propertyFile;

      File originalPropertyFile = new File(outputDirectory,
        propertyFile.getName());
      // The old converted file is deleted first, so a leftover from an earlier run is not kept if
      // conversion fails.
      originalPropertyFile.delete();

      String[] argsOut = new String[4];
      argsOut[0] = "-encoding";
      argsOut[1] = kUTF8;
      argsOut[2] = tempOutDir + File.separator + propertyFile.getName();
      argsOut[3] = outputDirectory + File.separator
        + originalPropertyFile.getName();
      // The first failed conversion aborts the run. Streams later in the map have then not been
      // flushed or closed, and their properties files are not produced.
      if (!nativeToAscii.convert(argsOut)) {
        throw new Exception(kNativeAsciiConversionFailure);
      }
    }

  }

  /**
   * Displays the correct usage of this tool
   */
  private void displayUsageMessage() {

    System.err.println("Usage: GenerateMessages"
      + " <msg-file-name>"
      + " <schema-director>"
      + " <output-dir> <SERVER_LOCALE_LIST> <-warningstoerrors>");

  }

  /**
   * Prints the header for the Java class file.
   *
   * @param packageName
   * The package name.
   * @param outputClass
   * The java class being output to.
   *
   * @exception IOException
   * When writing to the file fails.
   */
  private void printHeader(String packageName, String simpleInputName,
    Writer outputClass) throws IOException {

    // Write the preamble

    outputClass.write("package " + packageName + ";" + kEol + kEol
      + "import norvora.util.message.CatEntry;" + kEol
      + "import norvora.util.message.MessageCatalog;" + kEol + kEol + "/*"
      + kEol + " * Generated by ExampleCo Norvora Generator." + kEol + " *" + kEol
      + " * Licensed Materials - Property of ExampleCo." + kEol
      + " * Generator Copyright ExampleCo 1999, 2012. All Rights "
      + "Reserved." + kEol + " *" + kEol
      + " * US Government User Restricted Rights - Use, duplication" + kEol
      + " * restricted by GSA ADP Schedule Contract with ExampleCo." + kEol
      + " */" + kEol + kEol + "/**" + kEol + " * Generated "
      + simpleInputName + " message file." + kEol + " */" + kEol
      + "public final class " + simpleInputName.toUpperCase() + " {" + kEol
      + kEol + "  /**" + kEol + "   * Message catalog." + kEol + "   */"
      + kEol + "  private static final MessageCatalog kCat =" + kEol
      + "    new MessageCatalog(\"" + packageName + "." + simpleInputName
      + "\");" + kEol);

  }

  /**
   * Creates a DOM Document representation of the XML passed in.
   *
   * @param file
   * The file that will produce the DOM representation.
   * @return The Document DOM representation of the XML file.
   *
   * @throws Exception If there is an error creating a DOM document.
   */
  private Document parseXmlFile(File file) throws Exception {
    try {
      DocumentBuilderFactory factory =
        DocumentBuilderFactory.newInstance();
      // Do not resolve external entities
      factory.setFeature(
        "http://xml.org/sax/features/external-general-entities", false);
      factory.setFeature(
        "http://xml.org/sax/features/external-parameter-entities", false);
      return factory.newDocumentBuilder().parse(file);
    } catch (Exception e) {
      e.printStackTrace();
      throw new Exception(kErrorCreatingDomFromFile);
    }
  }

  /**
   * Create a PropertyStream for each locale and a bit of a comment in it.
   *
   * @param simpleInputName
   * The name of the catalog.
   * @param locales
   * The set of used locales.
   * @param outputDirectory
   * The directory to output the files to.
   *
   * @return The map of the output property streams.
   * @exception Exception
   * When creation fails.
   */
  private Map<Locale, PropertyStream> createPropertyStreams(String simpleInputName,
    Set<Locale> locales, File outputDirectory) throws Exception {

    // Create an output stream for each used locale
    Map<Locale, PropertyStream> propertyStreams = new HashMap<Locale, PropertyStream>();

    Iterator<Locale> iterator = locales.iterator();

    while (iterator.hasNext()) {

      Locale locale = iterator.next();

      // Open the properties file
      File outputPropFile = new File(outputDirectory, simpleInputName
        + kUnderScore + locale.toString() + kPropertiesFilesExtension);
      // Prepare the header comment.
      StringBuffer stComment = new StringBuffer();
      // The header uses "\n" while entries use the system line separator kEol, so on Windows a
      // properties file mixes line endings.
      stComment.append("##\n");
      stComment.append("## Generated by ExampleCo Norvora Generator.\n");
      stComment.append("##\n");
      stComment
        .append("## Generator Copyright ExampleCo 1999, 2012. ");
      stComment.append("All Rights Reserved.\n");
      stComment.append("##\n");
      stComment.append("## US Government User Restricted Rights - ");
      stComment.append("Use, duplication restricted by GSA ADP ");
      stComment.append("Schedule Contract with ExampleCo.\n");
      stComment.append("##\n\n");

      BufferedWriter outputPropertyStream = null;
      try {
        // Each writer stays open until outputMessageArtefacts closes it. Throwing here leaves any
        // writers opened earlier in this loop unclosed.
        outputPropertyStream = new BufferedWriter(new OutputStreamWriter(
          new FileOutputStream(outputPropFile), kUTF8));
        outputPropertyStream.write(stComment.toString());
      } catch (FileNotFoundException e) {
        throw new Exception(kErrOutputPropFile);
      } catch (UnsupportedEncodingException e) {
        throw new Exception(kErrOutputPropFile);
      }

      PropertyStream propertyStream = new PropertyStream();
      propertyStream.propertyFile = outputPropFile;
      propertyStream.propertyStream = outputPropertyStream;

      propertyStreams.put(locale, propertyStream);

    }

    return propertyStreams;

  }

  /**
   * Creates the class output file for writing.
   *
   * @param simpleInputName
   * The name of the catalog.
   * @param outputDirectory
   * The directory to output the files to.
   *
   * @return The output class file writer.
   *
   * @exception Exception
   * Where the file cannot be found.
   */
  private Writer createClassStream(String simpleInputName,
    File outputDirectory) throws Exception {

    File outputClassFile = new File(outputDirectory, simpleInputName
      .toUpperCase()
      + kJavaFilesExtension);

    FileOutputStream outputClassFStream = null;
    try {
      outputClassFStream = new FileOutputStream(outputClassFile);
    } catch (FileNotFoundException e) {
      throw new Exception(kErrOutputClassFile);
    }
    // The class file is UTF-8 regardless of the platform default, matching the encoding of the
    // properties files.
    return new OutputStreamWriter(outputClassFStream, kUTF8);
  }

  /**
   * Returns the text associated with an element.
   * 
   * @param element The element to be processed.
   * @return The text associated with <code>element</code>
   */
  private String getElementText(Element element) {

    // Since there might be more than one Text node together,
    // show them all
    StringBuffer text = new StringBuffer();
    NodeList childNodes = element.getChildNodes();
    int numberOfChildNodes = childNodes.getLength();
    // Only direct TEXT_NODE children are joined. CDATA sections, comments and the text of nested
    // elements are dropped.
    for (int i = 0; i < numberOfChildNodes; i++) {
      Node node = childNodes.item(i);
      if (node.getNodeType() == Node.TEXT_NODE) {
        text.append(((Text)node).getData());
      }
    }

    return text.toString();
  }

  // ///////////////////////////////////////////////////////////////////////////
  // Inner class section
  // ///////////////////////////////////////////////////////////////////////////

  /**
   * Pair of a properties File and its BufferedWriter.
   *
   */
  static final class PropertyStream {

    /**
     * The output properties file
     */
    private File propertyFile;

    /**
     * The output stream to the properties file
     */
    private BufferedWriter propertyStream;
  }

  /**
   * Ensures the locale elements and locale keys are processed in a sorted
   * order. Note this comparator imposes inconsistent with equals ordering.
   *
   */
  static class LocaleComparator implements Comparator<Object> {

    /**
     * Compares its two arguments for order. Returns a negative integer, zero,
     * or a positive integer as the first argument is less than, equal to, or
     * greater than the second.
     *
     * @param locale1
     * The first {@code Locale} to be compared.
     * @param locale2
     * The second {@code Locale} to be compared.
     *
     * @return Returns a negative integer, zero, or a positive integer as the
     * first argument is less than, equal to, or greater than the second.
     */
    @Override
    public int compare(Object locale1, Object locale2) {

      // Equal locales return 0 before any string comparison. Unequal values whose toString()
      // matches (for example two different objects printing the same text) also compare as 0, so a
      // TreeMap using this comparator treats them as one key; that is the inconsistency with
      // equals noted above.
      if (locale1.equals(locale2)) {
        return 0;
      }

      return locale1.toString().compareTo(locale2.toString());

    }

  }

  /**
   * Method to replace \n with empty string
   *
   * @param string
   * initial string with new line character
   *
   * @return The string with all the newline characters removed.
   */
  private String replaceNewLines(String string) {
    // Despite its name, kSpace is the empty string, so newlines are deleted rather than replaced,
    // and "a\nb" becomes "ab". A '\r' before a newline is kept. Removing newlines keeps each
    // property on one line.
    final char kNewLineCharacter = '\n';
    final String kSpace = "";
    // Take the string and scan using a StringBuffer
    // looking for the newline characters.
    StringBuffer newBuffer = new StringBuffer(string.length() * 2);
    for (int i = 0; i < string.length(); i++) {
      // Examine character and make replacements
      // where required.
      char c = string.charAt(i);
      switch (c) {
        case kNewLineCharacter:
          newBuffer.append(kSpace);
          break;
        default:
          newBuffer.append(c);
      }
    }
    return newBuffer.toString();

  }
}
