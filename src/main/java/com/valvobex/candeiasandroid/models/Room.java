/*
 * Read-only room reference with an Integer id and a text code.
 */
package com.valvobex.candeiasandroid.models;

import java.io.Serializable;

public class Room implements Serializable {
    private Integer id;
    private String code;

    public Integer getId() {
        return id;
    }

    public String getCode() {
        return code;
    }
}
