package norvora.util.tools.generator.model;

/**
 * The cardinality of an association role.
 */
public enum CardinalityType {
  /** no cardinality given */
  kBlank,
  /** 0..n */
  kZeroOrMore,
  /** 1 or 1..1 */
  kOne,
  /** 1..n */
  kOneOrMore,
  /** n */
  kMany
}
