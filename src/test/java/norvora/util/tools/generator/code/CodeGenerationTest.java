/*
 * Tests the code generation phase on a small model of domains, two entities linked by a foreign
 * key and a process with a batch operation, realised by an EJB module. Each test builds a model
 * from these constants and the ServerGeneratorTest builders, then runs ServerGenerator in a mode
 * through ServerGeneratorTest.generate, which also asserts exit status 0 and no severe messages.
 * The tests then read the files written under gen, and readJava checks that generated Java parses.
 * Two tests run twice in one directory to check what a second run deletes, or where component
 * classes go.
 */
package norvora.util.tools.generator.code;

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
 * Runs ServerGenerator's code generation (Phase5CodeGen) in a child JVM on a
 * small model and checks the files written through CodeWriter.
 */
public class CodeGenerationTest {

  /**
   * The domains sit directly under Demo, so their qualified names are the Demo prefix plus the
   * name.
   */
  private static final String kDomains =
    cls("PERSON_NAME", "Domain Definition", "D1", attr("b", "", "SVR_STRING&lt;30&gt;"))
    + cls("PERSON_ID", "Domain Definition", "D2", attr("b", "", "SVR_INT64"));

  /**
   * The foreignkey association keys Address's ownerID to Person's personID; Address is the 0..n
   * side.
   */
  private static final String kEntities =
    cls("Person", "entity", "C1", attr("personID", "key", "PERSON_ID") + attr("name", "details", "PERSON_NAME"))
    + cls("Address", "entity", "C2", attr("addressID", "key", "PERSON_ID") + attr("ownerID", "details", "PERSON_ID")
      + assoc("foreignkey", role("owner", "Person", "C1", "1", false, "")
      + role("address", "Address", "C2", "0..n", false,
        "<CLASS.ASSOCIATION.ROLE.KEY NAME=\"ownerID\" TYPE=\"personID\"/>")));

  /** The body of each operation: its documentation and a parameter id. */
  private static final String kOperation = "<CLASS.OPERATION.DOCUMENTATION>Does it.</CLASS.OPERATION.DOCUMENTATION>"
    + param("id", "PERSON_ID");

  /**
   * readName is a plain public operation, purge has the stereotype batch, and the EJB module
   * realises the service.
   */
  private static final String kService = cls("PersonService", "process", "C3",
    op("readName", "", "PERSON_NAME", "public", kOperation) + op("purge", "batch", "", "public", kOperation))
    + "<MODULE NAME=\"EJBServer\" QUID=\"M1\" STEREOTYPE=\"ejb\"><MODULE.REALISES NAME=\"PersonService\" QUALIFIEDNAME=\""
    + kDemo + "PersonService\"/></MODULE>";

  /**
   * generate wraps this in MODEL with the Demo package element.
   */
  private static final String kModel = kDomains + kEntities + kService;

  /** Runs ServerGenerator in the mode on the model, output to dir/gen. */
  private static File generate(String dirName, String model, String mode, String... options) throws Exception {
    // Each dirName gets its own absolute directory under target/codegen-test, with output in its
    // gen subfolder.
    return ServerGeneratorTest.generate(new File("target/codegen-test/" + dirName).getAbsoluteFile(),
      "<MODEL><PACKAGE NAME=\"Logical View::MetaModel::Demo\" QUID=\"P1\"/>\n" + model + "</MODEL>", mode, options);
  }

  @Test
  public void everyModeWritesDatabaseClientAndInboundFiles() throws Exception {
    // Adds a wsinbound class WsIn to the model and runs mode 26.
    File gen = generate("mode26", kModel + cls("WsIn", "wsinbound", "C9", op("accept", "", "", "public", kOperation)),
      "26");

    // The DDL files take their names from the Demo package.
    String tables = read(gen, "ddl/Demo_Tables.xml");
    assertTrue(tables, tables.contains("tablename=\"Person\"") && tables.contains("fieldname=\"personID\""));
    assertTrue(read(gen, "ddl/Demo_PrimaryKeys.xml").contains("tablename=\"Address\""));
    assertTrue(read(gen, "ddl/Demo_ForeignKeys.xml").contains("othertablename=\"Person\""));
    assertTrue(read(gen, "ddl/Demo_UniqueConstraints.xml").contains("<uniqueconstraints"));
    assertTrue(read(gen, "ddl/Demo_Indices.xml").contains("<indices"));
    String batch = read(gen, "ddl/Demo_Batch.xml");
    // Only purge has the batch stereotype, and its entry names the operation through the intf
    // interface and keeps the parameter's domain name.
    assertTrue(batch, batch.contains("application=\"Demo\"") && batch.contains("operation=\"com.acme.intf.PersonService.purge\"")
      && batch.contains("<parameter name=\"id\" type=\"PERSON_ID\""));
    assertTrue(read(gen, "ddl/Demo_Fids.xml").contains("<fid "));
    assertTrue(read(gen, "ddl/Demo_FieldsReturned.xml").contains("<fieldsreturned"));

    assertTrue(read(gen, "overriddenmethods.xml").contains("<root"));
    assertTrue(read(gen, "client/Texthelpers.xml").contains("name=\"PersonService\""));
    String typedefs = read(gen, "client/TypeDefinitions.js");
    // The domain's type definition carries its base type and the length 30 from
    // SVR_STRING&lt;30&gt;.
    assertTrue(typedefs, typedefs.contains("\"PERSON_NAME\": {typename: \"SVR_STRING\", length: 30"));
    String beans = read(gen, "serveraccessbeans.xml");
    assertTrue(beans, beans.contains("name=\"EJBServer\"") && beans.contains("interface=\"com.acme.intf.PersonService\""));

    // The inbound descriptor sits under wsc2 in a folder named after the class.
    String inbound = read(gen, "com/acme/wsc2/WsIn/ws_inbound.xml");
    assertTrue(inbound, inbound.contains("<classname>com.acme.remote.WsIn</classname>"));
    // Checksum entries are keyed by paths that start with gen/.
    assertTrue(read(gen, "CheckSums.out").contains("gen/com/acme/wsc2/WsIn/ws_inbound.xml="));
  }

  @Test
  public void factoriesOfEachClassHierarchyAreWellFormed() throws Exception {
    // Hierarchy 2 must give an abstract factory that installs an impl instance, while hierarchy 1
    // must give a final factory extending the impl class.
    for (String hierarchy : new String[] {"1", "2"}) {
      File gen = generate("mode20-" + hierarchy, kModel, "20", "-classhierarchy", hierarchy);
      // Both factories must parse; only the service factory's text is checked further.
      String service = readJava(gen, "com/acme/fact/PersonServiceFactory.java");
      readJava(gen, "com/acme/fact/PersonFactory.java");
      if (hierarchy.equals("2")) {
        assertTrue(service, service.contains("public abstract class PersonServiceFactory")
          && service.contains("protected PersonServiceFactory()")
          && service.contains("useInstance(new com.acme.impl.PersonService())"));
      } else {
        assertTrue(service, service.contains("public final class PersonServiceFactory extends com.acme.impl.PersonService")
          && service.contains("private PersonServiceFactory()"));
      }
    }
    // a subclass that replaces its superclass: the superclass's factory hands on to the subclass's
    File gen = generate("mode20-replaced", kModel + cls("SpecialService", "process", "C9", "<CLASS.INHERIT NAME="
      + "\"PersonService\" QUALIFIEDNAME=\"" + kDemo + "PersonService\"/><CLASS.OPTION NAME=\"replace_superclass\""
      + " VALUE=\"yes\"/>"), "20");
    // SpecialService inherits PersonService with replace_superclass yes, so PersonService's
    // factory must create SpecialService's.
    String service = readJava(gen, "com/acme/fact/PersonServiceFactory.java");
    assertTrue(service, service.contains("result = com.acme.fact.SpecialServiceFactory.newInstance();"));
  }

  @Test
  public void facadesWriteRemoteInterfacesAndDeploymentDescriptors() throws Exception {
    // Mode 15 with -enablefacadegen must also write the EJB deployment descriptors under META-INF.
    File gen = generate("mode15", kModel, "15", "-enablefacadegen");
    assertTrue(readJava(gen, "com/acme/remote/PersonService.java").contains("interface PersonService"));
    assertTrue(read(gen, "META-INF/ibm-ejb-jar-bnd.xml").contains("PersonService"));
    assertTrue(read(gen, "META-INF/weblogic-ejb-jar.xml").contains("com.acme.remote.PersonService"));
  }

  @Test
  public void auditMappingsClassWritesItsFactory() throws Exception {
    // AuditMappings has no stereotype, and its factory must still mention its attribute.
    File gen = generate("mode25", kModel + cls("AuditMappings", "", "C8",
      attr("createdBy", "", "PERSON_NAME")), "25");
    assertTrue(readJava(gen, "com/acme/fact/AuditMappingsFactory.java").contains("createdBy"));
  }

  @Test
  public void secondRunDeletesTheFileOfARemovedClass() throws Exception {
    // A process class that the second run leaves out.
    String archive = cls("Archive", "process", "C5", op("store", "", "", "public", kOperation));
    File gen = generate("stale", kModel + archive, "20");
    File stale = new File(gen, "com/acme/fact/ArchiveFactory.java");
    assertTrue(stale.isFile());
    assertTrue(read(gen, "CheckSums.out").contains("gen/com/acme/fact/ArchiveFactory.java="));

    // The same directory again, so the second run sees the first run's files and checksums.
    generate("stale", kModel, "20");
    assertFalse(stale.exists());
    assertTrue(new File(gen, "com/acme/fact/PersonServiceFactory.java").isFile());
    // The removed class must also leave the checksum list.
    assertFalse(read(gen, "CheckSums.out").contains("ArchiveFactory"));
  }

  @Test
  public void componentClassesAreWrittenUnderTheirComponent() throws Exception {
    // The replace applies to the PersonService cls string alone, so only that class gets COMPONENT
    // core.
    File gen = generate("component", kDomains + kEntities
      + cls("PersonService", "process", "C3", op("readName", "", "PERSON_NAME", "public", kOperation))
      .replace("<CLASS ", "<CLASS COMPONENT=\"core\" "),
      "20", "-componentcodegen");
    // Component output goes to components/core beside gen, with its own checksum file.
    File componentDir = new File(gen.getParentFile(), "components/core");
    readJava(componentDir, "com/acme/fact/PersonServiceFactory.java");
    assertTrue(read(componentDir, "CheckSums.out").contains("gen/com/acme/fact/PersonServiceFactory.java="));
    // Classes with no component stay in gen, and the component's class must not also appear there.
    assertTrue(read(gen, "CheckSums.out").contains("gen/com/acme/fact/PersonFactory.java="));
    assertFalse(new File(gen, "com/acme/fact/PersonServiceFactory.java").exists());
  }
}
