package norvora.util.tools.generator.model;

import norvora.util.tools.generator.Phase4ModelGen;
import norvora.util.tools.generator.message.GeneratorException;
import norvora.util.tools.generator.message.MsgFactory;
import norvora.util.tools.generator.model.ext.UMLEntityClass;
import norvora.util.tools.generator.model.ext.UMLProcessClass;
import norvora.util.tools.generator.model.ext.UMLStructClass;
import norvora.util.tools.generator.model.ext.UMLUnstereotypedClass;

import java.util.Vector;

/**
 * Represents an operation in a UML-based model. It stores information about the
 * operation including its name, type, and parameters.
 */
public class UMLOperation extends UMLDeprecatable {
  /**
   * The parameters of this operation.
   */
  private final Vector<UMLParameter> parameters = new Vector<UMLParameter>();

  /**
   * The operation's return type.
   */
  private String typeName = ""; //$NON-NLS-1$

  /**
   * The UML class that represents this UMLOperation's return type. Or null if
   * none is found.
   */
  private UMLClass typeClass;

  /**
   * The name of the class to which this operation is attached.
   */
  private String parentClassName;

  /**
   * The class in which this operation is held.
   */
  private UMLClass parentClass;

  /**
   * True if this operation should be excluded from the web client.
   */
  private boolean isExcludeFromWebClient;

  /**
   * The visibility that this operation has in its object.
   */
  private OperationVisibility visibility = OperationVisibility.kPublic;

  /**
   * The full name of the operation's return type.
   */
  private String fullTypeName = ""; //$NON-NLS-1$

  /**
   * UMLOperation constructor.
   * 
   * @param operName
   *          The name of the operation.
   * @param operStereotype
   *          The stereotype of the operation. May be null or empty.
   * @param operDocumentation
   *          The documentation of the operation. May be null or empty.
   * @param operType
   *          The type for the return type of the operation.
   * @param opVisibility
   *          The opVisibility of the operation.
   * @param operParentClass
   *          The UMLClass that this operation is attached to.
   * @param operComment
   *          The comment for this operation.
   * 
   * @throws GeneratorException
   *           A generator exception occurred.
   */
  protected UMLOperation(String operName, String operStereotype,
      String operDocumentation, String operType,
      OperationVisibility opVisibility, UMLClass operParentClass,
      String operComment) throws GeneratorException {
    // Call the base class constructor
    super(operName, operStereotype, operDocumentation, operComment);

    // This runs before setParentClass, so getParentClassName() is still null if the warning falls
    // back to it.
    warnInvalidDeprecation(operDocumentation, operParentClass);

    setTypeName(operType);
    visibility = opVisibility;
    setParentClass(operParentClass);
  }

  /**
   * Warns about invalid Deprecation usage. The warning is displayed when
   * deprecation reporting is enabled, the documentation contains
   * "@deprecated" and the parent class is neither a process nor an entity
   * class.
   * 
   * @param documentation
   *          The operation's documentation string. May be null.
   * @param parentClass
   *          The class in which the operation resides.
   * @throws GeneratorException
   *           If something goes wrong.
   */
  protected void warnInvalidDeprecation(String documentation,
      UMLClass parentClass) throws GeneratorException {
    if (!Phase4ModelGen.getStReportDeprecation()) {
      return;
    }

    if (parentClass instanceof UMLProcessClass
        || parentClass instanceof UMLEntityClass) {
      // Deprecation isn't reported for process and entity classes.
    } else {
      // The search ignores case, so "@Deprecated" also triggers the warning.
      if (documentation != null
          && documentation.toLowerCase().indexOf("@deprecated") != -1) {
        String parentClsName = parentClass != null ? parentClass
            .getQualifiedName()
            : getParentClassName();
        MsgFactory.msg(21400).arg(getName()).arg(parentClsName).report();
      }
    }

  }

  /**
   * Adds a parameter to the operation at the specified position.
   * 
   * @param index
   *          The position (zero based) at which the parameter is inserted.
   * @param param
   *          The parameter being added to the operation.
   * 
   * @throws GeneratorException
   *           A generator exception occurred.
   * 
   */
  protected void addParameter(int index, UMLParameter param)
      throws GeneratorException {
    // loop the existing parameters here, checking that there
    // isn't a parameter with the same name
    isParameterNameUnique(param);
    // The uniqueness result is ignored; a duplicate name is reported but still inserted.
    parameters.add(index, param);
  }

  /**
   * A method invoked to add a parameter to the end of the operation.
   * 
   * @param param
   *          The parameter being added to the operation.
   * 
   * @throws GeneratorException
   *           A generator exception occurred.
   */
  public void addParameter(UMLParameter param) throws GeneratorException {
    // loop the existing parameters here, checking that there
    // isn't a parameter with the same name
    isParameterNameUnique(param);
    // The uniqueness result is ignored; a duplicate name is reported but still added.
    parameters.add(param);
  }

  /**
   * The parameter at the specified position.
   * 
   * @param index
   *          The position (zero based).
   * 
   * @return The parameter at the specified position.
   */
  public UMLParameter getParameter(int index) {
    return parameters.get(index);
  }

  /**
   * True if this operation should be excluded from the web client; False
   * otherwise.
   * 
   * @return True if this operation should be excluded from the web client;
   *         False otherwise.
   */
  public boolean getExcludeFromWebClient() {
    return isExcludeFromWebClient;
  }

  /**
   * Retrieve the parameters for this UMLOperation. The data returned is the
   * actual storage used in the operation.
   * 
   * @return A Vector - the Vector of parameters.
   */
  public Vector<UMLParameter> getParameters() {
    return parameters;
  }

  /**
   * Find the class that contains this operation
   */
  public UMLClass getParentClass() {
    return parentClass;
  }

  /**
   * Find the name of the parent class
   */
  public String getParentClassName() {
    return parentClassName;
  }

  /**
   * Get the name of the UMLOperation's return type.
   * 
   * @return A String - The name of the type.
   */
  public String getTypeName() {
    return typeName;
  }

  /**
   * Returns the fully qualified name of the operation's return type.
   * 
   * @return The qualified output name of the struct return type, or "void" if
   *         the return type is not a struct.
   */
  public String getTypeFullQualifiedName() {
    // Only struct return types have an output name; every other type, including primitives,
    // reports "void".
    if ((typeClass instanceof UMLStructClass)) {
      return ((UMLStructClass) typeClass).getQualifiedNameForOutput();
    }

    return "void";
  }

  /**
   * Retrieves the visibility of the operation.
   * 
   * @return kPublic or kProtected.
   */
  public OperationVisibility getVisibility() {
    return visibility;
  }

  /**
   * Decide whether the operation is public.
   * 
   * @return True if the operation is public.
   * 
   */
  public boolean isPublic() {
    return getVisibility().equals(OperationVisibility.kPublic);
  }

  /**
   * Does this operation use predefined types?
   * 
   * @return True if the operation has predefined types.
   */
  public boolean usesPrimitiveTypes() {
    boolean result = false;
    UMLClass returnType = getTypeClass();

    // A non-struct, non-null return type is enough; otherwise each parameter is checked, and a
    // parameter whose type class is null also counts as primitive.
    if (!(returnType instanceof UMLStructClass) && (returnType != null)) {
      result = true;
    } else {
      int parameterCount = getParameters().size();

      for (int i = 0; i < parameterCount; i++) {
        UMLParameter currentParameter = getParameter(i);

        if (!(currentParameter.getParameterTypeClass() instanceof UMLStructClass)) {
          result = true;
          break;
        }
      }
    }

    return result;
  }

  /**
   * Checks the parameter for uniqueness in the contained parameters of this
   * operation. This is a complete check that involves looping through the
   * existing parameters.
   * 
   * @param param
   *          The parameter whose name must be unique.
   * 
   * @return True if the parameter name is unique; false otherwise.
   * 
   * @throws GeneratorException
   *           A generator exception occurred.
   */
  private boolean isParameterNameUnique(UMLParameter param)
      throws GeneratorException {

    String paramName = param.getName();
    UMLParameter currentParam = null;

    for (int i = 0; i < parameters.size(); i++) {
      currentParam = parameters.get(i);

      // Names are compared case-sensitively; this check only reports a duplicate, it does not
      // prevent it.
      if ((paramName.equals(currentParam.getName()))) {
        MsgFactory.msg(30270).arg(getName()).arg(getParentClassName())
            .arg(paramName).report();
        return false;
      }
    }

    return true;
  }

  /**
   * Set the class that contains this operation.
   */
  private void setParentClass(UMLClass theClass) {
    parentClass = theClass;

    // A null parent leaves parentClassName at its earlier value.
    if (theClass != null) {
      parentClassName = theClass.getName();
    }
  }

  /**
   * Sets the name of the UMLOperation's return type.
   * 
   * @param t
   *          A String - the name of the return type.
   */
  protected void setTypeName(String t) {
    typeName = t;
  }

  /**
   * Sets the typeClass for this operation; this is the actual UML class
   * identified by the typeName. This will be null if there is no unique UML
   * class specified by the "type" used by the operation. The caller should
   * always verify that it is not null. This is also responsible for updating
   * the typeName and the fullTypeName.
   * 
   * @param itsClass
   *          A UMLClass - The class to use.
   * 
   * @throws GeneratorException
   */
  public void setTypeClass(UMLClass itsClass) throws GeneratorException {
    typeClass = itsClass;

    // A null class clears both typeName and fullTypeName, so isVoid() then returns true.
    if (itsClass != null) {
      setTypeName(itsClass.getName());

    } else {
      setTypeName(""); //$NON-NLS-1$
    }

    // The fullTypeName is stored to reduce the number of
    // cross references to objects.
    if (itsClass == null) {
      fullTypeName = ""; //$NON-NLS-1$
    } else {
      fullTypeName = itsClass.getFullName();
    }
  }

  /**
   * Returns the typeClass for this operation; this is the actual UML class
   * identified by the typeName. It will be null if there was no unique class to
   * be found. This method should ALWAYS be called before using the type class.
   * 
   * @return A UMLClass - The type class.
   */
  public UMLClass getTypeClass() {
    return typeClass;
  }

  /**
   * Set to true if you want this operation to be excluded from the web
   * client; set to false otherwise.
   */
  public void setExcludeFromWebClient(boolean flag) {
    isExcludeFromWebClient = flag;
  }

  /**
   * Returns the return type's full name.
   * 
   * @return The fullTypeName.
   */
  public String getFullTypeName() {
    return fullTypeName;
  }

  /**
   * Sets the return type's full name if it has not been set yet. This method
   * should be used with caution. fullTypeName is set when setTypeClass() is
   * called.
   * 
   * @param fullName
   *          The fullName to set.
   */
  public void setFullTypeName(String fullName) {
    // An existing full name is never overwritten; only a null or empty value is replaced.
    if (fullTypeName == null || fullTypeName.length() == 0) {
      fullTypeName = fullName;
    }

  }

  /**
   * Convert to a string. The string contains the operation's name and parent
   * class.
   * 
   * @return The name and parent class in a String
   */
  @Override
  public String toString() {
    return super.toString() + " Parent: <" + parentClass + ">"; //$NON-NLS-1$ //$NON-NLS-2$
  }

  /**
   * Sets the specified option on this UMLOperation. Options are only accepted
   * on operations of unstereotyped classes; otherwise the option is reported
   * as invalid.
   */
  @Override
  public void setOneOption(String optionName, String optionValue)
      throws GeneratorException {
    // Show warning if not an unstereotyped class
    if (!(parentClass instanceof UMLUnstereotypedClass)) {

      // Options are never stored here, even for unstereotyped parents. With a null parent this
      // call throws NullPointerException at getParentClass().getStereotype().
      MsgFactory.msg(20040).arg(optionName).arg(optionValue).arg(getName())
          .arg(getStereotype()).arg(getParentClassName()).arg(
              getParentClass().getStereotype()).report();
    }

  }

  /**
   * Returns true if this operation returns void.
   * 
   * @return True if this operation returns void.
   */
  public boolean isVoid() {
    // A null type class is enough to count as void, even if typeName is set.
    boolean result = ((getTypeClass() == null)
        || (getTypeName() == null)
        || (getTypeName().length() == 0) || (getTypeName().equals("void"))); //$NON-NLS-1$

    return result;
  }
}
