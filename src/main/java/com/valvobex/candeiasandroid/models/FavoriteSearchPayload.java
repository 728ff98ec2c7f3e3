/*
 * Write-only payload for a saved search, filled through setters and offering no getters:
 * destination and its id, start and end dates as strings, a hotel id, adult and child guest
 * counts, child ages and a credential id.
 */
package com.valvobex.candeiasandroid.models;

import java.io.Serializable;
import java.util.List;

public class FavoriteSearchPayload implements Serializable {
    private Integer id;
    private String destination;
    private String start_date;
    private String end_date;
    private Integer hotel_id;
    private Integer guests;
    private Integer child_guests;
    /**
     * The ages list is stored by reference and is not checked against child_guests, so its length
     * and that count can differ.
     */
    private List<Integer> child_guests_ages;
    private Integer credential_id;
    private Integer destination_id;

    public void setId(Integer id) {
        this.id = id;
    }

    public void setDestination(String destination) {
        this.destination = destination;
    }

    public void setStart_date(String start_date) {
        this.start_date = start_date;
    }

    public void setEnd_date(String end_date) {
        this.end_date = end_date;
    }

    public void setHotel_id(Integer hotel_id) {
        this.hotel_id = hotel_id;
    }

    public void setGuests(Integer guests) {
        this.guests = guests;
    }

    public void setChild_guests(Integer child_guests) {
        this.child_guests = child_guests;
    }

    public void setChild_guests_ages(List<Integer> child_guests_ages) {
        this.child_guests_ages = child_guests_ages;
    }

    public void setCredential_id(Integer credential_id) {
        this.credential_id = credential_id;
    }

    public void setDestination_id(Integer destination_id) {
        this.destination_id = destination_id;
    }
}
