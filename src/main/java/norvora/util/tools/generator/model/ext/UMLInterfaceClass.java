package norvora.util.tools.generator.model.ext;

import norvora.util.resources.StringUtil;
import norvora.util.tools.generator.message.GeneratorException;
import norvora.util.tools.generator.message.MsgFactory;
import norvora.util.tools.generator.model.UMLClass;
import norvora.util.tools.generator.model.UMLInheritRelation;

/**
 * Base for interface-style classes; each instance copies its option values from the static
 * defaults at construction, so defaults must be set before classes are created to take effect.
 */
public abstract class UMLInterfaceClass extends UMLClass {
  // Default extended options for the InterfaceClass stereotype
  private static boolean stDefaultOptionReplaceSuperclass;
  private static boolean stDefaultOptionAbstract;
  /**
   * String defaults start empty rather than null so getters return a non-null value unless a
   * setter stores null.
   */
  private static String stDefaultOptionWebServiceProvider = "";
  private static String stDefaultOptionWebServiceRequestHandlers = "";
  private static String stDefaultOptionWebServiceResponseHandlers = "";
  private static boolean stDefaultOptionDocumentType;
  private static boolean stDefaultOptionXMLDocument;
  private static String stDefaultOptionXMLSchema = "";
  private static boolean stDefaultOptionValidateRequest;
  // Extended options for the InterfaceClass stereotype
  private boolean optionReplaceSuperclass = stDefaultOptionReplaceSuperclass;
  private boolean optionAbstract = stDefaultOptionAbstract;
  private String optionWebServiceProvider = stDefaultOptionWebServiceProvider;
  private String optionWebServiceRequestHandlers = stDefaultOptionWebServiceRequestHandlers;
  private String optionWebServiceResponseHandlers = stDefaultOptionWebServiceResponseHandlers;
  private boolean optionDocumentType = stDefaultOptionDocumentType;
  private boolean optionXMLDocument = stDefaultOptionXMLDocument;
  private String optionXMLSchema = stDefaultOptionXMLSchema;
  private boolean optionValidateRequest = stDefaultOptionValidateRequest;

  /**
   * Other attributes
   */
  private UMLServerComponent assignedServerComponent;

  /**
   * Class constructor
   * 
   * @param name
   *          the name of the class
   * @param stereotype
   *          the stereotype of the class
   * @param documentation
   *          the documentation of the class
   * @param isGenerated
   *          <true> if this class is generated or <false> otherwise
   * @param qualifiedName
   *          the qualified name of the class
   * @param component
   *          the name of the model component the class belongs to
   * @param annotation
   *          annotation value
   * @throws GeneratorException
   *           if the stereotype is not allowed
   */
  UMLInterfaceClass(String name, String stereotype, String documentation, boolean isGenerated, String qualifiedName,
      String component, String annotation) throws GeneratorException {
    super(name, stereotype, documentation, isGenerated, qualifiedName, component, annotation);
  }

  /**
   * Adds an inherits relation to the class.
   * 
   * @param newInheritsRelation
   *          an InheritRelation to be added
   * @throws GeneratorException
   *           if the class already has an inheritance relation
   */
  @Override
  public void addInheritRelation(UMLInheritRelation newInheritsRelation)
      throws GeneratorException {
    // Only one superclass is allowed; a second relation is reported with the class name, the
    // existing supplier and the rejected one, and is not added.
    if (getInheritRelations().isEmpty()) {
      super.addInheritRelation(newInheritsRelation);
    } else {
      MsgFactory
          .msg(30200)
          .arg(getName()).arg(getInheritRelation(0).getSupplierClassName())
          .arg(newInheritsRelation.getSupplierClassName()).report();
    }
  }

  /**
   * Binds this class to one server component and registers it in the component's list; a second
   * assignment is reported and leaves the first binding unchanged.
   */
  public void assignServerComponent(UMLServerComponent serverComponent)
      throws GeneratorException {

    // process
    if (assignedServerComponent != null) {
      MsgFactory
          .msg(20170)
          .arg(getName()).arg(assignedServerComponent.getName())
          .arg(serverComponent.getName()).report();

    } else {
      // An abstract class is reported here, but the assignment below still goes ahead.
      if (optionAbstract) {
        MsgFactory.msg(31320)
            .arg(getName()).report();

      }
      assignedServerComponent = serverComponent;
      // The membership check keeps the component's list free of duplicates when the class was
      // already listed.
      if (assignedServerComponent.getAssignedClasses().indexOf(this) == -1) {
        assignedServerComponent.getAssignedClasses().addElement(this);
      }
    }

  }

  /**
   * Checks to see whether a class generates IDL.
   * 
   * @return true if a class generates IDL, otherwise false.
   */
  public boolean generatesIDL() {
    // Having a server component is the sole test for generating IDL.
    return (assignedServerComponent != null);
  }

  /**
   * Retrieves the server component that has been assigned to this interface
   * class
   * 
   * @return the assigned server component or null if no server component has
   *         been assigned to it
   */
  public UMLServerComponent getAssignedServerComponent() {

    // result
    return assignedServerComponent;
  }

  /**
   * check whether the interface class has IDL operations
   * 
   * @return <code>true</code> if the interface class has IDL operations
   */
  public boolean hasIDLOperations() {

    // ensure this is a class that generates IDL before continuing
    if (generatesIDL()) {
      // hasIDLVisibleOperations always returns true, so any class with a server component yields
      // true here.
      return hasIDLVisibleOperations() || hasParentIDLVisibleOperations();
    }
    return false;
  }

  public void setOptionReplaceSuperclass(boolean replaceSuperclass) {

    optionReplaceSuperclass = replaceSuperclass;
  }

  public void setOptionAbstract(boolean abstractValue) {

    optionAbstract = abstractValue;
  }

  public boolean getOptionReplaceSuperclass() {

    return optionReplaceSuperclass;
  }

  public boolean getOptionAbstract() {

    return optionAbstract;
  }

  /**
   * checks whether this interface class will produce operations in the
   * corresponding IDL interface declaration. Currently this always returns
   * <code>true</code>.
   * 
   * @return <code>true</code>
   */
  private boolean hasIDLVisibleOperations() {
    return true;
  }

  /**
   * checks whether this interface class will produce operations in the
   * corresponding IDL interface declaration. This methods assumes that the most
   * specific type of this interface class is known.
   * 
   * @return <code>true</code> if any of the super classes of this interface
   *         class has IDL visible operations
   */
  private boolean hasParentIDLVisibleOperations() {

    // local variables
    UMLModelExt defaultModel;
    UMLClass currClass;

    // initialization
    defaultModel = UMLModelExt.getDefaultModel();

    // go through the inheritance hirarchy of this interface class
    for (int i = 0; i < getInheritRelations().size(); i++) {
      // Supplier names that are null are skipped, as are suppliers that resolve to a class that is
      // not an interface class.
      String superClassName = getInheritRelation(i)
          .getSupplierQualifiedClassName();

      if (superClassName != null) {
        currClass = defaultModel.getClassByQualifiedName(superClassName);

        // If the superclass generates IDL then check whether it or any of it's
        // superclasses have operations.
        if (currClass instanceof UMLInterfaceClass) {
          // delegate the decision whether or not there are operations to the
          // superclass
          if (((UMLInterfaceClass) currClass).hasIDLVisibleOperations()) {
            // operations were found
            return true;
          } else {
            // Only reached if the parent has no visible operations; since that check always
            // returns true, the first interface-class parent decides the result.
            return ((UMLInterfaceClass) currClass).hasParentIDLVisibleOperations();
          }

        }
      }
    }

    // if we get here, it's because no operations were found
    return false;
  }

  /**
   * Sets default value for the "replacesuperclass" option.
   * 
   * @param replaceSuperclass
   *          "replacesuperclass" option value.
   */
  public static void setOptionDefaultReplaceSuperclass(boolean replaceSuperclass) {

    // Affects only instances constructed after this call.
    stDefaultOptionReplaceSuperclass = replaceSuperclass;
  }

  /**
   * Sets default value for the "abstract" option.
   * 
   * @param abstractValue
   *          "abstract" option value.
   */
  public static void setOptionDefaultAbstract(boolean abstractValue) {

    stDefaultOptionAbstract = abstractValue;
  }

  /**
   * Gets default value of the "replacesuperclass" option.
   * 
   * @return Default value of the "replacesuperclass" option.
   */
  public static boolean getOptionDefaultReplaceSuperclass() {

    return stDefaultOptionReplaceSuperclass;
  }

  /**
   * Gets default value of the "abstract" option.
   * 
   * @return Default value of the "abstract" option.
   */
  public static boolean getOptionDefaultAbstract() {

    return stDefaultOptionAbstract;
  }

  public String getOptionWebServiceProvider() {
    return optionWebServiceProvider;
  }

  /**
   * @param providerName
   *          the optionWebServiceProvider to set
   */
  public void setOptionWebServiceProvider(String providerName) {
    this.optionWebServiceProvider = providerName;
  }

  /**
   * 
   * @return the default name of the web service provider to use
   */
  public static String getDefaultOptionWebServiceProvider() {
    return stDefaultOptionWebServiceProvider;
  }

  /**
   * @return the optionWebServiceRequestHandlers
   */
  public String getOptionWebServiceRequestHandlers() {
    return optionWebServiceRequestHandlers;
  }

  /**
   * @param requestFlow
   *          the optionWebServiceRequestHandlers to set
   */
  public void setOptionWebServiceRequestHandlers(String requestFlow) {
    // Unescape backslash-escaped quotes
    this.optionWebServiceRequestHandlers = StringUtil.replace(requestFlow, "\\\"", "\"");
  }

  /**
   * @return the optionWebServiceResponseHandlers
   */
  public String getOptionWebServiceResponseHandlers() {
    return optionWebServiceResponseHandlers;
  }

  /**
   * @param responseFlow
   *          the optionWebServiceResponseHandlers to set
   */
  public void setOptionWebServiceResponseHandlers(String responseFlow) {
    // Unescape backslash-escaped quotes
    this.optionWebServiceResponseHandlers = StringUtil.replace(responseFlow, "\\\"",
        "\"");
  }

  /**
   * @return the optionDocumentType
   */
  public boolean getOptionDocumentType() {
    return this.optionDocumentType;
  }

  /**
   * @param documentTypeValue
   *          the optionDocumentType to set
   */
  public void setOptionDocumentType(boolean documentTypeValue) {
    this.optionDocumentType = documentTypeValue;
  }

  /**
   * @return the optionXMLDocument
   */
  public boolean getOptionXMLDocument() {
    return this.optionXMLDocument;
  }

  /**
   * @param xmlDocumentValue
   *          the optionXMLDocument to set
   */
  public void setOptionXMLDocument(boolean xmlDocumentValue) {
    this.optionXMLDocument = xmlDocumentValue;
  }

  /**
   * @return the optionXMLSchema
   */
  public String getOptionXMLSchema() {
    return this.optionXMLSchema;
  }

  /**
   * @param xmlSchemaValue
   *          the optionXMLSchema to set
   */
  public void setOptionXMLSchema(String xmlSchemaValue) {
    this.optionXMLSchema = xmlSchemaValue;
  }

  /**
   * @return the optionValidateRequest
   */
  public boolean getOptionValidateRequest() {
    return this.optionValidateRequest;
  }

  /**
   * @param validateRequestValue
   *          the optionValidateRequest to set
   */
  public void setOptionValidateRequest(boolean validateRequestValue) {
    this.optionValidateRequest = validateRequestValue;
  }

  /**
   * Retrieves the value of the generatefacadebeans option of the assigned
   * server component. If there is no server component the value is false.
   * 
   * @return the optionGenerateFacadeBean
   */
  public boolean getOptionGenerateFacadeBean() {
    // Facade beans follow the server component's option, so false until a component is assigned.
    UMLServerComponent sc = getAssignedServerComponent();
    if (sc != null) {
      return sc.getOptionGenerateFacadeBeans();
    }
    return false;

  }
}
