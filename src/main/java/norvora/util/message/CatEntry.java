package norvora.util.message;

import java.util.Collections;
import java.util.List;

/**
 * An entry of a message catalog.
 */
public final class CatEntry {

  private final MessageCatalog catalog;

  private final String id;

  /**
   * Package-private, so entries are only made through MessageCatalog.entry.
   */
  CatEntry(final MessageCatalog catalog, final String id) {
    this.catalog = catalog;
    this.id = id;
  }

  /** Returns the text of the entry. */
  public String getMessageText() {
    return getMessageText(Collections.<String>emptyList());
  }

  /** Returns the text of the entry with the arguments in its place holders. */
  public String getMessageText(final List<String> args) {
    return catalog.format(id, args);
  }

  @Override
  public String toString() {
    // Returns the id, not the text; use getMessageText for the text.
    return id;
  }
}
