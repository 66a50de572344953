package app.discovery.rpc;

import java.io.Serializable;

import org.apache.thrift.protocol.TField;

/**
 * Declares two argument fields: sd as struct field 1 and explorerIds as list field 2.
 */
public final class ServicesFoundArgs implements Serializable {

    public static final TField sdField = new TField("sd", (byte) 12, (short) 1);
    public static final TField explorerIdsField = new TField("explorerIds", (byte) 15, (short) 2);
  }
