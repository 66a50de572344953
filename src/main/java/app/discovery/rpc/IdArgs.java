/*
 * Declares field 1, a string named id, for one argument.
 */
package app.discovery.rpc;

import java.io.Serializable;

import org.apache.thrift.protocol.TField;

public final class IdArgs implements Serializable {

    public static final TField field = new TField("id", (byte) 11, (short) 1);
  }
