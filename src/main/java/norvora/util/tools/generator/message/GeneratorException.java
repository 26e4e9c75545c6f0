package norvora.util.tools.generator.message;

/**
 * Raised by a fatal generator message; it ends the generator run.
 */
public class GeneratorException extends Exception {

  private static final long serialVersionUID = 1L;

  /**
   * @param text the text of the fatal message
   */
  public GeneratorException(String text) {
    // The text is the formatted line built by Msg.report, with the number and the severity letter.
    super(text);
  }
}
