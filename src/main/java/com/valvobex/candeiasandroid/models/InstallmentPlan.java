package com.valvobex.candeiasandroid.models;

import java.io.Serializable;

/**
 * Read-only record of one installment in a payment plan: number, status, method, due and
 * processing dates as strings, the amount actually paid, and a boleto.
 */
public class InstallmentPlan implements Serializable {
    private Integer id;
    private Integer number;
    private String number_description;
    private String payment_status;
    private String payment_method_description;
    private String payment_due;
    private String process_date;
    private String payment_type;
    /**
     * Boxed, so this may be null when no payment amount is present.
     */
    private Double actual_payment;
    private Integer renegotiation_number;
    /**
     * Primitive flags default to false when no value is set.
     */
    private boolean payable;
    private boolean late;
    private Boleto boleto;

    public Integer getId() {
        return id;
    }

    public Integer getNumber() {
        return number;
    }

    public Integer getRenegotiation_number() {
        return renegotiation_number;
    }

    public String getPayment_type() {
        return payment_type;
    }

    public Double getActual_payment() {
        return actual_payment;
    }

    public String getPayment_status() {
        return payment_status;
    }

    public String getPayment_method_description() {
        return payment_method_description;
    }

    public boolean isPayable() {
        return payable;
    }

    public String getPayment_due() {
        return payment_due;
    }

    public String getProcess_date() {
        return process_date;
    }

    public Boleto getBoleto() {
        return boleto;
    }

    public String getNumber_description() {
        return number_description;
    }

    public boolean isLate() {
        return late;
    }
}
