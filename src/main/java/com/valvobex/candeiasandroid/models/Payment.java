package com.valvobex.candeiasandroid.models;

import java.io.Serializable;
import java.math.BigDecimal;

public class Payment implements Serializable {
    private Integer invoice_id;
    private Double price;
    private Integer ticket_total;
    private Double ticket_value;
    private Double credit_value;
    private Integer deduction_id;
    private Double deduction;
    private Double balance;
    private Double deduction_percentage;
    private FreeDaily free_daily;

    public Integer getInvoice_id() {
        return invoice_id;
    }

    public Double getPrice() {
        return price;
    }

    public Integer getTicket_total() {
        return ticket_total;
    }

    public Double getTicket_value() {
        return ticket_value;
    }

    public Double getCredit_value() {
        return credit_value;
    }

    public Integer getDeduction_id() {
        return deduction_id;
    }

    public Double getDeduction() {
        return deduction;
    }

    public String getPercentageName() {
        // Formats the percentage as text with a comma decimal mark, for example 12.5 becomes
        // "12,5%" and 10.0 becomes "10%". A null percentage gives an empty text.
        if (deduction_percentage == null)
            return "";
        String[] parts = BigDecimal.valueOf(deduction_percentage).stripTrailingZeros().toPlainString().split("\\.");
        String decimal = "";
        // Numbers that Double prints in exponent form, such as 1.0E-4, are written out in plain form;
        // a fractional part is only present when it is not zero.
        if (parts.length > 1)
            decimal = "," + parts[1];
        return parts[0] + decimal + "%";
    }

    public FreeDaily getFree_daily() {
        return free_daily;
    }
}
