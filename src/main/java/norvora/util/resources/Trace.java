package norvora.util.resources;

import java.io.PrintStream;

/**
 * The loggers of the application, printing to the console.
 */
public final class Trace {

  /** A named logger printing its level and message. */
  public static final class Logger {

    private final String name;

    Logger(final String name) {
      this.name = name;
    }

    private void log(final PrintStream out, final String level, final String message) {
      // Nothing is filtered by level, so debug lines are always printed.
      out.println("[" + name + "] " + level + " " + message);
    }

    public void debug(final String message) {
      log(System.out, "DEBUG", message);
    }

    public void info(final String message) {
      log(System.out, "INFO", message);
    }

    public void warn(final String message) {
      log(System.out, "WARN", message);
    }

    public void error(final String message) {
      // Only errors go to standard error; every other level goes to standard output.
      log(System.err, "ERROR", message);
    }
  }

  public static final Logger kToolsLogger = new Logger("Tools");

  public static final Logger kTopLevelLogger = new Logger("TopLevel");

  public static final Logger kRulesLogger = new Logger("Rules");

  private Trace() {
  }

  /** Method tracing is on when norvora.trace.methods is true. */
  public static boolean tracingMethods() {
    // Read on each call, so Configuration.setProperty switches tracing on or off at once.
    return Configuration.getBooleanProperty("norvora.trace.methods");
  }
}
