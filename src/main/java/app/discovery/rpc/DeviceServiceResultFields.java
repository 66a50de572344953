/*
 * Defines the Thrift result descriptor "success": a struct-typed field with id 0, the slot the
 * client reads results from.
 */
package app.discovery.rpc;

import java.io.Serializable;
import org.apache.thrift.protocol.TField;

@SuppressWarnings("serial")
public final class DeviceServiceResultFields implements Serializable
{
    public static final TField successField = new TField("success", (byte) 12, (short) 0);

    public DeviceServiceResultFields()
    {
    }
}
