/*
 * Bundles the setMediaSource arguments with five field descriptors, numbered 1 to 5, which
 * send_setMediaSource writes in that order.
 */
package app.player.rpc;

import java.io.Serializable;

public final class SetMediaSourceArgs implements Serializable {
    public static final j.a.a.l.d_2 SOURCE_FIELD = new j.a.a.l.d_2("source", (byte)11, (short)1);
    public static final j.a.a.l.d_2 METADATA_JSON_FIELD = new j.a.a.l.d_2("metadataJson", (byte)11, (short)2);
    public static final j.a.a.l.d_2 AUTO_PLAY_FIELD = new j.a.a.l.d_2("autoPlay", (byte)2, (short)3);
    public static final j.a.a.l.d_2 PLAY_IN_BG_FIELD = new j.a.a.l.d_2("playInBg", (byte)2, (short)4);
    public static final j.a.a.l.d_2 INFO_FIELD = new j.a.a.l.d_2("info", (byte)11, (short)5);
    public String source;
    public String metadataJson;
    public boolean autoPlay;
    public boolean playInBg;
    /**
     * Holds the httpHeaderJson argument from PlayerClient, which is written under the name info.
     */
    public String info;
    /**
     * Two flags marking the boolean fields as set: index 0 is autoPlay and index 1 is playInBg.
     * The constructor sets both to true, because booleans have no null.
     */
    public boolean[] issetBits;

    public SetMediaSourceArgs(String source, String metaJson, boolean autoPlay, boolean playInBg, String info) {
        this.issetBits = new boolean[2];
        this.source = source;
        this.metadataJson = metaJson;
        this.autoPlay = autoPlay;
        this.issetBits[0] = true;
        this.playInBg = playInBg;
        this.issetBits[1] = true;
        this.info = info;
    }

}
