package norvora.util.tools.message;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.io.Reader;
import java.nio.charset.Charset;
import java.util.Enumeration;
import java.util.PropertyResourceBundle;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Task;
import org.apache.tools.ant.types.FileSet;

/**
 * Ant task for generating message classes for Eclipse plugins. For each
 * properties file a class extending NLS is generated, as follows -
 * 
 * <code>public class BidiTextMessageKeys extends NLS {
 *   private static final String kBundleName = "msgs.bidiText.bidiTextMessages";
 *   static {
 *     NLS.initializeMessages(kBundleName, BidiTextMessageKeys.class);
 *   }
 *   
 *   public static String norvora_bidi_text_punctuation_question_mark;
 *   public static String norvora_bidi_text_punctuation_exclamation_mark;
 * }</code> The
 * <code>kBundleName</code> variable stores the location where to look for the
 * bundle file.
 */
public class GeneratePluginMessages extends Task {
  /**
   * The fully qualified name is written into the generated source, so the generated file needs no
   * import.
   */
  private static final String kNLSClassName = "org.eclipse.osgi.util.NLS"; //$NON-NLS-1$

  private FileSet fileset;

  private File outdir;

  /**
   * Sets output directory.
   * <p>
   * 
   * @param dir Output directory.
   */
  public void setOutdir(File dir) {
    this.outdir = dir;
  }

  /**
   * Adds a fileset.
   * <p>
   * 
   * @param set Fileset to add.
   */
  public void addFileset(FileSet set) {
    // Only one fileset is kept; a second nested fileset replaces the first.
    fileset = set;
  }

  /**
   * Executes this task.
   * 
   * @exception BuildException Build failed.
   */
  public void execute() throws BuildException {
    String[] fileNames;
    String fileName;
    File inputFile;

    if (fileset == null) {
      throw new BuildException("fileset attribute required");
    }

    if (outdir == null) {
      throw new BuildException("outdir attribute required");
    }

    fileNames = fileset.getDirectoryScanner(getProject()).getIncludedFiles();
    File inDir = fileset.getDir(getProject());

    for (int i = 0; i < fileNames.length; i++) {
      // Process one file.
      fileName = new File(inDir, fileNames[i]).toString();
      inputFile = new File(fileName);
      Reader fi = null;

      try {
        // This reader is only opened and closed; processInput reads the file through its own
        // stream.
        fi = new InputStreamReader(new FileInputStream(inputFile),
            Charset.defaultCharset());
      } catch (FileNotFoundException e) {
        throw new BuildException(e);
      }
      String path = "";
      int cutlength = fileset.getDir(getProject()).toString().length();
      // Skips the fileset directory plus six more characters and drops the last eleven. For
      // "msgs/a/B.properties" under the directory, this leaves "a/B", because the path separator
      // after the directory, "msgs/" and ".properties" (11 chars) are all cut. Files must
      // therefore sit one directory below the fileset root and end in ".properties".
      path = inputFile.getAbsolutePath().substring(cutlength + 6,
          inputFile.getAbsolutePath().length() - 11);

      try {
        processInput(inputFile, path);
        fi.close();
      } catch (IOException e) {
        try {
          fi.close();
        } catch (IOException e1) {
          e1.printStackTrace();
        }
        e.printStackTrace();
        throw new BuildException(e);
      }
    }

  }
  
  /**
   * Process one location bundle file parsing out the necessary values required
   * for the Eclipse NLS message class file to be generated.
   * 
   * @param inputFile The .properties file.
   * @param path The package path and class name of the generated class.
   * 
   * @throws IOException If reading or writing fails.
   */
  private void processInput(File inputFile, String path) throws IOException {
    System.out.println(inputFile);
    System.out.println(path);
    PropertyResourceBundle props = new PropertyResourceBundle(
        new FileInputStream(inputFile));

    /*
     * We compose each message class to be in the package directory with a class
     * name taken from the last path segment. The class is written to a file of
     * the same name with extension .java in the package directory.
     */
    String generateDirectory = path.substring(0,
        path.lastIndexOf(File.separator));
    // path must contain a separator, because the package is everything before the last one.
    // Otherwise lastIndexOf returns -1 and substring throws.
    String fileName = path.substring(path.lastIndexOf(File.separator) + 1);
    File packageDir = new File(outdir, generateDirectory);
    packageDir.mkdirs();
    File outputJavaFile = new File(packageDir, fileName + ".java");

    System.out.println(outputJavaFile);
    FileOutputStream outputJavaFStream = null;
    try {
      outputJavaFStream = new FileOutputStream(outputJavaFile);
    } catch (FileNotFoundException e) {
      throw new BuildException(e);
    }
    PrintStream outputJavaStream = new PrintStream(outputJavaFStream, false,
        Charset.defaultCharset().toString());

    // Template external boilerplate text.
    outputJavaStream
        .println("/*\n * Generated by Acme Suite Generator. \n *\n * Licensed Materials - Property of Acme Corp.\n * Generator Copyright Acme Corp 1999, 2012. All Rights Reserved.\n *\n * US Government User Restricted Rights - Use, duplication\n * restricted by GSA ADP Schedule Contract with Acme Corp.\n */\n");

    // Body.
    outputJavaStream
        .println("package " + generateDirectory.replace(File.separator, ".")
            + ";");
    outputJavaStream.println();
    // Generated title for class.
    outputJavaStream.println("/** Generated infrastructure message file. */ ");
    outputJavaStream.println("public class " + fileName + " extends "
        + kNLSClassName + " {");
    outputJavaStream.println();
    outputJavaStream.println("  /** Bundle Name. */ ");
    outputJavaStream.println("  private static final String kBundleName = \""
        + path.replace(File.separator, ".") + "\";");
    outputJavaStream.println();
    outputJavaStream.println("  static {\n"
        + "    org.eclipse.osgi.util.NLS.initializeMessages(kBundleName, "
        + fileName + ".class);\n" + "  }");
    outputJavaStream.println();

    Enumeration<String> keys = props.getKeys();
    while (keys.hasMoreElements()) {
      String key = keys.nextElement();
      outputJavaStream.println("  /** Value is "
          + props.getString(key)
          + ". */ ");
      // Every key becomes a Java field name, so keys must be valid Java identifiers.
      outputJavaStream.println("  public static String " + key + ";");
      outputJavaStream.println();
    }
    outputJavaStream.println("}");
    outputJavaStream.flush();
    outputJavaStream.close();
  }
}
