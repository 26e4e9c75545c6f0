package norvora.util.tools.generator.code;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import norvora.util.tools.generator.Generator;

import java.io.File;
import java.io.IOException;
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
 * Runs ServerGenerator's code generation (Phase5CodeGen) in a child JVM on a
 * small model and checks the files written through CodeWriter.
 */
public class CodeGenerationTest {

  private static final String kPkg = "Logical View::MetaModel::Demo::";

  private static final String kDomains =
    cls("PERSON_NAME", "Domain Definition", "D1", "", "<CLASS.ATTRIBUTE NAME=\"b\" STEREOTYPE=\"\" TYPE=\"SVR_STRING&lt;30&gt;\"/>")
    + cls("PERSON_ID", "Domain Definition", "D2", "", "<CLASS.ATTRIBUTE NAME=\"b\" STEREOTYPE=\"\" TYPE=\"SVR_INT64\"/>");

  private static final String kEntities =
    cls("Person", "entity", "C1", "", attr("personID", "key", "PERSON_ID") + attr("name", "details", "PERSON_NAME"))
    + cls("Address", "entity", "C2", "", attr("addressID", "key", "PERSON_ID") + attr("ownerID", "details", "PERSON_ID")
      + "<CLASS.ASSOCIATION NAME=\"\" STEREOTYPE=\"foreignkey\" QUID=\"A1\">" + role("owner", "Person", "C1", "1", "")
      + role("address", "Address", "C2", "0..n", "<CLASS.ASSOCIATION.ROLE.KEY NAME=\"ownerID\" TYPE=\"personID\"/>")
      + "</CLASS.ASSOCIATION>");

  private static final String kService = cls("PersonService", "process", "C3", "",
    op("readName", "", "PERSON_NAME") + op("purge", "batch", ""))
    + "<MODULE NAME=\"EJBServer\" QUID=\"M1\" STEREOTYPE=\"ejb\"><MODULE.REALISES NAME=\"PersonService\" QUALIFIEDNAME=\""
    + kPkg + "PersonService\"/></MODULE>";

  private static final String kModel = kDomains + kEntities + kService;

  private static String cls(String name, String stereotype, String quid, String extra, String body) {
    return "<CLASS NAME=\"" + name + "\" STEREOTYPE=\"" + stereotype + "\" QUID=\"" + quid + "\" QUALIFIEDNAME=\""
      + kPkg + name + "\"" + extra + ">" + body + "</CLASS>\n";
  }

  private static String attr(String name, String stereotype, String type) {
    return "<CLASS.ATTRIBUTE NAME=\"" + name + "\" STEREOTYPE=\"" + stereotype + "\" TYPE=\"" + type + "\"/>";
  }

  private static String op(String name, String stereotype, String type) {
    return "<CLASS.OPERATION NAME=\"" + name + "\" STEREOTYPE=\"" + stereotype + "\" TYPE=\"" + type
      + "\" VISIBILITY=\"public\"><CLASS.OPERATION.DOCUMENTATION>Does it.</CLASS.OPERATION.DOCUMENTATION>"
      + "<CLASS.OPERATION.PARAMETER NAME=\"id\" STEREOTYPE=\"\" TYPE=\"PERSON_ID\"/></CLASS.OPERATION>";
  }

  private static String role(String name, String cls, String quid, String card, String keys) {
    return "<CLASS.ASSOCIATION.ROLE NAME=\"" + name + "\" STEREOTYPE=\"\" CLASS=\"" + cls + "\" QUALIFIEDCLASS=\""
      + kPkg + cls + "\" QUIDU=\"" + quid + "\" CARDINALITY=\"" + card + "\" AGGREGATE=\"false\" NAVIGABLE=\"true\">"
      + keys + "</CLASS.ASSOCIATION.ROLE>";
  }

  /** Runs ServerGenerator in a child JVM on the model, output to dir/gen. */
  private static File generate(String dirName, String model, String... options) throws Exception {
    File dir = new File("target/codegen-test/" + dirName).getAbsoluteFile();
    dir.mkdirs();
    File modelFile = new File(dir, "model.xml");
    write(modelFile, "<MODEL><PACKAGE NAME=\"Logical View::MetaModel::Demo\" QUID=\"P1\"/>\n" + model + "</MODEL>");
    List<String> cmd = new ArrayList<String>(Arrays.asList(new File(System.getProperty("java.home"), "bin/java").getPath(),
      "-cp", System.getProperty("java.class.path"), "norvora.util.tools.generator.ServerGenerator",
      modelFile.getPath(), "-o", new File(dir, "gen").getPath(), "-projectpackage", "com.acme"));
    cmd.addAll(Arrays.asList(options));
    Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
    String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
    assertEquals(out, 0, p.waitFor());
    assertTrue(out, out.contains("0 severe"));
    return new File(dir, "gen");
  }

  private static void write(File file, String text) throws IOException {
    file.getParentFile().mkdirs();
    Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
  }

  private static String read(File dir, String name) throws IOException {
    File file = new File(dir, name);
    assertTrue(file + " missing", file.isFile());
    return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
  }

  /** Reads a generated Java file and checks that it parses without error. */
  private static String readJava(File dir, String name) throws IOException {
    String text = read(dir, name);
    JavaCompiler javac = ToolProvider.getSystemJavaCompiler();
    DiagnosticCollector<JavaFileObject> diagnostics = new DiagnosticCollector<JavaFileObject>();
    StandardJavaFileManager files = javac.getStandardFileManager(null, null, null);
    ((JavacTask) javac.getTask(null, files, diagnostics, null, null,
      files.getJavaFileObjects(new File(dir, name)))).parse();
    assertTrue(name + ": " + diagnostics.getDiagnostics(), diagnostics.getDiagnostics().isEmpty());
    return text;
  }

  @Test
  public void everyModeWritesDatabaseClientAndInboundFiles() throws Exception {
    File gen = generate("mode26", kModel + cls("WsIn", "wsinbound", "C9", "", op("accept", "", "")), "-g", "26");

    String tables = read(gen, "ddl/Demo_Tables.xml");
    assertTrue(tables, tables.contains("tablename=\"Person\"") && tables.contains("fieldname=\"personID\""));
    assertTrue(read(gen, "ddl/Demo_PrimaryKeys.xml").contains("tablename=\"Address\""));
    assertTrue(read(gen, "ddl/Demo_ForeignKeys.xml").contains("othertablename=\"Person\""));
    assertTrue(read(gen, "ddl/Demo_UniqueConstraints.xml").contains("<uniqueconstraints"));
    assertTrue(read(gen, "ddl/Demo_Indices.xml").contains("<indices"));
    String batch = read(gen, "ddl/Demo_Batch.xml");
    assertTrue(batch, batch.contains("application=\"Demo\"") && batch.contains("operation=\"com.acme.intf.PersonService.purge\"")
      && batch.contains("<parameter name=\"id\" type=\"PERSON_ID\""));
    assertTrue(read(gen, "ddl/Demo_Fids.xml").contains("<fid "));
    assertTrue(read(gen, "ddl/Demo_FieldsReturned.xml").contains("<fieldsreturned"));

    assertTrue(read(gen, "overriddenmethods.xml").contains("<root"));
    assertTrue(read(gen, "client/Texthelpers.xml").contains("name=\"PersonService\""));
    String typedefs = read(gen, "client/TypeDefinitions.js");
    assertTrue(typedefs, typedefs.contains("\"PERSON_NAME\": {typename: \"SVR_STRING\", length: 30"));
    String beans = read(gen, "serveraccessbeans.xml");
    assertTrue(beans, beans.contains("name=\"EJBServer\"") && beans.contains("interface=\"com.acme.intf.PersonService\""));

    String inbound = read(gen, "com/acme/wsc2/WsIn/ws_inbound.xml");
    assertTrue(inbound, inbound.contains("<classname>com.acme.remote.WsIn</classname>"));
    assertTrue(read(gen, "CheckSums.out").contains("gen/com/acme/wsc2/WsIn/ws_inbound.xml="));
  }

  @Test
  public void factoriesOfEachClassHierarchyAreWellFormed() throws Exception {
    for (String hierarchy : new String[] {"1", "2", "3"}) {
      File gen = generate("mode20-" + hierarchy, kModel, "-g", "20", "-classhierarchy", hierarchy);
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
  }

  @Test
  public void facadesWriteRemoteInterfacesAndDeploymentDescriptors() throws Exception {
    File gen = generate("mode15", kModel, "-g", "15", "-enablefacadegen");
    assertTrue(readJava(gen, "com/acme/remote/PersonService.java").contains("interface PersonService"));
    assertTrue(read(gen, "META-INF/ibm-ejb-jar-bnd.xml").contains("PersonService"));
    assertTrue(read(gen, "META-INF/weblogic-ejb-jar.xml").contains("com.acme.remote.PersonService"));
  }

  @Test
  public void auditMappingsClassWritesItsFactory() throws Exception {
    File gen = generate("mode25", kModel + cls("AuditMappings", "", "C8", "",
      attr("createdBy", "", "PERSON_NAME")), "-g", "25");
    assertTrue(readJava(gen, "com/acme/fact/AuditMappingsFactory.java").contains("createdBy"));
  }

  @Test
  public void secondRunDeletesTheFileOfARemovedClass() throws Exception {
    String archive = cls("Archive", "process", "C5", "", op("store", "", ""));
    File gen = generate("stale", kModel + archive, "-g", "20");
    File stale = new File(gen, "com/acme/fact/ArchiveFactory.java");
    assertTrue(stale.isFile());
    assertTrue(read(gen, "CheckSums.out").contains("gen/com/acme/fact/ArchiveFactory.java="));

    generate("stale", kModel, "-g", "20");
    assertFalse(stale.exists());
    assertTrue(new File(gen, "com/acme/fact/PersonServiceFactory.java").isFile());
    assertFalse(read(gen, "CheckSums.out").contains("ArchiveFactory"));
  }

  @Test
  public void componentClassesAreWrittenUnderTheirComponent() throws Exception {
    File gen = generate("component", kDomains + kEntities
      + cls("PersonService", "process", "C3", " COMPONENT=\"core\"", op("readName", "", "PERSON_NAME")),
      "-g", "20", "-componentcodegen");
    File componentDir = new File(gen.getParentFile(), "components/core");
    readJava(componentDir, "com/acme/fact/PersonServiceFactory.java");
    assertTrue(read(componentDir, "CheckSums.out").contains("gen/com/acme/fact/PersonServiceFactory.java="));
    assertTrue(read(gen, "CheckSums.out").contains("gen/com/acme/fact/PersonFactory.java="));
    assertFalse(new File(gen, "com/acme/fact/PersonServiceFactory.java").exists());
  }

  @Test
  public void rootParentAndSuppressedDirectoriesAndJavaEscapes() throws Exception {
    File root = new File("target/codegen-test/writer/gen");
    CodeWriter.setRootDir(root.getPath());
    assertTrue(CodeWriter.getRootDirName().endsWith(File.separator) && root.isDirectory());
    TokenTable.getInstance().putToken(Token.kClassName, "Caf\u00e9");

    CodeWriter writer = CodeWriter.newCodeWriter("/webservices/x.wsdd", null);
    writer.print("<\u00a3CLASSNAME\u00a3/>");
    writer.setSuppressJavaDirectories(true);
    writer.setUseRootParentDir(true);
    writer.setFileType("java");
    writer.doClose();

    assertEquals("<Caf\\u00e9/>", read(root.getParentFile(), "webservices/x.wsdd"));
    assertTrue(Generator.getAllCheckSums().containsKey("webservices" + File.separator + "x.wsdd"));
    assertTrue(Generator.getChecksumByComponent().get(null).containsKey("webservices" + File.separator + "x.wsdd"));
  }
}
