/*
 * Transport exception carrying an integer type code, handed unchanged to the parent constructor,
 * optionally with a message or a cause.
 */
package app.error;

import org.apache.thrift.transport.TTransportException;

public class WptException extends TTransportException {
  public WptException(int type) {
    super(type);
  }

  public WptException(int type, String message) {
    super(type, message);
  }

  public WptException(int type, Throwable cause) {
    super(type, cause);
  }
}
