package norvora.util.tools.generator.code;

/**
 * Base class of the code generators: holds the code writer that the
 * generator prints its templates to.
 */
public abstract class CodeGenerator {

  /** The writer of the file being generated; may be null. */
  private final CodeWriter output;

  /**
   * Constructor.
   *
   * @param output
   *          The code writer of the generated file, or null for generators
   *          that write no file through it.
   */
  protected CodeGenerator(CodeWriter output) {
    // The output may be null, and getOutput then returns null. A generator that writes through it
    // needs a writer.
    this.output = output;
  }

  /**
   * @return The code writer of the file being generated.
   */
  protected CodeWriter getOutput() {
    return output;
  }
}
