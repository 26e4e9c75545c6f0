package norvora.util.tools.generator.message;

import java.util.HashSet;
import java.util.Set;

/**
 * Output settings of the generator messages: suppressed numbers, minimal
 * text, screen width and progress tracing.
 */
public final class Trace {

  private static boolean stMinimalMessageOutput;

  private static boolean stTraceProgress;

  /** 0 means the lines are not wrapped. */
  private static int stMaximalMessageWidth = 80;

  private static final Set<Integer> stSuppressedMessages = new HashSet<Integer>();

  private Trace() {
  }

  /**
   * @param minimal true to print only the message number and its arguments
   */
  public static void setMinimalMessageOutout(boolean minimal) {
    // Only numbers 20000 and above are shortened.
    stMinimalMessageOutput = minimal;
  }

  static boolean isMinimalMessageOutput() {
    return stMinimalMessageOutput;
  }

  /**
   * @param numbers numbers of the messages that are not to be output
   */
  public static void suppressMessages(String[] numbers) {
    for (int i = 0; i < numbers.length; i++) {
      // Spaces around a number are allowed. A non-numeric entry throws NumberFormatException, and
      // the entries before it stay suppressed.
      stSuppressedMessages.add(Integer.valueOf(numbers[i].trim()));
    }
  }

  static boolean isSuppressed(int number) {
    return stSuppressedMessages.contains(number);
  }

  /**
   * @param width the console width in characters
   */
  public static void setMaximalMessageWidth(int width) {
    // Any width of 10 or less turns wrapping off in Msg.print, not only 0.
    stMaximalMessageWidth = width;
  }

  static int getMaximalMessageWidth() {
    return stMaximalMessageWidth;
  }

  /**
   * @param traceProgress true to output the trace messages
   */
  public static void setStTraceProgress(boolean traceProgress) {
    stTraceProgress = traceProgress;
  }

  /**
   * @return true when the trace messages are output
   */
  public static boolean isStTraceProgress() {
    return stTraceProgress;
  }

  /**
   * @return the number of warnings reported so far
   */
  public static int getNumberOfWarnings() {
    return Warning.getNumberWarnings();
  }
}
