package norvora.util.tools.generator.message;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * Creates the numbered generator messages. The number gives the severity:
 * below 0 trace, 15000 information, 20000 warning (counted), 30000 error
 * (counted, processing goes on), 45000 fatal (report() throws). A
 * suppressed message is neither output nor counted; a fatal one still throws.
 * The texts are in GeneratorMessages.properties beside this class.
 */
public final class MsgFactory {

  private static final String kTextsFile = "GeneratorMessages.properties";

  /**
   * Loaded on first use, inside the synchronized getText.
   */
  private static Properties stTexts;

  private MsgFactory() {
  }

  /**
   * @param number the message number
   * @return the message, to be given its arguments and reported
   */
  public static Msg msg(int number) {
    return new Msg(number);
  }

  private static synchronized String getText(int number) {
    if (stTexts == null) {
      stTexts = new Properties();
      try (InputStream in = MsgFactory.class.getResourceAsStream(kTextsFile)) {
        // A missing resource leaves the texts empty. Every message then falls back to its
        // bracketed arguments.
        if (in != null) {
          stTexts.load(in);
        }
      } catch (IOException e) {
        // A load failure is only printed. The texts stay non-null, so loading is not retried.
        e.printStackTrace(System.out);
      }
    }
    return stTexts.getProperty(String.valueOf(number));
  }

  /**
   * One numbered message with its arguments.
   */
  public static final class Msg {

    private final int number;

    private final java.util.List<String> args = new java.util.ArrayList<String>();

    private Msg(int messageNumber) {
      number = messageNumber;
    }

    /**
     * @param value the next argument; null and objects are shown as text
     * @return this message
     */
    public Msg arg(Object value) {
      // A null argument becomes the text "null".
      args.add(String.valueOf(value));
      return this;
    }

    /**
     * Outputs the message unless suppressed and counts it by severity.
     *
     * @throws GeneratorException for a fatal message (45000 and above)
     */
    public void report() throws GeneratorException {
      boolean suppressed = Trace.isSuppressed(number);
      char severity;
      // For example, 40140 gives 'E' and 45000 gives 'F'.
      if (number < 0) {
        severity = 'T';
      } else if (number < 20000) {
        severity = 'I';
      } else if (number < 30000) {
        severity = 'W';
        if (!suppressed) {
          Warning.count();
        }
      } else if (number < 45000) {
        severity = 'E';
        if (!suppressed) {
          Severe.count();
        }
      } else {
        severity = 'F';
      }
      String text = number + " " + severity + ": " + getMessageText();
      if (!suppressed) {
        print(text);
      }
      // A fatal message throws even when suppressed.
      if (severity == 'F') {
        throw new GeneratorException(text);
      }
    }

    private String getMessageText() {
      StringBuilder listed = new StringBuilder();
      for (String a : args) {
        listed.append('[').append(a).append(']');
      }
      String text = getText(number);
      // minimal text applies to the warnings and errors
      if ((Trace.isMinimalMessageOutput() && number >= 20000) || text == null) {
        return listed.toString();
      }
      for (int i = 0; i < args.size(); i++) {
        // For example, "File {0} not written" with argument "a.xml" gives "File a.xml not
        // written".
        text = text.replace("{" + i + "}", args.get(i));
      }
      // Placeholders without an argument are dropped with one preceding space, so "x {0} y {1}"
      // with only "a" becomes "x a y".
      return text.replaceAll(" ?\\{\\d+\\}", "");
    }

    private static void print(String text) {
      int width = Trace.getMaximalMessageWidth();
      String rest = text;
      String indent = "";
      // A width of 10 or less disables wrapping. Lines after the first are indented four spaces.
      // Text with no usable space is printed unwrapped.
      while (width > 10 && indent.length() + rest.length() > width) {
        int cut = rest.lastIndexOf(' ', width - indent.length());
        if (cut <= 0) {
          break;
        }
        System.out.println(indent + rest.substring(0, cut));
        rest = rest.substring(cut + 1);
        indent = "    ";
      }
      System.out.println(indent + rest);
    }
  }
}
