/*
 * Declares field 1, a list named devices, for encoding a device collection.
 */
package app.discovery.rpc;

import java.io.Serializable;

import org.apache.thrift.protocol.TField;

public final class DevicesResult implements Serializable {

    public static final TField field = new TField("devices", (byte)15, (short)1);
  }
