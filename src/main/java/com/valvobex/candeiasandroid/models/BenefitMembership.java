/*
 * Membership link to a benefit: an id, an Integer amount, a complement string and a nested
 * BenefitObject, all exposed read-only.
 */
package com.valvobex.candeiasandroid.models;

import java.io.Serializable;

public class BenefitMembership implements Serializable {
    private Integer id;
    private Integer amount;
    /**
     * Stored as a boxed Integer, not a date type, so any conversion happens in calling code.
     */
    private Integer usable_until;
    private String complement;
    private BenefitObject benefit;

    public Integer getId() {
        return id;
    }

    public Integer getAmount() {
        return amount;
    }

    public Integer getUsable_until() {
        return usable_until;
    }

    public String getComplement() {
        return complement;
    }

    public BenefitObject getBenefit() {
        return benefit;
    }
}
