/*
 * Serializable deduction with a name and an amount.
 */
package com.valvobex.candeiasandroid.models;

import java.io.Serializable;

public class CreditDeduction implements Serializable {
    private String name;
    /**
     * Primitive double, so it reads 0.0 when unset rather than null.
     */
    private double amount;

    public String getName() {
        return name;
    }

    public double getAmount() {
        return amount;
    }
}
