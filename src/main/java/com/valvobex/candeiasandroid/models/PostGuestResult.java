/*
 * Guest result built from JSON via SerializableEntity, exposing an id and a nested person object
 * with its own id and name.
 */
package com.valvobex.candeiasandroid.models;

import java.io.Serializable;

public class PostGuestResult extends SerializableEntity<PostGuestResult> implements Serializable {

    private Integer id;

    private PersonGuestResult person;

    public PostGuestResult() {
        super(PostGuestResult.class);
    }

    public Integer getId() {
        return id;
    }

    public PersonGuestResult getPerson() {
        return person;
    }
}
