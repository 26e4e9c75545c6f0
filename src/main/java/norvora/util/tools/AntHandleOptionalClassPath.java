package norvora.util.tools;

import norvora.util.resources.StringUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

import org.apache.tools.ant.Task;
import org.apache.tools.ant.taskdefs.Copy;
import org.apache.tools.ant.types.FileSet;

/**
 * Handle the Optional Classpath for an Ant Build. This is where one of the builds may
 * require an optional classpath in order to locate jars used by the build.
 *
 * This task copies the jar files requested by the build file into an output directory
 * and a property is set to the space separated list of their file names to allow them
 * to be included in path lists.
 */
public class AntHandleOptionalClassPath extends Task {

  /** name of the property to set */
  private String toName;

  /** path list of files to copy */
  private String from;

  private File outDir;

  private final List<FileSet> fileSets = new ArrayList<FileSet>();

  /**
   * @param toName
   */
  public void setTo(String toName) {

    this.toName = toName;
  }

  /**
   * @param fileSet
   */
  public void addFileset(FileSet fileSet) {

    fileSets.add(fileSet);
  }

  /**
   * @param outDir
   */
  public void setOutDir(File outDir) {

    this.outDir = outDir;
  }

  /**
   * @param from if a file is given and is not a property then it is copied
   */
  public void setFrom(String from) {

    this.from = from;
  }

  @Override
  public void execute() {

    StringBuffer outputProperty = new StringBuffer();
    // One Copy task is reused, so its file and target directory are set again before every
    // execute.
    Copy copyTask = new Copy();
    copyTask.setProject(getProject());
    copyTask.setTaskName("copy");

    // A null or empty value is ignored. So is a value starting with "$", which is taken as an
    // unresolved property reference.
    if (!StringUtil.isNullOrEmpty(from) && !from.startsWith("$")) {

      // Canonicalise the from name by converting to
      // UNIX forward slashes
      from = StringUtil.replace(from, "\\", "/");

      // Backslashes are already forward slashes here, so the text after the last '/' is the simple
      // file name. For example, on Windows "lib\a.jar;lib\b.jar" adds "a.jar b.jar ".
      StringTokenizer st = new StringTokenizer(from, File.pathSeparator);

      while (st.hasMoreTokens()) {

        String token = st.nextToken();

        outputProperty.append(token.substring(token.lastIndexOf('/') + 1));

        outputProperty.append(" ");

        copyTask.setFile(new File(token));
        copyTask.setTodir(this.outDir);
        // Flattening copies each file straight into outDir under the simple name that goes into
        // the property.
        copyTask.setFlatten(true);
        copyTask.execute();
      }
    }

    // iterate through all the jars and then add them to the buffer
    // and then use the buffer to set the property
    for (FileSet directory : fileSets) {

      String[] files = directory.getDirectoryScanner(getProject()).getIncludedFiles();

      for (String file : files) {

        // Scanner names use the platform separator, unlike the normalised from list.
        outputProperty.append(file.substring(file.lastIndexOf(File.separator) + 1));
        outputProperty.append(" ");

        // Copy the file to a output directory to allow it to be located
        copyTask.setFile(new File(directory.getDir(), file));
        copyTask.setTodir(this.outDir);
        copyTask.setFlatten(true);
        copyTask.execute();
      }
    }

    // The property is always set, even to an empty string; a non-empty value ends with a trailing
    // space.
    getProject().setProperty(this.toName, outputProperty.toString());
  }
}
