/*
 * Keeps the last HotelSearchResponse in one instance created at class load and shared by all
 * getInstance callers.
 */
package com.valvobex.candeiasandroid.singletons;

import com.valvobex.candeiasandroid.models.HotelSearchResponse;

public class HotelsDataHolder {

    /**
     * Null until setHotelSearchResponse runs. Each call overwrites the earlier value.
     */
    private HotelSearchResponse hotelSearchResponse;
    private static final HotelsDataHolder holder = new HotelsDataHolder();

    public HotelSearchResponse getHotelSearchResponse() {
        return hotelSearchResponse;
    }

    public void setHotelSearchResponse(HotelSearchResponse hotelSearchResponse) {
        this.hotelSearchResponse = hotelSearchResponse;
    }

    public static HotelsDataHolder getInstance() {
        return holder;
    }
}
