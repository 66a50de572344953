package app.discovery.rpc;

import java.io.Serializable;

import org.apache.thrift.protocol.TField;

/**
 * Declares struct field 1, description, and list field 2, internalTransportsSupported, for one
 * transport-info record.
 */
public final class TransportInfoFields implements Serializable {

    public static final TField descriptionField = new TField("description", (byte)12, (short)1);
    public static final TField transportsField = new TField("internalTransportsSupported", (byte)15, (short)2);
  }
