/*
 * One day's entry: a price, the benefits tied to that day, and its date kept as an unparsed
 * string, all read-only.
 */
package com.valvobex.candeiasandroid.models;

import java.io.Serializable;
import java.util.List;

public class Daily implements Serializable {
    private Double price;
    private List<Benefit> benefits;
    private String date;

    public Double getPrice() {
        return price;
    }

    public List<Benefit> getBenefits() {
        return benefits;
    }

    public String getDate() {
        return date;
    }
}
