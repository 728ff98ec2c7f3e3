package com.valvobex.candeiasandroid.models;

import java.io.Serializable;

/**
 * The room class sent in a booking body, by id and name.
 */
public class RoomClassPayload implements Serializable {
    private String id;
    private String name;

    public void setId(String id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }
}
