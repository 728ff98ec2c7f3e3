/*
 * Serializable holder of one name string, exposed read-only.
 */
package com.valvobex.candeiasandroid.models;

import java.io.Serializable;

public class Category implements Serializable {
    private String name;

    public String getName() {
        return name;
    }
}
