package com.valvobex.candeiasandroid.models;

/**
 * Request body for a booking request: the requesting user tag, the customer and the booking.
 */
public class PostBookingRequestPayload {
    private String user;
    private CustomerBookingRequest customer;
    private BookingRequestBooking booking;

    public void setUser(String user) {
        this.user = user;
    }

    public void setCustomer(CustomerBookingRequest customer) {
        this.customer = customer;
    }

    public void setBooking(BookingRequestBooking booking) {
        this.booking = booking;
    }
}
