package norvora.util.internal;

/**
 * A business transaction.
 */
public interface BizTransaction {

  /** The name of the transaction. */
  String getName();

  /** Whether the work runs in a database transaction. */
  boolean transactional();
}
