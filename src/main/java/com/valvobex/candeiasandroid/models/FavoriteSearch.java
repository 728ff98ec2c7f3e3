/*
 * Read-only saved search: each field has a getter and none has a setter, so a caller reads the
 * destination or hotel, the date range and the guest counts to run the search again.
 */
package com.valvobex.candeiasandroid.models;

import java.io.Serializable;
import java.util.List;

/**
 * A saved hotel search. Dates are yyyy-MM-dd strings; destination_id is null for a search by
 * hotel, which then carries hotel_id.
 */
public class FavoriteSearch extends SerializableEntity<FavoriteSearch> implements Serializable {
    private Integer id;
    private String destination;
    private Integer destination_id;
    private Integer hotel_id;
    /**
     * The dates stay strings; in the yyyy-MM-dd form they sort as text in the same order as the
     * dates, but they must be parsed for any date arithmetic.
     */
    private String start_date;
    private String end_date;
    private Integer guests;
    private Integer child_guests;
    /**
     * child_guests_ages is a list apart from the child_guests count, and nothing in this class
     * ties its size to that count.
     */
    private List<Integer> child_guests_ages;

    public FavoriteSearch() {
        super(FavoriteSearch.class);
    }

    public Integer getId() {
        return id;
    }

    public String getDestination() {
        return destination;
    }

    public Integer getDestination_id() {
        return destination_id;
    }

    public Integer getHotel_id() {
        return hotel_id;
    }

    public String getStart_date() {
        return start_date;
    }

    public String getEnd_date() {
        return end_date;
    }

    public Integer getGuests() {
        return guests;
    }

    public Integer getChild_guests() {
        return child_guests;
    }

    public List<Integer> getChild_guests_ages() {
        return child_guests_ages;
    }
}
