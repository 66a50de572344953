/*
 * Declares field 1 named dataProvider with Thrift type 11, a string, for one argument.
 */
package app.discovery.rpc;

import java.io.Serializable;

import org.apache.thrift.protocol.TField;

public final class DataProviderArgs implements Serializable {

    public static final TField field = new TField("dataProvider", (byte)11, (short)1);

  }
