/*
 * Holds three arguments, a service description struct, an explorer id list and an accountOnly
 * flag, with field ids 1 to 3.
 */
package app.discovery.rpc;

import java.io.Serializable;
import java.util.List;

import org.apache.thrift.protocol.TField;

public final class RemoteServicesArgs implements Serializable {

    public RemoteServicesArgs(
      ServiceDescription sd,
      List<String> explorerIds,
      boolean accountOnly
    ) {
      // Only one isSet slot exists because accountOnly is the only primitive; the constructor sets
      // it, so it reads true even when accountOnly is false, while sd and explorerIds are plain
      // references with no flag.
      isSet = new boolean[1];
      this.sd = sd;
      this.explorerIds = explorerIds;
      this.accountOnly = accountOnly;
      isSet[0] = true;
    }

    public boolean[] isSet;
    public ServiceDescription sd;
    public List<String> explorerIds;
    public boolean accountOnly;

    public static final TField sdField = new TField("sd", (byte)12, (short)1);
    public static final TField explorerIdsField = new TField("explorerIds", (byte)15, (short)2);
    public static final TField accountOnlyField = new TField("accountOnly", (byte)2, (short)3);

}
