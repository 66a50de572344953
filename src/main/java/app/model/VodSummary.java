/*
 * Gson fills a short VOD entry from vodId, vodName, vodImg and vodUrl. Each field is a string
 * exposed through its getter and stays null when its key is missing.
 */
package app.model;

import com.google.gson.annotations.SerializedName;

/**
 * A short VOD entry; the kids grid plays its url directly.
 */
public class VodSummary {
    @SerializedName("vodId")
    private String id;
    @SerializedName("vodName")
    private String name;
    @SerializedName("vodImg")
    private String image;
    @SerializedName("vodUrl")
    private String url;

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
}
