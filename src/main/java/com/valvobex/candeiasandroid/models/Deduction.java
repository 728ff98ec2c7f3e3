package com.valvobex.candeiasandroid.models;

import java.io.Serializable;
import java.math.BigDecimal;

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
        // An amount-only deduction has a null percentage and gets an empty label.
        if (percentage == null) return "";
        String[] percentageArray = BigDecimal.valueOf(percentage).stripTrailingZeros().toPlainString().split("\\.");
        // A zero fraction is stripped, so whole numbers show no ",0".
        String decimal = percentageArray.length > 1 ? ",".concat(percentageArray[1]) : "";
        String mask = percentageArray[0] .concat( decimal ).concat("%");
        return mask;
    }
}
