package app.model;

import com.google.gson.annotations.SerializedName;

/**
 * A short series entry as listed by VodAdapter; trailer is read but has no getter.
 */
public class SeriesSummary {
    @SerializedName("serieId")
    private String id;
    @SerializedName("serieName")
    private String name;
    @SerializedName("serieImg")
    private String image;
    @SerializedName("trailer")
    private String trailer;

    public String getId() {
        return id;
    }

    public String getImage() {
        return image;
    }

    public String getName() {
        return name;
    }
}
