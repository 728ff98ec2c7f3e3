/*
 * Serializable pair of an Integer id and an assunto string, both read-only.
 */
package com.valvobex.candeiasandroid.models;

import java.io.Serializable;

public class ContactSubject implements Serializable {
    private Integer id;
    private String assunto;

    public Integer getId() {
        return id;
    }

    public String getAssunto() {
        return assunto;
    }
}
