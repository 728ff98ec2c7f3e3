package com.valvobex.candeiasandroid.models;

import java.io.Serializable;
import java.util.List;

/**
 * The free dailies a budget can use: their count (amount) and the invitations themselves.
 */
public class FreeDailyDeduction implements Serializable {
    private Integer amount;
    private List<FreeDaily> free_daily;

    public Integer getAmount() {
        return amount;
    }

    public List<FreeDaily> getFree_daily() {
        return free_daily;
    }
}
