/*
 * Runs the code table generator on a small server tree and checks its Java classes, display-name
 * properties and SQL scripts. A core and a custom component both define the Gender table, and the
 * custom layer overrides one code and removes another. A hierarchy file links the Region table to
 * Country. A second run with a tighter code-length limit must fail, and must not recreate the
 * merged file deleted just before it.
 */
package norvora.util.tools.codetable;

import static norvora.util.tools.message.GenerateMessagesTest.kSchema;
import static norvora.util.tools.AntTasksTest.read;
import static norvora.util.tools.AntTasksTest.write;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class GenerateCodeTablesWrapperTest {

  @Rule
  public TemporaryFolder tmp = new TemporaryFolder();

  /**
   * Returns a new array holding args followed by extra, leaving args unchanged; for example the 14
   * generator arguments plus the two length-limit strings give 16.
   */
  private static String[] append(String[] args, String... extra) {
    String[] all = new String[args.length + extra.length];
    System.arraycopy(args, 0, all, 0, args.length);
    System.arraycopy(extra, 0, all, args.length, extra.length);
    return all;
  }

  /**
   * Builds the server directory with core and custom components and returns the generator
   * arguments pointing every output folder into the temporary root.
   */
  private String[] writeCodeTablesAndArgs() throws Exception {
    File srv = tmp.newFolder("srv");
    write(srv, "components/core/codetable/Gender.ctx", "<codetables package=\"com.acme.codetable\">"
      + "<codetable name=\"Gender\" java_identifier=\"GENDER\"><displaynames>"
      + "<name language=\"en\" country=\"US\">Gender</name><name language=\"fr\" country=\"FR\">Sexe \u00e9</name></displaynames>"
      + "<code value=\"M\" java_identifier=\"MALE\" status=\"ENABLED\" default=\"true\">"
      + "<locale language=\"en\" country=\"US\" sort_order=\"1\"><description>Male</description><annotation>Man</annotation></locale>"
      + "<locale language=\"fr\" country=\"FR\" sort_order=\"1\"><description>Homme</description></locale></code>"
      + "<code value=\"F\" java_identifier=\"FEMALE\" status=\"ENABLED\">"
      + "<locale language=\"en\" country=\"US\" sort_order=\"2\"><description>O'Female</description></locale></code>"
      + "<code value=\"X\" status=\"DISABLED\"><locale language=\"en\" country=\"US\"><description>Unknown</description></locale></code>"
      + "</codetable></codetables>");
    // The custom layer gives F a new description and marks X as removed, so both override the core
    // file.
    write(srv, "components/custom/codetable/Gender.ctx", "<codetables package=\"com.acme.codetable\">"
      + "<codetable name=\"Gender\" java_identifier=\"GENDER\">"
      + "<code value=\"F\" java_identifier=\"FEMALE\" status=\"ENABLED\">"
      + "<locale language=\"en\" country=\"US\" sort_order=\"2\"><description>Woman</description></locale></code>"
      + "<code value=\"X\" removed=\"true\"><locale language=\"en\" country=\"US\"><description>-</description></locale></code>"
      + "</codetable></codetables>");
    // Region's parent_codetable and LEI's parent_code tie the two tables into the hierarchy named
    // on the codetables element.
    write(srv, "components/core/codetable/Region.ctx", "<codetables package=\"com.acme.ct\" hierarchy_name=\"GeoHier\">"
      + "<description>Country's regions</description><codetable name=\"Country\" java_identifier=\"COUNTRY\">"
      + "<code value=\"IE\" java_identifier=\"IRELAND\" status=\"ENABLED\"><locale language=\"en\" country=\"US\"><description>Ireland</description></locale></code></codetable>"
      + "<codetable name=\"Region\" java_identifier=\"REGION\" parent_codetable=\"Country\">"
      + "<code value=\"LEI\" java_identifier=\"LEINSTER\" status=\"ENABLED\" parent_code=\"IE\"><locale language=\"en\" country=\"US\"><description>Leinster</description></locale></code></codetable>"
      + "</codetables>");
    return new String[] {"-schemalocation", kSchema.getPath(), "-outdir", tmp.newFolder("svr", "gen").getPath(),
      "-mergedir", tmp.newFolder("svr", "scp").getPath(), "-tempdir", tmp.newFolder("t").getPath(),
      "-serverdirectory", srv.getPath(), "-serverlocalelist", "en_US,fr_FR", "-servercomponentorder", "custom"};
  }

  @Test
  public void generatesClassesSqlAndDisplayNames() throws Exception {
    // without -ctsqloutdir the SQL goes to the build folder beside gen and scp
    String[] args = writeCodeTablesAndArgs();
    GenerateCodeTablesWrapper.main(args);

    File gen = new File(tmp.getRoot(), "svr/gen");
    String java = read(gen, "com/acme/codetable/GENDER.java");
    // M carries default="true", which is what produces the DEFAULTCODE constant.
    assertTrue(java.contains("DEFAULTCODE =  new String(\"M\");"));
    assertTrue(java.contains("FEMALE =  new String(\"F\");"));
    // The entry constants are built without get(), which validates and may need a transaction.
    String entry = read(gen, "com/acme/codetable/impl/GENDEREntry.java");
    assertTrue(entry.contains(" FEMALE = new com.acme.codetable.impl.GENDEREntry("));
    assertFalse(entry.contains("= get("));
    assertEquals("Gender=Sexe \\u00e9", read(gen, "Gender_fr_FR.properties").trim());

    String sql = read(tmp.getRoot(), "svr/sql/Gender.sql");
    // The custom description Woman wins over the core O'Female for the same code and locale, with
    // sort order 2 kept.
    assertTrue(sql.contains("VALUES ('Gender', 'F', 'Woman', '', '', '1', 2, 'en_US'"));
    // French rows use the fr_FR locale column and the sort order given in that locale.
    assertTrue(sql.contains("VALUES ('Gender', 'M', 'Homme', '', '', '1', 1, 'fr_FR'"));
    // X is dropped from the SQL once the custom layer removes it.
    assertFalse(sql.contains("'X'"));
    String hierarchy = read(tmp.getRoot(), "svr/sql/Region.sql");
    // The apostrophe in the hierarchy description appears doubled, as SQL string literals need.
    assertTrue(hierarchy.contains("VALUES ('GeoHier', 'Country', 'Country''s regions',"));
    assertTrue(hierarchy.contains("VERSIONNO, PARENTCODETABLE) VALUES ('Region', CURRENT_TIMESTAMP(''), '', CURRENT_TIMESTAMP(''), 1, 'Country');"));

    // the over-long code LEI fails its file, whose merged copy is dropped to be generated again
    new File(tmp.getRoot(), "svr/scp/Region.ctx").delete();
    try {
      // LEI has three characters, so a limit of 2 makes the Region file fail and the whole run
      // throw.
      GenerateCodeTablesWrapper.main(append(args, "-maxcodetablecodelength", "2"));
      fail();
    } catch (RuntimeException e) {
      assertEquals("Generation of one or more codetable files failed.", e.getMessage());
    }
    // The failed file's merged copy is not written back.
    assertFalse(new File(tmp.getRoot(), "svr/scp/Region.ctx").exists());
  }
}
