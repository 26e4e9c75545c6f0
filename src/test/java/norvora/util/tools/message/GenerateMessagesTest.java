/*
 * Checks the message generator on one XML file, and the wrapper's command-line merge of component
 * folders. The shared kCore document defines three messages in package com.acme.msg, with a
 * norvora-deprecated processing instruction just before ERR_OLD. The tests read back the generated
 * Java catalog, the exception creator and the per-locale properties files. The wrapper tests build
 * a server folder with core and custom components and pass the component order as arguments. They
 * then check which component's text wins, that a rerun with unchanged input rewrites nothing, and
 * that schema, duplicate and placeholder problems are reported.
 */
package norvora.util.tools.message;

import static norvora.util.tools.AntTasksTest.captured;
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

public class GenerateMessagesTest {

  /**
   * A relative path, so the tests must run with the project root as the working directory for the
   * schema folder to be found.
   */
  public static final File kSchema = new File("src/main/resources/schema");

  /**
   * The processing instruction comes right before ERR_OLD, and the generated class carries its
   * text as ERR_OLD's deprecation tag. The French text holds non-ASCII characters so that escaping
   * in the properties output can be checked.
   */
  static final String kCore = "<messages package=\"com.acme.msg\">\n"
    + "  <message name=\"ERR_NOT_FOUND\">\n"
    + "    <locale language=\"en\" country=\"US\">Record %1s was not found.</locale>\n"
    + "    <locale language=\"fr\" country=\"FR\">L'enregistrement %1s est introuvable \u2013 \u00e9.</locale></message>\n"
    + "  <?norvora-deprecated use ERR_NOT_FOUND?>\n"
    + "  <message name=\"ERR_OLD\"><locale language=\"en\" country=\"US\">Old message %1n on %2d.</locale></message>\n"
    + "  <message name=\"ERR_GONE\"><locale language=\"en\" country=\"US\">Gone.</locale></message>\n"
    + "</messages>\n";

  @Rule
  public TemporaryFolder tmp = new TemporaryFolder();

  @Test
  public void generatesCatalogClassAndEscapedProperties() throws Exception {
    File out = tmp.newFolder("out");
    // With the last argument false, placeholder problems only print a warning, as the last test
    // shows. Output goes under the package path taken from the messages element.
    new GenerateMessages().generateOneMessage(write(tmp.getRoot(), "Errors.xml", kCore),
      "en_US,fr_FR", kSchema, out, false);

    // The class name is the input file's base name in upper case, so Errors.xml gives ERRORS,
    // while the catalog it creates names the bundle com.acme.msg.Errors.
    String java = read(out, "com/acme/msg/ERRORS.java");
    assertTrue(java.contains("new MessageCatalog(\"com.acme.msg.Errors\")"));
    assertTrue(java.contains("@deprecated use ERR_NOT_FOUND\n   */\n  @Deprecated\n"
      + "  public static final CatEntry ERR_OLD\n    = kCat.entry(\"ERR_OLD\");"));
    // Non-ASCII characters are expected as backslash-u escapes in the properties file, not as raw
    // characters.
    assertTrue(read(out, "com/acme/msg/Errors_fr_FR.properties")
      .contains("ERR_NOT_FOUND=L'enregistrement %1s est introuvable \\u2013 \\u00e9."));
  }

  @Test
  public void wrapperMergesComponentsInPrecedenceOrder() throws Exception {
    File srv = tmp.newFolder("srv");
    write(srv, "components/core/message/Errors.xml", kCore);
    // Custom redefines ERR_NOT_FOUND, marks ERR_GONE as removed and adds ERR_CUSTOM.
    write(srv, "components/custom/message/Errors.xml", "<messages package=\"com.acme.msg\">"
      + "<message name=\"ERR_NOT_FOUND\"><locale language=\"en\" country=\"US\">Missing %1s.</locale></message>"
      + "<message name=\"ERR_GONE\" removed=\"true\"/>"
      + "<message name=\"ERR_CUSTOM\"><locale language=\"en\" country=\"US\">Custom %1s.</locale></message>"
      + "</messages>");
    File gen = tmp.newFolder("svr", "gen");
    // Only custom is listed in -servercomponentorder, yet the assertions show core still
    // contributes, ranked below custom.
    String[] args = {"-schemalocation", kSchema.getPath(), "-outdir", gen.getPath(),
      "-mergedir", tmp.newFolder("svr", "scp").getPath(), "-tempdir", tmp.newFolder("t").getPath(),
      "-serverdirectory", srv.getPath(), "-serverlocalelist", "en_US,fr_FR",
      "-servercomponentorder", "custom"};
    GenerateMessagesWrapper.main(args);

    // custom wins, core adds its French text and the messages custom lacks
    assertEquals("ERR_CUSTOM=Custom %1s.\nERR_NOT_FOUND=Missing %1s.\nERR_OLD=Old message %1n on %2d.\n",
      read(gen, "com/acme/msg/Errors_en_US.properties").replaceAll("(?m)^#.*\n|^\n", ""));
    assertTrue(read(gen, "com/acme/msg/Errors_fr_FR.properties").contains("\\u00e9"));
    File java = new File(gen, "com/acme/msg/ERRORS.java");
    assertTrue(read(java).contains("@Deprecated\n  public static final CatEntry ERR_OLD"));
    String creator = read(gen, "com/acme/msg/impl/ERRORSExceptionCreator.java");
    // Placeholder %1n yields two overloads, one taking Number and one taking Money, each paired
    // with Date for %2d.
    assertTrue(creator.contains("ERR_OLD(final java.lang.Number arg1, final norvora.util.type.Date arg2)"));
    assertTrue(creator.contains("ERR_OLD(final norvora.util.type.Money arg1, final norvora.util.type.Date arg2)"));
    assertFalse(creator.contains("ERR_GONE"));

    // nothing changed: nothing is written again
    java.setLastModified(1000);
    GenerateMessagesWrapper.main(args);
    assertEquals(1000, java.lastModified());

    // an invalid component file stops the merge
    write(srv, "components/core/message/Errors.xml", "<messages><message/></messages>");
    try {
      GenerateMessagesWrapper.main(args);
      fail();
    } catch (RuntimeException e) {
      assertTrue(e.getMessage(), e.getMessage().contains("cvc-complex-type.4"));
    }
  }

  @Test
  public void failedGenerationFailsAgainAndDeprecationIsReported() throws Exception {
    File srv = tmp.newFolder("srv");
    write(srv, "components/core/message/Errors.xml", kCore);
    // ERR_OLD appears twice in custom, which makes generation fail. Core also marks ERR_OLD
    // deprecated.
    write(srv, "components/custom/message/Errors.xml", "<messages package=\"com.acme.msg\">"
      + "<message name=\"ERR_OLD\"><locale language=\"en\" country=\"US\">New.</locale></message>"
      + "<message name=\"ERR_OLD\"><locale language=\"en\" country=\"US\">Twice.</locale></message></messages>");
    String[] args = {"-schemalocation", kSchema.getPath(), "-outdir", tmp.newFolder("svr", "gen").getPath(),
      "-mergedir", tmp.newFolder("svr", "scp").getPath(), "-tempdir", tmp.newFolder("t").getPath(),
      "-serverdirectory", srv.getPath(), "-serverlocalelist", "en_US", "-servercomponentorder", "custom"};
    String out = captured(() -> {
      // Two runs check that a failed generation fails again instead of leaving output that a rerun
      // treats as up to date.
      for (int run = 0; run < 2; run++) {
        try {
          GenerateMessagesWrapper.main(args);
          fail("run " + run);
        } catch (RuntimeException e) {
          assertEquals("Generation of one or more message files failed.", e.getMessage());
        }
      }
    });
    // The deprecation notice is printed before the failure because custom redefines a message that
    // core marks deprecated.
    assertTrue(out.startsWith("Deprecated message ERR_OLD"));
  }

  @Test
  public void placeholderWithoutDigitWarnsOrFails() throws Exception {
    // %s has no argument number, which causes the placeholder problem.
    File in = write(tmp.getRoot(), "Bad.xml", "<messages package=\"p\"><message name=\"BAD\">"
      + "<locale language=\"en\" country=\"US\">Bad %s.</locale></message></messages>");
    String out = captured(() -> new GenerateMessages().generateOneMessage(in, "en_US", kSchema, tmp.newFolder("a"),
      false));
    assertTrue(out.startsWith("Warning: Problem parsing the place holders for entry: BAD."));
    try {
      new GenerateMessages().generateOneMessage(in, "en_US", kSchema, tmp.newFolder("b"), true);
      fail();
    } catch (Exception e) {
      assertTrue(e.getMessage().startsWith("Problem parsing the place holders for entry: BAD."));
    }
  }
}
