package norvora.util.tools.persistence.generator.adapters;

import java.util.ArrayList;
import java.util.List;

/**
 * Encapsulates a UML representation of an operation. That is a method that can be
 * called on an entity or struct.
 */
class ModelOperation {

  /** Indicator of whether the operation has been deprecated */
  private boolean deprecated;

  /** The name of the operation. */
  private final String name;

  /** Whether the operation should support optimistic locking */
  private boolean optimisticLocking;

  /** Parameters used in calling the operation */
  private final List<ModelOperationParameter> parameters =
    new ArrayList<ModelOperationParameter>();

  /** The stereotype of the operation. */
  private final String stereotype;

  /** The type of operation - or void if not applicable. */
  private final String type;

  /**
   * The visibility of this operation, e.g. "private", "protected" or "public".
   */
  private final String visibility;

  /**
   * Creates a new ModelOperation object.
   * @param name The operation's name, must not be null. Calling this method with the name
   *             set to null will result in NullPointerException being thrown.
   * @param type The type of the operation, must not be null. Calling this method
   *             with the type parameter set to null will result in
   *             NullPointerException being thrown.
   * @param stereotype The operation's stereotype, must not be null. Calling this method
   *             with the stereotype parameter set to null will result in
   *             NullPointerException being thrown.
   * @param visibility The operation's visibility, must not be null. Calling this method
   *                   with the visibility parameter set to null will result in
   *                   NullPointerException being thrown.
   */
  public ModelOperation(String name, String type, String stereotype,
    String visibility) {

    // Every argument is trimmed, so a null argument throws NullPointerException here.
    this.name = name.trim();
    this.type = type.trim();
    this.stereotype = stereotype.trim();
    this.visibility = visibility.trim();
  }

  /**
   * Adds a parameter used to call the operation.
   * @param modelOperationParameter The parameter to add. Calling this
   *                                method with null will result in an
   *                                NullPointerException when it is accessed.
   */
  public void addOperationParameter(ModelOperationParameter modelOperationParameter) {

    parameters.add(modelOperationParameter);
  }

  /**
   * Analyse the operation parameter types and add entries in the model for
   * any structs that are not already present
   */
  public void analyseStructParameters() {

    // Each parameter records its struct as missing if it is not yet known, so this must run before
    // the second model parse.
    for (ModelOperationParameter parameter : parameters) {
      parameter.analyse();
    }
  }

  /**
   * Gets the key used to call the operation. The operation may have at most
   * one parameter; when there is one, it is the key.
   * @return The key used to access entity data with this operation, or null if there isn't a key.
   */
  public Struct getKeyStruct() {

    // No parameters means the operation has no key.
    if (parameters.size() == 0) {
      return null;

    } else if (parameters.size() > 1) {
      // An operation with more than one parameter cannot supply a single key, so the build stops.
      throw new RuntimeException("Model contains more than one parameter");

    } else {
      ModelOperationParameter keyOperationParameter = parameters.get(0);
      return keyOperationParameter.getStruct();
    }
  }

  /**
   * @return The operation's name.
   */
  public String getName() {

    return name;
  }

  /**
   * @return The operation's optimistic lock indicator.
   */
  public boolean getOptimisticLocking() {

    return optimisticLocking;
  }

  /**
   * @return The operation's stereotype.
   */
  public String getStereotype() {

    return stereotype;
  }

  /**
   * @return The operation type.
   */
  public String getType() {

    return type;
  }

  /**
   * @return Whether the operation has been deprecated.
   */
  public boolean isDeprecated() {

    return deprecated;
  }

  /**
   * Indicates whether the operation is public and of a specifed stereotype.
   * @param stereotype The stereotype to check for.
   * @return True when the operation is public and of the specified stereotype;
              false otherwise.
   */
  public boolean isPublic(final String stereotype) {

    // Visibility is compared ignoring case, but the stereotype must match exactly.
    return "public".equalsIgnoreCase(visibility) && this.stereotype.equals(stereotype);
  }

  /**
   * Tests whether the operation is public, has the specified stereotype and
   * does not have any modelled arguments.
   * @param stereotype The operation stereotype to check for.
   * @return True if the operation is public, has the correct stereotype and
   *         requires no modelled arguments; false otherwise.
   */
  public boolean isPublicNoModelledArgs(String stereotype) {

    // An empty type and "void" are treated the same, as meaning the operation returns nothing.
    return isPublic(stereotype) && parameters.size() == 0
      && (type.length() == 0 || "void".equals(type));
  }

  /**
   * Indicates that this operation has been deprecated in the model.
   */
  public void setDeprecated() {

    this.deprecated = true;
  }

  /**
   * Sets whether the operation supports optimistic locking or not.
   * @param value true or false to indicate support of optimistic locking
   * for this operation.
   */
  public void setOptimisticLocking(boolean value) {
    this.optimisticLocking = value;
  }
}
