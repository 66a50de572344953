/*
 * Gson fills a category from its catId, catName and catImg keys. CategoryAdapter shows the name.
 */
package app.model;

import com.google.gson.annotations.SerializedName;

/**
 * Model for category who contain VOD
 */

public class Category {
    @SerializedName("catId")
    private String id;
    @SerializedName("catName")
    private String name;
    @SerializedName("catImg")
    private String image;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
