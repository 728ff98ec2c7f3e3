/*
 * Holds the four card fields as strings, each set through its own setter; the class has no
 * getters, so nothing in it reads the values back.
 */
package com.valvobex.candeiasandroid.models;

import java.io.Serializable;

/**
 * Card data sent inside a payment payload; expiration_date is "MM/yy".
 */
public class CreditCardPaymentPayload implements Serializable {
    private String number;
    private String holder;
    private String expiration_date;
    /**
     * As a String the security code keeps any leading zero, which a numeric type would drop.
     */
    private String security_code;

    public void setNumber(String number) {
        this.number = number;
    }

    public void setHolder(String holder) {
        this.holder = holder;
    }

    public void setExpiration_date(String expiration_date) {
        this.expiration_date = expiration_date;
    }

    public void setSecurity_code(String security_code) {
        this.security_code = security_code;
    }
}
