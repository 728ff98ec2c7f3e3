/*
 * Holds one image's URL and description, with width and height kept as strings; only URL and
 * description are readable through getters.
 */
package com.valvobex.candeiasandroid.models;

import java.io.Serializable;

public class Image extends SerializableEntity<Image> implements Serializable {
    private String description;
    private String url;
    private String width;
    private String height;

    public Image() {
        super(Image.class);
    }

    public String getUrl() {
        return url;
    }

    public String getDescription() {
        return description;
    }
}
