/*
 * Read-only price quote for a stay: total, bonifications, a daily breakdown list, guest count,
 * installment limit and the start and end dates as text.
 */
package com.valvobex.candeiasandroid.models;

import java.io.Serializable;
import java.util.List;

public class Price implements Serializable {
    private Double total;
    private Bonification bonifications;
    /**
     * max_allowed_installments is a nullable Integer, so it must be checked for null before it is
     * unboxed as a limit.
     */
    private Integer max_allowed_installments;
    private List<Daily> daily;
    private Integer guests;
    private Integer biggest_pax_retaining_price;
    /**
     * Dates are kept as strings, with no parsing here.
     */
    private String start_date;
    private String end_date;

    public Double getTotal() {
        return total;
    }

    public Bonification getBonifications() {
        return bonifications;
    }

    public Integer getMax_allowed_installments() {
        return max_allowed_installments;
    }

    public List<Daily> getDaily() {
        return daily;
    }

    public Integer getGuests() {
        return guests;
    }

    public Integer getBiggest_pax_retaining_price() {
        return biggest_pax_retaining_price;
    }

    public String getStart_date() {
        return start_date;
    }

    public String getEnd_date() {
        return end_date;
    }
}
