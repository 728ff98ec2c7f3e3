package com.valvobex.candeiasandroid.models;

/**
 * The room class of a booking request, by id.
 */
public class RoomClassBookingRequest {
    private String id;

    public void setId(String id) {
        this.id = id;
    }
}
