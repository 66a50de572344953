package app.model;

import c.f.d.b0.b_2;

/**
 * Full VOD details; every value, including rating, duration and release date, stays a string
 * exactly as received.
 */
public class VodDetails {
    @b_2("vodName")
    private String name;

    @b_2("director")
    private String director;

    @b_2("plot")
    private String plot;

    @b_2("cast")
    private String cast;

    /**
     * Rating is not parsed to a number here.
     */
    @b_2("rating")
    private String rating;

    @b_2("releaseDate")
    private String releaseDate;

    @b_2("vodImg")
    private String image;

    /**
     * Director and cast are read but have no getters.
     */
    @b_2("genre")
    private String genre;

    @b_2("duration")
    private String duration;

    @b_2("vodUrl")
    private String url;

    /**
     * Trailer, licence and user agent sit next to vodUrl, for playback.
     */
    @b_2("trailerUrl")
    private String trailerUrl;

    @b_2("licenceUrl")
    private String licenceUrl;

    @b_2("userAgent")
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
