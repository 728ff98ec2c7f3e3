/*
 * Carries a numeric id, a status value and its display string, all read through getters, and is
 * Serializable.
 */
package com.valvobex.candeiasandroid.models;

import java.io.Serializable;

public class Status implements Serializable {
    private Integer id;

    private String status;

    private String status_display;

    public Integer getId() {
        return id;
    }

    public String getStatus() {
        return status;
    }

    public String getStatus_display() {
        return status_display;
    }

}
