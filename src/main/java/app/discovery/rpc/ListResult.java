/*
 * Declares the success descriptor, numbered 0, with type code 15.
 */
package app.discovery.rpc;

public final class ListResult implements java.io.Serializable {
  public static final j.a.a.l.d_2 successField = new j.a.a.l.d_2("success", (byte)15, (short)0);
}
