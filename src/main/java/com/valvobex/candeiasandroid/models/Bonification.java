/*
 * Serializable record whose Double total and String type are exposed read-only through getters.
 */
package com.valvobex.candeiasandroid.models;

import java.io.Serializable;

public class Bonification implements Serializable {
    private Double total;
    private Double points;
    private String type;

    public Double getTotal() {
        return total;
    }

    public String getType() {
        return type;
    }
}
