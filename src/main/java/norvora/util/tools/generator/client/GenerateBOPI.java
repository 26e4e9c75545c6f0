package norvora.util.tools.generator.client;

import norvora.util.tools.generator.Generator;
import norvora.util.tools.generator.code.CodeWriter;
import norvora.util.tools.generator.code.TokenTable;
import norvora.util.tools.generator.code.xml.GenerateDatabaseXML;
import norvora.util.tools.generator.message.GeneratorException;
import norvora.util.tools.generator.message.MsgFactory;
import norvora.util.tools.generator.model.UMLAssociation;
import norvora.util.tools.generator.model.UMLAssociationRole;
import norvora.util.tools.generator.model.UMLAttribute;
import norvora.util.tools.generator.model.UMLClass;
import norvora.util.tools.generator.model.UMLModule;
import norvora.util.tools.generator.model.UMLOperation;
import norvora.util.tools.generator.model.UMLParameter;
import norvora.util.tools.generator.model.ext.UMLDomainClass;
import norvora.util.tools.generator.model.ext.UMLInterfaceClass;
import norvora.util.tools.generator.model.ext.UMLModelExt;
import norvora.util.tools.generator.model.ext.UMLStructClass;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;

/**
 * This class generates the client side text helper meta data and type
 * definitions for the server interface classes and their operations.
 */
public final class GenerateBOPI extends GenerateServerModules {

  /*
   * XML elements, attributes and values of the text helper meta data.
   */
  /** XML attribute */
  public static final String kAppName = "appname";

  public static final String kClientDir = "client";

  /** XML element */
  public static final String kInterfaceClass = "interfaceclass";

  public static final String kSubpackage = "subpackage";

  /** XML attribute */
  public static final String kDeprecated = "deprecated";

  /** XML element */
  public static final String kOperation = "operation";

  /** XML attribute */
  public static final String kName = "name";

  /** XML element */
  public static final String kParameter = "parameter";

  /** XML attribute and its values */
  public static final String kDirection = "direction";

  public static final String kReturn = "return";

  public static final String kIn = "in";

  public static final String kParamType = "paramtype";

  public static final String kType = "type";

  public static final String kDomain = "domain";

  public static final String kStruct = "struct";

  public static final String kMandatoryFields = "mandatoryfields";

  /** XML element */
  public static final String kField = "field";

  /** XML attributes */
  public static final String kJavaWrapperGetValue = "javawrappergetvalue";

  public static final String kJavaWrapperCreation = "javawrappercreation";

  public static final String kJavaWrapper = "javawrapper";

  public static final String kAggregation = "aggregation";

  public static final String kCardinality = "cardinality";

  /** This is the XML document we are working with */
  private static Element stRoot = new Element("root");

  public static void generateAllClasses() throws GeneratorException {

    GenerateBOPI gen = new GenerateBOPI();

    // The root element is static, so a second call adds interfaces to the same tree and overwrites
    // the attribute.
    stRoot.setAttribute(kAppName, Generator.getProjectPackageName());

    // collect interfaces and structs
    for (UMLModule module : UMLModelExt.getDefaultModel().getServerModules()) {
      // All modules must be collected before any interface is generated, because the interface
      // list is built up by this loop.
      gen.collectDependenciesForOneModule(module);
    }

    for (UMLClass oneInterface : gen.getInterfacesVector()) {

      // generate the BOPI meta data for the interface and its operations
      gen.generateOneInterfaceClass(oneInterface);
    }

    Document doc = new Document();
    doc.setRootElement(stRoot);

    // setup the file
    String fileName = CodeWriter.getRootDirName() + kClientDir + File.separator
        + "Texthelpers.xml";

    try {

      // create our serializer
      XMLOutputter serializer = new XMLOutputter(Format.getPrettyFormat());

      File xmlFile = new File(fileName);

      // check the directory to write to exists
      GenerateDatabaseXML.checkAndCreateDirectory(xmlFile);

      // A failure to write is reported as message 40140 rather than thrown, and the typedef file
      // is still generated afterwards.
      serializer.output(doc, new FileOutputStream(xmlFile));

    } catch (IOException e) {
      MsgFactory.msg(40140).arg(fileName).report();
    }

    // generate a js file containing TypeDef info for usage in client
    generateTypedefsJava();
  }

  /**
   * @throws GeneratorException
   */
  private static void generateTypedefsJava() throws GeneratorException {

    String fileName = "client" + File.separator + "TypeDefinitions.js";

    // The path is relative and is written without Java package directories, so the file ends up
    // under the client folder.
    CodeWriter output = CodeWriter.newCodeWriter(fileName, null);

    output.setSuppressJavaDirectories(true);

    GenerateTypedefs typedefs = new GenerateTypedefs(TokenTable.getInstance());

    String result = typedefs.getTypedefs();

    output.print(result);

    output.doClose();
  }

  // the element of the interface class currently being processed
  private Element interfaceClassElement;

  // the operation whose parameters we are working on
  private Element operationElement;

  private GenerateBOPI() {
    // Passes null to the parent; this instance is used only for collecting dependencies and
    // building XML.
    super(null);
  }

  public void generateOneInterfaceClass(UMLClass interfaceClass)
      throws GeneratorException {

    // The element is created and named before the IDL check, but returning early below means it is
    // never attached to the root.
    interfaceClassElement = new Element(kInterfaceClass);
    interfaceClassElement.setAttribute(kName, interfaceClass.getName());

    if (interfaceClass instanceof UMLInterfaceClass) {

      // Check the generatesIDL - only if true generate the text helper
      if (!((UMLInterfaceClass) interfaceClass).generatesIDL()) {
        return;
      }

      // The subpackage is set only for interface classes; other classes are emitted without it.
      String subPackage = interfaceClass.getOptionCodePackage();
      interfaceClassElement.setAttribute(kSubpackage, subPackage);
    }

    // iterate through interfaces operation
    for (UMLOperation operation : interfaceClass
        .getOwnAndInheritedOperationsDistinct()) {

      // only public operations without primitive types that are not excluded
      // from the web client
      if (operation.isPublic() && !operation.usesPrimitiveTypes()
          && !operation.getExcludeFromWebClient()) {

        // Operations that use primitive types, are not public or are excluded from the web client
        // get no operation element at all.
        generateOneTextHelper(operation);
      }
    }

    if (interfaceClass.isDeprecated()) {
      interfaceClassElement.setAttribute(kDeprecated, "true");
    }

    // Added after all operations so that the deprecated flag and every child are in place before
    // it joins the document.
    stRoot.addContent(interfaceClassElement);

  }

  private void generateOneTextHelper(UMLOperation op)
      throws GeneratorException {

    UMLClass returnType = op.getTypeClass();

    operationElement = new Element(kOperation);

    operationElement.setAttribute(kName, op.getName());

    // we have a return value, we want to handle it first
    if (null != returnType) {

      Element returnElement = new Element(kParameter);
      returnElement.setAttribute(kDirection, kReturn);

      returnElement.setAttribute(kName, returnType.getName());

      // Any return type that is not a struct is cast to a domain class, so a type that is neither
      // would fail with a ClassCastException.
      if (returnType instanceof UMLStructClass) {
        processStructClass(returnElement, returnType);
      } else {
        returnElement.setAttribute(kParamType, kDomain);
        returnElement.setAttribute(kType, DataTypeMappings.get(
          (UMLDomainClass) returnType).getNativeJavaMapping());
      }

      operationElement.addContent(returnElement);
    }

    // The return element is added first, so it always comes before the input parameters in the
    // XML.
    collectParamMetaData(op, operationElement);

    if (op.isDeprecated()) {
      operationElement.setAttribute(kDeprecated, "true");
    }

    // Relies on the field set by the current call to generateOneInterfaceClass.
    interfaceClassElement.addContent(operationElement);

  }

  /**
   * Method to add parameter meta data
   */
  private void collectParamMetaData(UMLOperation op, Element operationElement)
      throws GeneratorException {

    for (UMLParameter param : op.getParameters()) {

      Element paramElement = new Element(kParameter);

      paramElement.setAttribute(kDirection, kIn);
      paramElement.setAttribute(kName, param.getName());

      UMLClass paramTypeClass = param.getParameterTypeClass();

      // check the parameter type and populate the XML for a struct or
      // domain classes
      if (paramTypeClass instanceof UMLStructClass) {

        processStructClass(paramElement, paramTypeClass);

      } else {
        paramElement.setAttribute(kParamType, kDomain);
        paramElement.setAttribute(kType, DataTypeMappings.get(
          (UMLDomainClass) paramTypeClass).getNativeJavaMapping());
      }

      // Set on both struct and domain parameters.
      paramElement.setAttribute(kMandatoryFields, param
          .getOptionMandatoryFields());

      operationElement.addContent(paramElement);
    }
  }

  /**
   * Method to process a struct parameter or return value for an operation,
   * could be recursive
   */
  private void processStructClass(Element parentElement, UMLClass struct) {

    parentElement.setAttribute(kParamType, kStruct);
    parentElement.setAttribute(kType, struct.getName());
    parentElement.setAttribute(kSubpackage, struct.getOptionCodePackage());

    for (UMLAttribute attribute : struct.getAttributes()) {

      Element fieldElement = new Element(kField);

      fieldElement.setAttribute(kName, attribute.getName());
      fieldElement.setAttribute(kType, attribute.getTypeName());

      // Each lookup falls back to the unknown-type placeholder text if the attribute's type is not
      // in the mapping table.
      fieldElement.setAttribute(kJavaWrapperGetValue,
        DataTypeMappings.get(attribute.getTypeClass()).getJavaWrapperGetValue());
      fieldElement.setAttribute(kJavaWrapperCreation,
        DataTypeMappings.get(attribute.getTypeClass()).getJavaWrapperCreation());

      fieldElement.setAttribute(kJavaWrapper,
        DataTypeMappings.get(attribute.getTypeClass()).getJavaWrapper());

      parentElement.addContent(fieldElement);
    }

    // Process substructs
    for (UMLAssociation assoc : struct.getAssociations()) {

      // Roles are resolved relative to this struct: only associations in which this struct is the
      // aggregate side are followed, and the other side becomes the nested struct.
      UMLAssociationRole thisRole = assoc.getCorrespondingRole(struct);
      UMLAssociationRole otherRole = assoc.getOtherRole(struct);

      if (thisRole.isAggregate()) {

        Element subStructElement = new Element(kAggregation);
        subStructElement.setAttribute(kName, otherRole.getName());
        // Written as "true" or "false" according to whether the other side has a singular
        // cardinality.
        subStructElement.setAttribute(kCardinality, String
            .valueOf(otherRole.isSingularCardinality()));

        // Recursion has no depth limit or visited set, so structs that aggregate each other in a
        // cycle would recurse without end.
        processStructClass(subStructElement, otherRole.getRoleClass());

        parentElement.addContent(subStructElement);
      }
    }

  }
}
