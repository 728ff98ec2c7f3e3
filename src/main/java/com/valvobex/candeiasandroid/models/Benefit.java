/*
 * Serializable benefit whose id and Double amount are exposed through getters; either may be null.
 */
package com.valvobex.candeiasandroid.models;

import java.io.Serializable;

public class Benefit implements Serializable {
    private Integer id;
    private String name;
    private Double amount;

    public Integer getId() {
        return id;
    }

    public Double getAmount() {
        return amount;
    }
}
