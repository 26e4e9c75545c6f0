package norvora.util.tools;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Project;
import org.apache.tools.ant.Task;
import org.apache.tools.ant.taskdefs.optional.depend.Depend;
import org.apache.tools.ant.types.FileSet;
import org.apache.tools.ant.types.Path;

/**
 * Ant Task to wrap {@link Depend}
 *
 * Taking as input a set of file sets.
 *
 * The included sub directories of each {@code FileSet} are added to the
 * source path given to {@link Depend}.
 *
 */
public class AntDependWrapper extends Task {

  private final List<FileSet> fileSets = new ArrayList<FileSet>();

  private Path classpath;

  private Path destDir;

  private boolean closure;

  private File cache;

  @Override
  public void execute() {

    // With no fileset, Depend is never run.
    if (fileSets.size() < 1) {
      log("No fileset specified. Nothing to process.", Project.MSG_INFO);
      return;
    }

    Project project = getProject();
    Path sourcePath = new Path(project);

    // For each fileSet specified
    Iterator<FileSet> iterator = fileSets.iterator();

    while (iterator.hasNext()) {

      FileSet fileSet = iterator.next();
      File inDir = fileSet.getDir(project);

      // Add any included sub dirs to the source path,
      // otherwise add the fileset directory itself
      String[] directoryArray = fileSet.getDirectoryScanner(project).getIncludedDirectories();
      // Each included subdirectory becomes its own source path entry. The fileset's base directory
      // is used only when the scanner reports none.
      if (directoryArray.length > 0) {

        for (int i = 0; i < directoryArray.length; i++) {

          String directoryName = new String(directoryArray[i]);

          // addExisting leaves out entries that do not exist on disk.
          sourcePath.addExisting(new Path(project, inDir + File.separator + directoryName));
        }
      } else {

        sourcePath.addExisting(new Path(project, inDir.getPath()));
      }
    }
    // Now get Ant to scan its classpath, jars and java-files
    // to match up dependencies
    callDepend(sourcePath, project);
  }

  /**
   * @param sourcePath {@link Path} to Ant {@link Depend}'s {@code srcdir}
   * @param project {@link Project} to run the {@link Depend} task against
   * @throws BuildException thrown up from Ant appropriately
   */
  private void callDepend(Path sourcePath, Project project) throws BuildException {

    Depend depend = new Depend();
    // Depend is built directly rather than through the project, so its project and task name are
    // set here for it to run and log under "depend".
    depend.setProject(project);
    depend.setTaskName("depend");

    // Set Ant Task parameters
    depend.setCache(this.cache);
    // Attributes that were never set reach Depend as null.
    depend.setClasspath(this.classpath);
    depend.setClosure(this.closure);
    depend.setDestDir(this.destDir);
    depend.setSrcdir(sourcePath);

    // Call Ant task here
    depend.execute();
  }

  /**
   * @param classpath
   */
  public void setClasspath(Path classpath) {

    this.classpath = classpath;
  }

  /**
   * @param closure
   */
  public void setClosure(boolean closure) {

    this.closure = closure;
  }

  /**
   * @param cache
   */
  public void setCache(File cache) {

    this.cache = cache;
  }

  /**
   * Sets the destination directory. File names are computed
   * from the source files and this path
   *
   * @param destDir the destination directory
   */
  public void setDestdir(Path destDir) {

    this.destDir = destDir;
  }

  /**
   * The set of files to be dependent
   */
  public void addFileset(FileSet fileSet) {

    fileSets.add(fileSet);
  }
}
