/*
 * Runs the custom-function metadata merger on two components that both define "age", and checks
 * that the definition from the component named in -servercomponentorder wins, while functions
 * found only in core are still carried into the merged file.
 */
package norvora.util.tools.customfunctions;

import static norvora.util.tools.AntTasksTest.read;
import static norvora.util.tools.AntTasksTest.write;
import static org.junit.Assert.assertEquals;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class MergeCustomFunctorMetaDataTest {

  @Rule
  public TemporaryFolder tmp = new TemporaryFolder();

  @Test
  public void mergesFunctionsOfAllComponents() throws Exception {
    File srv = tmp.newFolder("srv");
    write(srv, "components/core/rulesets/functions/CustomFunctionMetaData.xml", "<CustomFunctions>"
      + "<CustomFunction name=\"isAdult\" class=\"core.IsAdult\"><returns type=\"Boolean\"/></CustomFunction>"
      + "<CustomFunction name=\"age\" class=\"core.Age\"/></CustomFunctions>");
    write(srv, "components/custom/rulesets/functions/CustomFunctionMetaData.xml", "<CustomFunctions>"
      + "<CustomFunction name=\"age\" class=\"custom.Age\"/><CustomFunction name=\"fullName\" class=\"custom.Name\"/>"
      + "</CustomFunctions>");
    File out = new File(tmp.getRoot(), "merged.xml");
    // Only custom is named in the order, yet core's isAdult is expected in the output, and
    // custom.Age must replace core.Age.
    MergeCustomFunctorMetaData.main(new String[] {"-serverdirectory", srv.getPath(), "-outfile", out.getPath(),
      "-servercomponentorder", "custom"});

    // Entries are expected in name order (age, fullName, isAdult), with attributes written class
    // before name; whitespace between tags is stripped from the output first, so only structure
    // and order are compared.
    assertEquals("<CustomFuctions><CustomFunction class=\"custom.Age\" name=\"age\"/>"
      + "<CustomFunction class=\"custom.Name\" name=\"fullName\"/><CustomFunction class=\"core.IsAdult\" "
      + "name=\"isAdult\"><returns type=\"Boolean\"/></CustomFunction></CustomFuctions>",
      read(out).replaceAll(">\\s+<", "><").trim());
  }
}
