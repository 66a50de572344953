package app.model;

import c.f.d.b0.b_2;

/**
 * Model for category who contain VOD
 */

public class Category {
    /**
     * The three JSON keys are cat-prefixed; image is read but has no getter.
     */
    @b_2("catId")
    private String id;
    @b_2("catName")
    private String name;
    @b_2("catImg")
    private String image;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
