/*
 * Read-only destination record: each of its five fields has a getter and none has a setter, so the
 * values are filled in by whatever builds the object, not by these methods.
 */
package com.valvobex.candeiasandroid.models;

import java.io.Serializable;

/**
 * A destination of the club, with its HTML description (content) and featured image URL.
 */
public class Destination extends SerializableEntity<Destination> implements Serializable {
    private Integer id;
    private String name;
    private String state_code;
    private String content;
    private String featured_image;

    public Destination() {
        super(Destination.class);
    }

    public Integer getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getState_code() {
        return state_code;
    }

    public String getContent() {
        return content;
    }

    public String getFeatured_image() {
        return featured_image;
    }
}
