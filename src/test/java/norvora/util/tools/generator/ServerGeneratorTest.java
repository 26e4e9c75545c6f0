/*
 * Holds the helpers the other generator tests share: string builders for model XML (cls, attr, op,
 * param, assoc, role), a runner that starts ServerGenerator in a child JVM, and a check that a
 * generated Java file parses. runServerGenerator returns what the child printed and leaves its
 * exit status in the static exitCode, which generate and the tests read right after the call. The
 * tests here run model generation only (-nocodegen) and match numbered messages in the printed
 * text. The last test instead runs ModelGen in this JVM, with a callback installed in a global
 * singleton that must be cleared afterwards.
 */
package norvora.util.tools.generator;

import static norvora.util.tools.AntTasksTest.captured;
import static norvora.util.tools.AntTasksTest.read;
import static norvora.util.tools.AntTasksTest.write;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import norvora.util.tools.modelgen.callback.ModelGenCallback;
import norvora.util.tools.modelgen.callback.ModelGenCallbackSingleton;
import norvora.util.tools.modelgen.incremental.ModelGen;

import java.io.File;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.tools.DiagnosticCollector;
import javax.tools.JavaCompiler;
import javax.tools.JavaFileObject;
import javax.tools.StandardJavaFileManager;
import javax.tools.ToolProvider;

import com.sun.source.util.JavacTask;

import org.jdom.Document;
import org.jdom.input.SAXBuilder;
import org.junit.Test;

/**
 * Runs ServerGenerator's model generation (-nocodegen) in a child JVM on small
 * models and checks the messages it prints.
 */
public class ServerGeneratorTest {

  /** The package Demo of the models; the builders below take a class's path under it. */
  public static final String kDemo = "Logical View::MetaModel::Demo::";

  /**
   * The qualified prefix of the Core package, used for the names a module realises and in expected
   * messages.
   */
  static final String kPkg = kDemo + "Core::";

  /** Domains, an entity, a struct aggregating a struct, a process and its module, all of component core. */
  static final String kModel = ("<MODEL>"
    + "<PACKAGE NAME=\"Logical View::MetaModel::Demo\"/>"
    + "<PACKAGE NAME=\"Logical View::MetaModel::Demo::Core\"><PACKAGE.OPTION NAME=\"CODE_PACKAGE\" VALUE=\"core\"/></PACKAGE>"
    + cls("Core::NAME", "Domain Definition", "D1", attr("b", "", "SVR_STRING&lt;30&gt;"))
    + cls("Core::ID", "Domain Definition", "D2", attr("b", "", "SVR_INT64"))
    + cls("Core::Person", "entity", "C1", attr("personID", "key", "ID") + attr("name", "details", "NAME"))
    + cls("Core::Details", "struct", "C2", attr("name", "", "NAME"))
    + cls("Core::Summary", "struct", "C4", assoc("", role("dtls", "Core::Details", "C2", "0..n", false, "")
      + role("", "Core::Summary", "C4", "1", true, "")))
    + cls("Core::PersonService", "process", "C3", op("readPerson", "", "Details", "public",
      "<CLASS.OPERATION.DOCUMENTATION>Reads.</CLASS.OPERATION.DOCUMENTATION>" + param("id", "ID")))
    + "<MODULE NAME=\"EJBServer\" QUID=\"M1\" STEREOTYPE=\"ejb\"><MODULE.REALISES NAME=\"PersonService\""
    + " QUALIFIEDNAME=\"" + kPkg + "PersonService\"/><MODULE.OPTION NAME=\"GENERATE_FACADE_BEAN\" VALUE=\"yes\"/>"
    + "</MODULE></MODEL>").replace("<CLASS ", "<CLASS COMPONENT=\"core\" ");

  /** A class at the path (its packages below Demo, then its name). */
  public static String cls(String path, String stereotype, String quid, String body) {
    // The name is the text after the last ':', e.g. "Core::Person" gives Person, qualified as
    // "Logical View::MetaModel::Demo::Core::Person"; with no ':' lastIndexOf is -1, so the whole
    // path becomes the name.
    return "<CLASS NAME=\"" + path.substring(path.lastIndexOf(':') + 1) + "\" STEREOTYPE=\"" + stereotype + "\" QUID=\""
      + quid + "\" QUALIFIEDNAME=\"" + kDemo + path + "\">" + body + "</CLASS>\n";
  }

  public static String attr(String name, String stereotype, String type) {
    // An attribute with no option elements.
    return attr(name, stereotype, type, "");
  }

  public static String attr(String name, String stereotype, String type, String options) {
    // Values go in unescaped, so callers pass already escaped text such as SVR_STRING&lt;30&gt;;
    // options are inserted as raw child elements.
    return "<CLASS.ATTRIBUTE NAME=\"" + name + "\" STEREOTYPE=\"" + stereotype + "\" TYPE=\"" + type + "\">" + options
      + "</CLASS.ATTRIBUTE>";
  }

  public static String op(String name, String stereotype, String type, String visibility, String body) {
    // The body is inserted raw, e.g. documentation and param elements.
    return "<CLASS.OPERATION NAME=\"" + name + "\" STEREOTYPE=\"" + stereotype + "\" TYPE=\"" + type
      + "\" VISIBILITY=\"" + visibility + "\">" + body + "</CLASS.OPERATION>";
  }

  public static String param(String name, String type) {
    // Parameters always get an empty stereotype.
    return "<CLASS.OPERATION.PARAMETER NAME=\"" + name + "\" STEREOTYPE=\"\" TYPE=\"" + type + "\"/>";
  }

  public static String assoc(String stereotype, String roles) {
    // The QUID is "A" plus the stereotype, e.g. "" gives A and "foreignkey" gives Aforeignkey.
    return "<CLASS.ASSOCIATION NAME=\"\" STEREOTYPE=\"" + stereotype + "\" QUID=\"A" + stereotype + "\">" + roles
      + "</CLASS.ASSOCIATION>";
  }

  /** A role of the class at the path (as for cls). */
  public static String role(String name, String path, String quid, String card, boolean aggregate, String keys) {
    // The class name is cut from the path as in cls, aggregate prints as true or false, and keys
    // are inserted raw as child elements.
    return "<CLASS.ASSOCIATION.ROLE NAME=\"" + name + "\" STEREOTYPE=\"\" CLASS=\""
      + path.substring(path.lastIndexOf(':') + 1) + "\" QUALIFIEDCLASS=\"" + kDemo + path + "\" QUIDU=\"" + quid
      + "\" CARDINALITY=\"" + card + "\" AGGREGATE=\"" + aggregate + "\" NAVIGABLE=\"true\">" + keys
      + "</CLASS.ASSOCIATION.ROLE>";
  }

  /**
   * Static and overwritten by each runServerGenerator call, so it must be read before the next
   * run.
   */
  static int exitCode;

  /** Runs ServerGenerator in a child JVM in dir on the model, written to dir/model.xml; returns what it printed. */
  public static String runServerGenerator(File dir, String model, String[] args, String... options) throws Exception {
    // The child runs in dir, so the relative name model.xml added last on its command line
    // resolves to this file.
    write(dir, "model.xml", model);
    // Starts the same java executable with this JVM's class path, so ServerGenerator and
    // everything it loads come from the test's build.
    List<String> cmd = new ArrayList<String>(Arrays.asList(
      new File(System.getProperty("java.home"), "bin/java").getPath(), "-cp",
      System.getProperty("java.class.path"), ServerGenerator.class.getName()));
    // The argument order is the fixed args, then the caller's options, then the model file.
    cmd.addAll(Arrays.asList(args));
    cmd.addAll(Arrays.asList(options));
    cmd.add("model.xml");
    // Stderr is merged into stdout so the returned text holds every message, whichever stream
    // printed it.
    Process p = new ProcessBuilder(cmd).directory(dir).redirectErrorStream(true).start();
    // Reads to end of stream before waitFor, so the child never stalls on a full output pipe.
    String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
    exitCode = p.waitFor();
    return out;
  }

  /** Runs ServerGenerator in the mode on the model, output to dir/gen, and checks it ran clean; returns dir/gen. */
  public static File generate(File dir, String model, String mode, String... options) throws Exception {
    File gen = new File(dir, "gen");
    String out = runServerGenerator(dir, model, new String[] {"-o", gen.getPath(), "-projectpackage", "com.acme", "-g",
      mode}, options);
    // Passing out as the message shows the generator's output whenever the exit status is not 0.
    assertEquals(out, 0, exitCode);
    // The summary line must report no severe messages.
    assertTrue(out, out.contains("0 severe"));
    return gen;
  }

  /** Reads a generated Java file and checks that it parses without error. */
  public static String readJava(File dir, String name) throws Exception {
    String text = read(dir, name);
    JavaCompiler javac = ToolProvider.getSystemJavaCompiler();
    DiagnosticCollector<JavaFileObject> diagnostics = new DiagnosticCollector<JavaFileObject>();
    // The null arguments give the default diagnostic listener, locale and charset.
    StandardJavaFileManager files = javac.getStandardFileManager(null, null, null);
    ((JavacTask) javac.getTask(null, files, diagnostics, null, null,
      files.getJavaFileObjects(new File(dir, name)))).parse();
    // Only parse ran, so this catches syntax errors, not unresolved types; the diagnostics join
    // the message so a failure names them.
    assertTrue(name + ": " + diagnostics.getDiagnostics(), diagnostics.getDiagnostics().isEmpty());
    return text;
  }

  /**
   * Set by run so a test can check files under the run's directory afterwards.
   */
  private File dir;

  /** Runs ServerGenerator's model generation on the model; returns what it printed. */
  private String run(String name, String model, String... options) throws Exception {
    // Each name gets its own absolute directory under target, and a test that reuses a name
    // overwrites the previous run's files.
    dir = new File("target/servergenerator-test/" + name).getAbsoluteFile();
    // The output directory passed as -o is created first.
    new File(dir, "out").mkdirs();
    return runServerGenerator(dir, model, new String[] {"-o", new File(dir, "out").getPath(), "-nocodegen",
      "-screenwidth", "0"}, options);
  }

  @Test
  public void modelGenerationRunsThePhases() throws Exception {
    // Each phase message is matched by contains, not in order; the trailing space after a bare
    // code keeps it from matching a longer number.
    String out = run("good", kModel, "-projectpackage", "com.acme");
    assertEquals(out, 0, exitCode);
    for (String phase : new String[] {"15020 ", "15140 I: Parsing file 1/1 model.xml", "15030 ", "15040 ",
        "15050 ", "15010 I: Generation complete: 0 severe, 0 warnings."}) {
      assertTrue(phase + " in " + out, out.contains(phase));
    }
    // The checksum file is still written under -o with -nocodegen.
    assertTrue(new File(dir, "out/CheckSums.out").exists());
  }

  @Test
  public void unknownStereotypeDropsTheClass() throws Exception {
    // Only PersonService has the stereotype process in kModel, so only that class changes.
    String model = kModel.replace("\"process\"", "\"bogus\"");
    String out = run("stereotype", model, "-projectpackage", "com.acme", "-minimalerrormessages");
    assertEquals(out, 0, exitCode);
    // With -minimalerrormessages the message shows its subjects in brackets, here the class and
    // its unknown stereotype.
    assertTrue(out, out.contains("20420 W: [PersonService][bogus]"));
    // the module's class is gone too
    assertTrue(out, out.contains("21440 W: [EJBServer][" + kPkg + "PersonService]"));
    // The two warnings are the dropped class and the module's dangling realise.
    assertTrue(out, out.contains("0 severe, 2 warnings"));
    // suppressed messages are neither printed nor counted
    out = run("stereotype", model, "-projectpackage", "com.acme", "-nomessage", "20420", "-nomessage", "21440");
    assertFalse(out, out.contains("20420"));
    assertTrue(out, out.contains("0 severe, 0 warnings"));
  }

  @Test
  public void missingProjectPackageIsFatal() throws Exception {
    // No -projectpackage is given, so the message shows an empty name between two spaces.
    String out = run("nopackage", kModel);
    assertTrue(out, out.contains("31460 E: Project package  is not a valid Java package name."));
    assertTrue(out, out.contains("45040 F:"));
    // The run stops before the phase that prints 15030.
    assertFalse(out, out.contains("15030"));
    assertTrue(out, exitCode != 0);
  }

  @Test
  public void modelGenerationValidatesTypes() throws Exception {
    // an attribute of unknown type, a domain on an unknown base type, and a client visible parameter of a type
    // outside the model
    String model = kModel.replace("STEREOTYPE=\"details\" TYPE=\"NAME\"", "STEREOTYPE=\"details\" TYPE=\"NOPE\"")
      .replace("SVR_INT64", "SVR_INTEGER")
      .replace("NAME=\"id\" STEREOTYPE=\"\" TYPE=\"ID\"", "NAME=\"id\" STEREOTYPE=\"\" TYPE=\"java.lang.Long\"");
    // The first replace changes only Person's name attribute, the second the ID domain's base
    // type, the third the readPerson parameter.
    String out = run("types", model, "-projectpackage", "com.acme");
    assertTrue(out, out.contains("30300 E: Type NOPE of name in class Person is not in the model."));
    assertTrue(out, out.contains("30300 E: Type SVR_INTEGER of its attribute in class ID is not in the model."));
    assertTrue(out, out.contains("30320 E: Operation readPerson of class PersonService is client visible"));
    assertTrue(out, out.contains("45040 F:") && exitCode != 0);
    // Restoring the first two changes leaves only the java.lang.Long parameter, which the flag
    // lets through, so the run must exit 0.
    out = run("types", model.replace("NOPE", "NAME").replace("SVR_INTEGER", "SVR_INT64"), "-projectpackage", "com.acme",
      "-novalidationontypeofclientvisibleoperation");
    assertEquals(out, 0, exitCode);
    // an association with a class that is not in the model
    out = run("types", kModel.replace("CLASS=\"Details\" QUALIFIEDCLASS=\"" + kPkg + "Details\" QUIDU=\"C2",
      "CLASS=\"Gone\" QUALIFIEDCLASS=\"" + kPkg + "Gone\" QUIDU=\"C9"), "-projectpackage", "com.acme");
    // The replaced text is the first role of Summary's association, so it now names a class Gone
    // that the model lacks.
    assertTrue(out, out.contains("40060 E: Role class Gone of the association with Summary is not in the model."));
    // A missing role class must give the 40060 error alone, not an internal error.
    assertFalse(out, out.contains("40260 E: Internal error"));
  }

  @Test
  public void incrementalModelGenUsesTheCallbackModel() throws Exception {
    // The callback hands ModelGen this parsed document instead of a model file.
    final Document doc = new SAXBuilder().build(new StringReader(kModel));
    final List<File> written = new ArrayList<File>();
    // The singleton is global to this JVM; it is reset in finally so a failure cannot leave the
    // callback in place.
    ModelGenCallbackSingleton.setInstance(new ModelGenCallback() {
      public void fileWrite(File file) {
        // Absolute paths, so contains can match the absolute File built below.
        written.add(file.getAbsoluteFile());
      }

      public void fileDelete(File file) {
      }

      public Document getInputModel() {
        return doc;
      }
    });
    File proj = new File("target/servergenerator-test/modelgen").getAbsoluteFile();
    // ModelGen writes to build/svr/gen under the project path, which is created first.
    new File(proj, "build/svr/gen").mkdirs();
    String text;
    try {
      // ModelGen runs in this JVM on the project path, package com.acme and component core; text
      // is what the run printed.
      text = captured(() -> new ModelGen().generate(proj.getPath(), "com.acme", "core"));
    } finally {
      ModelGenCallbackSingleton.setInstance(null);
    }
    assertTrue(text, text.contains("15140 I: Parsing file 1/1 in-memory model."));
    assertTrue(text, text.contains("15050 I: Model generation complete."));
    assertTrue(text, text.contains("0 severe, 0 warnings"));
    // The interface path joins the project package com.acme, the Core package's code package core
    // and intf.
    assertTrue(new File(proj, "build/svr/gen/CheckSums.out").exists());
    // each file written is told to the callback
    assertTrue(written.toString(),
      written.contains(new File(proj, "build/svr/gen/com/acme/core/intf/PersonService.java")));
  }
}
