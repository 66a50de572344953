/*
 * Carries the seek mode and position along with their descriptors: seekMode is field 1 and
 * positionMilliseconds is field 2.
 */
package app.player.rpc;

import java.io.Serializable;

public final class SetSeekArgs implements Serializable {
    public static final j.a.a.l.d_2 SEEK_MODE_FIELD = new j.a.a.l.d_2("seekMode", (byte)8, (short)1);
    public static final j.a.a.l.d_2 POSITION_FIELD = new j.a.a.l.d_2("positionMilliseconds", (byte)10, (short)2);
    public Toggle mode;
    public long position;
    /**
     * Index 0 marks position as set, and the constructor always sets it because a long cannot be
     * null.
     */
    public boolean[] issetBits;

    public SetSeekArgs(Toggle mode, long position) {
        this.issetBits = new boolean[1];

        this.mode = mode;
        this.position = position;
        this.issetBits[0] = true;
    }

}
