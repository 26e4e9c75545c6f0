/*
 * Builds components/core/model/Test.emx and components/custom/model/Extra.emx in a temporary
 * folder from emx() fragments, then runs the full extractor through main or the incremental one
 * in-process and inspects the XML they produce. writeExtra rewrites Extra.emx with another class
 * name or stereotype, letting a test change one file and check what is read again.
 */
package norvora.util.tools.emx2xml;

import static norvora.util.tools.AntTasksTest.read;
import static norvora.util.tools.AntTasksTest.write;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/** Extracts hand-written .emx fragments of two components. */
public class ExtractModelTest {

  @Rule
  public TemporaryFolder tmp = new TemporaryFolder();

  /**
   * The prefix ends in a colon, so emx() removes colons to declare it and expands "P:" in the
   * stereotype text to it.
   */
  private static final String P = XMINode.kNSNorvoraStereotype;

  private File comps;

  private File extra;

  /**
   * Wraps a model body and its stereotype applications in an XMI document that declares the
   * namespaces used.
   */
  static String emx(String body, String stereotypes) {
    return "<xmi:XMI xmlns:xmi='x' xmlns:uml='u' xmlns:" + P.replace(":", "") + "='p'><uml:Model xmi:id='_m' name='M'>"
        + body + "</uml:Model>" + stereotypes.replace("P:", P) + "</xmi:XMI>";
  }

  @Before
  public void setUp() throws Exception {
    comps = tmp.newFolder("components");
    // The Maximum_Size of 30 on CUSTOMER_NAME is expected as the type SVR_STRING<30>; the comment
    // text after #DOC_END# becomes the annotation; a parameter with no direction is expected as
    // mode in.
    write(comps, "core/model/Test.emx", emx("<packagedElement xmi:type='uml:Package' xmi:id='_p1' name='Shop'>"
        + "<packagedElement xmi:type='uml:Class' xmi:id='_dd1' name='CUSTOMER_NAME'><ownedAttribute xmi:id='_dd1a' name='value' type='_SVR_STRING'/></packagedElement>"
        + "<packagedElement xmi:type='uml:Class' xmi:id='_c1' name='Customer'>"
        + "<ownedComment xmi:id='_cm1'><body>A customer.#DOC_END#Note</body></ownedComment>"
        + "<ownedAttribute xmi:id='_a1' name='name' type='_dd1'/>"
        + "<ownedOperation xmi:id='_o1' name='read'><ownedParameter xmi:id='_r1' direction='return' type='_c1'/>"
        + "<ownedParameter xmi:id='_pp1' name='key' type='_dd1'/></ownedOperation></packagedElement></packagedElement>",
        "<P:package__Category xmi:id='_s0' base_Package='_p1' Code_Package='shop'/>"
        + "<P:domain_definition__Class xmi:id='_s1' base_Class='_dd1' Maximum_Size='30'/>"
        + "<P:entity__Class xmi:id='_s2' base_Class='_c1' Audit_Fields='true'/>"
        + "<P:default__Attribute xmi:id='_s3' base_Property='_a1' Mandatory='true'/>"
        + "<P:read__Operation xmi:id='_s4' base_Operation='_o1'/>"
        + "<P:default__Param xmi:id='_s5' base_Parameter='_pp1'/>"));
    // Kept for incrementalExtract, which names this file by its full path.
    extra = writeExtra("Order", "struct__Class");
  }

  private File writeExtra(String name, String stereotype) throws Exception {
    return write(comps, "custom/model/Extra.emx", emx("<packagedElement xmi:type='uml:Package' xmi:id='_p2' name='Sales'>"
        + "<packagedElement xmi:type='uml:Class' xmi:id='_c2' name='" + name + "'>"
        + "<ownedAttribute xmi:id='_a2' name='total' type='_SVR_INT64'/></packagedElement></packagedElement>",
        "<P:" + stereotype + " xmi:id='_s6' base_Class='_c2'/><P:default__Attribute xmi:id='_s7' base_Property='_a2'/>"));
  }

  /**
   * Collects the NAME of every CLASS element in document order.
   */
  static List<String> classNames(Document doc) {
    List<String> names = new ArrayList<String>();
    NodeList classes = doc.getDocumentElement().getElementsByTagName("CLASS");
    for (int i = 0; i < classes.getLength(); i++) {
      names.add(((Element) classes.item(i)).getAttribute("NAME"));
    }
    return names;
  }

  @Test
  public void extractModel() throws Exception {
    File out = new File(tmp.getRoot(), "out.xml");
    ExtractModel.main(new String[] {"-d", comps.getPath(), "-o", out.getPath(), "-m", "Test"});
    String xml = read(out);
    assertTrue(xml, xml.contains("<MODEL COMPONENTS=\"core,custom\">"));
    assertTrue(xml.contains("TYPE=\"SVR_STRING&lt;30&gt;\""));
    // With -m Test the qualified names are prefixed with Logical View::MetaModel::Test.
    assertTrue(xml.contains("QUALIFIEDNAME=\"Logical View::MetaModel::Test::Shop::Customer\""));
    assertTrue(xml.contains("<CLASS.OPTION NAME=\"AUDIT_FIELDS\" VALUE=\"true\"/>"));
    assertTrue(xml.contains("<CLASS.ORIGINALFILE NAME=\"core/model/Test.emx\"/>"));
    assertTrue(xml.contains("<CLASS.ANNOTATION><![CDATA[Note]]>"));
    assertTrue(xml.contains("<CLASS.OPERATION.PARAMETER MODE=\"in\" NAME=\"key\""));
    assertTrue(xml.contains("STEREOTYPE=\"struct\""));
    assertTrue(xml.contains("<PACKAGE NAME=\"Logical View::MetaModel::Test::Shop\""));
  }

  @Test
  public void filesThatReferenceEachOtherAreReadOnce() throws Exception {
    // Extra.emx points to Sub.efx, which points back to Extra.emx; the expected name
    // Sales::Sub::Misc shows the references resolved with each file read once. Without -m no
    // prefix is added.
    write(comps, "custom/model/Extra.emx", emx("<packagedElement xmi:type='uml:Package' xmi:id='_p2' name='Sales'>"
        + "<packagedElement xmi:type='uml:Package' href='Sub.efx#_p3'/></packagedElement>"
        + "<packagedElement xmi:type='uml:Package' xmi:id='_p4' name='Misc'/>", ""));
    write(comps, "custom/model/Sub.efx", emx("<packagedElement xmi:type='uml:Package' xmi:id='_p3' name='Sub'>"
        + "<packagedElement xmi:type='uml:Package' href='Extra.emx#_p4'/></packagedElement>", ""));
    File out = new File(tmp.getRoot(), "out.xml");
    ExtractModel.main(new String[] {"-d", comps.getPath(), "-o", out.getPath()});
    assertTrue(read(out).contains("<PACKAGE NAME=\"Sales::Sub::Misc\""));
  }

  @Test
  public void unknownStereotype() throws Exception {
    writeExtra("Order", "nosuch__Class");
    try {
      ExtractModel.main(new String[] {"-d", comps.getPath(), "-o", tmp.getRoot() + "/x.xml"});
      // fail() throws AssertionError, which the RuntimeException catch does not take.
      fail();
    } catch (RuntimeException e) {
      assertEquals("Unknown stereotype: " + P + "nosuch__Class", e.getMessage());
    }
  }

  @Test
  public void incrementalExtract() throws Exception {
    IncrementalExtractModel inc = new IncrementalExtractModel("Test", comps, null);
    // With no changed files listed, every model file is read.
    List<String> full = classNames(inc.extract(true, new ArrayList<String>()));
    assertEquals(Arrays.asList("CUSTOMER_NAME", "Customer", "Order"), full);
    // Only the changed file is read again: the broken unchanged one is not.
    write(comps, "core/model/Test.emx", "not xml");
    writeExtra("Invoice", "struct__Class");
    assertEquals(Arrays.asList("CUSTOMER_NAME", "Customer", "Invoice"),
        classNames(inc.extract(true, Arrays.asList(extra.getPath()))));
    // a changed file named relative to the components folder
    writeExtra("Bill", "struct__Class");
    // A path relative to the components folder must also mark the file as changed.
    List<String> names = classNames(inc.extract(true, Arrays.asList("custom/model/Extra.emx")));
    assertTrue(names.toString(), names.contains("Bill") && !names.contains("Invoice"));
  }

  @Test
  public void incrementalSkipsReferenceComponents() throws Exception {
    // The reference model lists core, so only custom's class is expected.
    File ref = write(tmp.getRoot(), "ref.xml", "<MODEL COMPONENTS=\"core\"/>");
    IncrementalExtractModel inc = new IncrementalExtractModel("Test", comps, ref.getPath());
    assertEquals(Arrays.asList("Order"), classNames(inc.extract(false, new ArrayList<String>())));
  }
}
