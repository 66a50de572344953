/*
 * Declares two argument fields, deviceServices as struct field 1 and explorerId as string field 2,
 * the same ids and types the exchangeDeviceServices branch reads.
 */
package app.discovery.rpc;

import java.io.Serializable;

import org.apache.thrift.protocol.TField;

public final class DeviceServicesArgs implements Serializable {

    public static final TField deviceServicesField = new TField("deviceServices", (byte)12, (short)1);
    public static final TField explorerIdField = new TField("explorerId", (byte)11, (short)2);

  }
