/*
 * Declares field 1, a list named explorerIds, for one argument.
 */
package app.discovery.rpc;

import java.io.Serializable;

import org.apache.thrift.protocol.TField;

public final class ExplorerIdsArgs implements Serializable {

    public static final TField field = new TField("explorerIds", (byte)15, (short)1);

  }
