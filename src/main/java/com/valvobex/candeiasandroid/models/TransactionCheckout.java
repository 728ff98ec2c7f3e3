/*
 * Serializable checkout result with a first due date kept as a string, a transaction date as a
 * java.util.Date, a boleto number and processor code, and a nested QRCode, each with a matching
 * getter.
 */
package com.valvobex.candeiasandroid.models;

import java.io.Serializable;
import java.util.Date;

public class TransactionCheckout implements Serializable {

    private String first_due_date;

    private Date transaction_date;

    private Integer boleto_number;

    private String boleto_processor_code;

    private QRCode qr_code;

    public String getFirst_due_date() {
        return first_due_date;
    }

    public Date getTransaction_date() {
        return transaction_date;
    }

    public Integer getBoleto_number() {
        return boleto_number;
    }

    public String getBoleto_processor_code() {
        return boleto_processor_code;
    }

    public QRCode getQr_code() {
        return qr_code;
    }
}
