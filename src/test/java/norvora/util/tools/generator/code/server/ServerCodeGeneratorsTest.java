package norvora.util.tools.generator.code.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.tools.DiagnosticCollector;
import javax.tools.JavaCompiler;
import javax.tools.JavaFileObject;
import javax.tools.StandardJavaFileManager;
import javax.tools.ToolProvider;

import com.sun.source.util.JavacTask;

import org.junit.Test;

/**
 * Runs ServerGenerator (in a child JVM, its state is static) with the modes of
 * the server code generators on a small model, and checks the Java written.
 */
public class ServerCodeGeneratorsTest {

  private static final String kPkg = "Logical View::MetaModel::Demo::Core::";

  private static final String kModel = "<MODEL><PACKAGE NAME=\"Logical View::MetaModel::Demo\" QUID=\"P1\"/>"
    + "<PACKAGE NAME=\"Logical View::MetaModel::Demo::Core\" QUID=\"P2\"><PACKAGE.OPTION NAME=\"CODE_PACKAGE\" VALUE=\"core\"/></PACKAGE>"
    + cls("NAME", "Domain Definition", "D1", attr("b", "", "SVR_STRING&lt;30&gt;"))
    + cls("ID", "Domain Definition", "D2", attr("b", "", "SVR_INT64"))
    + cls("Person", "entity", "C1", attr("personID", "key", "ID") + attr("name", "details", "NAME")
      + op("read", "read", "", "public", "") + op("insert", "insert", "", "public", "")
      + op("count", "ns", "ID", "public", param("dtls", "PersonDetails")
        + "<CLASS.OPERATION.OPTION NAME=\"sql\" VALUE=\"SELECT count(*) INTO :personID FROM Person"
        + " WHERE name = :name OR :name IS NULL\"/>") + op("check", "", "", "protected", ""))
    + cls("PersonDetails", "struct", "C2", attr("name", "", "NAME") + attr("personID", "", "ID"))
    + cls("PersonSummary", "struct", "C4", attr("name", "", "NAME")
      + assoc("", role("dtls", "PersonDetails", "C2", "0..n", false) + role("", "PersonSummary", "C4", "1", true))
      + assoc("assignable", role("a", "PersonDetails", "C2", "1", false) + role("b", "PersonSummary", "C4", "1", false)))
    + cls("PersonService", "process", "C3", op("readPerson", "", "PersonDetails", "public", param("id", "ID"))
      + op("checkName", "", "ID", "protected", param("name", "NAME") + param("id", "ID")))
    // a struct of the entity's details name outside its code package
    + cls("PersonDtls", "struct", "C7", attr("note", "", "NAME")).replace("Core::PersonDtls", "PersonDtls")
    + cls("PersonWS", "process", "C6", op("summarize", "", "PersonSummary", "public", param("id", "ID")))
    + cls("PersonInbound", "wsinbound", "C7", "<CLASS.OPTION NAME=\"xml_document\" VALUE=\"yes\"/>"
      + op("receive", "", "", "public", param("dtls", "PersonDetails")))
    + cls("PersonLookup", "wsconnector", "C5", "<CLASS.OPTION NAME=\"connector_service\" VALUE=\"http://localhost/x\"/>"
      + op("lookup", "", "PersonSummary", "public", param("dtls", "PersonDetails")))
    + "<MODULE NAME=\"EJBServer\" QUID=\"M1\" STEREOTYPE=\"ejb\"><MODULE.REALISES NAME=\"PersonService\" QUALIFIEDNAME=\""
    + kPkg + "PersonService\"/><MODULE.OPTION NAME=\"GENERATE_FACADE_BEAN\" VALUE=\"yes\"/></MODULE>"
    + "<MODULE NAME=\"WSServer\" QUID=\"M2\" STEREOTYPE=\"webservice\"><MODULE.REALISES NAME=\"PersonWS\" QUALIFIEDNAME=\""
    + kPkg + "PersonWS\"/></MODULE></MODEL>";

  private static String cls(String name, String stereotype, String quid, String body) {
    return "<CLASS NAME=\"" + name + "\" STEREOTYPE=\"" + stereotype + "\" QUID=\"" + quid + "\" QUALIFIEDNAME=\""
      + kPkg + name + "\">" + body + "</CLASS>\n";
  }

  private static String attr(String name, String stereotype, String type) {
    return "<CLASS.ATTRIBUTE NAME=\"" + name + "\" STEREOTYPE=\"" + stereotype + "\" TYPE=\"" + type + "\"/>";
  }

  private static String op(String name, String stereotype, String type, String visibility, String body) {
    return "<CLASS.OPERATION NAME=\"" + name + "\" STEREOTYPE=\"" + stereotype + "\" TYPE=\"" + type
      + "\" VISIBILITY=\"" + visibility + "\">" + body + "</CLASS.OPERATION>";
  }

  private static String param(String name, String type) {
    return "<CLASS.OPERATION.PARAMETER NAME=\"" + name + "\" STEREOTYPE=\"\" TYPE=\"" + type + "\"/>";
  }

  private static String assoc(String stereotype, String roles) {
    return "<CLASS.ASSOCIATION NAME=\"\" STEREOTYPE=\"" + stereotype + "\" QUID=\"A" + stereotype + "\">" + roles
      + "</CLASS.ASSOCIATION>";
  }

  private static String role(String name, String cls, String quid, String card, boolean aggregate) {
    return "<CLASS.ASSOCIATION.ROLE NAME=\"" + name + "\" STEREOTYPE=\"\" CLASS=\"" + cls + "\" QUALIFIEDCLASS=\""
      + kPkg + cls + "\" QUIDU=\"" + quid + "\" CARDINALITY=\"" + card + "\" AGGREGATE=\"" + aggregate
      + "\" NAVIGABLE=\"true\"/>";
  }

  /** Runs ServerGenerator in a child JVM on the model; returns its output directory. */
  private static File generate(String dirName, String... options) throws Exception {
    File dir = new File("target/servercode-test/" + dirName).getAbsoluteFile();
    dir.mkdirs();
    File model = new File(dir, "model.xml");
    Files.write(model.toPath(), kModel.getBytes(StandardCharsets.UTF_8));
    List<String> cmd = new ArrayList<String>(Arrays.asList(new File(System.getProperty("java.home"), "bin/java").getPath(),
      "-cp", System.getProperty("java.class.path"), "norvora.util.tools.generator.ServerGenerator",
      model.getPath(), "-o", new File(dir, "gen").getPath(), "-projectpackage", "com.acme"));
    cmd.addAll(Arrays.asList(options));
    Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
    String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
    assertEquals(out, 0, p.waitFor());
    assertTrue(out, out.contains("0 severe"));
    return new File(dir, "gen");
  }

  /** Reads a generated Java file and checks that it parses without error. */
  private static String readJava(File dir, String name) throws Exception {
    File file = new File(dir, name);
    assertTrue(file + " missing", file.isFile());
    JavaCompiler javac = ToolProvider.getSystemJavaCompiler();
    DiagnosticCollector<JavaFileObject> diagnostics = new DiagnosticCollector<JavaFileObject>();
    StandardJavaFileManager files = javac.getStandardFileManager(null, null, null);
    ((JavacTask) javac.getTask(null, files, diagnostics, null, null, files.getJavaFileObjects(file))).parse();
    assertTrue(name + ": " + diagnostics.getDiagnostics(), diagnostics.getDiagnostics().isEmpty());
    return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
  }

  private static void assertHas(String text, String... parts) {
    for (String part : parts) {
      assertTrue(part + " not in:\n" + text, text.contains(part));
    }
  }

  @Test
  public void bizInterfacesDeclareThePublicOperations() throws Exception {
    File gen = generate("mode12", "-g", "12");
    String service = readJava(gen, "com/acme/intf/PersonService.java");
    assertHas(service, "package com.acme.intf;", "public interface PersonService",
      "com.acme.core.struct.PersonDetails readPerson(long id)");
    assertFalse(service, service.contains("checkName"));
    assertHas(readJava(gen, "com/acme/intf/Person.java"), "com.acme.core.struct.PersonDtls read(com.acme.core.struct.PersonKey key)");
    assertHas(readJava(gen, "com/acme/intf/PersonLookup.java"), "lookup(com.acme.core.struct.PersonDetails dtls)");
  }

  @Test
  public void facadeBeanDelegatesToTheFactory() throws Exception {
    File gen = generate("mode15", "-g", "15");
    assertHas(readJava(gen, "com/acme/remote/PersonServiceBean.java"), "class PersonServiceBean extends",
      "implements PersonService", "return com.acme.fact.PersonServiceFactory.newInstance().readPerson(id);");
    assertFalse(new File(gen, "com/acme/remote/PersonWSBean.java").exists());
    // a message style bean has the Document signature of its remote interface
    assertHas(readJava(gen, "com/acme/remote/PersonInboundBean.java"),
      "public org.w3c.dom.Document receive(org.w3c.dom.Document xmlMessage)");
    // the descriptors name the remote interface as written (no code package below hierarchy 3)
    assertHas(new String(Files.readAllBytes(new File(gen, "META-INF/ibm-ejb-jar-bnd.xml").toPath()),
      StandardCharsets.UTF_8), "class=\"com.acme.remote.PersonService\"");
    assertHas(new String(Files.readAllBytes(new File(gen, "META-INF/weblogic-ejb-jar.xml").toPath()),
      StandardCharsets.UTF_8), "<business-remote>com.acme.remote.PersonService</business-remote>");
  }

  @Test
  public void skeletonsImplementWhatIsNotGenerated() throws Exception {
    File gen = generate("mode17", "-g", "17", "-classhierarchy", "1");
    assertHas(readJava(gen, "com/acme/impl/PersonService.java"), "class PersonService",
      "extends com.acme.base.PersonService", "readPerson(long id)", "checkName(String name, long id)",
      "UnimplementedException");
    // An entity with an operation the generator writes no body for gets a skeleton of that one.
    String person = readJava(gen, "com/acme/impl/Person.java");
    assertHas(person, "void check()");
    assertFalse(person, person.contains("count("));
  }

  @Test
  public void structsAndTheirWebServiceBeans() throws Exception {
    File gen = generate("mode18", "-g", "18");
    assertHas(readJava(gen, "com/acme/core/struct/PersonSummary.java"), "package com.acme.core.struct;",
      "public String name = \"\";", "java.util.List<com.acme.core.struct.PersonDetails> dtls",
      "result.dtls.add((com.acme.core.struct.PersonDetails) element.deepClone());",
      "public void assign(final com.acme.core.struct.PersonDetails source) {\n    name = source.name;");
    assertHas(readJava(gen, "com/acme/core/struct/PersonDtls.java"), "public long personID = 0;");

    File ws = new File(generate("mode23", "-g", "23").getParentFile(), "webservices");
    assertHas(readJava(ws, "com/acme/core/struct/PersonSummary.java"),
      "public com.acme.core.struct.PersonDetails[] getDtls()", "public void setName(final String value)");
    assertTrue(new File(ws, "com/acme/core/struct/PersonDetails.java").isFile());
    assertHas(readJava(ws, "com/acme/wsintf/PersonWS.java"), "summarize(long id)");
  }

  @Test
  public void baseClassesAndTheProtectedMethodsToImplement() throws Exception {
    File gen = generate("mode19-1", "-g", "19", "-classhierarchy", "1");
    assertHas(readJava(gen, "com/acme/base/PersonService.java"), "public abstract class PersonService",
      "implements com.acme.intf.PersonService", "protected abstract long checkName(String name, long id)");
    assertHas(readJava(gen, "com/acme/base/Person.java"), "extends com.acme.dataaccess.Person");
    assertHas(readJava(gen, "com/acme/base/PersonLookup.java"), "setTargetEndpointAddress(\"http://localhost/x\")",
      "return (com.acme.core.struct.PersonSummary) call.invoke(new Object[] {dtls});");
    String xml = new String(Files.readAllBytes(new File(gen, "overriddenmethods.xml").toPath()), StandardCharsets.UTF_8);
    assertHas(xml, "classname=\"com.acme.impl.PersonService\"", "methodname=\"checkName\" methodtype=\"long\"",
      "paramtype=\"java.lang.String\"");

    gen = generate("mode19-3", "-g", "19", "-classhierarchy", "3");
    String person = readJava(gen, "com/acme/core/base/Person.java");
    assertHas(person, "package com.acme.core.base;", "implements com.acme.core.intf.Person",
      "INSERT INTO Person (personID, name) VALUES (:personID, :name)");
    assertFalse(person, person.contains("extends"));
  }

  @Test
  public void dataAccessRunsTheSqlOfEachEntityOperation() throws Exception {
    String person = readJava(generate("mode21", "-g", "21", "-classhierarchy", "1"), "com/acme/dataaccess/Person.java");
    assertHas(person, "public abstract class Person", "implements com.acme.intf.Person",
      "SELECT personID, name INTO :personID, :name FROM Person WHERE personID = :personID",
      ".execute(new Object[] {key}, new com.acme.core.struct.PersonDtls());",
      "INSERT INTO Person (personID, name) VALUES (:personID, :name)",
      "public long count(com.acme.core.struct.PersonDetails dtls)", "CAST(:name AS ");
  }
}
