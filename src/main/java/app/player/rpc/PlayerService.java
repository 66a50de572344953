/*
 * Declares the player operations that PlayerClient carries out as remote calls. Every method can
 * throw g_2, and all except the two callback methods can also throw SimplePlayerException.
 */
package app.player.rpc;

import app.discovery.rpc.DeviceCallback;
import j.a.a.g_2;

public interface PlayerService {

    PlayerStatus getStatus() throws SimplePlayerException, g_2;

    long getPosition() throws SimplePlayerException, g_2;

    MediaInfo2 getMediaInfo() throws SimplePlayerException, g_2;

    long getDuration() throws SimplePlayerException, g_2;

    /**
     * position is sent as the positionMilliseconds field, and a null mode leaves out the seekMode
     * field.
     */
    void seek(Toggle mode, long position) throws SimplePlayerException, g_2;

    void addStatusCallback(DeviceCallback callback) throws g_2;

    void setMediaSource(String mediaJson, String metaJson, boolean autoplay, boolean playInBg, String httpHeaderJson) throws SimplePlayerException, g_2;

    void removeStatusCallback(DeviceCallback callback) throws g_2;

    void pause() throws SimplePlayerException, g_2;

    void play() throws SimplePlayerException, g_2;

    void stop() throws SimplePlayerException, g_2;
}
