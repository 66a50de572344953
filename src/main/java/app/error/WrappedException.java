/*
 * Checked exception that keeps the wrapped exception in its own public field, not the superclass
 * cause.
 */
package app.error;

public class WrappedException extends Exception {
  public final Exception cause;

  public WrappedException(String message, Exception cause) {
    super(message);
    this.cause = cause;
  }
}
