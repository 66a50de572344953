package app.model;

import c.f.d.b0.b_2;

/**
 * A series or season entry; the saisons key holds the label that SeasonAdapter shows.
 */
public class Series {
    @b_2("name")
    private String name;

    @b_2("saisons")
    private String seasons;

    /**
     * The cover may be null or empty; SeasonAdapter then skips loading it.
     */
    @b_2("cover")
    private String cover;

    /**
     * episodesCount, cast, director and trailer are read but have no getters.
     */
    @b_2("episodesCount")
    private int episodesCount;

    @b_2("plot")
    private String plot;

    @b_2("cast")
    private String cast;

    @b_2("director")
    private String director;

    @b_2("genre")
    private String genre;

    @b_2("releaseDate")
    private String releaseDate;

    @b_2("rating")
    private String rating;

    @b_2("trailer")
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
