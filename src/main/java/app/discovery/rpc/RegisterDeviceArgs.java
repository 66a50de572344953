/*
 * Declares three static descriptors, remoteDevice, serviceDescriptions and explorerId, numbered 1
 * to 3 with type codes 12, 15 and 11.
 */
package app.discovery.rpc;

public final class RegisterDeviceArgs implements java.io.Serializable {
  public static final j.a.a.l.d_2 remoteDeviceField = new j.a.a.l.d_2("remoteDevice", (byte)12, (short)1);
  public static final j.a.a.l.d_2 serviceDescriptionsField = new j.a.a.l.d_2("serviceDescriptions", (byte)15, (short)2);
  public static final j.a.a.l.d_2 explorerIdField = new j.a.a.l.d_2("explorerId", (byte)11, (short)3);
}
