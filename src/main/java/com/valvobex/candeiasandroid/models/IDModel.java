package com.valvobex.candeiasandroid.models;

import java.io.Serializable;

/**
 * A reference to another entity by its id alone.
 */
public class IDModel implements Serializable {
    private Integer id;

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }
}
