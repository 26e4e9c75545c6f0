package norvora.util.exception;

import java.util.ArrayList;
import java.util.List;

import norvora.util.message.CatEntry;

/**
 * A checked exception carrying a catalog message and its arguments.
 */
public class AppException extends Exception {

  private static final long serialVersionUID = 1L;

  private final CatEntry entry;

  private final List<String> args = new ArrayList<String>();

  public AppException(final CatEntry entry) {
    this.entry = entry;
  }

  public AppException(final CatEntry entry, final Throwable cause) {
    super(cause);
    this.entry = entry;
  }

  /** Adds an argument of the message. */
  public AppException arg(final String value) {
    // Arguments fill the place holders in the order added, so the first one added replaces %1.
    args.add(value);
    return this;
  }

  /** Adds a number, amount, date or code argument (as the generated exception creators pass). */
  public AppException arg(final Object value) {
    // String.valueOf turns a null argument into the text "null".
    return arg(String.valueOf(value));
  }

  /** The message text with the arguments added so far. */
  @Override
  public String getMessage() {
    // Formatted on each call, so arguments added after construction still appear.
    return entry.getMessageText(args);
  }

  public Throwable getNestedThrowable() {
    return getCause();
  }
}
