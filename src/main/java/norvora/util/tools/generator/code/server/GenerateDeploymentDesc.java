package norvora.util.tools.generator.code.server;

import norvora.util.resources.StringUtil;
import norvora.util.resources.Configuration;
import norvora.util.tools.generator.Generator;
import norvora.util.tools.generator.code.CodeGenerator;
import norvora.util.tools.generator.code.CodeWriter;
import norvora.util.tools.generator.code.CodeWriterTools;
import norvora.util.tools.generator.code.xml.GenerateDatabaseXML;
import norvora.util.tools.generator.message.GeneratorException;
import norvora.util.tools.generator.message.MsgFactory;
import norvora.util.tools.generator.model.UMLClass;
import norvora.util.tools.generator.model.ext.UMLInterfaceClass;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.Namespace;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;

/**
 * Generates JEE deployment descriptors specific to the application servers.
 */
public final class GenerateDeploymentDesc extends CodeGenerator {

  /**
   * Constructor. Private so that the logic here does not get called directly by
   * other generation tasks.
   *
   * @param output
   *          Output code writer for server.
   */
  private GenerateDeploymentDesc(final CodeWriter output) {

    super(output);
  }

  /**
   * Generates the required deployment descriptors for all targeted application
   * servers.
   *
   *@throws GeneratorException
   *           Thrown if there is an exception while generating.
   */
  public static void generateAllFiles()
    throws GeneratorException {

    // Both descriptors are always attempted; each one decides on its own whether to write its
    // file, so either can be skipped when no business object needs a facade.
    generateWebSphereDescriptor();

    // The WebLogic descriptor is generated irrespective of whether the
    // target application server is WebLogic or WebSphere.
    generateWebLogicDescriptor();
  }

  /**
   * Generates the IBM WebSphere specific deployment descriptor.
   *
   * This method builds up the DOM document by traversing all of the user-driven
   * business objects. It only generates the descriptor if there is at least one
   * facade generation required.
   *
   *@throws GeneratorException
   *           Thrown if there is an exception while generating.
   */
  private static void generateWebSphereDescriptor()
    throws GeneratorException {

    // Keep track of whether we need to generate the descriptor or not.
    boolean facadeFound = false;

    Namespace defaultNS = Namespace
      .getNamespace("http://websphere.ibm.com/xml/ns/javaee");
    Element websphereRoot = new Element("ejb-jar-bnd", defaultNS);

    // Add the schema location for WebSphere.
    Namespace xmlns = Namespace.getNamespace("xsi",
      "http://www.w3.org/2001/XMLSchema-instance");
    // The attribute lives in the xsi namespace, so it is written as xsi:schemaLocation. The value
    // is a pair: the namespace URI, a space, then the schema document location.
    websphereRoot.setAttribute("schemaLocation",
      "http://websphere.ibm.com/xml/ns/javaee "
        + "http://websphere.ibm.com/xml/ns/javaee/"
        + "ibm-ejb-jar-bnd_1_1.xsd", xmlns);
    websphereRoot.setAttribute("version", "1.1");

    // Process all of the business objects.
    GenerateRemoteClass.collectUserDrivenBusinessObjects();

    for (UMLClass userDrivenBusinessObject : GenerateRemoteClass
      .getUserDrivenBusinessObjects()) {

      // When facade generation is enabled globally, every user-driven business object passes this
      // test, whatever its own option says.
      if (isFacadeGenerationRequired(userDrivenBusinessObject)) {
        // We found at least one real facade so set our boolean to true.
        facadeFound = true;

        // Add the session element and name attribute.
        Element session = new Element("session");
        session.setAttribute("name", userDrivenBusinessObject.getName());

        // Add the interface element and its attributes.
        Element interfaceNode = new Element("interface");
        // As in the remote interface, the code package is in the class name only in class
        // hierarchy 3, giving <project package>.<codePackage>.remote.<Name>.
        String codePackage = "";
        if (!userDrivenBusinessObject.getOptionCodePackage().isEmpty()) {
          codePackage = CodeWriterTools.getSubpackageName(userDrivenBusinessObject, ".", true);
        }

        interfaceNode.setAttribute("class", Generator.getProjectPackageName()
          + codePackage + ".remote." + userDrivenBusinessObject.getName());

        // The binding name is curamejb/<Name>Home, for example curamejb/PersonHome. It must match
        // the jndi-name that the WebLogic descriptor produces for the same object.
        interfaceNode.setAttribute("binding-name", "curamejb/"
          + userDrivenBusinessObject.getName()
          + "Home");

        // Finish-off the new XML elements by adding them to the document.
        session.addContent(interfaceNode);
        websphereRoot.addContent(session);
      }
    }

    // Write the document out to the deployment directory.
    if (facadeFound) {
      // No file is written when no facade is found, so a descriptor left from an earlier run is
      // neither overwritten nor removed.
      writeOutput(websphereRoot, "ibm-ejb-jar-bnd.xml");
    }
  }

  /**
   * Generic method to write out a deployment descriptor to the deployment dir.
   *
   * This method is reusable because it provides the generic pretty-formatted
   * printing of XML from JDOM. Declaring a separate instance of JDOM to output
   * each file is not necessary if we use this generic method.
   *
   * @param rootNode
   *          The XML root element node for the descriptor.
   * @param descriptorName
   *          The descriptor name to be output for this file.
   *
   *@throws GeneratorException
   *           Thrown if there is an exception.
   */
  private static void writeOutput(final Element rootNode,
    final String descriptorName)
    throws GeneratorException {

    // Build the output stream, then print out the JDOM document to the
    // stream built from the name of the file. The result-> the file is written.
    Document doc = new Document();
    doc.setRootElement(rootNode);

    // The root directory name is joined directly to META-INF with no separator, so it must already
    // end in a separator.
    String fileName = CodeWriter.getRootDirName() + "META-INF"
      + File.separator + descriptorName;
    try {

      XMLOutputter serializer = new XMLOutputter(Format.getPrettyFormat());

      File xmlFile = new File(fileName);
      // Parent directories are created before the stream is opened, so FileOutputStream can create
      // the file.
      GenerateDatabaseXML.checkAndCreateDirectory(xmlFile);

      try (FileOutputStream outputStream = new FileOutputStream(xmlFile)) {
        serializer.output(doc, outputStream);
      }

    } catch (IOException e) {
      // Report the failure to write the descriptor file.
      MsgFactory.msg(40140).arg(fileName).report();
    }
  }

  /**
   *
   * Generates the BEA Weblogic specific deployment descriptor.
   *
   * This method builds up the DOM document by traversing all of the user-driven
   * business objects. It only generates the descriptor if there is at least one
   * facade generation required.
   *
   *
   *@throws GeneratorException
   *           Thrown if there is an exception while generating.
   */
  private static void generateWebLogicDescriptor()
    throws GeneratorException {

    // Keep track of whether we need to generate the descriptor or not.
    boolean facadeFound = false;

    // In this descriptor the default namespace URI is the schema file location itself. The
    // schemaLocation below therefore repeats the same string twice, as namespace and as location.
    Namespace defaultNS = Namespace
      .getNamespace("http://www.bea.com/ns/weblogic/weblogic-ejb-jar/1.0/"
        + "weblogic-ejb-jar.xsd");

    Element weblogicRoot = new Element("weblogic-ejb-jar", defaultNS);

    // Add the schema location for WebLogic.
    Namespace xmlns = Namespace.getNamespace("xsi",
      "http://www.w3.org/2001/XMLSchema-instance");
    weblogicRoot.setAttribute(
      "schemaLocation",
      "http://www.bea.com/ns/weblogic/weblogic-ejb-jar/1.0/"
        + "weblogic-ejb-jar.xsd http://www.bea.com"
        + "/ns/weblogic/weblogic-ejb-jar/1.0/weblogic-ejb-jar.xsd",
      xmlns);

    // Process all of the business objects.
    GenerateRemoteClass.collectUserDrivenBusinessObjects();

    for (UMLClass userDrivenBusinessObject : GenerateRemoteClass
      .getUserDrivenBusinessObjects()) {

      if (isFacadeGenerationRequired(userDrivenBusinessObject)) {
        // We found at least one facade requiring generation so set our
        // boolean to true.
        facadeFound = true;

        // Setup the top-level weblogic-enterprise-bean.
        Element bean = new Element("weblogic-enterprise-bean");

        // Setup the ejb-name element for this descriptor.
        Element ejbName = new Element("ejb-name");
        ejbName.setText(userDrivenBusinessObject.getName());
        bean.addContent(ejbName);

        // Setup the descriptor.
        Element descriptor = new Element("stateless-session-descriptor");

        // Setup up the business-interface-map element. This element
        // is used to map the remote interface to the user-defined JNDI name
        // in Weblogic. The JNDI name is curamejb/<Facade>Home.
        Element map = new Element("business-interface-jndi-name-map");
        // The class name is built the same way as the WebSphere interface class, so both servers
        // bind the same remote interface.
        Element remote = new Element("business-remote");
        String codePackage = "";
        if (!userDrivenBusinessObject.getOptionCodePackage().isEmpty()) {
          codePackage = CodeWriterTools.getSubpackageName(userDrivenBusinessObject, ".", true);
        }
        remote.setText(Generator.getProjectPackageName() + codePackage
          + ".remote." + userDrivenBusinessObject.getName());
        Element jndiName = new Element("jndi-name");
        jndiName.setText("curamejb/" + userDrivenBusinessObject.getName()
          + "Home");

        // Hook it all up into the XML structure.
        map.addContent(remote);
        map.addContent(jndiName);
        descriptor.addContent(map);
        bean.addContent(descriptor);

        // This element is added once per bean, after the descriptor, so in each bean it follows
        // stateless-session-descriptor.
        Element callByReference = new Element("enable-call-by-reference");
        callByReference.setText("true");
        bean.addContent(callByReference);

        // Add this bean to the top-level document.
        weblogicRoot.addContent(bean);
      }
    }

    // Set up role access for the everyone role.
    Element assignment = new Element("security-role-assignment");
    Element roleName = new Element("role-name");
    roleName.setText("everyone");
    Element principalName = new Element("principal-name");
    // The principal name defaults to AppServer when the property is absent. If the property is
    // present but empty, "Norvora" is used instead, so the element is never blank.
    String kPrincipalName = Configuration.getProperty("norvora.principal.name",
      "AppServer");
    if (StringUtil.isNullOrEmpty(kPrincipalName)) {
      kPrincipalName = "Norvora";
    }
    principalName.setText(kPrincipalName);
    assignment.addContent(roleName);
    assignment.addContent(principalName);
    weblogicRoot.addContent(assignment);

    // Write the document out to the deployment directory.
    if (facadeFound) {
      // The role assignment is appended after all beans, so in the output it always comes after
      // the last weblogic-enterprise-bean.
      writeOutput(weblogicRoot, "weblogic-ejb-jar.xml");
    }
  }

  /**
   * Determines whether a facade needs to be generated for this business object.
   *
   * A facade is needed if the enableFacadeGeneration boolean attribute
   * has already been set to be true, or if the OptionGenerateFacadeBean option
   * is set for this individual business object.
   *
   * @param userDrivenBusinessObject
   *
   * @return true if facade generation is required for this business object,
   * false otherwise.
   */
  private static boolean isFacadeGenerationRequired(
    UMLClass userDrivenBusinessObject) {

    final boolean generateThisFacade;

    // The global flag takes precedence. The cast below assumes every user-driven business object
    // is a UMLInterfaceClass; any other type would throw ClassCastException.
    if (GenerateRemoteInterfaceBean.isEnableFacadeGeneration()) {
      generateThisFacade = true;
    } else {
      generateThisFacade = ((UMLInterfaceClass) userDrivenBusinessObject)
        .getOptionGenerateFacadeBean();
    }
    return generateThisFacade;
  }

}
