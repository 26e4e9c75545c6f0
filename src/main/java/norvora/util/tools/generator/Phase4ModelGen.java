package norvora.util.tools.generator;

import norvora.util.tools.generator.message.GeneratorException;
import norvora.util.tools.generator.message.MsgFactory;
import norvora.util.tools.generator.model.CardinalityType;
import norvora.util.tools.generator.model.UMLAssociation;
import norvora.util.tools.generator.model.UMLAssociationRole;
import norvora.util.tools.generator.model.UMLAttribute;
import norvora.util.tools.generator.model.UMLClass;
import norvora.util.tools.generator.model.UMLInheritRelation;
import norvora.util.tools.generator.model.UMLOperation;
import norvora.util.tools.generator.model.UMLParameter;
import norvora.util.tools.generator.model.ext.UMLDomainClass;
import norvora.util.tools.generator.model.ext.UMLEntityClass;
import norvora.util.tools.generator.model.ext.UMLInterfaceClass;
import norvora.util.tools.generator.model.ext.UMLModelConstants;
import norvora.util.tools.generator.model.ext.UMLModelExt;
import norvora.util.tools.generator.model.ext.UMLStructClass;
import norvora.util.tools.generator.model.ext.UMLUnstereotypedClass;
import norvora.util.tools.generator.model.ext.UMLVersionNumberAttribute;
import norvora.util.tools.generator.model.operation.UMLOperationExt;
import norvora.util.tools.generator.uml.UMLModuleFactory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Phase 4, model generation: cross-links the translated model and validates
 * it. It binds the classes realised by the modules, resolves inheritance,
 * builds the key and details structs of the entities, resolves the types of
 * attributes, operations and parameters, and collects the secured fields.
 */
public class Phase4ModelGen {

  /** Report deprecated model elements. */
  private static boolean stReportDeprecation = true;

  /** Strict validations; only -nostrictvalidations turns them off. */
  private static boolean stEnableStrictValidations = true;

  /** Allow any type on client visible operations. */
  private static boolean stDisableValidationOnTypeClientVisibleOper;

  /** Allow several assignable associations between a pair of classes. */
  private static boolean stDisableValidationOnMultipleAssignments;

  /** Mark the generated entity structs deprecated. */
  private static boolean stDeprecateEntityStructs;

  /** Secured fields returned by operations, keyed by FID and field name. */
  private static final TreeMap<String, FieldReturnedInfo> stFieldLevelSecurityEntries =
    new TreeMap<String, FieldReturnedInfo>();

  /**
   * A field returned by an operation and the security identifier that
   * guards it.
   */
  public static class FieldReturnedInfo {

    /**
     * collectSecureFields passes the FID name here, not the plain operation name.
     */
    private final String operationName;

    private final String fieldName;

    private final String sidName;

    FieldReturnedInfo(String operation, String field, String sid) {
      operationName = operation;
      fieldName = field;
      sidName = sid;
    }

    public String getOperationName() {
      return operationName;
    }

    public String getFieldName() {
      return fieldName;
    }

    public String getSidName() {
      return sidName;
    }
  }

  /**
   * The default model is fixed when the instance is created.
   */
  private final UMLModelExt model = UMLModelExt.getDefaultModel();

  /**
   * Runs model generation on the default model.
   *
   * @throws GeneratorException on a fatal message
   */
  public void modelGen() throws GeneratorException {
    UMLModuleFactory.bindRealisedClasses();
    // This is a snapshot of the classes. Structs added while building the entity structs are not
    // in it.
    List<UMLClass> classes = new ArrayList<UMLClass>();
    for (Object c : model.getAllClassesArrayList()) {
      classes.add((UMLClass) c);
    }
    // Inheritance is linked for every class before any struct is built or type is resolved.
    for (UMLClass c : classes) {
      resolveInheritance(c);
    }
    for (UMLClass c : classes) {
      if (c instanceof UMLEntityClass) {
        buildEntityStructs((UMLEntityClass) c);
      }
    }
    model.collectAllMethods();
    // the entity structs are now in the model too
    classes.clear();
    for (Object c : model.getAllClassesArrayList()) {
      classes.add((UMLClass) c);
    }
    for (UMLClass c : classes) {
      resolveTypes(c);
    }
    for (UMLClass c : classes) {
      if (c instanceof UMLEntityClass) {
        for (UMLAttribute attr : c.getAttributes()) {
          attr.checkForUnboundEntityField();
        }
      }
      for (UMLOperation op : c.getDeclaredOperations()) {
        if (op instanceof UMLOperationExt) {
          collectSecureFields(c, (UMLOperationExt) op);
        }
      }
    }
    // The multiple assignment check runs only after every type is resolved.
    if (!stDisableValidationOnMultipleAssignments) {
      checkMultipleAssignments(classes);
    }
  }

  /**
   * Links the class to its superclass and the superclass to it, and records
   * a class that replaces its superclass.
   */
  private void resolveInheritance(UMLClass c) throws GeneratorException {
    for (UMLInheritRelation rel : c.getInheritRelations()) {
      // The supplier is looked up by qualified name first, then by unique simple name. If it is
      // not found, or it is not an interface class, 40100 is reported and the relation is left
      // without a supplier class.
      UMLClass superclass = model.getClassByQualifiedName(
        rel.getSupplierQualifiedClassName());
      if (superclass == null) {
        superclass = model.getUniqueClassByName(rel.getSupplierClassName());
      }
      if (!(superclass instanceof UMLInterfaceClass)) {
        MsgFactory.msg(40100).arg(c.getName())
          .arg(rel.getSupplierClassName()).report();
        continue;
      }
      rel.setSupplierClass((UMLInterfaceClass) superclass);
      superclass.addSubclass(c);
      if (c instanceof UMLInterfaceClass
        && ((UMLInterfaceClass) c).getOptionReplaceSuperclass()) {
        model.getClassesWhichNeedToBeReplaced().put(
          (UMLInterfaceClass) superclass, (UMLInterfaceClass) c);
      }
    }
  }

  /**
   * Builds the &lt;E&gt;Key struct of the key attributes and the
   * &lt;E&gt;Dtls struct of all attributes of an entity.
   */
  private void buildEntityStructs(UMLEntityClass entity)
    throws GeneratorException {
    // Key gets only the attributes with the key stereotype, while Dtls gets every attribute, keys
    // included.
    UMLStructClass key = createStruct(entity, UMLModelConstants.kKeySuffix);
    UMLStructClass dtls = createStruct(entity, UMLModelConstants.kDetailsSuffix);
    for (UMLAttribute attr : entity.getAttributes()) {
      if (attr.getStereotype().equals(UMLModelConstants.kKeyStereotype)) {
        key.addAttribute(attr);
      }
      dtls.addAttribute(attr);
    }
    // The version number attribute goes into Dtls only, never into Key.
    if (entity.getOptionAllowOptimisticLocking()) {
      dtls.addAttribute(new UMLVersionNumberAttribute(
        UMLModelConstants.kVersionNoAttributeName,
        UMLModelConstants.kDetailsStereotype, "",
        UMLModelConstants.kVersionNoDomainDefinition, dtls, ""));
    }
    entity.setKeyStruct(key);
    entity.setDetailsStruct(dtls);
  }

  /**
   * @return a new struct named after the class with the suffix, in the same
   *         package and code package, added to the model
   */
  private UMLStructClass createStruct(UMLClass origin, String suffix)
    throws GeneratorException {
    UMLStructClass struct = new UMLStructClass(origin.getName() + suffix,
      UMLModelConstants.kStructStereotype, origin.getDocumentation(), true,
      origin.getQualifiedName() + suffix, origin.getComponent(),
      origin.getAnnotation());
    // Only entity structs follow this flag. List structs take the deprecation of their element
    // instead.
    if (stDeprecateEntityStructs && origin instanceof UMLEntityClass) {
      struct.setDeprecated(true);
    }
    struct.setParentPackage(origin.getParentPackage());
    // The struct is added with the code package of its origin, in the origin's package.
    model.addClass(struct, true, origin.getOptionCodePackage());
    return struct;
  }

  /**
   * Resolves the domain definitions of the attributes and the classes of the
   * operation return and parameter types.
   */
  private void resolveTypes(UMLClass c) throws GeneratorException {
    if (c instanceof UMLDomainClass) {
      String base = ((UMLDomainClass) c).getBaseTypeName();
      // Domain classes have no attributes or operations to resolve. 30300 is reported only when
      // the type has no unwound type and is not a supported web service type.
      if (((UMLDomainClass) c).getUnwoundType() == null
        && !((UMLDomainClass) c).getDataTypeMappings().isSupportedWebServiceType()) {
        MsgFactory.msg(30300).arg(c.getName()).arg("its attribute").arg(base)
          .report();
      }
      return;
    }
    for (UMLAttribute attr : c.getAttributes()) {
      // Inherited attributes are skipped here; they are resolved in the class that declares them.
      if (attr.getParentObject() != c) {
        continue;
      }
      // Attribute types must be domain definitions. Any other class, or no class at all, is
      // reported with 30300.
      UMLClass type = model.getUniqueClassByName(attr.getTypeName());
      if (type instanceof UMLDomainClass) {
        attr.setTypeClass((UMLDomainClass) type);
      } else {
        MsgFactory.msg(30300).arg(c.getName()).arg(attr.getName())
          .arg(attr.getTypeName()).report();
      }
    }
    for (UMLOperation op : c.getDeclaredOperations()) {
      if (op.getParentClass() != c) {
        continue;
      }
      // Computed once per operation. Only public operations of interface classes are checked, and
      // only while the validation is enabled.
      boolean clientVisible = !stDisableValidationOnTypeClientVisibleOper
        && op.isPublic() && c instanceof UMLInterfaceClass;
      // A void or empty result gets no type class and no check. An unresolved result keeps no type
      // class, and checkClientVisibleType then reports it, since null is neither a domain nor a
      // struct.
      if (!op.getTypeName().equals(UMLModelConstants.kResultVoid)
        && op.getTypeName().length() > 0) {
        String typeName = op.getTypeName();
        UMLClass type = findType(op.getFullTypeName(), typeName);
        if (type != null) {
          op.setTypeClass(type);
        }
        checkClientVisibleType(clientVisible, c, op, type, "result", typeName);
      }
      for (UMLParameter param : op.getParameters()) {
        UMLClass type = findType(param.getParameterFullTypeName(),
          param.getParameterTypeName());
        // Set even when the type is null.
        param.setParameterTypeClass(type);
        checkClientVisibleType(clientVisible, c, op, type, param.getName(),
          param.getParameterTypeName());
      }
    }
  }

  /**
   * Reports a client visible operation type that is not a domain definition
   * or struct of the model.
   */
  private void checkClientVisibleType(boolean clientVisible, UMLClass c,
    UMLOperation op, UMLClass type, String what, String typeName)
    throws GeneratorException {
    if (clientVisible && !(type instanceof UMLDomainClass)
      && !(type instanceof UMLStructClass)) {
      MsgFactory.msg(30320).arg(c.getName()).arg(op.getName()).arg(typeName)
        .arg(what).report();
    }
  }

  /**
   * @return the class of a type by full name, unique name or as unstereotyped
   *         class; a missing &lt;S&gt;List of a struct S is created
   */
  private UMLClass findType(String fullName, String name)
    throws GeneratorException {
    // A null or empty name resolves to no class.
    if (name == null || name.length() == 0) {
      return null;
    }
    UMLClass type = model.getClassByFullName(fullName);
    if (type == null) {
      type = model.getUniqueClassByName(name);
    }
    if (type == null) {
      type = model.getUnstereotypedClassByFullName(fullName);
    }
    String suffix = UMLModelConstants.kListSuffix;
    // For a name ending in the list suffix, the element type is resolved by the name without the
    // suffix, recursively. A List class is created only when the element is a struct; otherwise
    // the result stays null.
    if (type == null && name.endsWith(suffix) && fullName != null) {
      UMLClass element = findType(
        fullName.substring(0, fullName.length() - suffix.length()),
        name.substring(0, name.length() - suffix.length()));
      if (element instanceof UMLStructClass) {
        type = createListStruct((UMLStructClass) element);
      }
    }
    return type;
  }

  /**
   * @return the struct &lt;S&gt;List holding any number of S, as role dtls
   */
  private UMLStructClass createListStruct(UMLStructClass element)
    throws GeneratorException {
    // The element is a struct, not an entity, so the deprecation flag in createStruct never
    // applies; the element's deprecation is copied below.
    UMLStructClass list = createStruct(element, UMLModelConstants.kListSuffix);
    list.setDeprecated(element.isDeprecated());
    UMLAssociation assoc = new UMLAssociation("", "");
    // The element side is the dtls role with zero or more; the list side has cardinality one.
    UMLAssociationRole elementRole = new UMLAssociationRole(
      UMLModelConstants.kDtlsParam, "", CardinalityType.kZeroOrMore, false,
      true, element.getName());
    elementRole.setRoleClass(element);
    elementRole.setAssociation(assoc);
    UMLAssociationRole listRole = new UMLAssociationRole("", "",
      CardinalityType.kOne, true, true, list.getName());
    listRole.setRoleClass(list);
    listRole.setAssociation(assoc);
    assoc.addRole(elementRole);
    assoc.addRole(listRole);
    element.addAssociation(assoc);
    list.addAssociation(assoc);
    return list;
  }

  /**
   * Records the secure_fields option of an operation: entries field[=sid]
   * separated by commas.
   */
  private void collectSecureFields(UMLClass c, UMLOperationExt op) {
    String fid = op.getFIDName(c);
    // An empty option gives a single empty entry, which is skipped.
    for (String entry : op.getOptionSecureFields().split(",")) {
      entry = entry.trim();
      if (entry.length() == 0) {
        continue;
      }
      int equals = entry.indexOf('=');
      // For "a=s1, b" this records field a with SID s1 and field b with an empty SID, under the
      // keys fid.a and fid.b.
      String field = (equals < 0) ? entry : entry.substring(0, equals).trim();
      String sid = (equals < 0) ? "" : entry.substring(equals + 1).trim();
      // The map is static, so entries accumulate across modelGen runs. A later entry with the same
      // FID and field replaces the earlier one.
      stFieldLevelSecurityEntries.put(fid + "." + field,
        new FieldReturnedInfo(fid, field, sid));
    }
  }

  /**
   * Reports a pair of classes joined by more than one assignable
   * association.
   */
  private void checkMultipleAssignments(List<UMLClass> classes)
    throws GeneratorException {
    Map<String, Integer> pairs = new HashMap<String, Integer>();
    for (UMLClass c : classes) {
      for (UMLAssociation assoc : c.getAssociations()) {
        UMLAssociationRole other = assoc.getOtherRole(c);
        // Each association is counted only from the end whose full name sorts first or equal, so
        // it is not counted twice from both ends.
        if (!assoc.getStereotype().equals(UMLModelConstants.kAssignableStereotype)
          || other == null || c.getFullName().compareTo(
            other.getRoleFullClassName()) > 0) {
          continue;
        }
        String pair = c.getFullName() + " " + other.getRoleFullClassName();
        Integer count = pairs.get(pair);
        pairs.put(pair, (count == null) ? 1 : count + 1);
        // Reported once per pair, when the second association is seen. Any further ones are
        // counted but not reported again.
        if (count != null && count == 1) {
          MsgFactory.msg(30330).arg(c.getFullName())
            .arg(other.getRoleFullClassName()).report();
        }
      }
    }
  }

  public static boolean getStReportDeprecation() {
    return stReportDeprecation;
  }

  public static void setStReportDeprecation(boolean reportDeprecation) {
    stReportDeprecation = reportDeprecation;
  }

  public static boolean getEnableStrictValidations() {
    return stEnableStrictValidations;
  }

  public static void setEnableStrictValidations(boolean strict) {
    stEnableStrictValidations = strict;
  }

  public static void setStDisableValidationOnTypeClientVisibleOper(
    boolean disable) {
    stDisableValidationOnTypeClientVisibleOper = disable;
  }

  public static void setStDisableValidationOnMultipleAssignments(
    boolean disable) {
    stDisableValidationOnMultipleAssignments = disable;
  }

  public static void setStDeprecateEntityStructs(boolean deprecate) {
    stDeprecateEntityStructs = deprecate;
  }

  /**
   * @return the secured fields returned by the operations
   */
  public static TreeMap<String, FieldReturnedInfo> getFieldLevelSecurityEntries() {
    // Returns the live static map, not a copy.
    return stFieldLevelSecurityEntries;
  }
}
