/*
 * Shares one list of GuestBooking entries across the app through a single instance created when
 * the class loads.
 */
package com.valvobex.candeiasandroid.singletons;

import com.valvobex.candeiasandroid.models.GuestBooking;

import java.util.List;

public class GuestsDataHolder {

    /**
     * Null before the first setGuests call.
     */
    private List<GuestBooking> guests;
    private static final GuestsDataHolder holder = new GuestsDataHolder();

    public void setGuests(List<GuestBooking> guests) {
        this.guests = guests;
    }

    public List<GuestBooking> getGuests() {
        return guests;
    }

    public static GuestsDataHolder getInstance() {
        return holder;
    }
}
