package com.valvobex.candeiasandroid.models;

/**
 * The hotel of a booking request, by id.
 */
public class HotelBookingRequest {
    private Integer id;

    public void setId(Integer id) {
        this.id = id;
    }
}
