/*
 * Read-only account record with getters only; its values come from whatever builds the object.
 */
package com.valvobex.candeiasandroid.models;

import java.io.Serializable;

/**
 * Bank account used for an online debit payment.
 */
public class OnlineDebit implements Serializable {
    /**
     * bank_number is numeric while agency and account_number are text, which keeps any leading
     * zeros or check digits in those two.
     */
    private Integer bank_number;
    private String bank_name;
    private String agency;
    private String account_number;

    public Integer getBank_number() {
        return bank_number;
    }

    public String getBank_name() {
        return bank_name;
    }

    public String getAgency() {
        return agency;
    }

    public String getAccount_number() {
        return account_number;
    }
}
