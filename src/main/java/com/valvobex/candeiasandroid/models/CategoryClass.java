/*
 * Same shape as Category; the category field of ClassHotel uses this type.
 */
package com.valvobex.candeiasandroid.models;

import java.io.Serializable;

public class CategoryClass implements Serializable {
    private String name;

    public String getName() {
        return name;
    }
}
