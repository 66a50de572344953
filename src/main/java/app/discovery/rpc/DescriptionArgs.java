/*
 * Declares field 1, a struct named description, describing one argument on the wire.
 */
package app.discovery.rpc;

import java.io.Serializable;

import org.apache.thrift.protocol.TField;

public final class DescriptionArgs implements Serializable {

    public static final TField field = new TField("description", (byte)12, (short)1);
  }
