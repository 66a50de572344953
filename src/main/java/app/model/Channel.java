/*
 * Gson fills one channel stream from the ch-prefixed keys plus licenceUrl and userAgent. All six
 * fields are strings exposed unchanged through getters.
 */
package app.model;

import com.google.gson.annotations.SerializedName;

/**
 * Model to represent a channel stream
 */
public class Channel {
    @SerializedName("chId")
    private String id;
    @SerializedName("chName")
    private String name;
    @SerializedName("chImg")
    private String image;
    @SerializedName("chUrl")
    private String url;
    /**
     * Unlike the ch-prefixed keys, these two keep their JSON names. Like every field here, they
     * stay null when the JSON omits them.
     */
    @SerializedName("licenceUrl")
    private String licenceUrl;
    @SerializedName("userAgent")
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
