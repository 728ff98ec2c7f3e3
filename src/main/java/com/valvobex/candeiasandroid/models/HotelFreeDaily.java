package com.valvobex.candeiasandroid.models;

import java.io.Serializable;

/**
 * A hotel and room class where a free daily applies.
 */
public class HotelFreeDaily implements Serializable {
    private String name;
    private String class_name;

    public String getName() {
        return name;
    }

    public String getClass_name() {
        return class_name;
    }
}
