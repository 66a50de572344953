package app.model;

import c.f.d.b0.b_2;

/**
 * A short VOD entry; url is read but has no getter.
 */
public class VodSummary {
    @b_2("vodId")
    private String id;
    @b_2("vodName")
    private String name;
    @b_2("vodImg")
    private String image;
    @b_2("vodUrl")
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
}
