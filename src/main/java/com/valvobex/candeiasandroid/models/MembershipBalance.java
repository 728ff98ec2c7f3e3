package com.valvobex.candeiasandroid.models;

import java.io.Serializable;

/**
 * Read-only balance entry for one membership: id, series, number, a Balance, display text, and an
 * extract flag that reads false when unset.
 */
public class MembershipBalance implements Serializable {
    private Integer id;
    private String series;
    private Integer number;
    private Balance balance;
    private String membership_display;
    private boolean extract;

    public Integer getId() {
        return id;
    }

    public String getSeries() {
        return series;
    }

    public Integer getNumber() {
        return number;
    }

    public Balance getBalance() {
        return balance;
    }

    public String getMembership_display() {
        return membership_display;
    }

    public boolean isExtract() {
        return extract;
    }
}
