package com.valvobex.candeiasandroid.models;

import java.io.Serializable;

/**
 * Read-only payment option for one installment, carrying the payment method id, price and
 * first-due-date text, and payment type. The first due date and its label are kept as plain
 * strings rather than parsed dates. online_debit_info holds the extra details for online debit.
 */
public class Installment implements Serializable {
    private Integer payment_method_id;
    private String price_description;
    private String first_due_date_label;
    private String first_due_date;
    private String payment_type;
    private OnlineDebit online_debit_info;

    public Integer getPayment_method_id() {
        return payment_method_id;
    }

    public String getPrice_description() {
        return price_description;
    }

    public String getFirst_due_date_label() {
        return first_due_date_label;
    }

    public String getFirst_due_date() {
        return first_due_date;
    }

    public String getPayment_type() {
        return payment_type;
    }

    public OnlineDebit getOnline_debit_info() {
        return online_debit_info;
    }
}
