/*
 * Defines six playback states, numbered 0 to 5 in the order they are declared. Each one wraps its
 * integer, and getValue returns that integer.
 */
package app.player.rpc;

import java.io.Serializable;

public class PlaybackState implements j.a.a.f_2, Serializable {
    public static final PlaybackState IDLE;
    public static final PlaybackState PLAYING;
    public static final PlaybackState PAUSED;
    public static final PlaybackState BUFFERING;
    public static final PlaybackState ENDED;
    public static final PlaybackState STOPPED;
    public final int value;

    /**
     * The constructor is public, so other instances can be built. Since equals is not overridden,
     * new PlaybackState(1) is not equal to PLAYING; compare with getValue or use the constants.
     */
    public PlaybackState(int value) {
        this.value = value;
    }

    @Override
    public int getValue() {
        return this.value;
    }

    static {
        IDLE = new PlaybackState(0);
        PLAYING = new PlaybackState(1);
        PAUSED = new PlaybackState(2);
        BUFFERING = new PlaybackState(3);
        ENDED = new PlaybackState(4);
        STOPPED = new PlaybackState(5);
    }
}
