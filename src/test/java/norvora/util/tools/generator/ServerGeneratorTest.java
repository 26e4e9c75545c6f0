package norvora.util.tools.generator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import norvora.util.tools.modelgen.callback.ModelGenCallback;
import norvora.util.tools.modelgen.callback.ModelGenCallbackSingleton;
import norvora.util.tools.modelgen.incremental.ModelGen;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.jdom.Document;
import org.jdom.input.SAXBuilder;
import org.junit.Test;

/**
 * Runs ServerGenerator's model generation (-nocodegen) in a child JVM on small
 * models and checks the messages it prints.
 */
public class ServerGeneratorTest {

  static final String kPkg = "Logical View::MetaModel::Demo::Core::";

  /** Domains, an entity, a struct aggregating a struct, a process and its module. */
  static final String kModel = "<MODEL>"
    + "<PACKAGE NAME=\"Logical View::MetaModel::Demo\"/>"
    + "<PACKAGE NAME=\"Logical View::MetaModel::Demo::Core\"><PACKAGE.OPTION NAME=\"CODE_PACKAGE\" VALUE=\"core\"/></PACKAGE>"
    + cls("NAME", "Domain Definition", "D1", attr("b", "", "SVR_STRING&lt;30&gt;"))
    + cls("ID", "Domain Definition", "D2", attr("b", "", "SVR_INT64"))
    + cls("Person", "entity", "C1", attr("personID", "key", "ID") + attr("name", "details", "NAME"))
    + cls("Details", "struct", "C2", attr("name", "", "NAME"))
    + cls("Summary", "struct", "C4", "<CLASS.ASSOCIATION NAME=\"\" STEREOTYPE=\"\" QUID=\"A1\">"
      + role("dtls", "Details", "C2", "0..n", "false") + role("", "Summary", "C4", "1", "true")
      + "</CLASS.ASSOCIATION>")
    + cls("PersonService", "process", "C3", "<CLASS.OPERATION NAME=\"readPerson\" STEREOTYPE=\"\" TYPE=\"Details\""
      + " VISIBILITY=\"public\"><CLASS.OPERATION.DOCUMENTATION>Reads.</CLASS.OPERATION.DOCUMENTATION>"
      + "<CLASS.OPERATION.PARAMETER NAME=\"id\" STEREOTYPE=\"\" TYPE=\"ID\"/></CLASS.OPERATION>")
    + "<MODULE NAME=\"EJBServer\" QUID=\"M1\" STEREOTYPE=\"ejb\"><MODULE.REALISES NAME=\"PersonService\""
    + " QUALIFIEDNAME=\"" + kPkg + "PersonService\"/><MODULE.OPTION NAME=\"GENERATE_FACADE_BEAN\" VALUE=\"yes\"/>"
    + "</MODULE></MODEL>";

  static String cls(String name, String stereotype, String quid, String body) {
    return "<CLASS NAME=\"" + name + "\" STEREOTYPE=\"" + stereotype + "\" QUID=\"" + quid
      + "\" COMPONENT=\"core\" QUALIFIEDNAME=\"" + kPkg + name + "\">" + body + "</CLASS>";
  }

  static String attr(String name, String stereotype, String type) {
    return "<CLASS.ATTRIBUTE NAME=\"" + name + "\" STEREOTYPE=\"" + stereotype + "\" TYPE=\"" + type + "\"/>";
  }

  static String role(String name, String cls, String quid, String card, String aggregate) {
    return "<CLASS.ASSOCIATION.ROLE NAME=\"" + name + "\" STEREOTYPE=\"\" CLASS=\"" + cls + "\" QUALIFIEDCLASS=\""
      + kPkg + cls + "\" QUIDU=\"" + quid + "\" CARDINALITY=\"" + card + "\" AGGREGATE=\"" + aggregate
      + "\" NAVIGABLE=\"true\"/>";
  }

  private File dir;

  private int exitCode;

  /** Runs ServerGenerator in a child JVM on the model; returns what it printed. */
  private String run(String name, String model, String... options) throws Exception {
    dir = new File("target/servergenerator-test/" + name).getAbsoluteFile();
    dir.mkdirs();
    Files.write(new File(dir, "model.xml").toPath(), model.getBytes(StandardCharsets.UTF_8));
    List<String> cmd = new ArrayList<String>(Arrays.asList(
      new File(System.getProperty("java.home"), "bin/java").getPath(), "-cp",
      System.getProperty("java.class.path"), ServerGenerator.class.getName()));
    cmd.addAll(Arrays.asList("-o", new File(dir, "out").getPath(), "-nocodegen", "-screenwidth", "0"));
    cmd.addAll(Arrays.asList(options));
    cmd.add("model.xml");
    new File(dir, "out").mkdirs();
    Process p = new ProcessBuilder(cmd).directory(dir).redirectErrorStream(true).start();
    String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
    exitCode = p.waitFor();
    return out;
  }

  @Test
  public void modelGenerationRunsThePhases() throws Exception {
    String out = run("good", kModel, "-projectpackage", "com.acme");
    assertEquals(out, 0, exitCode);
    for (String phase : new String[] {"15020 ", "15140 I: Parsing file 1/1 model.xml", "15030 ", "15040 ",
        "15050 ", "15010 I: Generation complete: 0 severe, 0 warnings."}) {
      assertTrue(phase + " in " + out, out.contains(phase));
    }
    assertTrue(new File(dir, "out/CheckSums.out").exists());
  }

  @Test
  public void unknownStereotypeDropsTheClass() throws Exception {
    String model = kModel.replace("\"process\"", "\"bogus\"");
    String out = run("stereotype", model, "-projectpackage", "com.acme", "-minimalerrormessages");
    assertEquals(out, 0, exitCode);
    assertTrue(out, out.contains("20420 W: [PersonService][bogus]"));
    // the module's class is gone too
    assertTrue(out, out.contains("21440 W: [EJBServer][" + kPkg + "PersonService]"));
    assertTrue(out, out.contains("0 severe, 2 warnings"));
    // suppressed messages are neither printed nor counted
    out = run("stereotype", model, "-projectpackage", "com.acme", "-nomessage", "20420", "-nomessage", "21440");
    assertFalse(out, out.contains("20420"));
    assertTrue(out, out.contains("0 severe, 0 warnings"));
  }

  @Test
  public void missingProjectPackageIsFatal() throws Exception {
    String out = run("nopackage", kModel);
    assertTrue(out, out.contains("31460 E: Project package  is not a valid Java package name."));
    assertTrue(out, out.contains("45040 F:"));
    assertFalse(out, out.contains("15030"));
    assertTrue(out, exitCode != 0);
  }

  @Test
  public void modelGenerationValidatesTypes() throws Exception {
    // an attribute of unknown type, a domain on an unknown base type, and a client visible parameter of a type
    // outside the model
    String model = kModel.replace("TYPE=\"NAME\"/></CLASS><CLASS NAME=\"Details\"", "TYPE=\"NOPE\"/></CLASS><CLASS NAME=\"Details\"")
      .replace("SVR_INT64", "SVR_INTEGER")
      .replace("NAME=\"id\" STEREOTYPE=\"\" TYPE=\"ID\"", "NAME=\"id\" STEREOTYPE=\"\" TYPE=\"java.lang.Long\"");
    String out = run("types", model, "-projectpackage", "com.acme");
    assertTrue(out, out.contains("30300 E: Type NOPE of name in class Person is not in the model."));
    assertTrue(out, out.contains("30300 E: Type SVR_INTEGER of its attribute in class ID is not in the model."));
    assertTrue(out, out.contains("30320 E: Operation readPerson of class PersonService is client visible"));
    assertTrue(out, out.contains("45040 F:") && exitCode != 0);
    out = run("types", model.replace("NOPE", "NAME").replace("SVR_INTEGER", "SVR_INT64"), "-projectpackage", "com.acme",
      "-novalidationontypeofclientvisibleoperation");
    assertEquals(out, 0, exitCode);
  }

  @Test
  public void incrementalModelGenUsesTheCallbackModel() throws Exception {
    final Document doc = new SAXBuilder().build(new StringReader(kModel));
    final List<File> written = new ArrayList<File>();
    ModelGenCallbackSingleton.setInstance(new ModelGenCallback() {
      public void fileWrite(File file) {
        written.add(file.getAbsoluteFile());
      }

      public void fileDelete(File file) {
      }

      public Document getInputModel() {
        return doc;
      }
    });
    File proj = new File("target/servergenerator-test/modelgen").getAbsoluteFile();
    new File(proj, "build/svr/gen").mkdirs();
    PrintStream stdout = System.out;
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    System.setOut(new PrintStream(out, true, "UTF-8"));
    try {
      new ModelGen().generate(proj.getPath(), "com.acme", "core");
    } finally {
      System.setOut(stdout);
      ModelGenCallbackSingleton.setInstance(null);
    }
    String text = out.toString("UTF-8");
    assertTrue(text, text.contains("15140 I: Parsing file 1/1 in-memory model."));
    assertTrue(text, text.contains("15050 I: Model generation complete."));
    assertTrue(text, text.contains("0 severe, 0 warnings"));
    assertTrue(new File(proj, "build/svr/gen/CheckSums.out").exists());
    // each file written is told to the callback
    assertTrue(written.toString(),
      written.contains(new File(proj, "build/svr/gen/com/acme/core/intf/PersonService.java")));
  }
}
