/*
 * Holds the single bool argument returnUserinfo with its field 1 descriptor.
 */
package app.discovery.rpc;

import java.io.Serializable;

import org.apache.thrift.protocol.TField;

public final class GetUserInfoArgs implements Serializable {

    public GetUserInfoArgs(
      boolean returnUserinfo
    ) {
      // The one isSet slot belongs to the primitive returnUserinfo; the constructor marks it true
      // whatever value is passed, so false still counts as set.
      isSet = new boolean[1];
      this.returnUserinfo = returnUserinfo;
      isSet[0] = true;
    }

    public boolean[] isSet;
    public boolean returnUserinfo;

    public static final TField returnUserinfoField = new TField("returnUserinfo", (byte)2, (short)1);

}
