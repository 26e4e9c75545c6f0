package norvora.util.tools.persistence.generator.adapters;

/**
 * Describes an attribute of an entity being extracted from the UML model.
 */
class ModelAttribute {

  /** Cached domain definition for the {@code type} */
  private DomainDefinition domainDefinition;

  /** The name of the attribute. */
  private final String name;

  /** The name of the domain definition (type) this attribute is based on. */
  private final String type;

  /**
   * Creates a new ModelAttribute object.
   * @param name The name of the attribute.
   * @param type The domain definition this attribute is based on.
   */
  public ModelAttribute(String name, String type) {

    this.name = name;
    this.type = type;
  }

  /**
   * Gets this attribute's name.
   * @return The attribute's name.
   */
  public String getName() {

    return name;
  }

  /**
   * Gets the domain definition this attribute is based on.
   * @return The domain definition this attribute is based on.
   */
  public DomainDefinition getType() {

    if (domainDefinition == null) {
      // The result is cached once found, so later calls skip the lookup. The '*'-prefixed key is
      // tried before the plain name.
      domainDefinition = DomainDefinition.domainDefinitions().get("*" + type); // map key
    }

    // Fall back to the domain definition's plain name.
    if (domainDefinition == null) {
      domainDefinition = DomainDefinition.domainDefinitions().get(type); // map key
    }

    if (domainDefinition == null) {
      // An attribute whose type has no parsed domain definition fails here, at the point it is
      // used.
      throw new RuntimeException("Could not find domain definition for '" + type + "'");
    }

    return domainDefinition;
  }
}
