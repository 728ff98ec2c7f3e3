/*
 * Holds a Double balance and a list of OptionCheckout entries, both read-only and null until
 * assigned; the constructor passes its own class upward.
 */
package com.valvobex.candeiasandroid.models;

import java.io.Serializable;
import java.util.List;

public class CheckoutOptions extends SerializableEntity<CheckoutOptions> implements Serializable {
    private Double balance;
    private List<OptionCheckout> options;

    public CheckoutOptions() {
        super(CheckoutOptions.class);
    }

    public Double getBalance() {
        return balance;
    }

    public List<OptionCheckout> getOptions() {
        return options;
    }
}
