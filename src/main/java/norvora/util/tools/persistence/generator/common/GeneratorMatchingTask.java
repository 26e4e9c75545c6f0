package norvora.util.tools.persistence.generator.common;

import java.io.File;
import java.io.IOException;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.DirectoryScanner;
import org.apache.tools.ant.Project;
import org.apache.tools.ant.taskdefs.MatchingTask;
import org.xml.sax.SAXException;

/**
 * Base code generator class.
 */
public abstract class GeneratorMatchingTask extends MatchingTask {

  /** The base source directory from which input files are taken. */
  private String basedir;

  /** The base directory where generated classes are to be stored. */
  private String outputDir;

  /**
   * {@inheritDoc}
   *
   * @see org.apache.tools.ant.Task#execute()
   */
  @Override
  public void execute() throws BuildException {

    // Every included file is still processed after a failure, so all errors are logged before the
    // build fails.
    boolean errorsOccurred = false;

    // Both directories are checked before any file is scanned, so nothing is generated with a
    // partial configuration.
    if (outputDir == null)
      throw new BuildException(
          "Must set attribute outputDir to the "
              + "location of the "
              + "directory where generated code will be written.");

    if (basedir == null)
      throw new BuildException("basedir not set");

    final File fBaseDir = new File(basedir);

    final DirectoryScanner ds = getDirectoryScanner(fBaseDir);

    String[] files;
    files = ds.getIncludedFiles();
    for (final String fileString : files) {
      final File file = new File(fBaseDir, fileString);

      try {
        generateCode(file);
      } catch (final Exception e) {
        errorsOccurred = true;
        log(e, Project.MSG_ERR);
      }
    }

    // Fails once at the end if any file failed.
    if (errorsOccurred)
      throw new BuildException("One or more errors occurred during generation.");
  }

  /**
   * Generates code from the XML file specified.
   *
   * @param xmlFile
   *            the XML file
   * @throws IOException
   *             for IO exceptions
   * @throws SAXException
   *             for exceptions with XML parsing
   */
  protected abstract void generateCode(File xmlFile) throws IOException,
      SAXException;

  protected String getOutputDir() {
    return outputDir;
  }

  /**
   * The base source directory from which input files are taken.
   *
   * @param basedir
   *            the base dir
   */
  public void setBasedir(final String basedir) {

    this.basedir = basedir;
  }

  /**
   * The base directory where generated classes are to be stored.
   *
   * @param outputDir
   *            the output dir
   */
  public void setOutputDir(final String outputDir) {

    this.outputDir = outputDir;
  }

}
