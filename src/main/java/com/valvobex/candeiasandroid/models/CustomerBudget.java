/*
 * Serializable holder of a single contract id, exposed read-only.
 */
package com.valvobex.candeiasandroid.models;

import java.io.Serializable;

public class CustomerBudget implements Serializable {
    private Integer contract_id;


    public Integer getContract_id() {
        return contract_id;
    }
}
