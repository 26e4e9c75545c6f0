package norvora.util.tools.userpreference;

import norvora.util.common.util.Unicode2ASCIIInputStream;
import norvora.util.resources.GeneralConstants;
import norvora.util.tools.generator.message.GeneratorException;
import norvora.util.tools.generator.message.MsgFactory;
import norvora.util.tools.util.ComponentOrderPrecedence;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.Charset;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.Scanner;
import java.util.StringTokenizer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * This class provides tools for extracting and merging locale-specific properties file (UserPreference).
 */
public final class UserPreferenceProperties {

  /**
   * Private Constructor
   */
  private UserPreferenceProperties() {

    /* not used */
  }

  // ---------------------------------------------------------------------------
  // Main method to merge the preference files.
  // ---------------------------------------------------------------------------

  /**
   * Main method to generator all merged, locale-specific userPreferences.
   *
   * @param arguments
   *          An array of arguments.
   *
   * @throws Exception
   *           if any error occurs.
   */
  public static void main(String[] arguments) throws Exception {

    // Arguments must be parsed first, because the merge reads the server directory, component
    // order and locale set that parsing fills in.
    parseArguments(arguments);
    mergeAllPropertiesFiles();
  }

  /**
   * Read and merge all DefaultPreferences and InfrastructurePreferences files
   *
   * @throws IOException
   *           if an IO exception occurs.
   *
   * @throws GeneratorException
   *           if any generator error occurs.
   */
  private static void mergeAllPropertiesFiles() throws IOException,
      GeneratorException {

    List<File> directories = makePreferenceDirectoryList();
    StringBuffer targetDirPrefix = getTargetDirPrefix();
    try {
      // Both preference types are written into the same target directory, but each pattern only
      // picks up its own file names.
      mergePropertiesFiles(kDefaultPreferences, directories,
          targetDirPrefix.toString());
      mergePropertiesFiles(kInfrastructurePreferences, directories,
          targetDirPrefix.toString());
    } catch (GeneratorException e) {
      throw e;
    }
  }

  /**
   * Generate the directory list where UserPreference files resides
   *
   * @return directories containing the preference files
   */
  private static List<File> makePreferenceDirectoryList() {

    // Precedence order comes back highest first; it is reversed so the lowest-precedence directory
    // is merged first and later, higher-precedence files overwrite its keys.
    List<File> directories = ComponentOrderPrecedence.getComponentOrder(
        stServerDir.getAbsolutePath(), stServerComponentOrder,
        stServerLocaleList);
    Collections.reverse(directories);

    return directories;
  }

  /**
   * Generator target properties file output sub directory
   *
   * @return Target directory file location
   */
  private static StringBuffer getTargetDirPrefix() {

    StringBuffer targetDirPrefix = new StringBuffer(
        stServerDir.getAbsolutePath());
    // For a server directory such as /srv this yields /srv/build/svr/cls/ with a trailing
    // separator, so file names can be appended directly.
    targetDirPrefix.append(File.separator);
    targetDirPrefix.append("build");
    targetDirPrefix.append(File.separator);
    targetDirPrefix.append("svr");
    targetDirPrefix.append(File.separator);
    targetDirPrefix.append("cls");
    targetDirPrefix.append(File.separator);

    return targetDirPrefix;
  }

  /**
   * Get file location where to place the target merged properties file.
   *
   * @param targetDirPrefix
   *          directory prefix of the target merged properties file.
   *
   * @param localeFilter
   *          local suffix to apply.
   *
   * @return file of where to place the target merged properties file.
   */
  private static File getTargetPreferencesFile(String targetDirPrefix,
      String localeFilter) {

    // For an empty locale group this gives MergedUserPreference.properties; for "_fr" it gives
    // MergedUserPreference_fr.properties, so every preference type shares one merged file per
    // locale.
    return new File(targetDirPrefix + kMergedUserPreferenceFile + localeFilter
        + kPropertiesExtension);
  }

  /**
   * Merges the UserPreference properties file inside the directories provided
   * as a List of {@link File}.
   *
   * @param preferenceType
   *          type of properties file (DefaultPreferences or
   *          Infrastructure Preferences)
   *
   * @param directories
   *          List of directories where to look for properties files.
   *
   * @param targetDirPrefix
   *          prefix of the target merged properties file.
   *
   * @throws IOException
   *           If an IO exception occurs.
   *
   * @throws GeneratorException
   *           If a Generator exception occurs.
   */
  private static void mergePropertiesFiles(String preferenceType,
      List<File> directories, String targetDirPrefix) throws IOException,
      GeneratorException {

    for (File directory : directories) {
      File userPreferenceDirectory = new File(directory.getAbsolutePath()
          + File.separator + kUserPreferenceDir);

      // Components without a userpreferences subdirectory are skipped silently.
      if (userPreferenceDirectory.exists()) {
        mergePropertiesFileInCurrentDirectory(preferenceType,
            userPreferenceDirectory, targetDirPrefix);
      }
    }
  }

  /**
   * For specified input stream corresponding the content of given property file,
   * espurious BOM character (U+FEFF) may have been added at beginning of first line.
   * This routine removes this if present and returns this in another inputStream.
   * This is need later for properties.load method to avoid that corresponding property
   * is unresolved once this property file has been loaded.
   *
   * @param targetDirPrefix
   *          Directory prefix which contain property file where to remove espurious
   *          bom character.
   *
   * @param propertyFileName
   *          Name of the property file source.
   *
   * @param inputStream
   *          Property file as input stream where to remove espurious character
   *          BOM character (U+FEFF).
   *
   * @return input stream with clean content where BOM character (U+FEFF) has been removed.
   *
   * @throws IOException
   *          if an IO exception occurs.
   *
   * @throws FileNotFoundException
   *          if the temporary file cannot be opened.
   */
  private static InputStream removeBOMFromInputStream(String targetDirPrefix,
      String propertyFileName, InputStream inputStream) throws IOException,
      FileNotFoundException {

    // The temporary file is created in the target directory, so that directory must already exist,
    // otherwise the call throws.
    File tmpFile = File.createTempFile(propertyFileName, null, new File(
        targetDirPrefix));
    tmpFile.deleteOnExit();

    Writer out = new OutputStreamWriter(new FileOutputStream(tmpFile),
        Charset.defaultCharset());

    Scanner scanner = new Scanner(inputStream, Charset.defaultCharset()
        .toString());
    try {
      while (scanner.hasNextLine()) {
        String line = scanner.nextLine();

        // The converted stream carries the BOM as the six-character escape text, not the raw
        // character, so the escape is what is stripped; lower-casing also matches an upper-case
        // escape.
        if (line.toLowerCase().startsWith(kUFEFF)) {

          line = line.substring(kUFEFF.length());
        }
        // Every line, including the last, gets a line separator, so the output may gain a trailing
        // newline that the source lacked.
        out.write(line + GeneralConstants.kLineSeparator);
      }
    } finally {
      out.close();
      scanner.close();
    }

    // The content is copied into memory before the temporary file is deleted, so the returned
    // stream does not depend on the file.
    InputStream result = new ByteArrayInputStream(getBytesFromFile(tmpFile));
    tmpFile.delete();

    return result;
  }

  /**
   * Looks for properties files inside the directory
   *
   * @param preferenceType
   *          type of properties file (DefaultPreferences or
   *          Infrastructure Preferences)
   *
   * @param directory
   *          Where to look for properties files.
   *
   * @param targetDirPrefix
   *          properties file output sub directory
   *
   * @throws IOException
   *           If an IO exception occurs
   *
   * @throws GeneratorException
   *           If a Generator exception occurs
   */
  private static void mergePropertiesFileInCurrentDirectory(
      String preferenceType, File directory, String targetDirPrefix)
      throws IOException, GeneratorException {

    // listFiles returns null if the directory cannot be read, and that would fail in the loop.
    File[] files = directory.listFiles(new FilenameFilter() {

      @Override
      public boolean accept(File directory, String name) {

        return name.endsWith(kPropertiesExtension);
      }
    });

    for (File file : files) {
      Properties properties = new Properties();
      Matcher matcher = getMatcher(preferenceType).matcher(file.getName());

      // Only names matching the preference type's pattern are merged; other .properties files in
      // the directory are ignored.
      if (matcher.find()) {
        String localeFilter = matcher.group(1);
        // Validation only reports problems; whether reporting stops the merge depends on
        // MsgFactory.
        validatePropertiesFile(file, localeFilter);
        File mergedFile = getTargetPreferencesFile(targetDirPrefix,
            localeFilter);

        // The merged file is created empty on first use; later files for the same locale load its
        // current contents first, so keys accumulate and the last directory processed wins on
        // duplicates.
        if (!mergedFile.exists()) {
          mergedFile.createNewFile();
        } else {
          InputStream mergedFileInputStream = new FileInputStream(mergedFile);
          properties.load(mergedFileInputStream);
          mergedFileInputStream.close();
        }

        /* Transform all file content from Unicode to ASCII */
        InputStreamReader unicodeChars = new InputStreamReader(
            new ByteArrayInputStream(getBytesFromFile(file)),
            "UTF-8");
        // Bytes are decoded as UTF-8 and turned into ASCII escapes, because Properties.load reads
        // ISO-8859-1 and would garble other characters.
        InputStream asciiBytes = removeBOMFromInputStream(targetDirPrefix, file
            .getName(), new Unicode2ASCIIInputStream(unicodeChars));

        properties.load(asciiBytes);
        asciiBytes.close();

        // The whole file is rewritten each time, so comments and key order of the sources are not
        // kept.
        OutputStream mergedFileOutputStream = new FileOutputStream(mergedFile);
        properties.store(mergedFileOutputStream, null);
        mergedFileOutputStream.close();
      }
    }
  }

  /**
   * Get pattern matcher according to type of preferences.
   *
   * @param preferenceType
   *          type of properties file (DefaultPreferences or
   *          Infrastructure Preferences)
   *
   * @return Pattern to use.
   */
  private static Pattern getMatcher(String preferenceType) {

    // Any type other than DefaultPreferences selects the infrastructure pattern.
    return kDefaultPreferences.equals(preferenceType) ? kDefaultPattern
        : kInfPattern;
  }

  /**
   * Read file and return its content in byte array format.
   *
   * @param file
   *          File to be read.
   *
   * @return content of file as byte array.
   *
   * @throws IOException
   *           if an IO exception occurs.
   */
  private static byte[] getBytesFromFile(File file) throws IOException {

    InputStream is = new FileInputStream(file);

    long length = file.length();

    // A byte array is indexed by int, so files over Integer.MAX_VALUE bytes are refused instead of
    // truncated by the cast.
    if (length > Integer.MAX_VALUE) {
      throw new IOException("File is too large: " + file.getName());
    }

    byte[] bytes = new byte[(int) length];
    int offset = 0;
    int numRead = 0;

    // read may return fewer bytes than asked, so the loop runs until the array is full or end of
    // stream (-1).
    while (offset < bytes.length
        && (numRead = is.read(bytes, offset, bytes.length - offset)) >= 0) {
      offset += numRead;
    }

    // A file that shrank while being read leaves the array short and is reported instead of
    // returning zero-padded content.
    if (offset < bytes.length) {
      throw new IOException("Could not completely read file " + file.getName());
    }

    is.close();

    return bytes;
  }

  /**
   * Validate the files that there are no duplicates keys, it's not empty and
   * the locale specified in the filename is valid.
   *
   * @param file
   *          file to be validated.
   *
   * @param localeFilter
   *          local suffix to apply.
   *
   * @throws IOException
   *           if an IO exception occurs.
   *
   * @throws GeneratorException
   *           if any generator error occurs.
   */
  private static void validatePropertiesFile(File file, String localeFilter)
      throws IOException, GeneratorException {

    Iterator<String> iterator = kServerLocaleSet.iterator();
    boolean isPresent = false;

    while (iterator.hasNext()) {
      String setLocale = iterator.next();
      // The locale group starts with an underscore, such as "_en_US", and only the first one is
      // removed to give "en_US". The test is a substring match, so "en" is accepted whenever any
      // configured locale contains it. An empty group always matches because the empty entry was
      // added to the set.
      if (setLocale.contains(localeFilter.replaceFirst("_", ""))) {
        isPresent = true;
        break;
      }
    }

    /* Report an error if the file name's locale is not in the server locale list */
    if (!isPresent) {
      MsgFactory.msg(45060).arg(file.getName())
          .arg(localeFilter.replaceFirst("_", "")).report();
    }

    BufferedReader expectedReader = new BufferedReader(new InputStreamReader(
        new FileInputStream(file), Charset.defaultCharset()));

    HashSet<String> hs = new HashSet<String>();
    // An empty file is reported with the same message used for malformed lines.
    if (file.length() <= 0) {
      MsgFactory.msg(45070).arg(file.getName()).report();
    }

    // ready() stops when no buffered input is left, which for a local file is end of file.
    while (expectedReader.ready()) {
      String propertyName = expectedReader.readLine();

      // Report non-blank, non-comment lines without a key, then duplicate keys.
      if (propertyName.trim().length() > 0
          && propertyName.indexOf("#") != 0
          && propertyName.indexOf("=") <= 0) {
        MsgFactory.msg(45070).arg(file.getName()).report();
      } else if (propertyName.trim().length() > 0
          && propertyName.indexOf("#") != 0
          && !hs.add(propertyName.substring(0, propertyName
              .indexOf("=")))) {
        MsgFactory.msg(45080).arg(file.getName()).arg(propertyName).report();
      }
    }
    expectedReader.close();
  }

  /**
   * Method that gets the arguments passed by the user. Each option
   * (-serverDirectory, -componentList, -localeList) is followed by its value
   * in the next cell of the array, so a comma separated list such as
   * (-componentList a,b,c) arrives in one cell.
   *
   * @param arguments
   *          List of arguments.
   */
  private static void parseArguments(String[] arguments) {

    // If you found "-componentList" the other column is the value and so on.
    for (int i = 0; i < arguments.length; i++) {
      if (arguments[i].equalsIgnoreCase("-serverDirectory")) {
        // Each option consumes the next cell, so an option given last with no value throws
        // ArrayIndexOutOfBoundsException. Unknown cells are ignored.
        stServerDir = new File(arguments[++i]);
      } else if (arguments[i].equalsIgnoreCase("-componentList")) {
        stServerComponentOrder = arguments[++i];
      } else if (arguments[i].equalsIgnoreCase("-localeList")) {
        stServerLocaleList = arguments[++i];
      }
    }

    // The empty entry lets locale-neutral files, with no suffix, pass the locale check.
    kServerLocaleSet.add("");
    if (null != stServerLocaleList) {
      StringTokenizer serverLocaleListTokenizer = new StringTokenizer(
          stServerLocaleList, ",");
      while (serverLocaleListTokenizer.hasMoreTokens()) {
        // The set is static and never cleared, so calling this again adds to the earlier locales.
        kServerLocaleSet.add(serverLocaleListTokenizer.nextToken().trim());
      }
    }
  }

  // ---------------------------------------------------------------------------
  // Private members.
  // ---------------------------------------------------------------------------
  /** Static constant: {@value} */
  private static final String kUFEFF = "\\ufeff";

  /** Static constant: {@value} */
  private static final String kInfrastructurePreferences = "InfrastructurePreferences";

  /** Static constant: {@value} */
  private static final String kDefaultPreferences = "DefaultPreferences";

  /** Static constant: {@value} */
  private static final String kPropertiesExtension = ".properties";

  /** Static constant: {@value} */
  private static final String kUserPreferenceDir = "userpreferences";

  /** Static constant: {@value} */
  private static final String kMergedUserPreferenceFile = "MergedUserPreference";

  /** Pattern matching DefaultPreferences file names. */
  private static final Pattern kDefaultPattern = Pattern
      .compile("DefaultPreferences(\\w*).properties");

  /** Pattern matching InfrastructurePreferences file names. */
  private static final Pattern kInfPattern = Pattern
      .compile("InfrastructurePreferences(\\w*).properties");

  /** Member variable. */
  private static File stServerDir;

  /** Member variable. */
  private static String stServerComponentOrder;

  /** Member variable. */
  private static String stServerLocaleList;

  /** Member variable. */
  private static final HashSet<String> kServerLocaleSet = new HashSet<String>();

}
