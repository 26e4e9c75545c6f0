/*
 * Runs SQLCheck in a child JVM inside a temporary folder whose ddl subfolder holds the four
 * App_*.xml model files written by model. It checks the exit status, the console output and the
 * generated SQLJTemp.sqlj. The first test plants a shared index name, a constraint name,
 * host-variable conditions and a DMX column that must each appear in the report. The second turns
 * on short names through files in conf. The third creates the table in H2 and expects a clean
 * pass.
 */
package norvora.util.tools.sqlcheck;

import static norvora.util.tools.AntTasksTest.read;
import static norvora.util.tools.AntTasksTest.write;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Runs SQLCheck in a child JVM (its main exits with the status) on a small
 * model.
 */
public class SQLCheckTest {

  @Rule
  public TemporaryFolder tmp = new TemporaryFolder(new File("target"));

  private String output;

  /**
   * The child runs in dir, so each class-path entry is made relative to dir. conf goes first so
   * that a test's conf/Bootstrap.properties and ShortNames.properties are found first.
   */
  private int run(final File dir, final String... options) throws Exception {
    // Relative, as the README starts it: the folder conf, then the test class path.
    final StringBuilder cp = new StringBuilder("conf");
    for (final String entry : System.getProperty("java.class.path").split(File.pathSeparator)) {
      cp.append(File.pathSeparator).append(dir.getAbsoluteFile().toPath()
          .relativize(new File(entry).getAbsoluteFile().toPath()));
    }
    // Relative ddl and out resolve against dir, and -modelname App matches the App_ prefix of the
    // model files. Extra options are appended after these fixed arguments.
    final String[] command = new String[] {"java", "-Dnorvora.db.type=H2", "-cp",
        cp.toString(), SQLCheck.class.getName(), "-modelname", "App",
        "-ddldir", "ddl", "-outdir", "out", "-buildportability", "true", "-url",
        "jdbc:h2:" + new File(dir, "db").getAbsolutePath(), "-userid", "sa", "-password", ""};
    final String[] all = new String[command.length + options.length];
    System.arraycopy(command, 0, all, 0, command.length);
    System.arraycopy(options, 0, all, command.length, options.length);
    final ProcessBuilder pb = new ProcessBuilder(all).directory(dir).redirectErrorStream(true);
    // The translator's standard error counts as an error, so no JVM notice may land there.
    pb.environment().remove("JAVA_TOOL_OPTIONS");
    final Process p = pb.start();
    output = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
    return p.waitFor();
  }

  /**
   * Writes the index, foreign-key, table and SQLJ model files. The SQLJ parameter class
   * java.awt.Dimension has width as SVR_INT64 and height as SVR_BOOLEAN, which the where clause
   * uses as :width and :height.
   */
  private static void model(final File dir, final String indices, final String constraint,
      final String where) throws Exception {
    write(dir, "ddl/App_Indices.xml", "<root><indices>" + indices + "</indices></root>");
    write(dir, "ddl/App_ForeignKeys.xml", "<root><foreignkeys><key><association"
        + " tablename='ORDERS' othertablename='PERSON' constraintname='" + constraint
        + "'/></key></foreignkeys></root>");
    write(dir, "ddl/App_Tables.xml", "<root><entities><entity tablename='PERSON'>"
        + "<attribute fieldname='personID' ddltype='SVR_INT64'/>"
        + "<attribute fieldname='active' ddltype='SVR_BOOLEAN'/></entity></entities></root>");
    write(dir, "ddl/App_SQLJ.xml", "<root><sqljentries><sqlj name='Person'"
        + " operation='find' wheresql='" + where + "'><parameter name='java.awt.Dimension'>"
        + "<attribute name='width' ddltype='SVR_INT64'/>"
        + "<attribute name='height' ddltype='SVR_BOOLEAN'/></parameter></sqlj></sqljentries></root>");
    // The output folder is created up front; the tool writes SQLJTemp.sqlj and its log there.
    new File(dir, "out").mkdirs();
  }

  @Test
  public void reportsEveryKindOfErrorAndFails() throws Exception {
    final File dir = tmp.getRoot();
    // The same index name is used on PERSON and on ORDERS, and the output must name both the index
    // and ORDERS.
    model(dir, "<index><indexdetails tablename='PERSON' indexname='IDX_PERSON_NAME'/></index>"
        + "<index><indexdetails tablename='ORDERS' indexname='IDX_PERSON_NAME'/></index>",
        "FK_ORDERS_PERSON_PERSONID_REFS_XY", "personID = :width OR :width IS NULL OR :height = 1");
    write(dir, "base/dm.xml", "<root><target name='data'><entry name='data'"
        + " type='dmx' base='basedir'/></target><compositetarget name='all'>"
        + "<subtarget name='data'/></compositetarget></root>");
    // The DMX file declares active as text, while the table model gives it SVR_BOOLEAN; the output
    // must name this file and column.
    write(dir, "base/data/PERSON.dmx", "<table name='PERSON'>"
        + "<column name='active' type='text'/></table>");
    new File(dir, "sdej/scripts").mkdirs();

    assertEquals(1, run(dir, "-dmxportability", "true", "-datamanagerconfig", "base/dm.xml",
        "-basedir", "base", "-curamsdej", "sdej"));
    assertTrue(output, output.contains("IDX_PERSON_NAME") && output.contains("ORDERS"));
    assertTrue(output, output.contains("FK_ORDERS_PERSON_PERSONID_REFS_XY"));
    assertTrue(output, output.contains(SQLCheckMessage.get("ERR_DB2_CASTS")));
    assertTrue(output, output.contains(SQLCheckMessage.get("ERR_BOOLEAN_EQUALS_INVALID")));
    assertTrue(output, output.contains("PERSON.dmx") && output.contains("active"));
    final String sqlj = read(dir, "out/SQLJTemp.sqlj");
    // The fourteenth line of the generated file holds the rewritten where clause: the column is
    // upper-cased and :width becomes a field access on a new Dimension.
    assertTrue(sqlj, sqlj.split("\n")[13].contains("PERSONID = :(new java.awt.Dimension().width)"
        + " OR  1 = 1"));
    assertTrue(sqlj, sqlj.contains("{ SELECT * FROM PERSON }"));
  }

  @Test
  public void shortNamesSettingShortensTableAndIndexNames() throws Exception {
    final File dir = tmp.getRoot();
    write(dir, "conf/Bootstrap.properties", "norvora.database.shortnames=true\n");
    // Both long index names map to the same short name IDX_PERS, which the tool must report as a
    // clash between ORDERS and PERSON.
    write(dir, "conf/ShortNames.properties", "PERSON=PERS\n"
        + "IDX_PERSON_NAME_AND_BIRTH_DATE_ONE=IDX_PERS\nIDX_PERSON_NAME_AND_BIRTH_DATE_TWO=IDX_PERS\n");
    // the third name is over 30 characters and has no short name
    model(dir, "<index><indexdetails tablename='PERSON' indexname='IDX_PERSON_NAME_AND_BIRTH_DATE_ONE'/></index>"
        + "<index><indexdetails tablename='ORDERS' indexname='IDX_PERSON_NAME_AND_BIRTH_DATE_TWO'/></index>"
        + "<index><indexdetails tablename='ORDERS' indexname='IDX_ORDERS_PERSON_AND_CREATION_DATE'/></index>",
        "FK_ORDERS_PERSON", "personID = :width AND active = 1");
    assertEquals(output, 1, run(dir));
    assertTrue(output, output.contains(
        "The short index name IDX_PERS of the table ORDERS is also used by the table PERSON."));
    final String sqlj = read(dir, "out/SQLJTemp.sqlj");
    // PERSON is replaced by its short name PERS in the generated SQL.
    assertTrue(sqlj, sqlj.contains("{ SELECT * FROM PERS }"));
  }

  @Test
  public void cleanModelPassesTheOnlineCheck() throws Exception {
    final File dir = tmp.getRoot();
    // The PERSON table is created in the H2 file before the run, with ACTIVE as SMALLINT, so the
    // online check finds it. The connection is closed first.
    try (Connection c = DriverManager.getConnection("jdbc:h2:" + new File(dir, "db")
        .getAbsolutePath(), "sa", "")) {
      c.createStatement().execute("CREATE TABLE PERSON(PERSONID BIGINT, ACTIVE SMALLINT)");
    }
    model(dir, "<index><indexdetails tablename='PERSON' indexname='IDX_PERSON_NAME'/></index>",
        "FK_ORDERS_PERSON", "personID = :width AND active = 1");
    assertEquals(output, 0, run(dir));
    assertFalse(output, output.contains("Error"));
    // Even on a clean run the tool writes its log file into out.
    assertTrue(new File(dir, "out/CustomizerToolOutput.log").isFile());
  }
}
