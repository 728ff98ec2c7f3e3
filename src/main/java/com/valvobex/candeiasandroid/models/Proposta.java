package com.valvobex.candeiasandroid.models;

import java.io.Serializable;

/**
 * A membership proposal of the person, by series and title number.
 */
public class Proposta implements Serializable {
    private String serie;
    private Integer titulo;

    public String getSerie() {
        return serie;
    }

    public Integer getTitulo() {
        return titulo;
    }
}
