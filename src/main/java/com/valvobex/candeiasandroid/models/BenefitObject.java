package com.valvobex.candeiasandroid.models;

import java.io.Serializable;

/**
 * The benefit a membership grants; format tells how its amount is shown ("decimal" or other).
 */
public class BenefitObject implements Serializable {
    private String name;
    private String format;

    public String getName() {
        return name;
    }

    public String getFormat() {
        return format;
    }
}
