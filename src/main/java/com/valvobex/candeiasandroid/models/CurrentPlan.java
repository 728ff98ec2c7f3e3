/*
 * Membership plan state with the membership as an IDModel, lists of unpaid and paid
 * InstallmentPlan entries, a collector string and two flags, all read-only. The constructor passes
 * CurrentPlan.class to SerializableEntity.
 */
package com.valvobex.candeiasandroid.models;

import java.util.List;

public class CurrentPlan extends SerializableEntity<CurrentPlan> {
    private IDModel membership;
    private List<InstallmentPlan> unpaid_installments;
    private List<InstallmentPlan> paid_installments;
    private String collector;
    /**
     * Both flags are primitive, so they read false when unset.
     */
    private boolean has_charging;
    private boolean payable;

    public CurrentPlan() {
        super(CurrentPlan.class);
    }

    public IDModel getMembership() {
        return membership;
    }

    public List<InstallmentPlan> getUnpaid_installments() {
        return unpaid_installments;
    }

    public List<InstallmentPlan> getPaid_installments() {
        return paid_installments;
    }

    public boolean isHas_charging() {
        return has_charging;
    }

    public String getCollector() {
        return collector;
    }

    public boolean isPayable() {
        return payable;
    }
}
