/*
 * Compares two DMX table files keyed by the ID column named in a primary-key file, and checks the
 * printed differences. Row 2 differs in NAME and row 3 exists only in the first file; the expected
 * output has no line for row 4, which exists only in the second file.
 */
package norvora.util.tools.resources;

import static norvora.util.tools.AntTasksTest.captured;
import static norvora.util.tools.AntTasksTest.write;
import static org.junit.Assert.assertEquals;

import java.io.File;

import org.junit.Test;

public class DMXCompareTest {

  private static String row(final String id, final String name) {
    return "<row><attribute name='ID'><value>" + id + "</value></attribute>"
      + "<attribute name='NAME'><value>" + name + "</value></attribute></row>";
  }

  @Test
  public void reportsTheChangedRowAndTheMissingRow() throws Exception {
    // A fixed folder under target is used instead of a temporary one. mkdirs does nothing if it
    // already exists, and the files are rewritten on every run.
    final File dir = new File("target/dmxcompare");
    dir.mkdirs();
    final String columns = "<table name='T'><column name='ID' type='id'/>"
      + "<column name='NAME' type='text'/>";
    final File keys = write(dir, "PrimaryKeys.xml", "<keys><primarykeys>"
      + "<name tablename='T'><attribute keyname='ID'/></name></primarykeys></keys>");
    final File one = write(dir, "one.dmx",
      columns + row("1", "a") + row("2", "b") + row("3", "c") + "</table>");
    final File two = write(dir, "two.dmx",
      columns + row("1", "a") + row("2", "x") + row("4", "d") + "</table>");

    final String out = captured(() -> DMXCompare.main(new String[] {keys.getPath(), one.getPath(),
      two.getPath() }));
    // Trimming and removing carriage returns make the comparison independent of the platform's
    // line endings; the final newline is then added back to match the expected text.
    assertEquals("The two values for element <value> differ b versus x.\n"
      + "Matching element cannot be found for <row> key 3.\n",
      out.trim().replace("\r", "") + "\n");
  }
}
