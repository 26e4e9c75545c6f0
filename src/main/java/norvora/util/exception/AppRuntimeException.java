package norvora.util.exception;

/**
 * An unchecked exception wrapping an AppException or another cause.
 */
public class AppRuntimeException extends RuntimeException {

  private static final long serialVersionUID = 1L;

  public AppRuntimeException(final AppException cause) {
    // The message is formatted once here, so arguments added to the cause afterwards are not in
    // it.
    super(cause.getMessage(), cause);
  }

  public AppRuntimeException(final Throwable cause) {
    super(cause);
  }

  /** The wrapped AppException, or null when the cause is another exception. */
  public AppException getAppException() {
    // Null also when the cause was given through the Throwable constructor as something other than
    // an AppException.
    return getCause() instanceof AppException ? (AppException) getCause() : null;
  }
}
