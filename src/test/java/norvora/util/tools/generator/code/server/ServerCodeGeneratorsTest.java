/*
 * Tests the server code generators, one mode per test, on one model with a Core code package. The
 * model holds an entity with SQL operations, structs linked by aggregation and an assignable
 * association, a service with a public and a protected operation, and web service, inbound and
 * connector classes, with an EJB module and a webservice module. generate runs ServerGenerator
 * through ServerGeneratorTest.generate, which asserts a clean run, into a directory per test;
 * readJava checks each generated file parses, and assertHas checks its text. Some tests vary
 * -classhierarchy or edit the model text to reach other branches.
 */
package norvora.util.tools.generator.code.server;

import static norvora.util.tools.AntTasksTest.read;
import static norvora.util.tools.generator.ServerGeneratorTest.assoc;
import static norvora.util.tools.generator.ServerGeneratorTest.attr;
import static norvora.util.tools.generator.ServerGeneratorTest.cls;
import static norvora.util.tools.generator.ServerGeneratorTest.kDemo;
import static norvora.util.tools.generator.ServerGeneratorTest.op;
import static norvora.util.tools.generator.ServerGeneratorTest.param;
import static norvora.util.tools.generator.ServerGeneratorTest.readJava;
import static norvora.util.tools.generator.ServerGeneratorTest.role;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import norvora.util.tools.generator.ServerGeneratorTest;

import java.io.File;

import org.junit.Test;

/**
 * Runs ServerGenerator (in a child JVM, its state is static) with the modes of
 * the server code generators on a small model, and checks the Java written.
 */
public class ServerCodeGeneratorsTest {

  /**
   * The qualified prefix of the Core package, used in the modules' realise names.
   */
  private static final String kPkg = kDemo + "Core::";

  /**
   * count's sql option binds personID and name from its PersonDetails parameter, and tests :name
   * for null; check is a protected entity operation.
   */
  private static final String kModel = "<MODEL><PACKAGE NAME=\"Logical View::MetaModel::Demo\" QUID=\"P1\"/>"
    + "<PACKAGE NAME=\"Logical View::MetaModel::Demo::Core\" QUID=\"P2\"><PACKAGE.OPTION NAME=\"CODE_PACKAGE\" VALUE=\"core\"/></PACKAGE>"
    + cls("Core::NAME", "Domain Definition", "D1", attr("b", "", "SVR_STRING&lt;30&gt;"))
    + cls("Core::ID", "Domain Definition", "D2", attr("b", "", "SVR_INT64"))
    + cls("Core::Person", "entity", "C1", attr("personID", "key", "ID") + attr("name", "details", "NAME")
      + op("read", "read", "", "public", "") + op("insert", "insert", "", "public", "")
      + op("count", "ns", "ID", "public", param("dtls", "PersonDetails")
        + "<CLASS.OPERATION.OPTION NAME=\"sql\" VALUE=\"SELECT count(*) INTO :personID FROM Person"
        + " WHERE name = :name OR :name IS NULL\"/>") + op("check", "", "", "protected", ""))
    + cls("Core::PersonDetails", "struct", "C2", attr("name", "", "NAME") + attr("personID", "", "ID"))
    + cls("Core::PersonSummary", "struct", "C4", attr("name", "", "NAME")
      + assoc("", role("dtls", "Core::PersonDetails", "C2", "0..n", false, "")
        + role("", "Core::PersonSummary", "C4", "1", true, ""))
      + assoc("assignable", role("a", "Core::PersonDetails", "C2", "1", false, "")
        + role("b", "Core::PersonSummary", "C4", "1", false, "")))
    + cls("Core::PersonService", "process", "C3", op("readPerson", "", "PersonDetails", "public", param("id", "ID"))
      + op("checkName", "", "ID", "protected", param("name", "NAME") + param("id", "ID")))
    // a struct of the entity's details name outside its code package
    + cls("PersonDtls", "struct", "C7", attr("note", "", "NAME"))
    + cls("Core::PersonWS", "process", "C6", op("summarize", "", "PersonSummary", "public", param("id", "ID")))
    + cls("Core::PersonInbound", "wsinbound", "C7", "<CLASS.OPTION NAME=\"xml_document\" VALUE=\"yes\"/>"
      + op("receive", "", "", "public", param("dtls", "PersonDetails")))
    + cls("Core::PersonLookup", "wsconnector", "C5", "<CLASS.OPTION NAME=\"connector_service\" VALUE=\"http://localhost/x\"/>"
      + op("lookup", "", "PersonSummary", "public", param("dtls", "PersonDetails")))
    + "<MODULE NAME=\"EJBServer\" QUID=\"M1\" STEREOTYPE=\"ejb\"><MODULE.REALISES NAME=\"PersonService\" QUALIFIEDNAME=\""
    + kPkg + "PersonService\"/><MODULE.OPTION NAME=\"GENERATE_FACADE_BEAN\" VALUE=\"yes\"/></MODULE>"
    + "<MODULE NAME=\"WSServer\" QUID=\"M2\" STEREOTYPE=\"webservice\"><MODULE.REALISES NAME=\"PersonWS\" QUALIFIEDNAME=\""
    + kPkg + "PersonWS\"/></MODULE></MODEL>";

  /** Runs ServerGenerator in the mode on the model; returns its output directory. */
  private static File generate(String dirName, String mode, String... options) throws Exception {
    // Each dirName gets its own absolute directory under target/servercode-test.
    return ServerGeneratorTest.generate(new File("target/servercode-test/" + dirName).getAbsoluteFile(), kModel, mode,
      options);
  }

  /**
   * Checks each part in turn, and the failure message shows the missing part and the whole text.
   */
  private static void assertHas(String text, String... parts) {
    for (String part : parts) {
      assertTrue(part + " not in:\n" + text, text.contains(part));
    }
  }

  @Test
  public void bizInterfacesDeclareThePublicOperations() throws Exception {
    File gen = generate("mode12", "12");
    String service = readJava(gen, "com/acme/intf/PersonService.java");
    // The ID domain on SVR_INT64 appears as long, and the struct is named in the core code
    // package.
    assertHas(service, "package com.acme.intf;", "public interface PersonService",
      "com.acme.core.struct.PersonDetails readPerson(long id)");
    // The protected checkName must stay out of the business interface.
    assertFalse(service, service.contains("checkName"));
    // The entity's read takes a PersonKey and returns PersonDtls in the core struct package.
    assertHas(readJava(gen, "com/acme/intf/Person.java"), "com.acme.core.struct.PersonDtls read(com.acme.core.struct.PersonKey key)");
    assertHas(readJava(gen, "com/acme/intf/PersonLookup.java"), "lookup(com.acme.core.struct.PersonDetails dtls)");
  }

  @Test
  public void facadeBeanDelegatesToTheFactory() throws Exception {
    // PersonWS is realised only by the webservice module, so it must get no bean.
    File gen = generate("mode15", "15");
    assertHas(readJava(gen, "com/acme/remote/PersonServiceBean.java"), "class PersonServiceBean extends",
      "implements PersonService", "return com.acme.fact.PersonServiceFactory.newInstance().readPerson(id);");
    assertFalse(new File(gen, "com/acme/remote/PersonWSBean.java").exists());
    // a message style bean has the Document signature of its remote interface
    assertHas(readJava(gen, "com/acme/remote/PersonInboundBean.java"),
      "public org.w3c.dom.Document receive(org.w3c.dom.Document xmlMessage)");
    // the descriptors name the remote interface as written (no code package below hierarchy 3)
    assertHas(read(gen, "META-INF/ibm-ejb-jar-bnd.xml"), "class=\"com.acme.remote.PersonService\"");
    assertHas(read(gen, "META-INF/weblogic-ejb-jar.xml"), "<business-remote>com.acme.remote.PersonService</business-remote>");
  }

  @Test
  public void skeletonsImplementWhatIsNotGenerated() throws Exception {
    // Mode 17 with hierarchy 1 writes impl classes that extend the base classes.
    File gen = generate("mode17", "17", "-classhierarchy", "1");
    assertHas(readJava(gen, "com/acme/impl/PersonService.java"), "class PersonService",
      "extends com.acme.base.PersonService", "readPerson(long id)", "checkName(String name, long id)",
      "UnimplementedException");
    // An entity with an operation the generator writes no body for gets a skeleton of that one.
    String person = readJava(gen, "com/acme/impl/Person.java");
    assertHas(person, "void check()");
    // count has an sql option, so no skeleton may be written for it.
    assertFalse(person, person.contains("count("));
  }

  @Test
  public void structsAndTheirWebServiceBeans() throws Exception {
    // The aggregation must give a List field copied element by element with deepClone, and the
    // assignable association an assign method copying the shared attribute name.
    File gen = generate("mode18", "18");
    assertHas(readJava(gen, "com/acme/core/struct/PersonSummary.java"), "package com.acme.core.struct;",
      "public String name = \"\";", "java.util.List<com.acme.core.struct.PersonDetails> dtls",
      "result.dtls.add((com.acme.core.struct.PersonDetails) element.deepClone());",
      "public void assign(final com.acme.core.struct.PersonDetails source) {\n    name = source.name;");
    assertHas(readJava(gen, "com/acme/core/struct/PersonDtls.java"), "public long personID = 0;");

    // Mode 23 writes to a webservices folder beside gen; its structs use array getters and bean
    // setters.
    File ws = new File(generate("mode23", "23").getParentFile(), "webservices");
    assertHas(readJava(ws, "com/acme/core/struct/PersonSummary.java"),
      "public com.acme.core.struct.PersonDetails[] getDtls()", "public void setName(final String value)");
    assertTrue(new File(ws, "com/acme/core/struct/PersonDetails.java").isFile());
    assertHas(readJava(ws, "com/acme/wsintf/PersonWS.java"), "summarize(long id)");

    // a struct that aggregates itself, as a tree node does
    String assignable = "<CLASS.ASSOCIATION NAME=\"\" STEREOTYPE=\"assignable\"";
    // Inserts a self-aggregating association before the assignable one; its QUID A becomes A9 so
    // it differs from the existing aggregation's A.
    String tree = kModel.replace(assignable, assoc("", role("", "Core::PersonSummary", "C4", "1", true, "")
      + role("parts", "Core::PersonSummary", "C4", "0..n", false, "")).replace("QUID=\"A\"", "QUID=\"A9\"") + assignable);
    // Only checks that mode 23 runs clean on the tree model.
    ServerGeneratorTest.generate(new File("target/servercode-test/tree").getAbsoluteFile(), tree, "23");
  }

  @Test
  public void baseClassesAndTheProtectedMethodsToImplement() throws Exception {
    // With hierarchy 1 the base class leaves the protected operation abstract and the entity's
    // base extends its data access class.
    File gen = generate("mode19-1", "19", "-classhierarchy", "1");
    assertHas(readJava(gen, "com/acme/base/PersonService.java"), "public abstract class PersonService",
      "implements com.acme.intf.PersonService", "protected abstract long checkName(String name, long id)");
    assertHas(readJava(gen, "com/acme/base/Person.java"), "extends com.acme.dataaccess.Person");
    // The connector uses the connector_service URL as endpoint and casts the call's result to the
    // return struct.
    assertHas(readJava(gen, "com/acme/base/PersonLookup.java"), "setTargetEndpointAddress(\"http://localhost/x\")",
      "return (com.acme.core.struct.PersonSummary) call.invoke(new Object[] {dtls});");
    String xml = read(gen, "overriddenmethods.xml");
    // The overridden-methods list names the impl class and each protected method with its Java
    // types.
    assertHas(xml, "classname=\"com.acme.impl.PersonService\"", "methodname=\"checkName\" methodtype=\"long\"",
      "paramtype=\"java.lang.String\"");

    // Hierarchy 3 adds the core code package to the package names, and the entity's base class
    // then extends nothing.
    gen = generate("mode19-3", "19", "-classhierarchy", "3");
    String person = readJava(gen, "com/acme/core/base/Person.java");
    assertHas(person, "package com.acme.core.base;", "implements com.acme.core.intf.Person",
      "INSERT INTO Person (personID, name) VALUES (:personID, :name)");
    assertFalse(person, person.contains("extends"));
  }

  @Test
  public void dataAccessRunsTheSqlOfEachEntityOperation() throws Exception {
    // Read, insert and count SQL must be built from the entity's attributes, and the null test on
    // :name must get a CAST.
    String person = readJava(generate("mode21", "21", "-classhierarchy", "1"), "com/acme/dataaccess/Person.java");
    assertHas(person, "public abstract class Person", "implements com.acme.intf.Person",
      "SELECT personID, name INTO :personID, :name FROM Person WHERE personID = :personID",
      ".execute(new Object[] {key}, new com.acme.core.struct.PersonDtls());",
      "INSERT INTO Person (personID, name) VALUES (:personID, :name)",
      "public long count(com.acme.core.struct.PersonDetails dtls)", "CAST(:name AS ");
    // a host variable tested for null that is no attribute of the parameters keeps its test
    File gen = ServerGeneratorTest.generate(new File("target/servercode-test/mode21-other").getAbsoluteFile(),
      kModel.replace("OR :name IS NULL", "OR :other IS NULL"), "21", "-classhierarchy", "1");
    // :other names no attribute, so the test on it is kept, with two spaces where the text was
    // rewritten.
    assertHas(readJava(gen, "com/acme/dataaccess/Person.java"), "WHERE name = :name OR  :other IS NULL");
  }
}
