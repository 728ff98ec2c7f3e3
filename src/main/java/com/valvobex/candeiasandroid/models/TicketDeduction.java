/*
 * Serializable record of nine fields describing a deduction line; only the name and amount have
 * getters, and the remaining seven have no accessor in this class.
 */
package com.valvobex.candeiasandroid.models;

import java.io.Serializable;

public class TicketDeduction implements Serializable {
    private Integer amount;

    private String format;

    private Integer check_benefit_balance_id;

    private boolean editable;

    private Integer id;

    private String name;

    private Double total_price;

    private String type;

    private Double unitary_amount;

    public String getName() {
        return name;
    }

    public Integer getAmount() {
        return amount;
    }
}
