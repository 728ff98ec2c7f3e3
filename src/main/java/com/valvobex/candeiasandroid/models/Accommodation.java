/*
 * Serializable holder of four boxed Integer counts, read through getters only. It is carried as
 * the accomodations field of ClassHotel, and each count stays null until assigned.
 */
package com.valvobex.candeiasandroid.models;

import java.io.Serializable;

public class Accommodation implements Serializable {
    private Integer bathrooms;
    private Integer rooms;
    private Integer single;
    private Integer double_accomodation;

    public Integer getSingle() {
        return single;
    }

    public Integer getDouble_accomodation() {
        return double_accomodation;
    }

    public Integer getBathrooms() {
        return bathrooms;
    }

    public Integer getRooms() {
        return rooms;
    }
}
