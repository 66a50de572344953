/*
 * Declares field 1, a struct named cb, for encoding one callback argument.
 */
package app.discovery.rpc;

import java.io.Serializable;

import org.apache.thrift.protocol.TField;

public final class CallbackArgs implements Serializable {

    public static final TField field = new TField("cb", (byte)12, (short)1);

  }
