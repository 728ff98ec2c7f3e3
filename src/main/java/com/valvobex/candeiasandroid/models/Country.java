package com.valvobex.candeiasandroid.models;

import java.io.Serializable;

/**
 * A country for foreign guests; its id is sent as the guest's country.
 */
public class Country extends SerializableEntity<Country> implements Serializable {
    private Integer id;
    private String name;

    public Country() {
        super(Country.class);
    }

    public Integer getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
