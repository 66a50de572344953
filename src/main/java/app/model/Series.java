/*
 * Gson fills a series entry with text fields such as plot, cast, genre and rating, a cover URL and
 * an episode count. SeasonAdapter shows getSeasons as a row title and loads getCover.
 */
package app.model;

import com.google.gson.annotations.SerializedName;

public class Series {
    @SerializedName("name")
    private String name;

    /**
     * The JSON key saisons maps to seasons, held as a single String, not a list or number.
     */
    @SerializedName("saisons")
    private String seasons;

    @SerializedName("cover")
    private String cover;

    /**
     * episodesCount is the only numeric field and reads 0 when the key is absent.
     */
    @SerializedName("episodesCount")
    private int episodesCount;

    @SerializedName("plot")
    private String plot;

    @SerializedName("cast")
    private String cast;

    @SerializedName("director")
    private String director;

    @SerializedName("genre")
    private String genre;

    @SerializedName("releaseDate")
    private String releaseDate;

    @SerializedName("rating")
    private String rating;

    @SerializedName("trailer")
    private String trailer;

    public String getCover() {
        return cover;
    }

    public String getGenre() {
        return genre;
    }

    public String getName() {
        return name;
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

    public String getSeasons() {
        return seasons;
    }
}
