/*
 * Write-only request body for one payment entry: every field is set through its own setter, and
 * the class has no getter, so nothing here reads the values back.
 */
package com.valvobex.candeiasandroid.models;

import java.io.Serializable;

public class PaymentPayload implements Serializable {
    private Integer checkout_item_id;
    private String entry_type;
    /**
     * Boxed fields such as amount and installments stay null until their setters run, rather than
     * defaulting to zero.
     */
    private Double amount;
    private Integer installments;
    /**
     * The due date is kept as text, with no date parsing or format check in this class.
     */
    private String first_due_date;
    private String transaction_type;
    private String payment_type_currency;
    private CreditCardPaymentPayload credit_card;

    public void setCheckout_item_id(Integer checkout_item_id) {
        this.checkout_item_id = checkout_item_id;
    }

    public void setEntry_type(String entry_type) {
        this.entry_type = entry_type;
    }

    public void setAmount(Double amount) {
        this.amount = amount;
    }

    public void setInstallments(Integer installments) {
        this.installments = installments;
    }

    public void setFirst_due_date(String first_due_date) {
        this.first_due_date = first_due_date;
    }

    public void setTransaction_type(String transaction_type) {
        this.transaction_type = transaction_type;
    }

    public void setPayment_type_currency(String payment_type_currency) {
        this.payment_type_currency = payment_type_currency;
    }

    public void setCredit_card(CreditCardPaymentPayload credit_card) {
        this.credit_card = credit_card;
    }
}
