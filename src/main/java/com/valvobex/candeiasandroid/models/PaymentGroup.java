/*
 * Read-only payment group holding an amount, an installment count, card details and a transaction,
 * exposed only through getters.
 */
package com.valvobex.candeiasandroid.models;

import com.valvobex.candeiasandroid.util.StringUtils;

import java.io.Serializable;

public class PaymentGroup implements Serializable {
    private Integer id;
    private Double amount;
    private Integer installments;
    private String unicode;
    private CreditCardPayment credit_card;
    private TransactionCheckout transaction;

    public Integer getId() {
        return id;
    }

    public Double getAmount() {
        return amount;
    }

    public Integer getInstallments() {
        return installments;
    }

    /**
     * A null unicode gives null; otherwise the stored code is prefixed with a backslash-u escape
     * marker and the combined text is passed to StringUtils.decodeUnicode.
     */
    public String getUnicodeFormatted() {
        if (unicode == null)
            return null;
        return StringUtils.decodeUnicode("\\u" + unicode);
    }

    public CreditCardPayment getCredit_card() {
        return credit_card;
    }

    public TransactionCheckout getTransaction() {
        return transaction;
    }
}
