package com.valvobex.candeiasandroid.models;

import java.io.Serializable;

/**
 * The person behind a contract's member, by id and name.
 */
public class PersonPolicie implements Serializable {
    private Integer id;
    private String name;

    public Integer getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
