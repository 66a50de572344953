package app.model;

import c.f.d.b0.b_2;

/**
 * Model to represent a channel stream
 */
public class Channel {
    /**
     * Fields map the ch-prefixed JSON keys; any missing key leaves its field null.
     */
    @b_2("chId")
    private String id;
    @b_2("chName")
    private String name;
    @b_2("chImg")
    private String image;
    @b_2("chUrl")
    private String url;
    /**
     * licenceUrl and userAgent are read with the stream URL for playback requests.
     */
    @b_2("licenceUrl")
    private String licenceUrl;
    @b_2("userAgent")
    private String userAgent;

    public String getId() {
        return id;
    }

    public String getImage() {
        return image;
    }

    public String getName() {
        return name;
    }

    public String getUrl() {
        return url;
    }

    public String getLicenceUrl() {
        return licenceUrl;
    }

    public String getUserAgent() {
        return userAgent;
    }
}
