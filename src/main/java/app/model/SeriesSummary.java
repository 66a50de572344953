package app.model;

import com.google.gson.annotations.SerializedName;

/**
 * A short series entry as listed by VodAdapter; the kids episode list plays its trailer.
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

    public String getTrailer() {
        return trailer;
    }
}
