package app.model;

import c.f.d.b0.b_2;

/**
 * Episode Model
 *
 */

public class Episode {
    /**
     * The "episode" key is read as an int, so a missing key gives 0.
     */
    @b_2("id")
    private String id;
    @b_2("episode")
    private int number;
    @b_2("url")
    private String url;
    @b_2("image")
    private String image;
    /**
     * The licence URL and user agent come with the stream URL for each episode.
     */
    @b_2("licenceUrl")
    private String licenceUrl;
    @b_2("userAgent")
    private String userAgent;

    public int getNumber() {
        return number;
    }

    public String getId() {
        return id;
    }

    public String getImage() {
        return image;
    }

    public String getLicenceUrl() {
        return licenceUrl;
    }

    public String getUrl() {
        return url;
    }

    public String getUserAgent() {
        return userAgent;
    }
}
