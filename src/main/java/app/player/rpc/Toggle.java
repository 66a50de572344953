/*
 * Wraps the integer wire value of a two-state Thrift enum, with shared FALSE (0) and TRUE (1)
 * constants; the public constructor accepts any other value too.
 */
package app.player.rpc;

import java.io.Serializable;

import org.apache.thrift.TEnum;

public class Toggle
        implements TEnum, Serializable {
    public final int value;

    public static final Toggle FALSE = new Toggle(0);
    public static final Toggle TRUE = new Toggle(1);

    public Toggle(int value) {
        this.value = value;
    }

    @Override
    public int getValue() {
        return this.value;
    }


}
