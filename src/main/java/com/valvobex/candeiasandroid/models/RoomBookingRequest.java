/*
 * Request wrapper that nests a single room class request under room_class, with a getter and a
 * setter.
 */
package com.valvobex.candeiasandroid.models;

public class RoomBookingRequest {
    private RoomClassBookingRequest room_class;

    public RoomClassBookingRequest getRoom_class() {
        return room_class;
    }

    public void setRoom_class(RoomClassBookingRequest room_class) {
        this.room_class = room_class;
    }
}
