package norvora.util.transaction;

import java.sql.Connection;
import java.sql.SQLException;

import norvora.util.internal.BizTransaction;

/**
 * The transaction of the current thread and its database connection.
 */
public final class TransactionInfo {

  /** The kinds of transaction. */
  public enum TransactionType {
    kOnline, kBatch
  }

  /**
   * One transaction per thread; closeConnection removes it, so the thread holds no transaction
   * afterwards.
   */
  private static final ThreadLocal<TransactionInfo> stInfo =
    new ThreadLocal<TransactionInfo>();

  private final TransactionType type;

  private final BizTransaction bizTransaction;

  private final String locale;

  private Connection connection;

  private TransactionInfo(final TransactionType type,
    final BizTransaction bizTransaction, final String locale) {
    this.type = type;
    this.bizTransaction = bizTransaction;
    this.locale = locale;
  }

  /** Sets and returns the transaction of the current thread. */
  public static TransactionInfo setTransactionInfo(final TransactionType type,
    final BizTransaction bizTransaction, final Object context, final String locale) {
    final TransactionInfo info = new TransactionInfo(type, bizTransaction, locale);
    // This replaces any transaction the thread already had, without closing that transaction's
    // connection.
    stInfo.set(info);
    return info;
  }

  /** The transaction of the current thread. */
  public static TransactionInfo getInfo() {
    return stInfo.get();
  }

  /** Opens the connection; a transactional one does not commit by itself. */
  public void begin() {
    try {
      // begin must come before commit, rollback or closeConnection, as the connection is null
      // until then.
      connection = DatabaseConnection.getDatabaseConnection();
      // Transactional work turns auto-commit off, so that commit or rollback ends it; otherwise
      // each statement commits on its own.
      connection.setAutoCommit(!bizTransaction.transactional());
    } catch (final SQLException e) {
      throw new IllegalStateException(e);
    }
  }

  public Connection getInfoConnection() {
    return connection;
  }

  public void commit() {
    try {
      // With auto-commit on, statements are already committed, so commit and rollback do nothing.
      if (!connection.getAutoCommit()) {
        connection.commit();
      }
    } catch (final SQLException e) {
      throw new IllegalStateException(e);
    }
  }

  public void rollback() {
    try {
      if (!connection.getAutoCommit()) {
        connection.rollback();
      }
    } catch (final SQLException e) {
      throw new IllegalStateException(e);
    }
  }

  /** Closes the connection and ends the transaction of the thread. */
  public void closeConnection() {
    try {
      connection.close();
    } catch (final SQLException e) {
      throw new IllegalStateException(e);
    } finally {
      // Removed even when close fails, so the thread never keeps a closed transaction.
      stInfo.remove();
    }
  }
}
