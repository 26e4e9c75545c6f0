package norvora.util.tools.wsconnector;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Task;
import org.apache.tools.ant.types.FileSet;

/**
 * Ant task definition for the WsdlToXmi class.<br>
 * The task is used within the 'Build.xml' to produce the XML representations
 * for those Web Services that are to be used by the WebServices Connector
 * within the Notebooks.
 *
 */
public class WsdlToXmiAntTask extends Task {

  /**
   * Location of the wsconnector package.<br>
   * All WebServices files should be within this package and its sub packages.
   */
  private static final String kWSConnectorPackage = "wsconnector"; //$NON-NLS-1$

  /**
   * Error message.
   */
  private final static String kErrFileSetRequired =
    "at least one fileset element required"; //$NON-NLS-1$

  /**
   * Error message.
   */
  private final static String kErrOutDirAttributeRequired =
    "outdir attribute required"; //$NON-NLS-1$

  /**
   * Error message
   */
  private final static String kErrorModelNameCannotBeEmpty =
    "Model name cannot be empty"; //$NON-NLS-1$

  /**
   * List containing all the filesets for the current ant task.
   */
  private final List<FileSet> fileSets = new ArrayList<FileSet>();

  /**
   * Output directory to write XML files to.
   */
  private File outDir;

  /**
   * The Model name.
   */
  private String modelName;

  /**
   * Adds a fileset to this task.
   *
   * @param fileSet
   */
  public void addFileset(FileSet fileSet) {

    fileSets.add(fileSet);
  }

  /**
   * Sets the output directory for the current fileset.
   *
   * @param outDir the output directory
   */
  public void setOutdir(File outDir) {

    this.outDir = outDir;
  }

  /**
   * Sets the model name.
   *
   * @param modelName The model name.
   */
  public void setModelName(String modelName) {

    this.modelName = modelName;
  }

  /**
   * Executes this ant task.
   */
  public void execute() throws BuildException {

    // All three settings are checked before any file is processed, so a bad configuration fails
    // without partial output.
    if (fileSets.size() < 1) {
      throw new BuildException(kErrFileSetRequired);
    }
    if (outDir == null) {
      throw new BuildException(kErrOutDirAttributeRequired);
    }

    if (modelName == null || modelName.equals("")) { //$NON-NLS-1$

      throw new BuildException(kErrorModelNameCannotBeEmpty);
    }

    // Process each fileset within this ant task. A fileset is used to make it
    // easier to specify what files we wish to consider.
    for (Iterator<FileSet> it = fileSets.iterator(); it.hasNext();) {

      FileSet fileSet = it.next();
      String[] fileNames =
        fileSet.getDirectoryScanner(getProject()).getIncludedFiles();

      // Process each file within the current fileset. The fileset's directory is
      // the class root, and each Service class among the included files is
      // represented as a separate Web Service.
      for (int i = 0; i < fileNames.length; ++i) {

        // Convert the path of the file to a full qualified class name. The
        // class name is then used to generate and XML representation, if
        // required.
        String fileName = fileNames[i].substring(0,
            fileNames[i].lastIndexOf(".")).replace(File.separatorChar, '.'); //$NON-NLS-1$

        try {
          new WsdlToXmi(Class.forName(fileName), outDir, modelName).main();
        } catch (Exception e) {
          e.printStackTrace();
          throw new BuildException(e);

        }
      }

    }

  }

}
