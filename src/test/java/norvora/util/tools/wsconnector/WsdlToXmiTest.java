/*
 * Turns a local WSDL into Java stubs and then into an XMI model, and checks the model's content.
 * Two copies of the WSDL, differing only in service name, are generated into separate packages and
 * compiled together. A separate JVM then runs Ant with wsdl2xmi over the hello package only, so
 * the compiled stubs are on the class path that loads the converter. The assertions check the port
 * type, service and port options, struct and array handling, and that only the hello service is
 * modelled.
 */
package norvora.util.tools.wsconnector;

import static norvora.util.tools.AntTasksTest.read;
import static norvora.util.tools.AntTasksTest.run;
import static norvora.util.tools.AntTasksTest.write;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** wsdl2java on a local WSDL, then wsdl2xmi (in a child Ant) on the compiled stubs. */
public class WsdlToXmiTest {

  @Rule
  public TemporaryFolder tmp = new TemporaryFolder();

  /**
   * This document-literal WSDL has a Person type with a repeated nick, a greet element with
   * repeated Person who and a dateTime when, and a response of repeated strings.
   */
  static final String kWsdl = "<definitions xmlns='http://schemas.xmlsoap.org/wsdl/' xmlns:soap='http://schemas.xmlsoap.org/wsdl/soap/'"
      + " xmlns:xsd='http://www.w3.org/2001/XMLSchema' xmlns:tns='urn:hello' targetNamespace='urn:hello'>"
      + "<types><xsd:schema targetNamespace='urn:hello' elementFormDefault='qualified'>"
      + "<xsd:complexType name='Person'><xsd:sequence><xsd:element name='name' type='xsd:string'/><xsd:element name='age' type='xsd:int'/><xsd:element name='nick' type='xsd:string' maxOccurs='unbounded'/></xsd:sequence></xsd:complexType>"
      + "<xsd:element name='greet'><xsd:complexType><xsd:sequence><xsd:element name='who' type='tns:Person' maxOccurs='unbounded'/><xsd:element name='when' type='xsd:dateTime'/></xsd:sequence></xsd:complexType></xsd:element>"
      + "<xsd:element name='greetResponse'><xsd:complexType><xsd:sequence><xsd:element name='greeting' type='xsd:string' maxOccurs='unbounded'/></xsd:sequence></xsd:complexType></xsd:element>"
      + "</xsd:schema></types>"
      + "<message name='greetIn'><part name='parameters' element='tns:greet'/></message>"
      + "<message name='greetOut'><part name='parameters' element='tns:greetResponse'/></message>"
      + "<portType name='HelloPort'><operation name='greet'><input message='tns:greetIn'/><output message='tns:greetOut'/></operation></portType>"
      + "<binding name='HelloBinding' type='tns:HelloPort'><soap:binding style='document' transport='http://schemas.xmlsoap.org/soap/http'/>"
      + "<operation name='greet'><soap:operation soapAction=''/><input><soap:body use='literal'/></input><output><soap:body use='literal'/></output></operation></binding>"
      + "<service name='HelloService'><port name='HelloPort' binding='tns:HelloBinding'><soap:address location='http://localhost:9/hello'/></port></service>"
      + "</definitions>";

  @Test
  public void wsdlToJavaToXmi() throws Exception {
    File d = tmp.getRoot();
    File wsdl = write(d, "Hello.wsdl", kWsdl);
    // Bye differs only in its service name, so its stubs land in a second package that the XMI
    // fileset leaves out.
    File bye = write(d, "Bye.wsdl", kWsdl.replace("HelloService", "ByeService"));
    new File(d, "gen").mkdir();
    new File(d, "cls").mkdir();
    new File(d, "out").mkdir();
    // Both WSDLs generate into gen, and javac compiles everything under gen into cls using the
    // test's own class path.
    run(d, "<taskdef name='wsdl2java' classname='norvora.util.tools.wsdl.WsdlToJavaAntTask'/>",
        "<wsdl2java url='" + wsdl + "' output='gen' package='wsconnector.hello'/>"
        + "<wsdl2java url='" + bye + "' output='gen' package='wsconnector.bye'/>"
        + "<javac srcdir='gen' destdir='cls' debug='true' includeantruntime='false' classpath='${java.class.path}'/>");
    assertTrue(new File(d, "cls/wsconnector/hello/HelloServiceLocator.class").exists());

    // The stubs must be on the class path of the JVM that loads WsdlToXmi.
    write(d, "xmi.xml", "<project default='t'><taskdef name='wsdl2xmi' classname='norvora.util.tools.wsconnector.WsdlToXmiAntTask'/>"
        + "<target name='t'><wsdl2xmi outdir='out' modelname='Test'><fileset dir='cls' includes='wsconnector/hello/**'/></wsdl2xmi></target></project>");
    // The child class path adds cls to the test's class path, and running in d lets the relative
    // out and cls paths in xmi.xml resolve.
    Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp",
        System.getProperty("java.class.path") + File.pathSeparator + new File(d, "cls"),
        "org.apache.tools.ant.Main", "-f", "xmi.xml").directory(d).inheritIO().start();
    // A zero exit code means the child Ant build succeeded.
    assertEquals(0, p.waitFor());
    String xml = read(new File(d, "out/helloservice.xml"));
    // The document is passed as the failure message so the whole XMI shows when the check fails.
    assertTrue(xml, xml.contains("NAME=\"WSCHelloPort_PortType\" QUALIFIEDNAME=\"Logical View::MetaModel::Test::HelloService::WSCHelloPort_PortType\""));
    assertTrue(xml.contains("<CLASS.OPTION NAME=\"CONNECTOR_SERVICE\" VALUE=\"HelloService\"/>"));
    assertTrue(xml.contains("<CLASS.OPTION NAME=\"PORT_NAME\" VALUE=\"HelloPort\"/>"));
    // The repeated string greeting and nick map to the unbounded string type.
    assertTrue(xml.contains("TYPE=\"WEBSERVICES_UNBOUNDED_STRING\" VISIBILITY=\"Public\""));
    assertTrue(xml.contains("NAME=\"who\""));
    assertTrue(xml.contains("STEREOTYPE=\"struct\""));
    assertTrue(xml.contains("NAME=\"age\""));
    // Arrays stand for their element type; a Calendar is a date time, not a struct.
    assertTrue(xml.matches("(?s).*NAME=\"who\" QUID=\"\\w+\" STEREOTYPE=\"\" TYPE=\"WSCPerson\".*"));
    assertTrue(xml.matches("(?s).*NAME=\"when\" QUID=\"\\w+\" STEREOTYPE=\"\" TYPE=\"WEBSERVICES_DATETIME\".*"));
    // No attribute value may end in a semicolon, and no struct may be made for Calendar.
    assertFalse(xml.contains(";\"") || xml.contains("WSCCalendar"));
    assertTrue(xml.matches("(?s).*NAME=\"nick\" QUID=\"\\w+\" STEREOTYPE=\"\" TYPE=\"WEBSERVICES_UNBOUNDED_STRING\".*"));
    // Only hello was in the fileset, so no Bye model may be written.
    assertFalse(new File(d, "out/byeservice.xml").exists());
    assertTrue(xml.contains("<PACKAGE NAME=\"HelloService\""));
  }
}
