/*
 * Tests GenerateEventsWrapper end to end. It writes event definitions (.evx) and handler XML under
 * a server directory in two components, core and custom, and runs main on that directory with
 * output, merge and temp folders. It then reads the generated constants class, the DMX tables and
 * the merged handlers file. A second run on the same arguments, after one .evx is deleted, checks
 * that the deleted file's DMX output is gone.
 */
package norvora.util.tools.events;

import static norvora.util.tools.message.GenerateMessagesTest.kSchema;
import static norvora.util.tools.AntTasksTest.read;
import static norvora.util.tools.AntTasksTest.write;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class GenerateEventsWrapperTest {

  /**
   * JUnit applies the rule only to a public field; each test gets a fresh folder, so earlier
   * outputs never leak into the run.
   */
  @Rule
  public TemporaryFolder tmp = new TemporaryFolder();

  @Test
  public void generatesEventClassesDmxAndMergedHandlers() throws Exception {
    File srv = tmp.newFolder("srv");
    // Core's CLOSED has the value SHUT here, while custom's Core.evx below redefines CLOSED as
    // CLOSED; with -servercomponentorder custom the assertions expect custom's value for that
    // identifier.
    write(srv, "components/core/events/Core.evx", "<events package=\"com.acme.events\">"
      + "<event-class identifier=\"CASE_EVENTS\" value=\"CASE\"><event-type identifier=\"OPENED\" value=\"OPENED\"/>"
      + "<event-type identifier=\"CLOSED\" value=\"SHUT\"/></event-class></events>");
    // Kept as a File so the test can delete it before the second run.
    File audit = write(srv, "components/core/events/Audit.evx", "<events package=\"com.acme.events\">"
      + "<event-class identifier=\"AUDIT\" value=\"AUDIT\"/></events>");
    write(srv, "components/custom/events/Core.evx", "<events package=\"com.acme.events\">"
      + "<event-class identifier=\"CASE_EVENTS\" value=\"CASE\"><event-type identifier=\"CLOSED\" value=\"CLOSED\"/>"
      + "</event-class></events>");
    // Both components give CaseHandlers.xml a handler for CASE; the merged copy must keep the
    // classes of both.
    write(srv, "components/core/events/CaseHandlers.xml",
      "<handlers><handler event-class=\"CASE\" class=\"com.acme.H\"/></handlers>");
    write(srv, "components/custom/events/CaseHandlers.xml",
      "<handlers><handler event-class=\"CASE\" event-type=\"CLOSED\" class=\"com.acme.custom.H\"/></handlers>");
    // newFolder creates svr/gen/dmx and getParentFile yields svr/gen, so the output directory
    // already holds its dmx subfolder; scp likewise holds config.
    File gen = tmp.newFolder("svr", "gen", "dmx").getParentFile();
    File scp = tmp.newFolder("svr", "scp", "config").getParentFile();
    // The same args serve both runs, so the second run regenerates into the directories the first
    // one filled.
    String[] args = {"-schemalocation", kSchema.getPath(), "-outdir", gen.getPath(),
      "-mergedir", scp.getPath(), "-tempdir", tmp.newFolder("t").getPath(), "-serverdirectory", srv.getPath(),
      "-servercomponentorder", "custom"};
    GenerateEventsWrapper.main(args);

    // The path follows the package attribute (com.acme.events) and the event-class identifier
    // CASE_EVENTS, while kEventClass holds the value CASE.
    String java = read(gen, "com/acme/events/CASE_EVENTS.java");
    assertTrue(java.startsWith("package com.acme.events;\n"));
    assertTrue(java.contains("public static final String kEventClass = \"CASE\";"));
    assertTrue(java.contains("public static final String CLOSED = \"CLOSED\";"));
    assertTrue(java.contains("public static final String OPENED = \"OPENED\";"));
    // the same identifier is the same entry: custom's value wins
    assertFalse(java.contains("SHUT"));
    // The DMX files take the .evx base name plus _class or _type; (?s) lets . match across
    // newlines, and the type table must list CLOSED before OPENED.
    assertTrue(read(gen, "dmx/Core_class.dmx").matches("(?s).*<table name=\"EVENTCLASS\">.*<value>CASE</value>.*"));
    assertTrue(read(gen, "dmx/Core_type.dmx").matches("(?s).*<value>CLOSED</value>.*<value>OPENED</value>.*"));
    String handlers = read(scp, "config/CaseHandlers.xml");
    assertTrue(handlers.contains("class=\"com.acme.custom.H\"") && handlers.contains("class=\"com.acme.H\""));

    // a removed evx takes its DMX with it
    assertTrue(new File(gen, "dmx/Audit_class.dmx").exists());
    audit.delete();
    // Reruns with Audit.evx gone, on the same output directory, so the stale DMX can only
    // disappear if the generator removes it.
    GenerateEventsWrapper.main(args);
    assertFalse(new File(gen, "dmx/Audit_class.dmx").exists() || new File(gen, "dmx/Audit_type.dmx").exists());
  }
}
