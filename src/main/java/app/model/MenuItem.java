/*
 * Gson fills a menu entry from four string keys, with image_selected mapped to imageSelected. The
 * getters expose each field unchanged.
 */
package app.model;

import com.google.gson.annotations.SerializedName;

public class MenuItem {
    @SerializedName("image")
    private String image;
    @SerializedName("image_selected")
    private String imageSelected;
    @SerializedName("link")
    private String link;
    @SerializedName("type")
    private String type;

    public String getImage() {
        return image;
    }

    public String getImageSelected() {
        return imageSelected;
    }

    public String getLink() {
        return link;
    }

    public String getType() {
        return type;
    }
}
