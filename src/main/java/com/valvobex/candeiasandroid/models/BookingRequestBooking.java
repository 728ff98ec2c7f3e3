/*
 * Mutable booking request with a getter and a setter for each of its seven fields: stay dates as
 * Strings, guest counts, a price, and nested hotel and room request objects. It neither extends
 * SerializableEntity nor implements Serializable.
 */
package com.valvobex.candeiasandroid.models;

public class BookingRequestBooking {
    private String start_date;
    private String end_date;
    private Integer adult_guests;
    /**
     * Named child_guests here, while the matching count in Booking is children_guests.
     */
    private Integer child_guests;
    private HotelBookingRequest hotel;
    private RoomBookingRequest room;
    /**
     * Boxed Double, so it stays null until setPrice is called.
     */
    private Double price;

    public String getStart_date() {
        return start_date;
    }

    public void setStart_date(String start_date) {
        this.start_date = start_date;
    }

    public String getEnd_date() {
        return end_date;
    }

    public void setEnd_date(String end_date) {
        this.end_date = end_date;
    }

    public Integer getAdult_guests() {
        return adult_guests;
    }

    public void setAdult_guests(Integer adult_guests) {
        this.adult_guests = adult_guests;
    }

    public Integer getChild_guests() {
        return child_guests;
    }

    public void setChild_guests(Integer child_guests) {
        this.child_guests = child_guests;
    }

    public Double getPrice() {
        return price;
    }

    public void setPrice(Double price) {
        this.price = price;
    }

    public HotelBookingRequest getHotel() {
        return hotel;
    }

    public void setHotel(HotelBookingRequest hotel) {
        this.hotel = hotel;
    }

    public RoomBookingRequest getRoom() {
        return room;
    }

    public void setRoom(RoomBookingRequest room) {
        this.room = room;
    }
}
