/*
 * Runs the ModelCompare and XMLCompare main methods on model files that differ in one class option
 * value, and asserts on their printed report. The capture helper folds a thrown exception into the
 * same output, so the end of XMLCompare's report can be checked together with the exception it
 * raises.
 */
package norvora.util.tools;

import static norvora.util.tools.AntTasksTest.captured;
import static norvora.util.tools.AntTasksTest.write;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import norvora.util.tools.util.XMLCompare;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** ModelCompare and XMLCompare on two models differing in one option. */
public class CompareToolsTest {

  @Rule
  public TemporaryFolder tmp = new TemporaryFolder();

  /**
   * A prefix of "n:" puts every element in the n namespace declared on the root. An empty prefix
   * gives plain element names.
   */
  static String model(String prefix, String value) {
    return "<" + prefix + "MODEL xmlns:n='urn:n'><" + prefix + "CLASS NAME='C' QUID='q1'><" + prefix
        + "CLASS.OPTION NAME='AUDIT_FIELDS' VALUE='" + value + "'/></" + prefix + "CLASS></" + prefix + "MODEL>";
  }

  /** Runs the tool's main and returns what it printed, plus the message of what it threw. */
  static String capture(String tool, String... args) throws Exception {
    return captured(() -> {
      try {
        if (tool.equals("ModelCompare")) {
          ModelCompare.main(args);
        } else {
          XMLCompare.main(args);
        }
      } catch (Exception e) {
        // The message is printed after whatever the tool already wrote, for example "Exception:
        // Comparison aborted" at the end of XMLCompare's output.
        System.out.print("Exception: " + e.getMessage());
      }
    });
  }

  @Test
  public void modelCompare() throws Exception {
    String a = write(tmp.getRoot(), "a.xml", model("", "true")).getPath();
    String b = write(tmp.getRoot(), "b.xml", model("", "false")).getPath();
    assertTrue(capture("ModelCompare", a, a).contains("# of differences reported: 0"));
    String out = capture("ModelCompare", a, b);
    assertTrue(out, out.contains("[VALUE:<true> != <false>]> ### CLASS.OPTION"));
    assertTrue(out.contains("# of differences reported: 1"));
    // the associations of a shadow class are gathered from both models
    String shadow = write(tmp.getRoot(), "s.xml", "<MODEL><CLASS NAME='Shadow' STEREOTYPE='shadow' QUID='s1'>"
        + "<CLASS.ASSOCIATION QUID='a1' STEREOTYPE=''><CLASS.ASSOCIATION.ROLE NAME='r' CLASS='C' QUIDU='q1'/>"
        + "<CLASS.ASSOCIATION.ROLE NAME='' CLASS='Shadow' QUIDU='s1'/></CLASS.ASSOCIATION></CLASS></MODEL>").getPath();
    out = capture("ModelCompare", shadow, shadow);
    assertTrue(out, out.contains("association count: 1, 1") && !out.contains("Not matched"));
  }

  @Test
  public void xmlCompare() throws Exception {
    String a = write(tmp.getRoot(), "a.xml", model("n:", "true")).getPath();
    String b = write(tmp.getRoot(), "b.xml", model("n:", "false")).getPath();
    // Identical files produce no output at all, and no exception.
    assertEquals("", capture("XMLCompare", a, a));
    String out = capture("XMLCompare", a, b);
    assertTrue(out, out.contains("element 'CLASS.OPTION' at line 1"));
    assertTrue(out.contains("different values for attribute 'VALUE': 'true', 'false'"));
    assertTrue(out.endsWith("Exception: Comparison aborted"));
  }
}
