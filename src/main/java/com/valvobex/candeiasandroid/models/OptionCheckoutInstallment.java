package com.valvobex.candeiasandroid.models;

import java.io.Serializable;

/**
 * One installment choice of a checkout option: the number of installments and the amount of each.
 */
public class OptionCheckoutInstallment implements Serializable {
    private Integer installments;
    private Double amount;

    public Integer getInstallments() {
        return installments;
    }

    public Double getAmount() {
        return amount;
    }
}
