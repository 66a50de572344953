package app.discovery.rpc;

import java.io.Serializable;

import org.apache.thrift.protocol.TField;

/**
 * Declares the success result field, id 0, holding a string.
 */
public final class StringResult implements Serializable {

    public static final TField field = new TField("success", (byte)11, (short)0);

  }
