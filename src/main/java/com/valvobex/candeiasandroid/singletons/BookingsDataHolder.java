/*
 * Keeps one shared list of Booking objects in an instance created when the class loads. Every
 * caller of getInstance reaches that same list.
 */
package com.valvobex.candeiasandroid.singletons;

import com.valvobex.candeiasandroid.models.Booking;

import java.util.List;

public class BookingsDataHolder {

    /**
     * Null until setBookings runs.
     */
    private List<Booking> bookings;
    private static final BookingsDataHolder holder = new BookingsDataHolder();

    public List<Booking> getbookings() {
        return bookings;
    }

    public void setBookings(List<Booking> bookings) {
        this.bookings = bookings;
    }

    public static BookingsDataHolder getInstance() {
        return holder;
    }
}
