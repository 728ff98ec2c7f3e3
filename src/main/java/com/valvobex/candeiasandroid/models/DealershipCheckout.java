package com.valvobex.candeiasandroid.models;

import java.io.Serializable;

/**
 * Dealership chosen at checkout, identified only by its id.
 */
public class DealershipCheckout implements Serializable {
    private Integer id;

    public void setId(Integer id) {
        this.id = id;
    }
}
