/*
 * Declares one static descriptor, uuid, numbered 1 with type code 11.
 */
package app.discovery.rpc;

public final class UuidArgs implements java.io.Serializable {
  public static final j.a.a.l.d_2 uuidField = new j.a.a.l.d_2("uuid", (byte)11, (short)1);
}
