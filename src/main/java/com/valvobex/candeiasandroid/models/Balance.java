/*
 * Serializable wrapper for a single boxed Integer total, null until assigned.
 */
package com.valvobex.candeiasandroid.models;

import java.io.Serializable;

public class Balance implements Serializable {
    private Integer total;

    public Integer getTotal() {
        return total;
    }
}
