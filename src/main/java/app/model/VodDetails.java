/*
 * Gson fills the full description of one VOD. It holds display text such as name, plot, genre,
 * rating and duration, a poster image, the playback url with its licence url and user agent, and a
 * trailer url.
 */
package app.model;

import com.google.gson.annotations.SerializedName;

public class VodDetails {
    /**
     * The vodName, vodImg and vodUrl keys are the same ones VodSummary maps, so both classes can
     * read the same item JSON.
     */
    @SerializedName("vodName")
    private String name;

    @SerializedName("director")
    private String director;

    @SerializedName("plot")
    private String plot;

    @SerializedName("cast")
    private String cast;

    @SerializedName("rating")
    private String rating;

    @SerializedName("releaseDate")
    private String releaseDate;

    @SerializedName("vodImg")
    private String image;

    @SerializedName("genre")
    private String genre;

    /**
     * duration, rating and releaseDate are held as strings, and nothing in this class parses them.
     */
    @SerializedName("duration")
    private String duration;

    @SerializedName("vodUrl")
    private String url;

    @SerializedName("trailerUrl")
    private String trailerUrl;

    @SerializedName("licenceUrl")
    private String licenceUrl;

    @SerializedName("userAgent")
    private String userAgent;

    public String getDuration() {
        return duration;
    }

    public String getGenre() {
        return genre;
    }

    public String getLicenceUrl() {
        return licenceUrl;
    }

    public String getPlot() {
        return plot;
    }

    public String getRating() {
        return rating;
    }

    public String getReleaseDate() {
        return releaseDate;
    }

    public String getTrailerUrl() {
        return trailerUrl;
    }

    public String getUserAgent() {
        return userAgent;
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
