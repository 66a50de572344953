/*
 * Wraps a Thrift enum's integer wire value, with eight shared constants for 0 to 7 that
 * PlayerStatus.read maps decoded codes onto. equals is not overridden, so instances compare by
 * identity: a new PlayerState(3) differs from STATE_3.
 */
package app.player.rpc;

import java.io.Serializable;

import org.apache.thrift.TEnum;

public class PlayerState implements TEnum, Serializable {
    public final int value;

    public static final PlayerState STATE_0 = new PlayerState(0);
    public static final PlayerState STATE_1 = new PlayerState(1);
    public static final PlayerState STATE_2 = new PlayerState(2);
    public static final PlayerState STATE_3 = new PlayerState(3);
    public static final PlayerState STATE_4 = new PlayerState(4);
    public static final PlayerState STATE_5 = new PlayerState(5);
    public static final PlayerState STATE_6 = new PlayerState(6);
    public static final PlayerState STATE_7 = new PlayerState(7);

    public PlayerState(int value) {
        this.value = value;
    }

    @Override
    public int getValue() {
        return this.value;
    }


}
