/*
 * Room within a booking: code and room_class have getters, while id is held without one.
 */
package com.valvobex.candeiasandroid.models;

import java.io.Serializable;

public class RoomBooking implements Serializable {
    private Integer id;
    private String code;
    private ClassHotel room_class;

    public String getCode() {
        return code;
    }

    public ClassHotel getRoom_class() {
        return room_class;
    }
}
