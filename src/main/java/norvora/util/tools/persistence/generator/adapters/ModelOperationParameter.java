package norvora.util.tools.persistence.generator.adapters;

/**
 * Associates structs with parameters to operations. This class analyses each
 * struct to identify what Java type is used to represent it.
 */
class ModelOperationParameter {

  /** The entity the operation belongs to */
  private final Entity entity;

  /** The Java type used for the parameter */
  private String modelCodePackageQualifiedType;

  /** The type specified (as it appears in the model). May be unqualified */
  private final String specifiedType;

  /**
   * Creates a new ModelOperationParameter object.
   * @param entity The entity that owns the operation.
   * @param specifiedType The java type specified by the operation.
   */
  public ModelOperationParameter(Entity entity, String specifiedType) {

    this.entity = entity;
    this.specifiedType = specifiedType;
  }

  /**
   * Analyses the struct and records the Java type in the model for the struct.
   */
  public void analyse() {
    // Only work out the qualified Java type if it hasn't been worked out yet.
    if (modelCodePackageQualifiedType == null) {
      // Map the generated API parameter type specified in the model to a model code
      // package-qualified name. This never uses the project package.
      if (specifiedType.contains(".")) {
        // A name containing a dot is taken as already qualified and used as it stands.
        modelCodePackageQualifiedType = specifiedType;

      } else {
        // Create a fully qualified name using the entity's model code package,
        // omitting the '.' when that package is empty.
        String entityCodePackage = entity.getModelCodePackage().trim();
        // For example, package "a.b" and type "Key" give "a.b.Key"; an empty package gives just
        // "Key".
        modelCodePackageQualifiedType = (entityCodePackage.length() > 0 ? entityCodePackage
          + "." : "") + specifiedType;
      }
    }

    Struct.addMissingStruct(modelCodePackageQualifiedType);
  }

  /**
   * Gets the struct which references this type. An exception is thrown if no
   * such struct exists.
   * @return The struct this parameter references.
   */
  public Struct getStruct() {

    // This relies on analyse having run first. Otherwise the type is still null.
    Struct struct = Struct.find(modelCodePackageQualifiedType);

    if (struct == null) {
      throw new RuntimeException("Could not find struct '"
        + modelCodePackageQualifiedType + "'");
    }

    return struct;
  }
}
