package norvora.util.tools.generator.code;

import norvora.util.tools.generator.Generator;
import norvora.util.tools.generator.message.GeneratorException;
import norvora.util.tools.generator.message.MsgFactory;
import norvora.util.tools.modelgen.callback.ModelGenCallbackSingleton;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.Properties;
import java.util.zip.CRC32;

/**
 * Writes one generated file. The text printed is token replaced and kept
 * until doClose(), which resolves the path (the flags may be set after
 * construction), writes the file and records its checksum.
 */
public final class CodeWriter {

  /** Directory, beside the root directory, holding the component code. */
  private static final String kComponentsDirName = "components";

  /** File type whose non-ASCII characters are written as unicode escapes. */
  private static final String kJavaFileType = "java";

  /** Root output directory, always ending with a separator. */
  private static String stRootDirName = "." + File.separator;

  /**
   * Tokens are replaced at print time, with the values current then, not at doClose.
   */
  private static final TokenTable kTokens = TokenTable.getInstance();

  /** File name relative to the output directory. */
  private final String fileName;

  /** Component of the generated class, or null. */
  private final String component;

  /** The text written so far. */
  private final StringBuilder content = new StringBuilder();

  /** Leave the project package directories out of the path. */
  private boolean suppressJavaDirectories;

  /** Place the file relative to the parent of the root directory. */
  private boolean useRootParentDir;

  /** The type of the file, by default the extension of its name. */
  private String fileType;

  /**
   * Constructor.
   *
   * @param fileName The file name relative to the output directory.
   * @param component The component of the generated class, or null.
   */
  private CodeWriter(String fileName, String component) {
    this.fileName = fileName;
    this.component = component;
    int dot = fileName.lastIndexOf('.');
    // The type is what follows the last dot, e.g. "java" for x/Y.java, or empty when there is no
    // dot.
    fileType = dot < 0 ? "" : fileName.substring(dot + 1);
  }

  /**
   * Creates a writer for one generated file.
   *
   * @param fileName The file name, with or without a leading separator,
   *          relative to the project directory under the root directory.
   * @param component The component of the generated class, or null.
   * @return The code writer.
   */
  public static CodeWriter newCodeWriter(String fileName, String component) {
    return new CodeWriter(fileName, component);
  }

  /**
   * @return The root output directory, ending with a separator.
   */
  public static String getRootDirName() {
    return stRootDirName;
  }

  /**
   * Sets the root output directory and creates it if it does not exist.
   *
   * @param rootDir The root output directory.
   */
  public static void setRootDir(String rootDir) {
    String dirName = rootDir;
    // Either '/' or the platform separator is accepted as the ending; otherwise the platform
    // separator is appended.
    if (!dirName.endsWith("/") && !dirName.endsWith(File.separator)) {
      dirName += File.separator;
    }
    stRootDirName = dirName;
    new File(dirName).mkdirs();
  }

  /**
   * Writes the text with its tokens replaced.
   *
   * @param text The text to write.
   */
  public void print(String text) {
    content.append(kTokens.replaceToken(text));
  }

  /**
   * Writes the text with its tokens replaced, followed by a new line.
   *
   * @param text The text to write.
   */
  public void println(String text) {
    print(text);
    println();
  }

  /**
   * Writes a new line.
   */
  public void println() {
    content.append('\n');
  }

  /**
   * @param suppress True to leave the project package directories out of the
   *          path of the file.
   */
  public void setSuppressJavaDirectories(boolean suppress) {
    suppressJavaDirectories = suppress;
  }

  /**
   * @param useParent True to place the file relative to the parent of the
   *          root directory.
   */
  public void setUseRootParentDir(boolean useParent) {
    useRootParentDir = useParent;
  }

  /**
   * @param type The type of the file ("java" files are written in ASCII with
   *          unicode escapes).
   */
  public void setFileType(String type) {
    fileType = type;
  }

  /**
   * Writes the file and records its checksum, so that the file is not
   * deleted as a stale file after generation.
   *
   * @throws GeneratorException Thrown if the failure to write is fatal.
   */
  public void doClose() throws GeneratorException {

    // The path is resolved only here, so the flags and file type set after construction take
    // effect.
    File rootDir = new File(stRootDirName);
    File rootParentDir = rootDir.getAbsoluteFile().getParentFile();
    // A file with a component goes to the components directory only while component code
    // generation is on.
    boolean inComponent = component != null
      && Generator.isComponentCodeGeneration();

    // The checksum key is the path relative to the root's parent, starting
    // with the root directory's name even for component files.
    String relativeName = fileName.replace('/', File.separatorChar);
    if (!suppressJavaDirectories) {
      // For example, file a/B.java, project directory proj and root gen give proj/a/B.java and the
      // key gen/proj/a/B.java.
      relativeName = Generator.getProjectDirectoryName() + File.separator
        + relativeName;
    }
    // getPath collapses duplicate separators. Leading separators are stripped so the key and the
    // path never start with one.
    relativeName = new File(relativeName).getPath();
    while (relativeName.startsWith(File.separator)) {
      relativeName = relativeName.substring(1);
    }
    // A Java file outside the Java source tree whose package is not in the project package
    // (package ejbprovider) goes under its package without the project directories.
    if (suppressJavaDirectories && kJavaFileType.equalsIgnoreCase(fileType)
      && !content.toString().startsWith("package " + Generator.getProjectPackageName())) {
      relativeName = relativeName.replace(File.separator + Generator.getProjectDirectoryName()
        + File.separator, File.separator);
    }
    String key = useRootParentDir ? relativeName
      : rootDir.getName() + File.separator + relativeName;

    File baseDir = useRootParentDir ? rootParentDir : rootDir;
    if (inComponent) {
      // The component directory sits beside the root directory: &lt;root
      // parent&gt;/components/&lt;component&gt;.
      baseDir = new File(new File(rootParentDir, kComponentsDirName), component);
    }
    File file = new File(baseDir, relativeName);

    // The same bytes are written and checksummed, so the checksum matches the file on disk.
    byte[] bytes = encode(content.toString());
    file.getAbsoluteFile().getParentFile().mkdirs();
    try (OutputStream out = new FileOutputStream(file)) {
      out.write(bytes);
    } catch (IOException e) {
      // On a write failure no checksum is recorded and the callback is not told of the file.
      MsgFactory.msg(40140).arg(file.getPath()).report();
      return;
    }
    if (ModelGenCallbackSingleton.getInstance() != null) {
      // the host of the incremental model generation is told of the file
      ModelGenCallbackSingleton.getInstance().fileWrite(file);
    }

    CRC32 crc = new CRC32();
    crc.update(bytes);
    // CRC32 gives an unsigned value from 0 to 2^32-1, stored as a decimal string.
    String checksum = String.valueOf(crc.getValue());

    Map<String, Properties> byComponent = Generator.getChecksumByComponent();
    // Files outside the components directory are recorded under the null component key.
    String checksumComponent = inComponent ? component : null;
    Properties checksums = byComponent.get(checksumComponent);
    if (checksums == null) {
      checksums = new Properties();
      byComponent.put(checksumComponent, checksums);
    }
    checksums.put(key, checksum);
    Generator.getAllCheckSums().put(key, checksum);
    // Removing the key from the checksums read from disk marks the file as still generated.
    Generator.getChecksumsReadFromDisk().remove(key);
  }

  /**
   * Encodes the text: ASCII with unicode escapes for Java files, UTF-8
   * otherwise.
   */
  private byte[] encode(String text) {
    if (!kJavaFileType.equalsIgnoreCase(fileType)) {
      return text.getBytes(StandardCharsets.UTF_8);
    }
    StringBuilder escaped = new StringBuilder(text.length());
    for (int i = 0; i < text.length(); i++) {
      char c = text.charAt(i);
      if (c < 128) {
        escaped.append(c);
      } else {
        escaped.append(String.format("\\u%04x", (int) c));
      }
    }
    return escaped.toString().getBytes(StandardCharsets.US_ASCII);
  }
}
