/*
 * Serializable read-only pair of a numeric id and a description, exposed through two getters.
 */
package com.valvobex.candeiasandroid.models;

import java.io.Serializable;

public class SubjectFaq implements Serializable {
    private Integer id;

    private String description;

    public Integer getId() {
        return id;
    }

    public String getDescription() {
        return description;
    }
}
