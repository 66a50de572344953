/*
 * Declares the success result field, id 0, holding a list value.
 */
package app.discovery.rpc;

import java.io.Serializable;

import org.apache.thrift.protocol.TField;

public final class ExplorerListResult implements Serializable {

    public static final TField field = new TField("success", (byte)15, (short)0);

  }
