package app.model;

import c.f.d.b0.b_2;

/**
 * A menu entry; image and image_selected give the normal and focused images.
 */
public class MenuItem {
    @b_2("image")
    private String image;
    @b_2("image_selected")
    private String imageSelected;
    @b_2("link")
    private String link;
    /**
     * The type is kept as a raw string, with no set of allowed values here.
     */
    @b_2("type")
    private String type;

    public String getImage() {
        return image;
    }

    public String getImageSelected() {
        return imageSelected;
    }

    public String getLink() {
        return link;
    }

    public String getType() {
        return type;
    }
}
