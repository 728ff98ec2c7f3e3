package com.valvobex.candeiasandroid.models;

import java.io.Serializable;

public class Deduction implements Serializable {
    private String name;
    private Double percentage;
    private Double amount;
    private Integer id;

    public Integer getId() {
        return id;
    }

    public Double getAmount() {
        return amount;
    }

    /**
     * Builds a label such as 12.5 -> "12,5%" and 10.0 -> "10%", using a comma as the decimal
     * separator.
     */
    public String getPercentageName() {
        // String.valueOf of a null percentage gives "null", which has no dot, so the index 1 read
        // below would fail.
        String[] percentageArray = String.valueOf(percentage).split("\\.");
        // The fraction is dropped only when it parses to zero, so whole numbers show no ",0".
        String decimal = Integer.parseInt(percentageArray[1]) == 0 ? "":",".concat(percentageArray[1]);
        String mask = percentageArray[0] .concat( decimal ).concat("%");
        return mask;
    }
}
