/*
 * Read-only payment policy with a price, a bonification object and biggest_pax_retaining_price,
 * all exposed through getters without setters.
 */
package com.valvobex.candeiasandroid.models;

import java.io.Serializable;

public class PaymentPolicie implements Serializable {
    private Integer biggest_pax_retaining_price;
    private Double price;
    private Bonification bonifications;

    public Bonification getBonifications() {
        return bonifications;
    }

    public Integer getBiggest_pax_retaining_price() {
        return biggest_pax_retaining_price;
    }

    public Double getPrice() {
        return price;
    }
}
