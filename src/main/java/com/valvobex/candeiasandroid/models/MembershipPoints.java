package com.valvobex.candeiasandroid.models;

import java.io.Serializable;
import java.util.List;

/**
 * Read-only points summary combining a total with a list of per-membership balances.
 */
public class MembershipPoints extends SerializableEntity<MembershipPoints> implements Serializable {
    private Integer total;
    private List<MembershipBalance> memberships;

    public MembershipPoints() {
        super(MembershipPoints.class);
    }

    public Integer getTotal() {
        return total;
    }

    public List<MembershipBalance> getMemberships() {
        return memberships;
    }
}
