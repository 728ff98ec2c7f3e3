/*
 * Policy bundle built from JSON via SerializableEntity: terms text, cancellation and contract
 * lists, a payment policy and an error text, all read-only.
 */
package com.valvobex.candeiasandroid.models;

import java.io.Serializable;
import java.util.List;

public class Policie extends SerializableEntity<Policie> implements Serializable {
    private String terms_and_conditions;
    private List<Cancellation> cancellation;
    private List<ContractPolicie> contracts;
    private PaymentPolicie payment;

    /**
     * Gson fills error like any other field; it stays null when the JSON has no error key, and the
     * lists likewise stay null, not empty, when their keys are absent.
     */
    private String error;

    public Policie() {
        super(Policie.class);
    }

    public String getTerms_and_conditions() {
        return terms_and_conditions;
    }

    public List<Cancellation> getCancellation() {
        return cancellation;
    }

    public List<ContractPolicie> getContracts() {
        return contracts;
    }

    public PaymentPolicie getPayment() {
        return payment;
    }

    public String getError() {
        return error;
    }
}
