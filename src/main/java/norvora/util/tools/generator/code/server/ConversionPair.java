package norvora.util.tools.generator.code.server;

import norvora.util.tools.generator.model.UMLClass;

/**
 * A pair of assignable classes (struct or rdo) between which assign code is
 * generated: the source class is assigned to the target class.
 */
public final class ConversionPair {

  /** The class assigned from. */
  private final UMLClass source;

  /** The class assigned to. */
  private final UMLClass target;

  /**
   * Constructor.
   *
   * @param source The class assigned from.
   * @param target The class assigned to.
   */
  public ConversionPair(UMLClass source, UMLClass target) {
    // Neither class is checked for null here; generatePairKey() needs both.
    this.source = source;
    this.target = target;
  }

  /**
   * @return The key of the pair: source and target qualified names joined by
   *         "-&gt;".
   */
  public String generatePairKey() {
    // Direction counts: for a.S and b.T the key is "a.S->b.T", and the swapped pair gives a
    // different key.
    return source.getQualifiedName() + "->" + target.getQualifiedName();
  }

  /** @return The class assigned from. */
  public UMLClass getSource() {
    return source;
  }

  /** @return The class assigned to. */
  public UMLClass getTarget() {
    return target;
  }
}
