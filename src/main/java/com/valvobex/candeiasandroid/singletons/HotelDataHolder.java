/*
 * Holds one Hotel value in a single shared instance, so getInstance callers read what the last
 * setter stored.
 */
package com.valvobex.candeiasandroid.singletons;

import com.valvobex.candeiasandroid.models.Hotel;

public class HotelDataHolder {

    /**
     * Null until set.
     */
    private Hotel hotelResponse;
    private static final HotelDataHolder holder = new HotelDataHolder();

    public Hotel getHotelResponse() {
        return hotelResponse;
    }

    public void setHotelResponse(Hotel hotelResponse) {
        this.hotelResponse = hotelResponse;
    }

    public static HotelDataHolder getInstance() {
        return holder;
    }
}
