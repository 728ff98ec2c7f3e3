/*
 * Minimal read-only guest person record exposing an id and a name.
 */
package com.valvobex.candeiasandroid.models;

public class PersonGuestResult {
    private Integer id;
    private String name;

    public Integer getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
