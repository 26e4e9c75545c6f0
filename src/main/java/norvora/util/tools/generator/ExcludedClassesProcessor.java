package norvora.util.tools.generator;

import norvora.util.exception.AppException;
import norvora.util.message.INFRASTRUCTURE;
import norvora.util.tools.generator.message.GeneratorException;
import norvora.util.tools.generator.message.MsgFactory;
import norvora.util.tools.generator.model.UMLClass;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;

/**
 * Manages the exclusion of classes from the model generation process. All
 * classes and operations that should be ignored and not used in the model
 * generation process are listed in the excluded classes file, one fully
 * qualified name per line.
 */
public final class ExcludedClassesProcessor {

  // ------------------------------------------------------------------------

  /** Private Constructor. */
  private ExcludedClassesProcessor() {
  }

  // ------------------------------------------------------------------------

  /**
   * Holds the collection of full names of classes and operations to be
   * excluded. Each time an entry is found it is added to the
   * stUsedEntriesHashSet collection so that the user can find out the
   * entries which <b>haven't</b> been found.
   */
  private static LinkedList<String> stListFullyQualifiedNamesOfExcludedClassesAndOps =
    new LinkedList<String>();

  // ------------------------------------------------------------------------

  /**
   * Holds the collection of full names of classes that were found.
   */
  private static HashSet<String> stUsedEntriesHashSet = new HashSet<String>();

  // ------------------------------------------------------------------------

  /**
   * String with FILE COMMENTS prefix.
   */
  private static final String kCommentsPrefix = "#";

  // ------------------------------------------------------------------------

  /**
   * Populates excluded classes collection from file.
   *
   * @param filePathName
   * The name and the path of the file
   * containing the list of classes to be ignored during model generator
   * process.
   *
   * @throws GeneratorException
   *           If errors occur processing the file.
   */
  static void populateExcludedClassesCollections(String filePathName)
    throws GeneratorException {

    /** file containing the classes to be excluded */
    File suppressedClassesFile = new File(filePathName);

    // A missing file is not an error: nothing is reported and the exclusion list stays as it was,
    // so every lookup returns false.
    if (suppressedClassesFile.exists()) {

      MsgFactory.msg(15230).arg(suppressedClassesFile.getAbsolutePath())
          .report(); // Report to user

      Reader fr = null; // Reader

      // The file is always decoded as UTF-8, whatever the platform default, so the same file
      // yields the same names on every machine.
      try {
        fr = new InputStreamReader(new FileInputStream(suppressedClassesFile),
            "UTF-8");

      } catch (FileNotFoundException e) {
        e.printStackTrace(System.out);
        MsgFactory.msg(40260).arg("" + suppressedClassesFile.getAbsolutePath())
            .report();
        // The declared GeneratorException is not used here; an unreadable file ends the run
        // through an unchecked exception after the message is reported.
        throw new RuntimeException(e.getMessage());

      } catch (UnsupportedEncodingException e) {
        AppException ae = new AppException(
            INFRASTRUCTURE.RUN_ID_UNSUPPORTED_ENCODING, e);
        ae.arg("UTF-8");
        // The encoding failure is wrapped in an AppException only to build its message; the
        // unchecked exception carries the text, not the cause.
        throw new RuntimeException(ae.getMessage());
      }
      // Buffered reader
      BufferedReader classesToBeExcluded = new BufferedReader(fr);

      // to know if a record was found
      String strRecord;

      try {

        // Entries are appended in file order and duplicates are kept; calling this method again
        // adds to the list without clearing it.
        while ((strRecord = classesToBeExcluded.readLine()) != null) {

          // Only a truly empty line is skipped here; a line of blanks is trimmed to empty below
          // and then added to the list as an empty name.
          if (strRecord.equals("")) { // Got empty line, just continue

            continue;
          } else {
            // Trimming comes before the comment test, so an indented "#" line is still treated as
            // a comment.
            strRecord = strRecord.trim();
          }

          if (strRecord.startsWith(kCommentsPrefix)) { // Got a comment

            continue;
          }

          // The record always contains a fully qualified name
          String qualifiedNameForOperation = strRecord;

          // Add the qualified name to the excluded list
          stListFullyQualifiedNamesOfExcludedClassesAndOps
            .add(qualifiedNameForOperation);
        }

        // Closing the buffered reader also closes the underlying reader, so the second close has
        // no further effect.
        classesToBeExcluded.close();
        fr.close();
      } catch (IOException e) { // Error while reading from file
        // A read error keeps the entries read so far and is only reported; processing carries on
        // with a partial list.
        try {
          classesToBeExcluded.close();
        } catch (IOException e1) {
          // do nothing as we're already dealing
          // with a processing problem
        }

        e.printStackTrace(System.out);
        MsgFactory.msg(40260).arg("" + suppressedClassesFile.getAbsolutePath())
            .report();
      }
    }
  }

  // ------------------------------------------------------------------------

  /**
   * Checks for unused entries in the excluded classes file.
   *
   * @throws GeneratorException
   *           if errors occur when checking for unused entries.
   */
  static void checkForUnusedEntries() throws GeneratorException {

    // All entries that have been added to stUsedEntriesHashSet have been
    // found; the rest have not been found.
    Iterator<String> providedEntriesIterator = stListFullyQualifiedNamesOfExcludedClassesAndOps
      .iterator();
    // Only meaningful after all lookups are done, since an entry counts as used only once a lookup
    // has matched it.
    String currentEntry;
    while (providedEntriesIterator.hasNext()) {
      currentEntry = providedEntriesIterator.next().toString();

      // Matching is exact, so an entry that differs only in case or spacing from the looked-up
      // name is always reported as unused.
      if (!stUsedEntriesHashSet.contains(currentEntry)) {
        MsgFactory.msg(21080).arg(currentEntry).report();
      }
    }
  }

  // ------------------------------------------------------------------------
  /**
   * Check if the fully qualified class name or operation name exists in the
   * excluded class collection. Fully qualified names for operations should be
   * handled differently. See
   * {@link ExcludedClassesProcessor#getFullyQualifiedNameForOperation(UMLClass, String)}
   * for more details.
   *
   * @param fullyQualifiedName
   *          The fullyQualifiedName should be the fully qualified
   *          name for the the class or the class name itself,
   *          depending on which format was used in the suppressed
   *          classes files. The method does not check for the
   *          formatting of the qualified name.
   * @param isOperation
   *          True if the qualified name is for an operation and false
   *          otherwise
   * @return True if the class is found in the excluded class
   *         collection and false otherwise.
   */
  public static boolean isQualifiedNameInExcludedClassesCollection(
    String fullyQualifiedName, boolean isOperation) {
    String qualifiedName = fullyQualifiedName;

    if (isOperation) {
      // Operation entries in the file must end in "()", for example "pkg::Cls::op()", while the
      // caller passes the name without it.
      qualifiedName = qualifiedName + "()";
    }

    // A linear search over the list; the same name may be marked used any number of times, the set
    // keeps it once.
    if (stListFullyQualifiedNamesOfExcludedClassesAndOps
      .contains(qualifiedName)) {
      stUsedEntriesHashSet.add(qualifiedName);

      return true;
    }
    return false;
  }

  // ------------------------------------------------------------------------
  /**
   * Gets the fully qualified name for the operation, in a format that
   * conforms to the excluded classes or operations file. It is: the fully
   * qualified name of the class, followed by '::' followed by the operation
   * name.
   *
   * @param operationParentClass
   *          the class to which the operation belongs to
   * @param operationName
   *          the name of the operation
   * @return qualified name fully qualified name for the operation
   */
  public static String getFullyQualifiedNameForOperation(
    UMLClass operationParentClass, String operationName) {
    // For a class "a::B" and operation "run" this gives "a::B::run"; the "()" suffix is added at
    // lookup time, not here.
    String fullyQualifiedNameForOperation = operationParentClass
      .getQualifiedName()
      + "::" + operationName;

    return fullyQualifiedNameForOperation;
  }

}
