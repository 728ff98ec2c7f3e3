/*
 * Holds available and total counts, but only available has a getter.
 */
package com.valvobex.candeiasandroid.models;

import java.io.Serializable;

public class Quota implements Serializable {
    private Integer available;
    private Integer total;

    public Integer getAvailable() {
        return available;
    }
}
