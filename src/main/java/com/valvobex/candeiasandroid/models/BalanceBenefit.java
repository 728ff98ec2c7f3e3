/*
 * Benefit entry with a Double amount, a Double balance, a list of ExtractBenefit entries and three
 * preformatted display strings. It extends SerializableEntity, passing its own class upward, and
 * also implements Serializable.
 */
package com.valvobex.candeiasandroid.models;

import java.io.Serializable;
import java.util.List;

public class BalanceBenefit extends SerializableEntity<BalanceBenefit> implements Serializable {
    private Integer id;
    private String name;
    private Double amount;
    private Double balance;
    /**
     * Null until assigned; nothing here defaults it to an empty list, so callers that iterate it
     * should check for null first.
     */
    private List<ExtractBenefit> extract;
    private String balance_display_info;
    private String balance_display_additional_info;
    private String free_daily_message;



    public Integer getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public Double getAmount() {
        return amount;
    }

    public List<ExtractBenefit> getExtract() {
        return extract;
    }

    public BalanceBenefit() {
        super(BalanceBenefit.class);
    }

    public String getBalance_display_info() {
        return balance_display_info;
    }

    public String getBalance_display_additional_info() {
        return balance_display_additional_info;
    }

    public String getFree_daily_message() {
        return free_daily_message;
    }

    public Double getBalance() {
        return balance;
    }

    /**
     * balance is the only field with a setter, so it is the one value shown code can change after
     * construction; amount has no setter.
     */
    public void setBalance(Double balance) {
        this.balance = balance;
    }
}
