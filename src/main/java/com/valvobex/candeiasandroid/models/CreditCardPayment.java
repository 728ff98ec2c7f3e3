/*
 * Serializable card payment data: a holder name string and an Integer verifier, both read-only.
 */
package com.valvobex.candeiasandroid.models;

import java.io.Serializable;

public class CreditCardPayment implements Serializable {
    private String holder;
    private Integer verifier;

    public String getHolder() {
        return holder;
    }

    public Integer getVerifier() {
        return verifier;
    }
}
