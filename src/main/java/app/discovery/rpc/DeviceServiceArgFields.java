/*
 * Holds two shared Thrift field descriptors: a struct-typed field (type 12) with id 1 and a
 * list-typed field (type 15) with id 2.
 */
package app.discovery.rpc;

import java.io.Serializable;
import org.apache.thrift.protocol.TField;

@SuppressWarnings("serial")
public final class DeviceServiceArgFields implements Serializable
{
    public static final TField dataExporterField = new TField("dataExporter", (byte) 12, (short) 1);
    public static final TField supportedServicesField = new TField("supportedServices", (byte) 15, (short) 2);

    public DeviceServiceArgFields()
    {
    }
}
