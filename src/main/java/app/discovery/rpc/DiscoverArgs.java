/*
 * Carries discovery arguments, a bool flag, an int timeout and a list of explorer ids, together
 * with the field descriptors that name them on the wire.
 */
package app.discovery.rpc;

import java.io.Serializable;
import java.util.List;

import org.apache.thrift.protocol.TField;

public final class DiscoverArgs implements Serializable {

    public DiscoverArgs(
      boolean isDiscoverable,
      int timeout,
      List<String> explorerIds
    ) {
      // isSet has one flag per primitive field, index 0 for isDiscoverable and 1 for timeout,
      // because a primitive has no null to mark it absent; the constructor marks both as set, and
      // explorerIds gets no flag.
      isSet = new boolean[2];
      this.isDiscoverable = isDiscoverable;
      isSet[0] = true;
      this.timeout = timeout;
      isSet[1] = true;
      this.explorerIds = explorerIds;
    }

    public boolean[] isSet;
    public boolean isDiscoverable;
    public int timeout;
    public List<String> explorerIds;

    public static final TField isDiscoverableField = new TField("isDiscoverable", (byte)2, (short)1);
    /**
     * Thrift type 8 is a 32-bit integer, matching the int timeout.
     */
    public static final TField timeoutField = new TField("timeout", (byte)8, (short)2);
    public static final TField explorerIdsField = new TField("explorerIds", (byte)15, (short)3);

  }
