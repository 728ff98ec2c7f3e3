/*
 * Rating option built from JSON via SerializableEntity, with an id, an Integer peso and an
 * exige_comentario flag kept as text rather than as a boolean.
 */
package com.valvobex.candeiasandroid.models;

import java.io.Serializable;

public class RequestRating extends SerializableEntity<RequestRating> implements Serializable {
    private Integer id;
    private Integer peso;
    private String exige_comentario;

    public RequestRating() {
        super(RequestRating.class);
    }

    public Integer getId() {
        return id;
    }

    public Integer getPeso() {
        return peso;
    }

    public String getExige_comentario() {
        return exige_comentario;
    }
}
