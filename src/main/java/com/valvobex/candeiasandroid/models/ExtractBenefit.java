/*
 * Read-only entry of a benefit statement: an entry type code and its description, display texts, a
 * balance, an expiry date, a status, guest and daily counts, and the list of hotels tied to the
 * entry.
 */
package com.valvobex.candeiasandroid.models;

import java.io.Serializable;
import java.util.List;

public class ExtractBenefit extends SerializableEntity<ExtractBenefit> implements Serializable {
    private Integer id;
    private String entry_type;
    private String entry_type_description;
    private String description;
    private String sub_title;
    private String balance_display;
    private String expiration_date;
    private String status;
    /**
     * guests and daily are boxed Integers, so an absent value reads as null, not zero.
     */
    private Integer guests;
    private Integer daily;
    private List<HotelFreeDaily> hotels;

    /**
     * The constructor is protected, so outside the package and subclasses, instances come only
     * from reflection or deserialization; it passes its own class to SerializableEntity.
     */
    protected ExtractBenefit() {
        super(ExtractBenefit.class);
    }

    public Integer getId() {
        return id;
    }

    public String getEntry_type() {
        return entry_type;
    }

    public String getDescription() {
        return description;
    }

    public String getSub_title() {
        return sub_title;
    }

    public String getEntry_type_description(){return entry_type_description;}

    public String getBalance_display() {
        return balance_display;
    }

    public String getExpiration_date() {
        return expiration_date;
    }

    public String getStatus() {
        return status;
    }

    public Integer getGuests() {
        return guests;
    }

    public Integer getDaily() {
        return daily;
    }

    public List<HotelFreeDaily> getHotels() {
        return hotels;
    }
}
