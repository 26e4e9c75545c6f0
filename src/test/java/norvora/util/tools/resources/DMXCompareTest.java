package norvora.util.tools.resources;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.PrintStream;

import org.junit.Test;

public class DMXCompareTest {

  private static File write(final File dir, final String name, final String text)
    throws Exception {
    final File file = new File(dir, name);
    try (FileWriter w = new FileWriter(file)) {
      w.write(text);
    }
    return file;
  }

  private static String row(final String id, final String name) {
    return "<row><attribute name='ID'><value>" + id + "</value></attribute>"
      + "<attribute name='NAME'><value>" + name + "</value></attribute></row>";
  }

  @Test
  public void reportsTheChangedRowAndTheMissingRow() throws Exception {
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

    final ByteArrayOutputStream out = new ByteArrayOutputStream();
    final PrintStream old = System.out;
    System.setOut(new PrintStream(out, true));
    try {
      DMXCompare.main(new String[] {keys.getPath(), one.getPath(), two.getPath() });
    } finally {
      System.setOut(old);
    }
    assertEquals("The two values for element <value> differ b versus x.\n"
      + "Matching element cannot be found for <row> key 3.\n",
      out.toString().trim().replace("\r", "") + "\n");
  }
}
