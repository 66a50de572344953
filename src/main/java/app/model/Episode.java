/*
 * Gson fills an episode with an id, a number, an image, and the playback url together with its
 * licence url and user agent.
 */
package app.model;

import com.google.gson.annotations.SerializedName;

/**
 * Episode Model
 *
 */

public class Episode {
    @SerializedName("id")
    private String id;
    /**
     * The JSON key episode maps to number. As an int, it reads 0 when the key is missing.
     */
    @SerializedName("episode")
    private int number;
    @SerializedName("url")
    private String url;
    @SerializedName("image")
    private String image;
    @SerializedName("licenceUrl")
    private String licenceUrl;
    @SerializedName("userAgent")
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
