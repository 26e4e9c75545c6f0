package norvora.util.type;

/**
 * The access levels of an API element.
 */
public enum AccessLevelType {
  /**
   * The access level check reports these names, as in level="INTERNAL".
   */
  EXTERNAL, INTERNAL, RESTRICTED
}
