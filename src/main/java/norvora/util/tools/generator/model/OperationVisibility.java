package norvora.util.tools.generator.model;

/**
 * The visibility of an operation.
 */
public enum OperationVisibility {
  /** public operation */
  kPublic,
  /** protected operation */
  kProtected
}
