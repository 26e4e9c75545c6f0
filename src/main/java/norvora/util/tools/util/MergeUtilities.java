package norvora.util.tools.util;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.StringTokenizer;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;
import javax.xml.transform.ErrorListener;
import javax.xml.transform.Result;
import javax.xml.transform.Source;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

/**
 * Internal utilities to merge Message, Key to Code table and event definition
 * files.
 */
public final class MergeUtilities {

  // Constants for referencing the schema.
  static final private String kJaxpSchemaLanguage = "http://java.sun.com/xml/jaxp/properties/schemaLanguage";

  // Constants for referencing the schema.
  static final private String kW3cXmlSchema = "http://www.w3.org/2001/XMLSchema";

  // Constants for referencing the schema.
  static final private String kJaxpSchemaSource = "http://java.sun.com/xml/jaxp/properties/schemaSource";

  // Property used to pass filename to the stylesheet.
  static final private String kMergeFileNameParam = "mergeFileName";

  // Property used to pass deprecation report parameter to the stylesheet.
  static final private String kReportDeprecation = "reportDeprecation";

  // Name for merge file.
  static final private String kMergedFileName = "mergedFile.xml";

  // Error for incorrectly specified server locale list
  static final private String kErrIncorrectServerLocaleList = "An invalid locale was specified in the SERVER_LOCALE_LIST environment variable";

  // Name of the directory where generated java files are placed
  static final private String kGen = "gen";

  // Name of the directory where merged xml files are placed
  static final private String kScp = "scp";

  // Name of the directory where compiled class files are placed
  static final private String kCls = "cls";

  // Name of the directory where sql files are placed
  static final private String kSql = "sql";

  // Code table node name.
  static final private String kCodetable = "codetable";

  // Event definition node name.
  static final private String kEventClass = "event-class";

  // Code table generated artifact identifier.
  static final private String kJavaId = "java_identifier";

  // Event definition generated artifact identifier.
  static final private String kIdentfier = "identifier";

  // Package attribute on XML tag.
  static final private String kPackageAttribute = "package";

  // Code table extension - 3 letters.
  static final private String kCtx = "ctx";

  // Code table extension - 3 letters.
  static final private String kItx = "itx";

  // Event definition extension - 3 letters.
  static final private String kEvx = "evx";

  // Event definition metadata file extension.
  static final private String kDmx = "dmx";

  // XML extension - 3 letters.
  static final private String kXml = "xml";

  // Properties extention
  static final private String kProperties = ".properties";

  // Can't delete file
  static final private String kCannotDelete = "Cannot delete previously merged file: ";

  private MergeUtilities() {
  }

  // This method is used to validate a file against a schema using
  // a SAX parser
  public static void validateFile(File fileToValidate, File schema)
      throws Exception {

    // Parse errors are collected by the handler rather than thrown, and inspected once parsing
    // finishes.
    ParseErrorHandler parseErrorHandler = new ParseErrorHandler(fileToValidate);

    SAXParserFactory factory = SAXParserFactory.newInstance();

    factory.setNamespaceAware(true);
    // Validation is against the XSD passed as the schema source, not a DTD.
    factory.setValidating(true);
    // Do not resolve external entities
    factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
    factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
    SAXParser saxParser = factory.newSAXParser();

    saxParser.setProperty(kJaxpSchemaLanguage, kW3cXmlSchema);
    saxParser.setProperty(kJaxpSchemaSource, schema);
    XMLReader reader = saxParser.getXMLReader();
    reader.setErrorHandler(parseErrorHandler);

    try {

      // I/O failures are rethrown; SAX exceptions are swallowed, and a failure still surfaces
      // through the error recorded by the handler.
      reader.parse(fileToValidate.getAbsolutePath());

    } catch (SAXException e) {
    }
    // Errors abort with an exception while warnings are only printed.
    if (parseErrorHandler.getError() != null) {
      throw new Exception(parseErrorHandler.getError());
    }
    if (parseErrorHandler.getWarning() != null) {
      System.out.println(parseErrorHandler.getWarning());
    }

  }

  // This method takes as parameters an xml file (representing a set of
  // messages/code values/event defs), a second xml file of
  // messages/code values/event defs to merge in and a stylesheet. It applies
  // the stylesheet to the original file passing the URL of the second file
  // as a parameter to the stylesheet and returns a local reference to the
  // merged file.
  private static File applyStyleSheet(File mainFile, File mergeFile,
      File styleSheet, File destinationDirectory, boolean reportDeprecation)
      throws TransformerException, MalformedURLException, IOException {

    // create the transformation engine
    Source xsltSource = new StreamSource(styleSheet);

    TransformerFactory factory = TransformerFactory.newInstance();

    Transformer transformer = factory.newTransformer(xsltSource);
    // xsl:message (the deprecation report) reaches the listener as a warning; the JDK's own drops it
    transformer.setErrorListener(new ErrorListener() {
      public void warning(TransformerException e) {
        System.out.println(e.getMessage());
      }
      public void error(TransformerException e) throws TransformerException {
        throw e;
      }
      public void fatalError(TransformerException e) throws TransformerException {
        throw e;
      }
    });

    // URL of the file to merge in
    URL mergeFileURL = mergeFile.toURI().toURL();

    // The main file is the transform input; the merge file is reached by the stylesheet through
    // its URL parameter.
    Source xmlSource = new StreamSource(mainFile);

    // Create file to place result in

    File resultFile = File.createTempFile(kMergedFileName, "." + kXml,
        destinationDirectory);

    Result result = new StreamResult(resultFile);

    // Set which file is to be merged
    transformer.setParameter(kMergeFileNameParam, mergeFileURL);
    transformer.setParameter(kReportDeprecation, reportDeprecation);

    // perform the transformation
    transformer.transform(xmlSource, result);

    return resultFile;

  }

  /**
   * Returns the copied file when the destination copy was missing or differed, and null when it is
   * unchanged or any step failed.
   */
  public static File fileDependencyChecking(File aFile, String aFileName,
      File destinationDirectory) {
    try {
      File existingMessageFile = new File(destinationDirectory, aFileName);
      if (existingMessageFile.exists()) {
        boolean filesAreEqual = compare(existingMessageFile, aFile);
        if (!filesAreEqual) {
          // The stale copy must be deleted first; if deletion fails the copy is abandoned and null
          // is returned.
          boolean delete = existingMessageFile.delete();
          if (delete) {
            return copyFile(aFileName, aFile, destinationDirectory);
          } else {
            throw new Exception(kCannotDelete
                + existingMessageFile.getAbsolutePath());
          }
        }
      } else {
        return copyFile(aFileName, aFile, destinationDirectory);
      }
    } catch (Exception e) {
      return null;
    }
    return null;
  }

  /**
   * Deletes generated properties files named after the message file, in both the gen and cls
   * package folders.
   */
  public static void removePropertyArtefacts(File messageFile, File svrDirectory)
      throws RuntimeException {

    File generatedJavaDirectory = new File(svrDirectory, kGen);
    File generatedClassDirectory = new File(svrDirectory, kCls);

    // First find level1 context name. Extract from messageFile

    String messageFileName = messageFile.getName().substring(0,
        messageFile.getName().length() - 4);

    String packageDir = "";

    // Parse level1 context and find package name

    try {
      DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
      // Do not resolve external entities
      factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
      factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);

      Document document = factory.newDocumentBuilder().parse(messageFile);

      Element root = document.getDocumentElement();

      // The package attribute becomes a relative path, for example a.b becomes a/b; on a parse
      // failure the path stays empty, so the package roots themselves are searched.
      packageDir = root.getAttribute(kPackageAttribute).replace('.',
          File.separatorChar);

    } catch (SAXException e) {
      // Invalid xml should not reach this point
    } catch (ParserConfigurationException e) {
      // Invalid xml should not reach this point
    } catch (IOException e) {
      // File must exist on entry
    }

    // Set up the search area and filter

    File javaDirectoryWithPackage = new File(generatedJavaDirectory, packageDir);
    File classDirectoryWithPackage = new File(generatedClassDirectory,
        packageDir);

    boolean javaDirectoryExists = false;
    if (javaDirectoryWithPackage.exists()) {
      javaDirectoryExists = true;
    }

    boolean classDirectoryExists = false;
    if (classDirectoryWithPackage.exists()) {
      classDirectoryExists = true;
    }

    // Identify property files that refer to the directly processed level1 .xml
    // file, i.e. <Level1ContextName>_*.properties

    AFileFilter propertiesFilter = new AFileFilter(messageFileName + '_', true);

    if (javaDirectoryExists) {

      File[] generatedJavaFilesToDelete = javaDirectoryWithPackage
          .listFiles(propertiesFilter);

      if (generatedJavaFilesToDelete != null) {

        for (int j = 0; j < generatedJavaFilesToDelete.length; j++) {

          File file = generatedJavaFilesToDelete[j];
          // The suffix is taken from the first dot, so a name such as x_en.1.properties does not
          // equal .properties and is kept.
          String fileType = file.getName().substring(
              file.getName().indexOf('.'));

          if (fileType.equals(kProperties)) {
            if (file.exists() && file.isFile()) {
              generatedJavaFilesToDelete[j].delete();
            }
          }
        }
      }

    }

    if (classDirectoryExists) {

      File[] generatedClassFilesToDelete = classDirectoryWithPackage
          .listFiles(propertiesFilter);

      if (generatedClassFilesToDelete != null) {

        for (int j = 0; j < generatedClassFilesToDelete.length; j++) {

          File file = generatedClassFilesToDelete[j];
          String fileType = file.getName().substring(
              file.getName().indexOf('.'));

          if (fileType.equals(kProperties)) {
            if (file.exists() && file.isFile()) {
              generatedClassFilesToDelete[j].delete();
            }
          }
        }
      }

    }

  }

  // Copy file in to the destination directory under the given name.
  private static File copyFile(String aFileName, File aFile,
      File destinationDirectory) throws Exception {

    File theOutputFile = new File(destinationDirectory, aFileName);

    FileOutputStream outputStream;

    try {
      outputStream = new FileOutputStream(theOutputFile);
    } catch (FileNotFoundException e) {
      throw new Exception(e.getMessage());
    }

    FileInputStream inputStream;

    try {
      inputStream = new FileInputStream(aFile);
    } catch (FileNotFoundException e) {
      try {
        outputStream.close();
      } catch (IOException e1) {
        // ignore
      }
      throw new Exception(e.getMessage());
    }

    byte[] buffer = new byte[1024];
    int i;
    try {

      while ((i = inputStream.read(buffer)) != -1) {

        outputStream.write(buffer, 0, i);
      }
      inputStream.close();
      outputStream.close();

    } catch (IOException e) {

      try {
        inputStream.close();
      } catch (IOException e1) {
        // ignore
      }
      try {
        outputStream.close();
      } catch (IOException e1) {
        // ignore
      }

      throw new Exception(e.getMessage());
    }

    return theOutputFile;

  }

  /**
   * Returns true only when both files have equal length and identical bytes; the length check
   * avoids reading files that cannot match.
   */
  private static boolean compare(File file1, File file2) throws Exception {

    if (file1.length() != file2.length()) {

      return false;

    }

    FileInputStream fis1;
    FileInputStream fis2;

    try {

      fis1 = new FileInputStream(file1);
      fis2 = new FileInputStream(file2);

    } catch (FileNotFoundException e) {

      throw new Exception(e.getMessage());
    }

    BufferedInputStream inputStreamOne = new BufferedInputStream(fis1);
    BufferedInputStream inputStreamTwo = new BufferedInputStream(fis2);

    int byte1 = 0;
    int byte2 = 0;

    try {

      while ((byte1 = inputStreamOne.read()) != -1) {
        byte2 = inputStreamTwo.read();
        if (byte1 != byte2) {
          inputStreamOne.close();
          inputStreamTwo.close();
          fis1.close();
          fis2.close();
          return false;
        }
      }

      inputStreamOne.close();
      inputStreamTwo.close();
      fis1.close();
      fis2.close();
      return true;

    } catch (IOException e) {

      try {
        inputStreamOne.close();
      } catch (IOException e1) {
        // ignore
      }
      try {
        inputStreamTwo.close();
      } catch (IOException e1) {
        // ignore
      }

      throw new Exception(e.getMessage());
    }

  }

  /**
   * The first entry of the list alone decides the kind of file being processed, so the list must
   * hold only one kind.
   */
  public static void removeGeneratedFilesIfOriginalRemoved(List<String> newFileList,
      String buildDirectory) {

    // Message files and Event Definition files lead to .properties files
    boolean removeMessageFiles = false;
    boolean removeCodeTableFiles = false;
    boolean removeEventsFiles = false;

    // Determine which kind of files are being processed
    if (newFileList.size() != 0
        && (newFileList.get(0).endsWith(kItx) || newFileList.get(0)
            .endsWith(kCtx))) {
      removeCodeTableFiles = true;
    }

    // Code tables also set the message flag here, because the else branch covers every non-event
    // list, including an empty one.
    if (newFileList.size() != 0 && newFileList.get(0).endsWith(kEvx)) {
      removeEventsFiles = true;
    } else {
      // Not an event definition file
      removeMessageFiles = true;
    }

    File mergeDirectory = new File(buildDirectory, kScp);
    File generatedJavaDirectory = new File(buildDirectory, kGen);
    File generatedClassDirectory = new File(buildDirectory, kCls);
    // A missing scp directory yields null here, leaving nothing to remove.
    File[] mergedDirectoryList = mergeDirectory.listFiles();
    if (mergedDirectoryList == null) {
      return;
    }

    String packageDir = null;

    // Only necessary for codetable metadata files
    File generatedSQLDirectory = null;
    if (removeCodeTableFiles) {
      generatedSQLDirectory = new File(buildDirectory, kSql);
    }

    // Iterate through the merged directory
    for (int i = 0; i < mergedDirectoryList.length; ++i) {

      File previouslyMergedFile = mergedDirectoryList[i];
      // Merged files whose name is no longer in the new list count as removed sources, and their
      // generated artefacts are deleted.
      boolean itsPresent = newFileList.contains(previouslyMergedFile.getName());

      if (!itsPresent && !previouslyMergedFile.isDirectory()) {

        String nameOfFileToRemove = previouslyMergedFile.getName();
        // Name prefixes of the generated files to remove
        ArrayList<String> generatedNameList = new ArrayList<String>();

        try {
          DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
          // Do not resolve external entities
          factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
          factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);

          Document document = factory.newDocumentBuilder().parse(
              previouslyMergedFile);

          Element root = document.getDocumentElement();

          // .replace('.',File.separatorChar) will hope to catch class
          // files where they are under a level1 dir and sql files where they
          // are not
          packageDir = root.getAttribute(kPackageAttribute).replace('.',
              File.separatorChar);

          if (removeCodeTableFiles) {
            // Codetables have several names
            NodeList codetablesList = document.getElementsByTagName(kCodetable);
            for (int j = 0; j < codetablesList.getLength(); j++) {
              Element codetableNode = (Element) codetablesList.item(j);
              // The trailing dot makes the prefix match whole identifiers only, for example Foo.
              // matches Foo.java but not FooBar.java.
              generatedNameList.add(codetableNode.getAttribute(kJavaId) + ".");
            }
          } else if (removeEventsFiles) {
            NodeList codetablesList = document
                .getElementsByTagName(kEventClass);
            for (int j = 0; j < codetablesList.getLength(); j++) {
              Element eventClassNode = (Element) codetablesList.item(j);
              generatedNameList.add(eventClassNode.getAttribute(kIdentfier)
                  + ".");
            }
          }
        } catch (IOException ex) {
          // Invalid xml should not reach this point
        } catch (SAXException ex) {
          // Invalid xml should not reach this point
        } catch (ParserConfigurationException ex) {
          // Invalid xml should not reach this point
        }

        if (removeMessageFiles) {
          // Avoids having to cope with base level .properties file which might
          // correspond to more than one l1 context
          generatedNameList
              .add(nameOfFileToRemove.substring(0, nameOfFileToRemove.length()
                  - 4) + "_");
        } else if (removeEventsFiles) {
          // Avoids having to cope with base level .properties file which might
          // correspond to more than one event class
          generatedNameList
              .add(nameOfFileToRemove.substring(0, nameOfFileToRemove.length()
                  - 4) + "_");
        }
        // Guards against the possibility of two or more language files
        // without the generator knowing
        generatedNameList
            .add(nameOfFileToRemove.substring(0, nameOfFileToRemove.length()
                - 4) + ".");

        File fileToRemove = new File(mergeDirectory, nameOfFileToRemove);

        // Remove the previously merged file
        if (fileToRemove.exists()) {
          fileToRemove.delete();
        }

        // Event definitions also have metadata in the gen/dmx folder (where GenerateEvents writes
        // it), which is searched as both the java and class directory.
        if (removeEventsFiles) {
          File dmxFolder = new File(generatedJavaDirectory, kDmx);
          searchForAndRemove(generatedNameList, dmxFolder, dmxFolder,
              generatedSQLDirectory);
        }

        File javaDirectoryWithPackage = new File(generatedJavaDirectory,
            packageDir);
        File classDirectoryWithPackage = new File(generatedClassDirectory,
            packageDir);
        searchForAndRemove(generatedNameList, javaDirectoryWithPackage,
            classDirectoryWithPackage, generatedSQLDirectory);

      }
    }
  }

  /**
   * Every name prefix is matched in each directory that exists; the SQL directory is optional and
   * may be null.
   */
  private static void searchForAndRemove(List<String> generatedNameList,
      File generatedJavaDirectory, File generatedClassDirectory,
      File generatedSQLDirectory) {

    boolean javaDirectoryExists = false;
    boolean classDirectoryExists = false;
    boolean sqlDirectoryExists = false;
    if (generatedJavaDirectory.exists()) {
      javaDirectoryExists = true;
    }
    if (generatedClassDirectory.exists()) {
      classDirectoryExists = true;
    }
    if (generatedSQLDirectory != null && generatedSQLDirectory.exists()) {
      sqlDirectoryExists = true;
    }
    for (int i = 0; i < generatedNameList.size(); ++i) {

      AFileFilter filter = new AFileFilter(generatedNameList.get(i), true);

      if (javaDirectoryExists) {

        File[] generatedJavaFilesToDelete = generatedJavaDirectory
            .listFiles(filter);
        removeTheseFiles(generatedJavaFilesToDelete);

      }

      if (classDirectoryExists) {

        File[] generatedClassFilesToDelete = generatedClassDirectory
            .listFiles(filter);
        removeTheseFiles(generatedClassFilesToDelete);

      }

      if (sqlDirectoryExists) {

        File[] generatedSQLFilesToDelete = generatedSQLDirectory
            .listFiles(filter);
        removeTheseFiles(generatedSQLFilesToDelete);
      }

    }

  }

  private static void removeTheseFiles(File[] filesToRemove) {

    // A null listing, as returned for an unreadable directory, is ignored.
    if (filesToRemove != null) {
      for (int j = 0; j < filesToRemove.length; j++) {

        File file = filesToRemove[j];
        if (file.exists() && file.isFile()) {
          filesToRemove[j].delete();
        }
      }
    }
  }

  /**
   * Merge a file with its corresponding matching file from another source.
   *
   * @param mainFile
   * main file to be merged.
   *
   * @param matchingFile
   * matching file to merge in to the main file.
   *
   * @param schemaLocation
   * XSD schema definition for file.
   *
   * @param styleSheetLocation
   * location of XSLT style sheet to perform transform.
   *
   * @param destination
   * destination directory.
   *
   * @throws Exception
   * any main or matching file is invalid according to schema definition
   * or generated merge file is invalid.
   *
   */
  public static File mergeTheFile(File mainFile, File matchingFile,
      File schemaLocation, File styleSheetLocation, File destination)
      throws Exception {

    return mergeTheFile(mainFile, matchingFile, schemaLocation,
        styleSheetLocation, destination, false);

  }

  /**
   * Merge a file with its corresponding matching file from another source.
   *
   * @param mainFile
   * main file to be merged.
   *
   * @param matchingFile
   * matching file to merge in to the main file.
   *
   * @param schemaLocation
   * XSD schema definition for file.
   *
   * @param styleSheetLocation
   * location of XSLT style sheet to perform transform.
   *
   * @param destination
   * destination directory.
   *
   * @param reportDeprecation
   * report use of deprecated elements.
   *
   * @throws Exception
   * any main or matching file is invalid according to schema definition
   * or generated merge file is invalid.
   *
   */
  public static File mergeTheFile(File mainFile, File matchingFile,
      File schemaLocation, File styleSheetLocation, File destination,
      boolean reportDeprecation) throws Exception {

    // Both inputs are validated before merging, so the stylesheet only ever sees schema-valid
    // documents.
    validateFile(mainFile, schemaLocation);

    validateFile(matchingFile, schemaLocation);

    File theMergedFile = applyStyleSheet(mainFile, matchingFile,
        styleSheetLocation, destination, reportDeprecation);

    try {
      // The merged output is validated too, and any failure is rethrown naming both source files.
      validateFile(theMergedFile, schemaLocation);
    } catch (Exception e) {
      String exceptionString = " Merge file produced by merging "
          + mainFile.getAbsolutePath() + " with "
          + matchingFile.getAbsolutePath() + " is invalid with "
          + e.toString();
      throw new Exception(exceptionString);
    }

    return theMergedFile;
  }

  /**
   * The server locale list is set by specifying the language codes or
   * language and country codes as ISO codes, e.g. "EN" (for English) or "EN_GB"
   * (for English in Great Britain). A comma separated list of these entries can
   * be specified in the environment variable "SERVER_LOCALE_LIST". Therefore
   * "EN,EN_GB" would indicate that both English and English in Great Britain
   * are supported by this server. The first locale in the list is considered
   * the default (and fallback) for client resolution.
   *
   * @param serverLocaleList
   * comma separated list of language codes.
   *
   * @param supportedLocales
   * valid locales present in locale list.
   *
   */
  public static Locale parseServerLocaleList(String serverLocaleList,
      HashSet<Locale> supportedLocales) throws Exception {

    Locale defaultLocale = null;
    // Empty tokens are skipped by the tokenizer, so ",EN" parses like "EN".
    StringTokenizer tokenizer = new StringTokenizer(serverLocaleList, ",");

    while (tokenizer.hasMoreTokens()) {
      String token = tokenizer.nextToken().trim();

      String language = null;
      String country = "";
      if (token.length() == 2) {
        // language only
        language = token;
      } else if (token.length() == 5) {
        // language and country
        language = token.substring(0, 2);
        // The separator character at index 2 is not checked, so EN-GB is accepted like EN_GB.
        country = token.substring(3, 5);
      } else {
        throw new Exception(kErrIncorrectServerLocaleList);
      }

      Locale locale = new Locale(language, country);
      supportedLocales.add(locale);
      // The first valid token becomes the default; an empty list returns null.
      if (defaultLocale == null) {
        defaultLocale = locale;
      }
    }

    return defaultLocale;
  }

}
