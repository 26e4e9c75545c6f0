package norvora.util.tools;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.DirectoryScanner;
import org.apache.tools.ant.Project;
import org.apache.tools.ant.Task;
import org.apache.tools.ant.types.FileSet;

/**
 * Ant Target that will order the given workflow processes into major components. So that the server workflow changes can be easily inspected
 * to ensure that the right workflow processes are being used, e.g. that the overrides are in
 * the correct derived components.
 *
 * <pre>
 *  Usage: The output file is the file that the output will be written to. The fileset represents the workflow processes that will be included in the
 *             output file.
 *
 *         This will include all the fully version workflow process names, separated by spaces, in the format:
 *
 *                 component1/wfprocess_vX1.xml
 *                 ...
 *                 componentN/wfprocess_vXN.xml
 * </pre>
 *
 *
 */
public class AntOrderWorkflowByComponent extends Task {

  /**
   * Part of the error message that is displayed when
   * a file is missing from the component order.
   */
  private static final String kFileErrorMessagePart =
    "File '";

  /**
   * Part of the error message that is displayed when
   * a file is missing from the component order.
   */
  private static final String kAvailableComponentMessagePart =
    "' is not in any available component.";

  /**
   * The string that identifies the start of the version part of the file name.
   */
  private static final String kVersionIdentifier = "_v";

  /**
   * The string that identifies the start of the file extension.
   */
  private static final String kXmlExtension = ".xml";

  private File outputFile;

  private FileSet fileset;

  /**
   * @param outputFile
   */
  public void setOutputFile(File outputFile) {

    this.outputFile = outputFile;
  }

  /**
   * The list of files as a fileset
   * @param fileSet
   */
  public void addFileset(FileSet fileSet) {

    this.fileset = fileSet;
  }

  @Override
  public void execute() {

    if (fileset == null) {
      log("No input files specified. Nothing to process.", Project.MSG_INFO);
      return;
    }

    if (outputFile == null) {
      log("No output file specified. Nothing processed.", Project.MSG_INFO);
      return;
      // Nothing to do so return
    }
    log("output file: " + outputFile.getAbsolutePath(), Project.MSG_VERBOSE);

    DirectoryScanner scanner = fileset.getDirectoryScanner(getProject());

    String[] fileNames = scanner.getIncludedFiles();

    if (fileNames.length == 0) {
      log("Zero input files matched.", Project.MSG_INFO);
      return;
    }
    log(fileNames.length + " input files to process.", Project.MSG_INFO);

    // output the file to the file
    BufferedWriter out = null;
    try {
      // Any existing output file is overwritten, and text is written in the platform default
      // charset.
      out = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(outputFile),
          Charset.defaultCharset()));

      ProcessOverride filter;

      // Every file name must start with a component from the component order, or a BuildException
      // is thrown.
      filter =
          new ProcessOverride(Arrays.asList(fileNames),
              AntDependCall.getComponentOrder(getProject()));

      out.write(filter.toString());
    } catch (IOException e) {
      // I/O failures surface as RuntimeException, not BuildException.
      throw new RuntimeException(e);
    } finally {
      try {
        if (out != null) {
          out.close();
        }
      } catch (IOException e) {
        throw new RuntimeException(e);
      }
    }
  }

  /**
   * Provides a utility to provide the list of workflow processes after
   * resolving overrides between components.
   */
  public static final class ProcessOverride {

    /**
     * Keeps track of the processes to output
     */
    private final List<ProcessInformation> processes = new ArrayList<ProcessInformation>();

    /**
     * Removes any duplicate processes from the given list of process names.
     *
     * @param processFullNames the list of names of the workflow processes to remove
     *        the duplicates from.
     * @param componentOrder the component order definition
     */
    public ProcessOverride(List<String> processFullNames, List<String> componentOrder) {

      // fileList is ordered from low to high component elevation, then by full name.
      List<String> fileList = resolveComponentPrecedence(processFullNames, componentOrder);

      // Now we have a sorted list - so check for process overrides
      Iterator<String> iterator = fileList.iterator();
      while (iterator.hasNext()) {

        String nextFile = iterator.next();

        // Empty names are skipped before parsing, since parsing them would throw.
        if (nextFile.length() == 0) {
          continue;
        }

        // The name must look like component, separator, name, "_v", version, ".xml". For example,
        // "core/wf_v3.xml" with a '/' separator gives component "core", name "wf" and version 3.
        ProcessInformation currentProcess = new ProcessInformation(nextFile);

        // Only include the process unless it has been overridden in ANOTHER component
        ProcessInformation p = getProcess(currentProcess.getName());

        // Processes are visited from low to high component, so p comes from a component no higher
        // than the current one. It is the highest version held by the first component that added
        // this name.
        if (p == null) { // No other process exists in the filtered list

          processes.add(currentProcess);
        } else {

          // Every version from the same component is kept.
          if (p.getComponent().equals(currentProcess.getComponent())) { // Not overridden in another component
            processes.add(currentProcess);
          } else {
            // The process is overridden in another component so compare the versions
            if (p.getVersion() > currentProcess.getVersion()) {

              processes.add(currentProcess);
            }
          }
        }
      }
    }

    /**
     * Resolve the component level rules.
     *
     * @param processNames a List containing file names
     * @param componentOrder the component order definition
     * @return an list containing file names in the correct order
     */
    private List<String> resolveComponentPrecedence(List<String> processNames,
        List<String> componentOrder) {

      // Remove any duplicates in the original list
      Set<String> removeDuplicates = new HashSet<String>();
      // Duplicate full names are dropped first. The HashSet loses the input order, which the sort
      // below re-establishes.
      removeDuplicates.addAll(processNames);
      List<String> fileNamesList = new ArrayList<String>(removeDuplicates);

      // The order is reversed, so higher components and later names come first.
      Comparator<String> comparator =
          Collections.reverseOrder(new ComponentPrecedenceComparator(componentOrder));

      // Sort files by component precedence
      Collections.sort(fileNamesList, comparator);

      // Keys are simple names, which still include the version, so different versions of one
      // process stay separate. A later entry with the same simple name replaces the earlier one,
      // so the one sorted last is kept.
      Map<String, String> fileMap = new HashMap<String, String>();

      // Create a new map based on the list.
      Iterator<String> iterator = fileNamesList.iterator();
      while (iterator.hasNext()) {
        String fileName = iterator.next();
        fileMap.put(new File(fileName).getName(), fileName);
      }

      // The comparator maps each simple-name key back to its full name, giving low-to-high
      // component order, then full name. Every key comes from fileMap, so the lookup never yields
      // null here.
      Comparator<String> tc = new ComponentPrecedenceComparator(fileMap, componentOrder);
      TreeMap<String, String> valueSort = new TreeMap<String, String>(tc);
      valueSort.putAll(fileMap);

      return new ArrayList<String>(valueSort.values());
    }

    /**
     * Checks if the given process has been loaded.
     *
     * @param processName the process name to check.
     * @return {@code null} if the process has not been loaded previously, otherwise the process that was loaded earlier.
     */
    private ProcessInformation getProcess(String processName) {

      // This relies on processes being grouped by component, as the constructor adds them in
      // sorted order. The scan stops at the first different component after a match.
      ProcessInformation answer = null;

      for (ProcessInformation nextProcess : processes) {

        if (!nextProcess.getName().equals(processName)) {
          // Not the same process so skip.
          continue;
        } else {

          if (answer == null) { // Not been set so set it

            answer = nextProcess;
          } else {

            if (!answer.getComponent().equals(nextProcess.getComponent())) {
              // Different component so stop looking

              break;
            } else { // Component is the same so check the version

              if (answer.getVersion() < nextProcess.getVersion()) {

                answer = nextProcess;
              }
            }
          }
        }
      }
      return answer;
    }

    @Override
    public String toString() {

      StringBuffer answer = new StringBuffer();
      for (ProcessInformation nextProcess : processes) {

        answer.append(nextProcess.getFullName() + " ");
      }

      // Names are space separated and trim drops the trailing space. No processes gives an empty
      // string.
      return answer.toString().trim();
    }

    /**
     * A comparator for sorting a {@link List} of files based on versioning/component precedence
     * rules.
     */
    private static final class ComponentPrecedenceComparator implements Comparator<String> {

      /**
       * The components in the component order.
       */
      private final List<String> components;
      private final Map<String, String> map;

      /**
       * Create a new component precedence rules comparator, using the given list of components to use
       * for comparison.
       *
       * @param components the list of components to use for comparison (from low to high
       *        elevation)
       */
      ComponentPrecedenceComparator(List<String> components) {

        // Without a map, the compared strings are the full names themselves.
        this(null, components);
      }

      /**
       * Creates a comparator to use the given map to dereference the values in the map.
       *
       * @param map a mapping from a simple file name to the full file name
       * @param components the list of components to use for comparison (from low to high
       *        elevation)
       */
      public ComponentPrecedenceComparator(Map<String, String> map, List<String> components) {

        this.map = map;
        this.components = components;
      }

      /**
       * Compares its two string arguments for order. Returns a negative integer, zero, or a positive
       * integer as the first argument is less than, equal to, or greater than the second.
       *
       * @param objectOne the first object to be compared.
       * @param objectTwo the second object to be compared.
       * @return a negative integer, zero, or a positive integer as the first argument is less than,
       *         equal to, or greater than the second.
       */
      public int compare(String objectOne, String objectTwo) {

        // Components compare by their position in the order, lowest first. Ties fall back to the
        // full name, so distinct names never compare equal and the TreeMap keeps every key.
        String fileName1 = objectOne;
        // If a map then get the filename
        if (map != null) {
          fileName1 = map.get(objectOne);
        }

        // Strip filename off String and extract component.
        String component1 = fileName1.substring(0, fileName1.indexOf(File.separator));

        if (!components.contains(component1)) {

          throw new BuildException(kFileErrorMessagePart + fileName1
              + kAvailableComponentMessagePart);
        }

        String fileName2 = objectTwo;
        // If a map then get the filename
        if (map != null) {
          fileName2 = map.get(objectTwo);
        }

        // Strip filename off String and extract component.
        String component2 = fileName2.substring(0, fileName2.indexOf(File.separator));

        if (!components.contains(component2)) {

          throw new BuildException(kFileErrorMessagePart + fileName2
              + kAvailableComponentMessagePart);
        }

        // Compare component order
        int c = components.indexOf(component1) - components.indexOf(component2);

        if (c == 0) { // Components are the same so compare the file.

          c = fileName1.compareTo(fileName2);
        }
        return c;
      }
    }

    /**
     * Utility class to contain the component and version of this workflow process.
     */
    private static final class ProcessInformation {

      /**
       * The full name of the process.
       */
      private final String processFullName;

      /**
       * Constructs an holder for information for this process.
       *
       * @param processFullName the full name of the process to hold information for. The full process
       *        name is expected to be of the form {@code component/<name>_v<version>.xml}
       */
      ProcessInformation(String processFullName) {

        this.processFullName = processFullName;
      }

      /**
       * The full name of the process held by this instance.
       *
       * @return the full name of the process held by this instance.
       */
      String getFullName() {

        return processFullName;
      }

      /**
       * The component in the full name of the process held by this instance.
       *
       * @return the component part of the full name of the process held by this instance.
       */
      String getComponent() {

        // This is the text before the first separator; a name without one makes substring throw.
        return processFullName.substring(0, processFullName.indexOf(File.separator));
      }

      /**
       * The name part in the full name of the process held by this instance.
       *
       * @return the name part of the full name of the process held by this instance.
       */
      String getName() {

        // lastIndexOf keeps an earlier "_v" inside the name, e.g. "core/my_vat_v2.xml" gives
        // "my_vat".
        return processFullName.substring(processFullName.lastIndexOf(File.separator) + 1,
            processFullName.lastIndexOf(kVersionIdentifier));
      }

      /**
       * The version number in the full name of the process held by this instance.
       *
       * @return the version number in the full name of the process held by this instance.
       */
      int getVersion() {

        // The text between the last "_v" and ".xml" must be an integer, otherwise parseInt throws
        // NumberFormatException.
        return Integer.parseInt(processFullName.substring(processFullName.lastIndexOf(kVersionIdentifier) +
            kVersionIdentifier.length(),
            processFullName.lastIndexOf(kXmlExtension)));
      }
    }
  }
}
