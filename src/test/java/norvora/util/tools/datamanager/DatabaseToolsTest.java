/*
 * Each test builds a server tree under target/databasetools-test/<method> holding components core
 * (ADDRESS) and custom (PERSON), DDL XML files and two DataManager configs, then starts a tool
 * through run(). Every run() rewrites a Bootstrap.properties that points the child JVM at the H2
 * file database and at the dialect held in dbType, which dataManager() sets. Tests that need a
 * filled database go through loadDatabase: DataManager writes the scripts into out, loadScripts
 * runs CreateTables.sql and then SetupDatabase.sql, and LobManager fills the clob and blob
 * columns. query and photo then read the database back in this JVM.
 */
package norvora.util.tools.datamanager;

import static norvora.util.tools.AntTasksTest.read;
import static norvora.util.tools.AntTasksTest.write;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.tools.ant.Project;
import org.apache.tools.ant.ProjectHelper;
import org.h2.tools.RunScript;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestName;

/**
 * MergeDDL, DataManager, LobManager, the extractors and the short-names merger, each run
 * from its main in a child JVM on two components with two tables, loaded into an H2 file
 * database under target/.
 */
public class DatabaseToolsTest {

  /**
   * The last byte is negative as a Java byte, so the blob round trip must keep all eight bits.
   */
  private static final byte[] kPhoto = {1, 2, 3, (byte) 0xff};

  @Rule
  public TestName name = new TestName();

  /**
   * Absolute because it is embedded in the JDBC URL and passed to child processes as arguments.
   */
  private File dir;

  /**
   * NON_KEYWORDS=VALUE lets H2 accept a column named value, which the Properties table in
   * propertiesAndRuleSetExtractors uses.
   */
  private String url;

  /**
   * Emptied and recreated by every dataManager() call.
   */
  private String out;

  /**
   * Copied into Bootstrap.properties on every run(), so tools started after a dataManager() call
   * use that call's dialect.
   */
  private String dbType = "H2";

  @Before
  public void setUp() throws Exception {
    // target/ persists between builds, so the folder and its H2 database are cleared first;
    // otherwise old tables and output would still be there.
    dir = new File("target/databasetools-test/" + name.getMethodName()).getAbsoluteFile();
    deleteTree(dir);
    url = "jdbc:h2:" + dir + "/db;NON_KEYWORDS=VALUE";
    // Lob values are paths that start with the component name under components; the apostrophe in
    // LINE1 checks quoting in the generated SQL.
    write(dir, "components/core/data/initial/ADDRESS.dmx", table("ADDRESS",
      "ADDRESSID:id,LINE1:text,SINCE:date,NOTE:clob",
      "1,O'Neil St,2020-01-31,/core/data/initial/clob/n1.txt"));
    write(dir, "components/core/data/initial/clob/n1.txt", "hello lob");
    write(dir, "components/custom/data/initial/PERSON.dmx", table("PERSON",
      "PERSONID:id,ADDRESSID:id,NAME:text,BORN:date,BIO:clob,PHOTO:blob",
      "10,1,Ann,1990-05-06,/custom/data/initial/clob/b1.txt,/custom/data/initial/blob/p1.bin"));
    write(dir, "components/custom/data/initial/clob/b1.txt", "bio text");
    // Files.write does not create parent folders.
    new File(dir, "components/custom/data/initial/blob").mkdirs();
    Files.write(new File(dir, "components/custom/data/initial/blob/p1.bin").toPath(), kPhoto);
    // attr() inserts the type unquoted, so a type like SVR_INT64" notnull="true yields
    // ddltype="SVR_INT64" notnull="true"; this adds notnull and size attributes.
    write(dir, "ddl/T_Tables.xml", "<root><entities><entity tablename=\"ADDRESS\">"
      + attr("ADDRESSID", "SVR_INT64\" notnull=\"true") + attr("LINE1", "SVR_STRING\" size=\"100")
      + attr("SINCE", "SVR_DATE") + attr("NOTE", "SVR_UNBOUNDED_STRING") + "</entity><entity tablename=\"PERSON\">"
      + attr("PERSONID", "SVR_INT64\" notnull=\"true") + attr("ADDRESSID", "SVR_INT64")
      + attr("NAME", "SVR_STRING\" size=\"50") + attr("BORN", "SVR_DATE")
      + attr("BIO", "SVR_UNBOUNDED_STRING") + attr("PHOTO", "SVR_BLOB\" size=\"1000")
      + "</entity></entities></root>");
    // ADDRESS's key has only an index name, while PERSON's also has a constraint name.
    write(dir, "ddl/T_PrimaryKeys.xml", "<root><primarykeys>"
      + "<name tablename=\"ADDRESS\" indexname=\"ADDR_PK\"><attribute keyname=\"ADDRESSID\"/></name>"
      + "<name tablename=\"PERSON\" indexname=\"PERS_PK\" constraintname=\"PERS_PKC\">"
      + "<attribute keyname=\"PERSONID\"/></name></primarykeys></root>");
    write(dir, "ddl/T_Indices.xml", "<root><indices><index><indexdetails indexname=\"IX_NAME\" tablename=\"PERSON\">"
      + "<indexattribute attribute=\"NAME\"/></indexdetails></index></indices></root>");
    write(dir, "ddl/T_ForeignKeys.xml", "<root><foreignkeys><key><association tablename=\"PERSON\" othertablename="
      + "\"ADDRESS\" constraintname=\"FK_ADDR\"><foreignkeypair localfield=\"ADDRESSID\" remotefield=\"ADDRESSID\"/>"
      + "</association></key></foreignkeys></root>");
    // The full config lists the primary keys and indices in its ddl target.
    write(dir, "DMConfig.xml", config("ddl/T_PrimaryKeys.xml", "ddl/T_Indices.xml"));
    // without primary keys, LobManager finds the rows by the placeholders and other columns
    write(dir, "NoKeys.xml", config());
    // A minimal sdej folder whose infrastructure tables list is empty, so only the test's own
    // tables are used.
    new File(dir, "sdej/lib").mkdirs();
    write(dir, "sdej/scripts/infrastructure_Tables.xml", "<root><entities/></root>");
    out = new File(dir, "out").getPath();
  }

  @Test
  public void mergeDDLTakesARepeatedTableOnce() throws Exception {
    // A second ADDRESS entity in core, holding only ZIP, must merge into the single ADDRESS of the
    // generated tables.
    write(dir, "components/core/data/ddl/X_Tables.xml", "<root><entities><entity tablename=\"ADDRESS\">"
      + attr("ZIP", "SVR_STRING\" size=\"9") + "</entity></entities></root>");
    write(dir, "gen/T_Tables.xml", read(dir, "ddl/T_Tables.xml"));
    write(dir, "gen/T_PrimaryKeys.xml", read(dir, "ddl/T_PrimaryKeys.xml"));
    write(dir, "gen/T_Indices.xml", read(dir, "ddl/T_Indices.xml"));
    write(dir, "gen/T_ForeignKeys.xml", read(dir, "ddl/T_ForeignKeys.xml"));
    write(dir, "gen/T_Batch.xml",
      "<root><batches><batch process=\"P\" application=\"A\" operation=\"o\"/></batches></root>");
    write(dir, "gen/T_Fids.xml", "<root><fids><fid name=\"F\"/></fids></root>");
    write(dir, "gen/T_FieldsReturned.xml", "<root><fieldsreturned><fieldreturned/></fieldsreturned></root>");
    write(dir, "gen/T_SQLJ.xml", "<root><sqljentries/></root>");
    write(dir, "gen/T_Unique.xml", "<root><uniqueindices/><uniqueconstraints/></root>");
    run(0, "norvora.util.tools.ddl.MergeDDL", dir.getPath(), dir + "/sdej/scripts", dir + "/gen", out, "core", "en");
    // Nine output files are expected, one for each gen file written above.
    assertEquals(9, new File(out).list().length);
    final String tables = read(dir, "out/Merged_Tables.xml");
    // Splitting counts occurrences: one match gives two pieces, so pieces minus one is 1.
    assertEquals(1, tables.split("tablename=\"ADDRESS\"").length - 1);
    assertTrue(tables.contains("ZIP") && tables.contains("PERSON"));
  }

  @Test
  public void mergeDDLSplitsTheSectionsOfOneFile() throws Exception {
    // One file holding two sections must be split into the two matching merged files.
    write(dir, "gen/T_Two.xml", "<root><fids><fid name=\"F\"/></fids><fieldsreturned><fieldreturned/></fieldsreturned></root>");
    run(0, "norvora.util.tools.ddl.MergeDDL", dir.getPath(), dir + "/sdej/scripts", dir + "/gen", out, "core", "en");
    assertFalse(read(dir, "out/Merged_Fids.xml").contains("fieldreturned"));
    assertTrue(read(dir, "out/Merged_FieldsReturned.xml").contains("<fieldreturned />"));
  }

  @Test
  public void dataManagerWritesScriptsThatRunInH2() throws Exception {
    dataManager("H2", 0);
    assertTrue(read(dir, "out/CreateTables.sql").contains("CREATE TABLE ADDRESS (ADDRESSID BIGINT not null, "
      + "LINE1 VARCHAR(100), SINCE DATE, NOTE CLOB);"));
    assertTrue(read(dir, "out/DropTables.sql").contains("DROP TABLE PERSON;"));
    assertTrue(read(dir, "out/RunStatistics.sql").contains("ANALYZE TABLE PERSON;"));
    assertTrue(read(dir, "out/LobInsert.xml").contains("lobtype=\"blob\" field=\"PHOTO\""));
    loadScripts();
    // Both tables hold one row, so the cross join yields exactly one row, as query() requires.
    assertEquals("O'Neil St|2020-01-31|10|Ann", query("SELECT LINE1, SINCE, PERSONID, NAME FROM ADDRESS, PERSON"));
  }

  @Test
  public void dataManagerWritesEachDialect() throws Exception {
    // Each call clears out, so every assertion reads only the files of the dialect just run.
    dataManager("ORA", 0);
    assertTrue(read(dir, "out/DropTables.sql").contains("DROP TABLE ADDRESS PURGE;"));
    assertTrue(read(dir, "out/SetupDatabase.sql").contains("'2020-01-31-00.00.00'"));
    dataManager("DB2", 0);
    assertTrue(read(dir, "out/SetupDatabase.sql").contains("CREATE UNIQUE INDEX ADDR_PK ON ADDRESS (ADDRESSID);"));
    assertTrue(read(dir, "out/CreateTables.sql").contains("LINE1 VARCHAR(400)"));
    dataManager("ZOS", 0);
    // ZDB comes from norvora.db.zos.dbname in the Bootstrap.properties written by run().
    assertTrue(read(dir, "out/CreateTables.sql").contains(
      "PHOTO BLOB(1000), RID_TEMP ROWID NOT NULL GENERATED ALWAYS) IN DATABASE ZDB;"));
    // An unknown type must end the tool with exit code 1 and this message.
    assertTrue(dataManager("SQS", 1).contains("Unknown database type - SQS"));
  }

  @Test
  public void dataManagerMergesBatchPropertiesOfTheComponents() throws Exception {
    // Batch P1 has one parameter, x. Custom sets only P1.name, so its name wins while the
    // description comes from core; P1.x.desc is in neither file, so it is reported and written as
    // an empty string.
    write(dir, "ddl/T_Batch.xml", "<root><batches><batch process=\"P1\" application=\"A\" operation=\"op\">"
      + "<parameter name=\"x\" type=\"text\"/></batch></batches></root>");
    write(dir, "components/core/batch/BatchProcess.properties", "P1.name=Core\nP1.desc=Core desc\nP1.x.name=X\n");
    write(dir, "components/custom/batch/BatchProcess.properties", "P1.name=Custom n\u00e4me\n");
    // The config now lists the batch file as its only extra ddl entry.
    write(dir, "DMConfig.xml", config("ddl/T_Batch.xml"));
    assertTrue(dataManager("H2", 0).contains("missing properties - P1.x.desc,"));
    final String sql = read(dir, "out/SetupDatabase.sql");
    assertTrue(sql.contains("VALUES ('P1', 'A', 'P1', 'op');"));
    assertTrue(sql.contains("VALUES ('P1', 'Custom n\u00e4me', 'Core desc', 'en');"));
    assertTrue(sql.contains("VALUES ('P1', 'x', 'X', '', 'en');"));
  }

  @Test
  public void dataManagerStopsOnBadRowsAndMissingLobFiles() throws Exception {
    // One value for two columns must fail; then a clob path that names no file must fail.
    write(dir, "components/custom/data/initial/PERSON.dmx", table("PERSON", "PERSONID:id,NAME:text", "12"));
    assertTrue(dataManager("H2", 1).contains("do not match the number of the <column> elements"));
    write(dir, "components/custom/data/initial/PERSON.dmx",
      table("PERSON", "PERSONID:id,BIO:clob", "11,/custom/no.txt"));
    assertTrue(dataManager("H2", 1).contains("no.txt is not a valid lob file location"));
  }

  @Test
  public void lobManagerFillsClobsAndBlobs() throws Exception {
    loadDatabase("DMConfig.xml");
    assertEquals("hello lob|bio text", query("SELECT NOTE, BIO FROM ADDRESS, PERSON"));
    assertArrayEquals(kPhoto, photo());
  }

  @Test
  public void lobManagerFindsRowsWithoutPrimaryKeys() throws Exception {
    // two clob placeholders from two dmx files, and a blob with no key to find its row by
    loadDatabase("NoKeys.xml");
    assertEquals("hello lob|bio text", query("SELECT NOTE, BIO FROM ADDRESS, PERSON"));
    assertArrayEquals(kPhoto, photo());
  }

  @Test
  public void dataExtractorWritesTablesAndLobs() throws Exception {
    loadDatabase("DMConfig.xml");
    try (Connection c = DriverManager.getConnection(url, "sa", "")) {
      // The column exists only in the database and in the generated T_Tables.xml the extractor
      // reads, and is left null.
      c.createStatement().execute("ALTER TABLE ADDRESS ADD SCORE INT");
    }
    write(dir, "build/svr/gen/ddl/T_Tables.xml", read(dir, "ddl/T_Tables.xml").replace("</entity>",
      attr("SCORE", "SVR_LONG") + "</entity>"));
    new File(dir, "x/clob").mkdirs();
    new File(dir, "x/blob").mkdirs();
    run(0, "norvora.util.tools.dataextractor.DataExtractor", "-modelname", "T", "-basedir", dir.getPath(),
      "-curamsdej", dir + "/sdej", "-outdir", dir + "/x", "-serverdirectory", dir.getPath(),
      "-servercomponentorder", "custom", "-serverlocalelist", "en");
    final String person = read(dir, "x/PERSON.dmx");
    assertTrue(person.contains("<column name=\"BIO\" type=\"clob\" />"));
    // Lob files are named table, row and column position: PHOTO is PERSON's sixth column in row 1,
    // giving PERSON_1_6, and NOTE is ADDRESS's fourth, giving ADDRESS_1_4.
    assertTrue(person.contains("<value>./blob/PERSON_1_6</value>"));
    assertTrue(read(dir, "x/ADDRESS.dmx").contains("<value>O'Neil St</value>"));
    // a null number is an empty value
    assertTrue(read(dir, "x/ADDRESS.dmx").replace("\r", "").contains("<attribute name=\"SCORE\">\n      <value />"));
    assertEquals("hello lob", read(dir, "x/clob/ADDRESS_1_4"));
    assertArrayEquals(kPhoto, Files.readAllBytes(new File(dir, "x/blob/PERSON_1_6").toPath()));
  }

  @Test
  public void propertiesAndRuleSetExtractors() throws Exception {
    // These tables are created directly in the empty database, with no DataManager run.
    try (Connection c = DriverManager.getConnection(url, "sa", "")) {
      c.createStatement().execute("CREATE TABLE Properties(propertyID BIGINT, category VARCHAR(50), "
        + "name VARCHAR(50), value VARCHAR(50), type VARCHAR(20), defaultvalue VARCHAR(50), dynamic BOOLEAN);"
        + "CREATE TABLE PropDescription(propertyID BIGINT, displayName VARCHAR(50), description VARCHAR(99), "
        + "localeIdentifier VARCHAR(9)); INSERT INTO Properties VALUES (1, 'cat', 'p.one', 'v1', 'STRING', 'd1', "
        + "TRUE); INSERT INTO PropDescription VALUES (1, 'Prop one', 'The first', 'en_US');"
        + "CREATE TABLE RULESETINFORMATION(RULESETID VARCHAR(20), DEFINITION CLOB);"
        + "INSERT INTO RULESETINFORMATION VALUES ('RS1', '<RuleSet><a/></RuleSet>')");
    }
    // The schema accepts any content under root, so validation of the written file passes.
    write(dir, "any.xsd", "<xs:schema xmlns:xs=\"http://www.w3.org/2001/XMLSchema\"><xs:element name=\"root\">"
      + "<xs:complexType><xs:sequence><xs:any processContents=\"skip\" minOccurs=\"0\" maxOccurs=\"unbounded\"/>"
      + "</xs:sequence></xs:complexType></xs:element></xs:schema>");
    new File(out).mkdirs();
    run(0, "norvora.util.tools.dataextractor.PropertiesExtractor", "-outdir", out, "-schema", dir + "/any.xsd");
    final String prx = read(dir, "out/Application.prx");
    assertTrue(prx.contains("<property name=\"p.one\" dynamic=\"true\">"));
    // The en_US locale identifier is expected split into language and country.
    assertTrue(prx.contains("<locale language=\"en\" country=\"US\">"));
    assertTrue(prx.contains("<display-name>Prop one</display-name>"));
    run(0, "norvora.util.tools.dataextractor.RuleSetExtractor", "-rulesetid", "RS1", "-outputdir", out);
    // The stored definition is expected re-indented by two spaces per level.
    assertTrue(read(dir, "out/RS1.xml").replace("\r", "").contains("<RuleSet>\n  <a />\n</RuleSet>"));
    assertTrue(run(1, "norvora.util.tools.dataextractor.RuleSetExtractor", "-rulesetid", "RS9", "-outputdir", out)
      .contains("Rule Set RS9 cannot be found in database."));
  }

  @Test
  public void shortnamesMergerWritesARunnableAntFile() throws Exception {
    write(dir, "components/core/properties/ShortNames.properties", "A=1");
    write(dir, "components/custom/properties/ShortNames.properties", "B=2");
    // The expected result lists core's entry before custom's.
    run(0, "norvora.util.tools.datamanager.GenerateShortnamesMerger", dir.getPath(), "custom", "en", dir + "/sn.xml");
    final Project project = new Project();
    project.init();
    project.setUserProperty("dir.base.components", dir + "/components");
    project.setUserProperty("shortnames.file", dir + "/SN.properties");
    project.setUserProperty("java.file.encoding", "UTF-8");
    // The generated build file is run in this JVM with the properties it needs supplied as user
    // properties.
    ProjectHelper.configureProject(project, new File(dir, "sn.xml"));
    project.executeTarget(project.getDefaultTarget());
    assertEquals("A=1\nB=2\n", read(dir, "SN.properties").replace("\r", ""));
  }

  /** Runs DataManager, loads its scripts into H2 and runs LobManager with the given config. */
  private void loadDatabase(final String lobConfig) throws Exception {
    dataManager("H2", 0);
    loadScripts();
    // LobManager reads the LobInsert.xml that DataManager wrote into out.
    final String output = run(0, "norvora.util.tools.lobmanager.LobManager", out, dir + "/" + lobConfig,
      dir + "/sdej", dir.getPath(), "none");
    assertTrue(output.contains("Insert of blob onto Table PERSON succeeded"));
  }

  /**
   * Returns the child's combined output so callers can check its messages; deleting out first
   * keeps files from an earlier dialect from satisfying later assertions.
   */
  private String dataManager(final String type, final int exitCode) throws Exception {
    deleteTree(new File(out));
    new File(out).mkdirs();
    dbType = type;
    return run(exitCode, "norvora.util.tools.datamanager.DataManager",
      "-configfile", dir + "/DMConfig.xml", "-curamsdej", dir + "/sdej", "-basedir", dir.getPath(),
      "-outdir", out, "-tablesfile", dir + "/ddl/T_Tables.xml", "-primarykeyfile", dir + "/ddl/T_PrimaryKeys.xml",
      "-serverdirectory", dir.getPath(), "-servercomponentorder", "custom", "-serverlocalelist", "en");
  }

  private void loadScripts() throws Exception {
    // CreateTables.sql runs first because SetupDatabase.sql inserts into the tables it creates.
    for (final String script : new String[] {"CreateTables.sql", "SetupDatabase.sql"}) {
      RunScript.main("-url", url, "-user", "sa", "-script", out + "/" + script);
    }
  }

  /** Runs a main class in a child JVM, with a Bootstrap.properties of the H2 database first on its class path. */
  private String run(final int exitCode, final String... args) throws Exception {
    // Rewritten each call so it carries the current dbType; its empty password matches the "sa",
    // "" logins used in this class.
    write(dir, "conf/Bootstrap.properties", "norvora.db.type=" + dbType + "\nnorvora.db.url=" + url
      + "\nnorvora.db.username=sa\nnorvora.db.password=\nnorvora.dmx.disable.validation=true\n"
      + "norvora.db.zos.dbname=ZDB\nnorvora.db.zos.32ktablespace=TS32K\n");
    // conf is first on the class path, so this Bootstrap.properties is found before any other of
    // that name.
    final List<String> command = new ArrayList<String>(Arrays.asList(System.getProperty("java.home") + "/bin/java",
      "-cp", dir + "/conf" + File.pathSeparator + System.getProperty("java.class.path")));
    command.addAll(Arrays.asList(args));
    // stderr is merged into stdout, and all of it is read before waitFor so the child cannot block
    // on a full pipe; a wrong exit code fails with the tool's output as the message.
    final Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
    final String output = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
    assertEquals(output, exitCode, process.waitFor());
    return output;
  }

  /**
   * Requires exactly one result row and joins its columns with "|"; a SQL NULL appears as "null".
   */
  private String query(final String sql) throws Exception {
    try (Connection c = DriverManager.getConnection(url, "sa", "");
        ResultSet rs = c.createStatement().executeQuery(sql)) {
      final StringBuilder row = new StringBuilder();
      assertTrue(rs.next());
      for (int i = 1; i <= rs.getMetaData().getColumnCount(); i++) {
        row.append(i > 1 ? "|" : "").append(rs.getString(i));
      }
      assertFalse(rs.next());
      return row.toString();
    }
  }

  private byte[] photo() throws Exception {
    try (Connection c = DriverManager.getConnection(url, "sa", "");
        ResultSet rs = c.createStatement().executeQuery("SELECT PHOTO FROM PERSON")) {
      assertTrue(rs.next());
      return rs.getBytes(1);
    }
  }

  /**
   * The ddl target always holds T_Tables.xml plus the given files; with none given, as for
   * NoKeys.xml, no primary keys or indices are configured.
   */
  private static String config(final String... keyFiles) {
    final StringBuilder ddl = new StringBuilder("<entry name=\"ddl/T_Tables.xml\" type=\"xml\" base=\"basedir\"/>");
    for (final String file : keyFiles) {
      ddl.append("<entry name=\"").append(file).append("\" type=\"xml\" base=\"basedir\"/>");
    }
    return "<dm><compositetarget name=\"all\"><subtarget name=\"ddl\"/><subtarget name=\"data\"/>"
      + "<subtarget name=\"keys\"/></compositetarget><target name=\"ddl\">" + ddl + "</target>"
      + "<target name=\"data\"><entry name=\"out/data/initial\" type=\"dmx\" base=\"basedir\"/></target>"
      + "<target name=\"keys\"><entry name=\"ddl/T_ForeignKeys.xml\" type=\"xml\" base=\"basedir\"/></target></dm>";
  }

  /** A DMX table of "name:type" columns and one row of comma-separated values. */
  private static String table(final String name, final String columns, final String row) {
    // Values are matched to columns by position: "PERSONID:id,NAME:text" with row "12" gives one
    // attribute, PERSONID, leaving NAME without a value; more values than columns throws
    // ArrayIndexOutOfBoundsException. Values are not escaped.
    final StringBuilder dmx = new StringBuilder("<table name=\"" + name + "\">");
    final String[] cols = columns.split(",");
    for (final String col : cols) {
      dmx.append("<column name=\"").append(col.split(":")[0]).append("\" type=\"").append(col.split(":")[1])
        .append("\"/>");
    }
    dmx.append("<row>");
    final String[] values = row.split(",");
    for (int i = 0; i < values.length; i++) {
      dmx.append("<attribute name=\"").append(cols[i].split(":")[0]).append("\"><value>").append(values[i])
        .append("</value></attribute>");
    }
    return dmx.append("</row></table>").toString();
  }

  private static String attr(final String field, final String type) {
    return "<attribute fieldname=\"" + field + "\" ddltype=\"" + type + "\"/>";
  }

  /**
   * listFiles returns null for a missing path or a plain file, which ends the recursion; results
   * of delete are ignored.
   */
  private static void deleteTree(final File file) {
    final File[] children = file.listFiles();
    if (children != null) {
      for (final File child : children) {
        deleteTree(child);
      }
    }
    file.delete();
  }
}
