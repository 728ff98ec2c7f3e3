package com.valvobex.candeiasandroid.models;

import java.io.Serializable;

/**
 * A hotel of a destination, shown by name and featured image URL.
 */
public class HotelDestination extends SerializableEntity<HotelDestination> implements Serializable {
    private String name;
    private String featured_image;

    public HotelDestination() {
        super(HotelDestination.class);
    }

    public String getName() {
        return name;
    }

    public String getFeatured_image() {
        return featured_image;
    }
}
