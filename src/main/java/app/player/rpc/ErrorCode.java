/*
 * Defines three error codes with the values 0, 1 and 2. SimplePlayerException.read maps received
 * integers onto these shared constants, and getValue returns the wrapped integer.
 */
package app.player.rpc;

import java.io.Serializable;

public class ErrorCode implements j.a.a.f_2, Serializable {
    public static final ErrorCode UNKNOWN;
    public static final ErrorCode INVALID_ARGUMENT;
    public static final ErrorCode UNSUPPORTED;
    public final int value;

    /**
     * The constructor is public, so codes other than the three constants can be built. equals is
     * not overridden, so two codes are equal only when they are the same instance.
     */
    public ErrorCode(int value) {
        this.value = value;
    }

    @Override
    public int getValue() {
        return this.value;
    }

    static {
        UNKNOWN = new ErrorCode(0);
        INVALID_ARGUMENT = new ErrorCode(1);
        UNSUPPORTED = new ErrorCode(2);
    }
}
