package norvora.util.tools.wsconnector;

import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.rpc.Service;
import javax.xml.rpc.ServiceException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Result;
import javax.xml.transform.Source;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.apache.axis.utils.bytecode.ParamReader;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Main WsdlToXmi class that is responsible for processing the input classes
 * and generating appropriate xmi representations.
 */
public final class WsdlToXmi {

  /**
   * Error message.
   */
  private static final String kErrModelNameAttributeRequired =
    "modelname attribute required"; //$NON-NLS-1$

  /**
   * Error message.
   */
  private static final String kErrInputDirAttributeRequired =
    "inputdir attribute required"; //$NON-NLS-1$

  /**
   * Error message.
   */
  private static final String kErrOutputDirAttributeRequired =
    "outputdir attribute required"; //$NON-NLS-1$

  /**
   * End of the address getter method.
   */
  private static final String kAddressGetterEnd = "Address"; //$NON-NLS-1$

  /**
   * Beginning of the address getter method.
   */
  private static final String kAddressGetterBegin = "get"; //$NON-NLS-1$

  /**
   * XML tag for MODEL
   */
  private static final String kModelElement = "MODEL"; //$NON-NLS-1$

  /**
   * XML tag for PACKAGE
   */
  private static final String kPackageElement = "PACKAGE"; //$NON-NLS-1$

  /**
   * XML tag for CLASS
   */
  private static final String kClassElement = "CLASS"; //$NON-NLS-1$

  /**
   * XML tag for Operation
   */
  private static final String kClassOperationElement = "CLASS.OPERATION"; //$NON-NLS-1$

  /**
   * XML tag for Option
   */
  private static final String kClassOptionElement = "CLASS.OPTION"; //$NON-NLS-1$

  /**
   * XML tag for Operation Parameter
   */
  private static final String kClassOperationParameterElement =
    "CLASS.OPERATION.PARAMETER"; //$NON-NLS-1$

  /**
   * XML tag for Class Attribute
   */
  private static final String kClassAttributeElement = "CLASS.ATTRIBUTE"; //$NON-NLS-1$

  /**
   * XML tag for Association Role
   */
  private static final String kClassAssociationRoleElement =
    "CLASS.ASSOCIATION.ROLE"; //$NON-NLS-1$

  /**
   * XML tag for Class Association
   */
  private static final String kClassAssociationElement = "CLASS.ASSOCIATION"; //$NON-NLS-1$

  /**
   * Attribute name.
   */
  private static final String kNameAttribute = "NAME"; //$NON-NLS-1$

  /**
   * Attribute name.
   */
  private static final String kValueAttribute = "VALUE"; //$NON-NLS-1$

  /**
   * Attribute name.
   */
  private static final String kQualifiedNameAttribute = "QUALIFIEDNAME"; //$NON-NLS-1$

  /**
   * Attribute name
   */
  private static final String kStereoTypeAttribute = "STEREOTYPE"; //$NON-NLS-1$

  /**
   * Attribute name
   */
  private static final String kVisibilityAttribute = "VISIBILITY"; //$NON-NLS-1$

  /**
   * Attribute name.
   */
  private static final String kQUIDAttribute = "QUID"; //$NON-NLS-1$

  /**
   * Attribute name.
   */
  private static final String kQUIDUAttribute = "QUIDU"; //$NON-NLS-1$

  /**
   * Attribute name.
   */
  private static final String kTypeAttribute = "TYPE"; //$NON-NLS-1$

  /**
   * Attribute name.
   */
  private static final String kModeAttribute = "MODE"; //$NON-NLS-1$

  /**
   * Attribute name.
   */
  private static final String kAggregateAttribute = "AGGREGATE"; //$NON-NLS-1$

  /**
   * Attribute name.
   */
  private static final String kCardinalityAttribute = "CARDINALITY"; //$NON-NLS-1$

  /**
   * Attribute name.
   */
  private static final String kClassAttribute = "CLASS"; //$NON-NLS-1$

  /**
   * Attribute name.
   */
  private static final String kContainmentAttribute = "CONTAINMENT"; //$NON-NLS-1$

  /**
   * Attribute name.
   */
  private static final String kNavigableAttribute = "NAVIGABLE"; //$NON-NLS-1$

  /**
   * Attribute name.
   */
  private static final String kQualifiedClassAttribute = "QUALIFIEDCLASS"; //$NON-NLS-1$

  /**
   * Logical View root element for model
   */
  private static final String kPackageName = "Logical View::MetaModel"; //$NON-NLS-1$

  /**
   * Connector prefix
   */
  private static final String kConnectorPrefix = "WSC"; //$NON-NLS-1$

  /**
   * Connector stereotype
   */
  private static final String kConnectorStereotype = "wsconnector"; //$NON-NLS-1$

  /**
   * Struct stereotype
   */
  private static final String kStructStereotype = "struct"; //$NON-NLS-1$

  /**
   * Fields that should be ignored, as we are unable to convert them to
   * actual classes.
   */
  private final static String[] kIgnoredFields = {"__hashCodeCalc",
    "__equalsCalc"}; //$NON-NLS-1$//$NON-NLS-2$

  private final static List<String> kIgnoredFieldsList = Arrays
      .asList(kIgnoredFields);

  private final static List<String> kUnsupportedTypesList = Arrays.asList(
      kIgnoredFields);

  /**
   * Defines visibility.
   */
  private final static String kPublicVisibility = "Public"; //$NON-NLS-1$

  /**
   * Extension to be added to the xml file once it has been created.
   */
  private final static String kXMIFileExtension = ".xml"; //$NON-NLS-1$

  /**
   * List containing all the names of the classes we want to generate
   * the XML representation for. It is filled when we scan the input
   * directory for valid files.
   */
  private static List<String> stClassList = new ArrayList<String>();

  /**
   * Fully qualified class name for Service.
   */
  private static final String kJAXRPCServiceClassName =
    "javax.xml.rpc.Service"; //$NON-NLS-1$

  /**
   * The suffix for the JAX-RPC service locator class.
   */
  private static final String kLocatorSuffix = "Locator"; //$NON-NLS-1$

  /**
   * Standard error messge.
   */
  private static final String kErrNewDOMDocument =
    "Unable to create DOM document!"; //$NON-NLS-1$

  private static final String kConnectorServiceOption = "CONNECTOR_SERVICE"; //$NON-NLS-1$

  private static final String kPortNameOption = "PORT_NAME"; //$NON-NLS-1$

  private static final String kBooleanTypeMapping = "WEBSERVICES_BOOLEAN"; //$NON-NLS-1$

  private static final String kCharTypeMapping = "WEBSERVICES_CHAR"; //$NON-NLS-1$

  private static final String kDoubleTypeMapping = "WEBSERVICES_DOUBLE"; //$NON-NLS-1$

  private static final String kFloatTypeMapping = "WEBSERVICES_FLOAT"; //$NON-NLS-1$

  private static final String kInt8TypeMapping = "WEBSERVICES_INT8"; //$NON-NLS-1$

  private static final String kInt16TypeMapping = "WEBSERVICES_INT16"; //$NON-NLS-1$

  private static final String kInt32TypeMapping = "WEBSERVICES_INT32"; //$NON-NLS-1$

  private static final String kInt64TypeMapping = "WEBSERVICES_INT64"; //$NON-NLS-1$

  private static final String kUnboundedStringTypeMapping =
    "WEBSERVICES_UNBOUNDED_STRING"; //$NON-NLS-1$

  private static final String kDateTimeTypeMapping = "WEBSERVICES_DATETIME"; //$NON-NLS-1$

  private static final String kDateTypeMapping = "WEBSERVICES_DATE"; //$NON-NLS-1$

  private static final String kOutputKeysMethodXML = "xml"; //$NON-NLS-1$

  private static final String kOutputKeysIndentYes = "yes"; //$NON-NLS-1$

  /**
   * Output directory as specified in the input properties.
   */
  private static File stOutputDir;

  /**
   * Input directory as specified in the input properties.
   */
  private static File stInputDir;

  /**
   * Model name as specified in the input properties.
   */
  private static String stModelName;

  /**
   * Map containing existing Struct classes and their associated quid.
   */
  private final HashMap<Class<?>, String> existingStructsMap =
    new HashMap<Class<?>, String>();

  // CHECKSTYLE:OFF
  /**
   * Entry point of the program. Performs argument parsing and establishes
   * the essential diretories. Once this has been performed, it obtains all the
   * files located within the diretory and generates for each one, a valid XML
   * representation.
   *
   * @param arguments Command line arguments.
   */
  public static void main(String[] arguments) {
    // parse command line or ant task supplied arguments
    stClassList.clear();
    parseArguments(arguments);

    // make sure we have valid settings
    checkSettings();

    // read in all the files located within the directory.
    getAllFiles(stInputDir);

    // start creating XMI files for these class files.
    for (Iterator<String> it = stClassList.iterator(); it.hasNext();) {
      WsdlToXmi instance;

      try {
        instance =
          new WsdlToXmi(Class.forName(it.next()), stOutputDir, stModelName);
      } catch (ClassNotFoundException e) {
        final RuntimeException wrappedException = new RuntimeException(e);
        throw wrappedException;
      }

      instance.main();

    }

  }

  // CHECKSTYLE:ON

  // ___________________________________________________________________________
  /**
   * Filter used to determine which files to include on a particular directory.
   */
  static class ClassFilter implements FileFilter {

    public boolean accept(File pathname) {

      // any file that is a directory should be processed, as it may contain
      // class files
      if (pathname.isDirectory()) {

        return true;
      }

      return pathname.getName().endsWith(".class"); //$NON-NLS-1$
    }

  }

  /**
   * Retrieves all the files beneath the root directory. If a particular entry
   * is a Directory it will call itself. If the entry is a file, it will add
   * the full qualified classname to a list to process later.
   *
   * @param directory Root directory.
   *
   */
  private static void getAllFiles(File directory) {

    // create filter used to determine which files get processed.
    ClassFilter filter = new ClassFilter();

    // if the entry is a directory, call this method again and read the
    // directory entries
    if (directory.isDirectory()) {

      File[] entries = directory.listFiles(filter);

      if (entries != null) {
        for (int i = 0; i < entries.length; ++i) {
          getAllFiles(entries[i]);
        }
      }
    }

    // if this is a directory, we don't continue processing.
    if (directory.isDirectory()) {

      return;
    }

    // chop off all of the os specific directory hierarchies
    String fileName = directory.getAbsolutePath();

    // The path is cut to what lies below the input directory and before the last dot, then
    // separators become dots. For example inputDir/a/b/C.class gives "a.b.C", which must then be
    // loadable by Class.forName from the classpath. Entries reach here only through the filter, so
    // every file ends in ".class"; the root itself, if it were a plain file, would give a bad
    // range.
    fileName = fileName.substring(stInputDir.getAbsolutePath().length() + 1,
        fileName.lastIndexOf(".")); //$NON-NLS-1$

    stClassList.add(fileName.replace(File.separatorChar, '.'));

  }

  // ____________________________________________________________________________
  /**
   * JAX-RPC service class.
   */
  private final Class<?> serviceClass;

  private final File outputDirectory;

  /**
   * The name of the meta model.
   */
  private final String modelName;

  /**
   * Package name relating to this model.
   */
  private final String modelPackage;

  /**
   * Service specific package
   */
  private final String servicePackage;

  /**
   * Counter for quids.
   */
  private int quidCounter;

  /**
   * Prefix appended to quid values.
   */
  private final String quidPrefix;

  /**
   * Maps Java primitive types to meta-model types.
   */
  private final Map<Class<?>, String> typeMappings;

  // ___________________________________________________________________________
  /**
   * Constructor.
   *
   * @param serviceClass The class to be processed within the context of this
   *          instance.
   *
   * @param outputDirectory The output directory the XML file is to be
   *          generated into.
   *
   * @param modelName The top-level package, under which all WebService
   *          Connectors, within this model, reside.
   */
  WsdlToXmi(Class<?> serviceClass, File outputDirectory,
      String modelName) {
    this.serviceClass = serviceClass;
    this.outputDirectory = outputDirectory;
    // The model name is trimmed here, but checkSettings rejects only an exact empty string, so a
    // blank name passes and becomes empty.
    this.modelName = modelName.trim();

    modelPackage = kPackageName + "::" + this.modelName; //$NON-NLS-1$

    // Computes the service specific package.
    String serviceClassName = this.serviceClass.getName();
    String servicePackageName = removePackage(serviceClassName);
    String postfixString = ":"; //$NON-NLS-1$

    servicePackage = new StringBuilder(modelPackage).append(postfixString)
        .append(postfixString).append(servicePackageName).toString();

    // Parameters needed for quid generation.
    Double value = new Double(Integer.MAX_VALUE * Math.random());

    // The counter starts at a random point below Integer.MAX_VALUE and is incremented per quid, so
    // it can overflow to negative values; toHexString then gives eight hex digits, such as
    // FFFFFFFF for -1.
    quidCounter = value.intValue();

    // Ensure that we do not get zero for any random number, otherwise
    // the final quid prefix will also be equal to zero.
    double random = Math.random();

    // Only one retry is made, so a second zero is still possible, though vanishingly rare.
    if (random == 0) {
      random = Math.random();
    }

    value = new Double(Integer.MAX_VALUE * random);

    int quidPrefixInteger = value.intValue();

    // The top four hex digits are dropped, so the prefix has at most four characters. A value
    // below 0x10000 has five or fewer hex digits; one below 0x1000 gives an empty prefix and one
    // below 0x10000 gives a short one, and substring(4) never throws only because the value is
    // nonzero.
    quidPrefix =
      Integer.toHexString(quidPrefixInteger).toUpperCase().substring(4);

    typeMappings = new HashMap<Class<?>, String>();

    // Initialise the type mappings.
    typeMappings.put(Boolean.TYPE, kBooleanTypeMapping);
    typeMappings.put(Character.TYPE, kCharTypeMapping);
    typeMappings.put(Double.TYPE, kDoubleTypeMapping);
    typeMappings.put(Float.TYPE, kFloatTypeMapping);
    typeMappings.put(Byte.TYPE, kInt8TypeMapping);
    typeMappings.put(Short.TYPE, kInt16TypeMapping);
    typeMappings.put(Integer.TYPE, kInt32TypeMapping);
    typeMappings.put(Long.TYPE, kInt64TypeMapping);
    typeMappings.put(String.class, kUnboundedStringTypeMapping);
    typeMappings.put(Calendar.class, kDateTimeTypeMapping);
    typeMappings.put(Date.class, kDateTypeMapping);

  }

  // ___________________________________________________________________________
  /**
   * Entry point.
   */
  // CHECKSTYLE:OFF LineLengthCheck
  void main() {

    // Only classes whose first implemented interface is javax.xml.rpc.Service
    // are processed; anything else is skipped.
    Class<?>[] interfaces = serviceClass.getInterfaces();
    Class<?> parentClass = interfaces.length > 0 ? interfaces[0] : null;

    Class<?> jaxRpcServiceClass;
    try {
      jaxRpcServiceClass = Class.forName(kJAXRPCServiceClassName);
    } catch (ClassNotFoundException e) {
      final RuntimeException wrappedException = new RuntimeException(e);
      throw wrappedException;
    }

    if (!jaxRpcServiceClass.equals(parentClass)) {
      return;
    }

    // Extract the name of the port and the names of each port info class.
    Set<Class<?>> portTypes = new HashSet<Class<?>>();

    String portAddressGetterName = null;

    Method[] methods = this.serviceClass.getDeclaredMethods();

    for (int i = 0; i < methods.length; i++) {
      Method method = methods[i];

      Class<?> returnType = method.getReturnType();

      // Need to find the generated methods returning the address of the service.
      // The name convention of them are getXPortAddress (for example getTValPortAddress).
      // Within this implementation, the following terminology is used to refer
      // to this so called address getter method:
      //  portAddressGetter
      //  portAddressGetterName

      if (returnType.equals(String.class)) {
        // Only the first address getter found is used.
        if (null != portAddressGetterName) {
          continue;
        }

        if (isAddressGetterMethod(method)) {
          portAddressGetterName = parsePortName(method.getName());
        }

      } else {
        portTypes.add(returnType);
      }
    }

    // When no address getter exists the port name is null, and it is written as the PORT_NAME
    // option value.
    generateXMIFile(portTypes, portAddressGetterName);
  }

  // CHECKSTYLE:ON

  // ___________________________________________________________________________
  private boolean isAddressGetterMethod(Method getterMethod) {

    String methodName = getterMethod.getName();

    if (getterMethod.getReturnType().equals(String.class)
        && Modifier.isPublic(getterMethod.getModifiers())
        && getterMethod.getParameterTypes().length == 0
        && methodName.startsWith(kAddressGetterBegin)
        && methodName.endsWith(kAddressGetterEnd)) {

      return true;
    }

    return false;
  }

  // ___________________________________________________________________________
  private String parsePortName(String portAddressGetterName) {

    // The "get" prefix and "Address" suffix are stripped, for example getTValPortAddress becomes
    // "TValPort". Callers pass only names already checked to begin and end with these.
    String result = portAddressGetterName.substring(
        kAddressGetterBegin.length(),
        portAddressGetterName.length() - kAddressGetterEnd.length());

    return result;
  }

  private void generateXMIFile(Set<Class<?>> portTypes,
      String portAddressGetterName) {

    Document document = createDomDocument();

    Element rootElement = createRootElement(document);

    Set<Class<?>> structClasses = new HashSet<Class<?>>();

    // Process the PortInfo classes.
    for (Iterator<Class<?>> it = portTypes.iterator(); it.hasNext();) {

      Class<?> portType = it.next();

      structClasses
          .addAll(addPortType(document, rootElement, portType,
              portAddressGetterName));
    }

    // Process the structs.
    for (Iterator<Class<?>> it = structClasses.iterator(); it.hasNext();) {
      Class<?> struct = it.next();

      // Port types are written before structs, and structs reached through fields are appended
      // during addStruct, so each CLASS element comes after those it refers to only when it was
      // added earlier.
      addStruct(document, rootElement, struct);
    }

    // Add the package information.
    addPackage(document, rootElement);

    // Build the output XML file name.
    File outputXmlFile =
      new File(outputDirectory, removePackage(serviceClass.getName())
          .toLowerCase() + ".xml");

    // Write the XML file.
    writeXmlFile(document, outputXmlFile);

  }

  // ___________________________________________________________________________
  /**
   * Creates and returns the root element used within a generated XMI file.
   *
   * @param document output document.
   *
   * @return root element.
   */
  private Element createRootElement(Document document) {

    Element rootElement = document.createElement(kModelElement);

    // Associate rootElement with document.
    document.appendChild(rootElement);

    return rootElement;
  }

  // ___________________________________________________________________________
  /**
   * Writes portInfo represented by portInfo to DOM document.
   *
   * @param document document portInfo is written to.
   * @param rootElement root element portInfo is attached to.
   * @param portType PortInfo class to write to DOM document.
   * @param portName name of the port found within the current service.
   *
   * @return set of Struct associated with portInfo class.
   */
  // CHECKSTYLE:OFF LineLengthCheck
  private Set<Class<?>> addPortType(Document document, Element rootElement,
      Class<?> portType, String portName) {

    Set<Class<?>> structs = new HashSet<Class<?>>();

    Class<? extends Object> bindingStubClass = null;
    ParamReader parameterReader = null;
    // Create the class element.
    Element classElement = document.createElement(kClassElement);

    addClassOption(document, classElement, kConnectorServiceOption,
        removePackage(serviceClass.getName()));
    addClassOption(document, classElement, kPortNameOption, portName);

    String bpoName = kConnectorPrefix + removePackage(portType.getName());

    classElement.setAttribute(kNameAttribute, bpoName);
    classElement.setAttribute(kQualifiedNameAttribute, new StringBuilder(
        servicePackage).append(":").append(":").append(bpoName).toString());
    classElement.setAttribute(kQUIDAttribute, getQuid());
    classElement.setAttribute(kStereoTypeAttribute, kConnectorStereotype);

    // Get the method parameter names
    try {
      // The locator is found by naming convention as the service class name plus "Locator". If any
      // step fails, only the trace is printed and parameter names are generated below instead.
      Class<?> serviceLocatorClass =
        Class.forName(serviceClass.getName() + kLocatorSuffix);

      Service service = (Service) serviceLocatorClass.newInstance();

      // When getPort returns null the next line throws a NullPointerException, which none of these
      // catch clauses handle.
      Object port = service.getPort(portType);
      bindingStubClass = port.getClass();
      parameterReader = new ParamReader(bindingStubClass);
    } catch (IOException e) {
      e.printStackTrace();

    } catch (ServiceException e) {
      e.printStackTrace();
    } catch (ClassNotFoundException e) {
      e.printStackTrace();
    } catch (InstantiationException e) {
      e.printStackTrace();
    } catch (IllegalAccessException e) {
      e.printStackTrace();
    }

    Method[] methods = portType.getDeclaredMethods();

    for (int i = 0; i < methods.length; i++) {

      Method method = methods[i];

      // Create the operation element.
      Element operationElement = document.createElement(kClassOperationElement);

      operationElement.setAttribute(kNameAttribute, method.getName());
      operationElement.setAttribute(kQUIDAttribute, getQuid());
      operationElement.setAttribute(kStereoTypeAttribute, ""); //$NON-NLS-1$

      // Process the return type. If the return type of the method is not in typeMappings
      // (primitives, String, Calendar, Date), assume a Struct type, and prepend the return
      // type with the connectorPrefix to produce a valid META model return type. For example
      // if the return type of the method is norvora.util.samples.ws.service.types.Person;
      // the returnType will become WSCPerson. A void return type stays empty. An array stands for
      // its element type, as it does in struct fields.
      String returnType = ""; //$NON-NLS-1$
      Class<?> returnTypeClass = method.getReturnType();
      while (returnTypeClass.isArray()) {
        returnTypeClass = returnTypeClass.getComponentType();
      }

      if (returnTypeClass.equals(Void.TYPE)) {
        returnType = ""; //$NON-NLS-1$
      } else if (typeMappings.containsKey(returnTypeClass)) {
        returnType = typeMappings.get(returnTypeClass);
      } else {
        returnType += kConnectorPrefix + removePackage(returnTypeClass.getName());

        structs.add(returnTypeClass);
      }

      operationElement.setAttribute(kTypeAttribute, returnType);
      operationElement.setAttribute(kVisibilityAttribute, kPublicVisibility);

      Class<?>[] parameterTypes = method.getParameterTypes();

      String[] parameterNames = null;

      try {
        if (parameterReader != null && bindingStubClass != null) {
        parameterNames =
          parameterReader.getParameterNames(bindingStubClass.getMethod(method
              .getName(), parameterTypes));
        }
      } catch (SecurityException e) {
        // Do nothing - A parameter name will be generated.
      } catch (NoSuchMethodException e) {
        // Do nothing - A parameter name will be generated.
      }

      // An array parameter stands for its element type, as it does in struct fields.
      for (int j = 0; j < parameterTypes.length; j++) {
        while (parameterTypes[j].isArray()) {
          parameterTypes[j] = parameterTypes[j].getComponentType();
        }
      }

      // Fallback names are the simple type name plus the index, for example (String, int) gives
      // "String0" and "int1", so they stay unique within one operation.
      if (parameterNames == null) {
        parameterNames = new String[parameterTypes.length];
        for (int j = 0; j < parameterTypes.length; j++) {
          parameterNames[j] =
            removePackage(parameterTypes[j].getName()) + j;
        }
      }

      // Process parameter types
      for (int j = 0; j < parameterTypes.length; j++) {

        // Create the operation element.
        Element operationParameter =
          document.createElement(kClassOperationParameterElement);

        operationParameter.setAttribute(kModeAttribute, ""); //$NON-NLS-1$

        operationParameter.setAttribute(kNameAttribute, parameterNames[j]);
        operationParameter.setAttribute(kQUIDAttribute, getQuid());
        operationParameter.setAttribute(kStereoTypeAttribute, ""); //$NON-NLS-1$

        String parameterTypeStr = ""; //$NON-NLS-1$

        if (typeMappings.containsKey(parameterTypes[j])) {
          parameterTypeStr = typeMappings.get(parameterTypes[j]);
        } else {
          parameterTypeStr +=
            kConnectorPrefix + removePackage(parameterTypes[j].getName());

          structs.add(parameterTypes[j]);
        }

        operationParameter.setAttribute(kTypeAttribute, parameterTypeStr);

        // Associate operationParameter with operationElement.
        operationElement.appendChild(operationParameter);
      }

      // Associate operationElement with classElement
      classElement.appendChild(operationElement);
    }

    // Associate classElement with rootElement.
    rootElement.appendChild(classElement);

    return structs;
  }

  // CHECKSTYLE:ON

  // ___________________________________________________________________________
  /**
   * Add struct <code>struct</code> to <code>document</code>.
   *
   * @param document output document we're building.
   * @param rootElement root XML element to which newly created struct
   *          will be added.
   *
   * @param struct the struct to add to the document.
   *
   * @return the QUID of the struct.
   *
   * @see #addPortType(Document, Element, Class, String)
   */
  private String addStruct(Document document, Element rootElement,
      Class<?> struct) {

    // Registering the struct before its fields are walked makes a struct that refers to itself,
    // directly or through others, return its quid instead of recursing without end.
    String quidOfPreExistingStruct = existingStructsMap.get(struct);

    if (null != quidOfPreExistingStruct) {
      // Struct already exists, return its quid
      return quidOfPreExistingStruct;
    }

    Element classElement = document.createElement(kClassElement);

    String structName = kConnectorPrefix + removePackage(struct.getName());

    String quid = getQuid();

    // need to track the struct we already created
    existingStructsMap.put(struct, quid);

    classElement.setAttribute(kNameAttribute, structName);
    classElement.setAttribute(kQualifiedNameAttribute, new StringBuilder(
        servicePackage).append(":").append(":").append(structName).toString());
    classElement.setAttribute(kQUIDAttribute, quid);
    classElement.setAttribute(kStereoTypeAttribute, kStructStereotype);

    Field[] fields = struct.getDeclaredFields();

    for (int i = 0; i < fields.length; i++) {

      Field field = fields[i];

      // skip fields that we can't process successfully
      if (Modifier.isStatic(field.getModifiers())
          || kIgnoredFieldsList.contains(field.getName())) {
        continue;
      }

      // Only types in typeMappings, and arrays of them, become plain attributes of that type. Boxed
      // wrappers such as Integer are not in the map, so they are treated as structs below.
      Class<?> mappedType = field.getType();
      while (mappedType.isArray()) {
        mappedType = mappedType.getComponentType();
      }
      if (typeMappings.containsKey(mappedType)) {
        // create attribute element
        Element attributeElement = document.createElement(kClassAttributeElement);

        attributeElement.setAttribute(kNameAttribute, field.getName());
        attributeElement.setAttribute(kQUIDAttribute, getQuid());
        attributeElement.setAttribute(kStereoTypeAttribute, ""); //$NON-NLS-1$
        attributeElement.setAttribute(kTypeAttribute, typeMappings.get(
            mappedType));

        classElement.appendChild(attributeElement);
      } else {
        if (field.getType().isArray()) {

          Class<?> arrayType;
          try {
            arrayType = getClassFromArrayField(field);
          } catch (ClassNotFoundException e) {
            final RuntimeException wrappedException = new RuntimeException(e);
            throw wrappedException;
          }

          String associationQUID =
            addStruct(document, rootElement, arrayType);

          addAssociation(document, classElement, associationQUID,
              arrayType, field.getName(), "0..n"); //$NON-NLS-1$

        } else {

          // This list is built from the ignored field names, not type names, so the check compares
          // a type name against field names.
          if (!kUnsupportedTypesList.contains(field.getType().getName())) {
            String associationQUID =
              addStruct(document, rootElement, field.getType());

            addAssociation(document, classElement, associationQUID,
                field.getType(), field.getName(), "1"); //$NON-NLS-1$

          }

        }

      }
    }

    rootElement.appendChild(classElement);

    return quid;
  }

  /**
   * Creates package element for supplied <code>serviceClass</code> instance
   * variable.
   *
   * @param document output document.
   * @param rootElement root element.
   */
  private void addPackage(Document document, Element rootElement) {

    // NOTE: Actual input service class is used, not what JAXRPC made of
    // the class.
    Element servicePackageElement = document.createElement(kPackageElement);

    String packageAttribute = removePackage(serviceClass.getName());

    servicePackageElement.setAttribute(kNameAttribute, packageAttribute);
    servicePackageElement.setAttribute(kQUIDAttribute, getQuid());

    // Associate servicePackageElement with rootElement.
    rootElement.appendChild(servicePackageElement);
  }

  /**
   * Create class option element.
   *
   * @param document output document.
   * @param classElement element to attach class option element to.
   * @param optionName option name.
   * @param optionValue option value.
   */
  private void addClassOption(Document document, Element classElement,
      String optionName, String optionValue) {

    Element classOptionElement = document.createElement(kClassOptionElement);

    classOptionElement.setAttribute(kNameAttribute, optionName);
    classOptionElement.setAttribute(kValueAttribute, optionValue);

    // Associate classOptionElement with classElement.
    classElement.appendChild(classOptionElement);

  }

  /**
   * Associates two class elements, <code>classElement</code>, with another
   * whose QUID is <code>associationQUID</code>. The multiplicity is
   * represented by the <code>multiplicity</code> parameter.
   *
   * @param document output document.
   * @param classElement the first element.
   * @param associationQUID quid of element to associate with.
   * @param fieldType type of the associated class.
   * @param fieldName name of the field holding the association.
   * @param multiplicity multiplicity representation.
   */
  // CHECKSTYLE:OFF LineLengthCheck
  private void addAssociation(Document document, Element classElement,
      String associationQUID, Class<?> fieldType, String fieldName,
      String multiplicity) {

    // Create the association element.
    Element associationElement = document.createElement(kClassAssociationElement);
    associationElement.setAttribute(kNameAttribute, ""); //$NON-NLS-1$
    associationElement.setAttribute(kQUIDAttribute, getQuid());
    associationElement.setAttribute(kStereoTypeAttribute, ""); //$NON-NLS-1$

    // Add first member.

    Element associationRoleElementOne =
      document.createElement(kClassAssociationRoleElement);

    // The role's class name and quid are read back from attributes already set on classElement, so
    // addStruct must set NAME and QUID before adding any association.
    String className = classElement.getAttribute(kNameAttribute);
    String classQUID = classElement.getAttribute(kQUIDAttribute);

    associationRoleElementOne.setAttribute(kAggregateAttribute, "true");
    associationRoleElementOne.setAttribute(kCardinalityAttribute, "1");
    associationRoleElementOne.setAttribute(kClassAttribute, className);
    associationRoleElementOne.setAttribute(kContainmentAttribute, "Unspecified");
    associationRoleElementOne.setAttribute(kNameAttribute, ""); //$NON-NLS-1$
    associationRoleElementOne.setAttribute(kNavigableAttribute, "false");
    associationRoleElementOne.setAttribute(kQualifiedClassAttribute,
        new StringBuilder(servicePackage).append(":").append(":")
            .append(className).toString());
    associationRoleElementOne.setAttribute(kQUIDAttribute, getQuid());
    associationRoleElementOne.setAttribute(kQUIDUAttribute, classQUID);
    associationRoleElementOne.setAttribute(kStereoTypeAttribute, "");

    associationElement.appendChild(associationRoleElementOne);

    // Add second member

    Element associationRoleElementTwo =
      document.createElement(kClassAssociationRoleElement);

    associationRoleElementTwo.setAttribute(kAggregateAttribute, "false");
    associationRoleElementTwo.setAttribute(kCardinalityAttribute,
        multiplicity);

    String name = kConnectorPrefix + removePackage(fieldType.getName());

    associationRoleElementTwo.setAttribute(kClassAttribute, name);
    associationRoleElementTwo.setAttribute(kContainmentAttribute, "ByValue");
    associationRoleElementTwo.setAttribute(kNameAttribute, fieldName);
    associationRoleElementTwo.setAttribute(kNavigableAttribute, "false");
    associationRoleElementTwo.setAttribute(kQualifiedClassAttribute,
        new StringBuilder(servicePackage).append(":").append(":")
            .append(name).toString());
    associationRoleElementTwo.setAttribute(kQUIDAttribute, getQuid());
    associationRoleElementTwo.setAttribute(kQUIDUAttribute, associationQUID);
    associationRoleElementTwo.setAttribute(kStereoTypeAttribute, ""); //$NON-NLS-1$

    associationElement.appendChild(associationRoleElementTwo);

    // Associate association element with classElement.
    classElement.appendChild(associationElement);
  }

  // CHECKSTYLE:ON

  // ___________________________________________________________________________
  /**
   * Creates a new DOM document. An explicit call to this method is required to
   * be make prior to being able to use the APIs dealing with <code>
   * Document</code> instances.
   *
   * @return new DOM document.
   */
  private Document createDomDocument() {
    try {
      DocumentBuilder builder =
        DocumentBuilderFactory.newInstance().newDocumentBuilder();

      Document doc = builder.newDocument();

      return doc;
    } catch (ParserConfigurationException e) {
      // The cause is not kept; only the fixed message is thrown.
      throw new RuntimeException(kErrNewDOMDocument);
    }

  }

  // ___________________________________________________________________________
  /**
   * Writes DOM document <code>document</code> to file <code>file</code>.
   *
   * @param document the document to write to file.
   * @param file the file to write the document to.
   */
  private void writeXmlFile(Document document, File file) {

    Source source = new DOMSource(document);
    Result result = new StreamResult(file);

    // Write XML to file.
    try {
      Transformer transformer =
        TransformerFactory.newInstance().newTransformer();

      transformer.setOutputProperty(OutputKeys.METHOD, kOutputKeysMethodXML);
      transformer.setOutputProperty(OutputKeys.INDENT, kOutputKeysIndentYes);

      transformer.transform(source, result);
    } catch (TransformerException e) {
      final RuntimeException wrappedException = new RuntimeException(e);
      throw wrappedException;
    }
  }

  // ___________________________________________________________________________
  /**
   * Returns new QUID value.
   *
   * @return new QUID value.
   */
  private String getQuid() {

    ++quidCounter;


    // Each call yields a distinct quid within one instance as long as the counter does not wrap
    // fully around. For example a prefix "3A7F" and a counter of 0x1C2 give "3A7F1C2".
    return quidPrefix + Integer.toHexString(quidCounter).toUpperCase();
  }

  // ___________________________________________________________________________
  /**
   * Removes information for <code>fullClassName</code> up to last package.
   *
   * @param fullClassName fully qualified class name.
   *
   * @return <code>fullClassName</code> stripped of package information.
   */
  private String removePackage(String fullClassName) {

    // A name with no dot is returned unchanged, since lastIndexOf gives -1 and +1 makes 0.
    return fullClassName.substring(fullClassName.lastIndexOf(".") + 1);
  }

  // ___________________________________________________________________________
  /**
   * Retrieves class definition from a field of type array.
   *
   * @param field array to retrieve class for.
   *
   * @return class if one could be retrieved.
   *
   * @throws ClassNotFoundException
   */
  private Class<?> getClassFromArrayField(Field field)
    throws ClassNotFoundException {

    Class<?> componentType = field.getType().getComponentType();

    // Nested arrays such as "[[Lpkg.Type;" are unwrapped down to the element type "pkg.Type".
    while (componentType.isArray()) {
      componentType = componentType.getComponentType();
    }

    return componentType;
  }

  // ___________________________________________________________________________
  /**
   * Parses arguments provided via ANT task or command line. These arguments
   * allow the user to control the runtime behaviour of the tool.
   *
   * @param arguments application or task supplied arguments.
   */
  private static void parseArguments(String[] arguments) {

    for (int i = 0; i < arguments.length; i++) {

      if (arguments[i].equalsIgnoreCase("-modelName")) { //$NON-NLS-1$
        // A flag given as the last argument makes ++i index past the end and throw
        // ArrayIndexOutOfBoundsException. Unknown arguments are ignored.
        stModelName = arguments[++i];
      } else if (arguments[i].equalsIgnoreCase("-outputdir")) { //$NON-NLS-1$

        stOutputDir = new File(arguments[++i]);
      } else if (arguments[i].equalsIgnoreCase("-inputdir")) { //$NON-NLS-1$

        stInputDir = new File(arguments[++i]);
      }
    }
  }

  /**
   * Validates the parsed settings and throws a RuntimeException naming the first one that is
   * missing. Both directories must exist, and the model name must be non-empty.
   */
  private static void checkSettings() {

    // make sure output directory has a valid value.
    if (null == stOutputDir || !stOutputDir.isDirectory()) {

      throw new RuntimeException(kErrOutputDirAttributeRequired);
    }

    // make sure the input directory has been set
    if (null == stInputDir || !stInputDir.isDirectory()) {

      throw new RuntimeException(kErrInputDirAttributeRequired);
    }

    // make sure the model name has been set
    if (null == stModelName || stModelName.equals("")) { //$NON-NLS-1$

      throw new RuntimeException(kErrModelNameAttributeRequired);
    }

  }
}
