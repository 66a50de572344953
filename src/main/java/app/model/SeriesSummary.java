package app.model;

import c.f.d.b0.b_2;

/**
 * A short series entry as listed by VodAdapter; trailer is read but has no getter.
 */
public class SeriesSummary {
    @b_2("serieId")
    private String id;
    @b_2("serieName")
    private String name;
    @b_2("serieImg")
    private String image;
    @b_2("trailer")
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
