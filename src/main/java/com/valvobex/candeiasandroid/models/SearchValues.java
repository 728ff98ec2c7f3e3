/*
 * Mutable bean that keeps the search and booking state as plain fields. Each setter stores the
 * exact reference it is given, and each getter returns it. There are no checks, defaults or
 * copies, so every field reads back as null until its setter has been called.
 */
package com.valvobex.candeiasandroid.models;

import java.util.Date;
import java.util.List;

/**
 * The current search and the choices made from it: dates, destination, guests, the chosen class,
 * the search token, and the booking and policies the booking screens work on.
 */
public class SearchValues {
    /**
     * The stored Date is the caller's own object, so if the caller changes that Date later, the
     * stored value changes too. Nothing here checks that endDate comes after startDate.
     */
    private Date startDate;
    private Date endDate;
    private String destination;
    private Integer hotelID;
    /**
     * Boxed Integer, so a count that was never set reads back as null, not zero. Unboxing it in a
     * caller then throws NullPointerException.
     */
    private Integer guests;
    private Integer childGuests;
    /**
     * Nothing ties the size of this list to childGuests; the two are set independently.
     */
    private List<Integer> childrenAges;
    private AutocompleteEntry autocompleteEntry;
    private String token;
    private ClassHotel classHotel;
    private Booking booking;
    private Policie policie;
    private List<Room> rooms;

    public Date getStartDate() {
        return startDate;
    }

    public void setStartDate(Date startDate) {
        this.startDate = startDate;
    }

    public Date getEndDate() {
        return endDate;
    }

    public void setEndDate(Date endDate) {
        this.endDate = endDate;
    }

    public String getDestination() {
        return destination;
    }

    public void setDestination(String destination) {
        this.destination = destination;
    }

    public void setHotelID(Integer hotelID) {
        this.hotelID = hotelID;
    }

    public Integer getGuests() {
        return guests;
    }

    public void setGuests(Integer guests) {
        this.guests = guests;
    }

    public Integer getChildGuests() {
        return childGuests;
    }

    public void setChildGuests(Integer childGuests) {
        this.childGuests = childGuests;
    }

    public List<Integer> getChildrenAges() {
        return childrenAges;
    }

    /**
     * Keeps the caller's list itself, not a copy, so later additions or removals by the caller
     * show up here.
     */
    public void setChildrenAges(List<Integer> childrenAges) {
        this.childrenAges = childrenAges;
    }

    public AutocompleteEntry getAutocompleteEntry() {
        return autocompleteEntry;
    }

    public void setAutocompleteEntry(AutocompleteEntry autocompleteEntry) {
        this.autocompleteEntry = autocompleteEntry;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public ClassHotel getClassHotel() {
        return classHotel;
    }

    public void setClassHotel(ClassHotel classHotel) {
        this.classHotel = classHotel;
    }

    public Booking getBooking() {
        return booking;
    }

    public void setBooking(Booking booking) {
        this.booking = booking;
    }

    public Policie getPolicie() {
        return policie;
    }

    public void setPolicie(Policie policie) {
        this.policie = policie;
    }

    public List<Room> getRooms() {
        return rooms;
    }

    /**
     * Like childrenAges, the rooms list is held by reference, and null is accepted.
     */
    public void setRooms(List<Room> rooms) {
        this.rooms = rooms;
    }
}
