/*
 * Tests generation of rules classes (RDO groups, loaders, loader interfaces), a model listing and
 * web service deployment on one small model. The model has an AGE domain, a loader, an rdo and a
 * listrdo whose attributes name the loader, a struct in a Sub package, and three process classes
 * realised by one webservice module. generate runs ServerGenerator through
 * ServerGeneratorTest.generate in one mode per test, each in its own directory, and the tests read
 * what that mode wrote. The WSDD test parses the deployment with Axis classes instead of matching
 * text only.
 */
package norvora.util.tools.generator.code;

import static norvora.util.tools.AntTasksTest.read;
import static norvora.util.tools.generator.ServerGeneratorTest.attr;
import static norvora.util.tools.generator.ServerGeneratorTest.cls;
import static norvora.util.tools.generator.ServerGeneratorTest.kDemo;
import static norvora.util.tools.generator.ServerGeneratorTest.op;
import static norvora.util.tools.generator.ServerGeneratorTest.param;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import norvora.util.tools.generator.ServerGeneratorTest;

import java.io.File;
import java.io.FileInputStream;

import javax.xml.namespace.QName;

import org.apache.axis.deployment.wsdd.WSDDDeployment;
import org.apache.axis.deployment.wsdd.WSDDService;
import org.apache.axis.utils.XMLUtils;
import org.junit.Test;

/**
 * Runs ServerGenerator in a child JVM on a small model with web services,
 * RDOs and a loader, in the modes 66 to 69 and 999 (all, for the web services).
 */
public class RulesAndWebServicesGenerationTest {

  /**
   * QUIDs here equal the class names, and the requesthandlers value is entity escaped so the model
   * file stays well formed XML.
   */
  private static final String kModel = "<MODEL><PACKAGE NAME=\"Logical View::MetaModel::Demo\" QUID=\"P1\"/>"
    + cls("AGE", "Domain Definition", "AGE", attr("b", "", "SVR_INT32"))
    + cls("PersonLoader", "loader", "PersonLoader", "<CLASS.ANNOTATION>@Deprecated</CLASS.ANNOTATION>")
    + cls("Person", "rdo", "Person", "<CLASS.OPTION NAME=\"display_name\" VALUE=\"The person\"/>"
      + attr("age", "", "AGE", loader("PersonLoader")) + attr("size", "", "AGE"))
    + cls("Children", "listrdo", "Children", attr("childName", "description", "AGE", loader("PersonLoader"))
      + attr("childAge", "", "AGE", loader("PersonLoader")
        + "<CLASS.ATTRIBUTE.OPTION NAME=\"user_visible\" VALUE=\"no\"/>"))
    + "<PACKAGE NAME=\"Logical View::MetaModel::Demo::Sub\" QUID=\"P2\"><PACKAGE.OPTION NAME=\"CODE_PACKAGE\" VALUE=\"sub\"/></PACKAGE>"
    + cls("Sub::Details", "struct", "Details", attr("age", "", "AGE"))
    + cls("Service", "process", "Service", "<CLASS.OPTION NAME=\"providername\" VALUE=\"PersonProvider\"/>"
      + "<CLASS.OPTION NAME=\"requesthandlers\" VALUE=\"&lt;handler type=\\&quot;Authenticate\\&quot;/&gt;\"/>"
      + op("readDetails", "", "Details", "public", "<CLASS.OPERATION.ANNOTATION>@Deprecated</CLASS.OPERATION.ANNOTATION>"
        + param("age", "AGE")))
    + cls("Lookup", "process", "Lookup", "<CLASS.OPTION NAME=\"document_type\" VALUE=\"yes\"/>")
    + cls("Notify", "process", "Notify", "<CLASS.OPTION NAME=\"xml_document\" VALUE=\"yes\"/>")
    + "<MODULE NAME=\"WSServer\" QUID=\"M1\" STEREOTYPE=\"webservice\">"
    + "<MODULE.REALISES NAME=\"Lookup\" QUALIFIEDNAME=\"" + kDemo + "Lookup\"/>"
    + "<MODULE.REALISES NAME=\"Notify\" QUALIFIEDNAME=\"" + kDemo + "Notify\"/>"
    + "<MODULE.REALISES NAME=\"Service\" QUALIFIEDNAME=\"" + kDemo + "Service\"/></MODULE></MODEL>";

  /**
   * An attribute option naming the loader class for that data item.
   */
  private static String loader(String name) {
    return "<CLASS.ATTRIBUTE.OPTION NAME=\"loader\" VALUE=\"" + name + "\"/>";
  }

  /** Runs ServerGenerator in a child JVM in the given mode; returns its directory (output in gen). */
  private static File generate(String mode, String... options) throws Exception {
    // Returns dir rather than dir/gen because the web service output is written to a webservices
    // folder beside gen.
    File dir = new File("target/rules-ws-test/" + mode).getAbsoluteFile();
    ServerGeneratorTest.generate(dir, kModel, mode, options);
    return dir;
  }

  @Test
  public void serverConfigWsddDeploysEachWebServiceAndItsProvider() throws Exception {
    File dir = generate("999");
    File wsdd = new File(dir, "webservices/com/acme/server-config.wsdd");
    // Parsing with Axis WSDD classes checks the deployment's structure as Axis reads it.
    WSDDDeployment deployment = new WSDDDeployment(XMLUtils.newDocument(new FileInputStream(wsdd))
      .getDocumentElement());
    // One service for each class the webservice module realises.
    assertEquals(3, deployment.getServices().length);
    WSDDService service = deployment.getWSDDService(new QName("Service"));
    // The providername option sets the provider, and className is the class in the wsintf package.
    assertEquals("PersonProvider", service.getProviderQName().getLocalPart());
    assertEquals("com.acme.wsintf.Service", service.getParameter("className"));
    assertTrue(read(dir, "webservices/com/acme/server-config.wsdd").contains("<handler type=\"Authenticate\"/>"));
    service = deployment.getWSDDService(new QName("Lookup"));
    // The document_type option must give a message style provider and document style.
    assertEquals("NorvoraMsgStyleEJBMethod", service.getProviderQName().getLocalPart());
    assertEquals("document", service.getStyle().getName());
    // an xml_document service is message style too
    service = deployment.getWSDDService(new QName("Notify"));
    assertEquals("NorvoraMsgStyleEJBMethod", service.getProviderQName().getLocalPart());
    // The custom provider is registered through a services file named after the Axis Provider
    // interface.
    assertTrue(read(dir, "webservices/META-INF/services/org.apache.axis.deployment.wsdd.Provider")
      .contains("ejbprovider.PersonProviderFactory"));
    // the provider factory of package ejbprovider, without the operation's annotation
    String factory = read(dir, "webservices/ejbprovider/PersonProviderFactory.java");
    assertTrue(factory, factory.contains("kRegisteredName = \"PersonProvider\"")
      && !factory.contains("@Deprecated"));
  }

  @Test
  public void rdoGroupsHoldADataItemPerAttribute() throws Exception {
    // RDO classes are written to rules/rdo under the project package.
    File rdo = new File(generate("66"), "gen/com/acme/rules/rdo");
    String person = read(rdo, "PersonGroup.java");
    // Person's age names PersonLoader, while size names none and so must get the empty loader;
    // display_name becomes the second super argument.
    assertTrue(person, person.contains("public final class PersonGroup extends norvora.util.rules.ItemGroup")
      && person.contains("Loaders.getPersonLoader(), true, true);")
      && person.contains("Loaders.getEmptyLoader()") && person.contains("super(\"Person\", \"The person\");"));
    String children = read(rdo, "ChildrenGroup.java");
    // childName has the stereotype description and childAge has user_visible no; the expected text
    // for childAge ends in false where Person's age has true.
    assertTrue(children, children.contains("class ChildrenGroupDtls") && children.contains("return childName;")
      && children.contains("\"childAge\", \"\", \"AGE\",\n        com.acme.rules.rdo.Loaders.getPersonLoader(), false")
      && children.contains("setLoader(com.acme.rules.rdo.Loaders.getPersonLoader());"));
  }

  @Test
  public void loadersRegistersEachLoaderWithItsAnnotation() throws Exception {
    String loaders = read(generate("67"), "gen/com/acme/rules/rdo/Loaders.java");
    assertTrue(loaders, loaders.contains("@Deprecated\n  public static norvora.util.rules.Loader getPersonLoader()")
      && loaders.contains("stLoadersMap.put(\"PersonLoader\", getPersonLoader());"));
  }

  @Test
  public void loaderInterfacesListTheirDataItems() throws Exception {
    // Mode 68 writes loader interfaces only with -enableloaderinterfaces; size names no loader, so
    // no setter may appear for it.
    String intf = read(generate("68", "-enableloaderinterfaces"), "gen/com/acme/rules/loaders/intf/PersonLoader.java");
    assertTrue(intf, intf.contains("void setAgeOnPerson();") && intf.contains("void setChildAgeOnChildren();")
      && intf.contains("void setLoopSizeOnChildren();") && !intf.contains("setSizeOnPerson"));
  }

  @Test
  public void bopiModelListsInterfacesOperationsAndStructs() throws Exception {
    // The struct's package comes from the Sub package's CODE_PACKAGE sub, and the AGE parameter is
    // listed as kind domain.
    String bopi = read(generate("69"), "gen/bopi-model.xml");
    assertTrue(bopi, bopi.contains("<interface name=\"Service\" stereotype=\"process\" package=\"com.acme.intf\">")
      && bopi.contains("<operation name=\"readDetails\" returntype=\"Details\">")
      && bopi.contains("<parameter name=\"age\" type=\"AGE\" kind=\"domain\" />")
      && bopi.contains("<struct name=\"Details\" package=\"com.acme.sub.struct\">"));
  }
}
