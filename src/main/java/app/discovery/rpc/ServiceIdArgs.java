/*
 * Declares field 1, a string named sid, for one service id argument.
 */
package app.discovery.rpc;

import java.io.Serializable;

import org.apache.thrift.protocol.TField;

public final class ServiceIdArgs implements Serializable {

    public static final TField field = new TField("sid", (byte) 11, (short) 1);
  }
