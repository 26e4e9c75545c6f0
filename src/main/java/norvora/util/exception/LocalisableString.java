/*
 * Collects a catalog entry's arguments in call order, with each arg call returning this for
 * chaining, and formats them through the entry whenever the text is asked for.
 */
package norvora.util.exception;

import java.util.ArrayList;
import java.util.List;

import norvora.util.message.CatEntry;

/**
 * A catalog message with its arguments.
 */
public class LocalisableString {

  private final CatEntry entry;

  private final List<String> args = new ArrayList<String>();

  public LocalisableString(final CatEntry entry) {
    this.entry = entry;
  }

  public LocalisableString arg(final String value) {
    args.add(value);
    return this;
  }

  public LocalisableString arg(final long value) {
    args.add(String.valueOf(value));
    return this;
  }

  /** Returns the formatted text. */
  public String getMessage() {
    // Arguments fill place holders by position, so the first arg call fills %1.
    return entry.getMessageText(args);
  }

  @Override
  public String toString() {
    return getMessage();
  }
}
