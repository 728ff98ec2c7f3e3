package com.valvobex.candeiasandroid.singletons;

import com.valvobex.candeiasandroid.models.Booking;

/**
 * Process-wide holder for the booking being shown; it is null until setBooking is called.
 */
public class BookingDataHolder {

    private Booking booking;
    private static final BookingDataHolder holder = new BookingDataHolder();

    public Booking getBooking() {
        return booking;
    }

    public void setBooking(Booking booking) {
        this.booking = booking;
    }

    public static BookingDataHolder getInstance() {
        return holder;
    }
}
