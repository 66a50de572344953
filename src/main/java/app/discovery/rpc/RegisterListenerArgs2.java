/*
 * Carries a DeviceCallback listener and a returnUserInfo flag, with descriptors numbered 1 and 2.
 * The constructor assigns both and marks slot 0 of __isset_vector, so an instance built this way
 * always has it set.
 */
package app.discovery.rpc;

public final class RegisterListenerArgs2 implements java.io.Serializable {
  public RegisterListenerArgs2(DeviceCallback listener, boolean returnUserInfo) {
    this.listener = listener;
    this.returnUserInfo = returnUserInfo;
    __isset_vector[0] = true;
  }

  public static final j.a.a.l.d_2 listenerField = new j.a.a.l.d_2("listener", (byte)12, (short)1);
  public DeviceCallback listener;
  public static final j.a.a.l.d_2 returnUserInfoField = new j.a.a.l.d_2("returnUserInfo", (byte)2, (short)2);
  public boolean returnUserInfo;

  public boolean[] __isset_vector = new boolean[1];
}
