package com.valvobex.candeiasandroid.models;

import java.io.Serializable;
import java.util.Date;

/**
 * A free daily invitation: how many dailies, for how many guests, in which class, and until when.
 * code identifies it when it is applied to a booking.
 */
public class FreeDaily implements Serializable {
    private String code;
    private Date valid_until;
    private Integer guests;
    private Integer daily;
    private String class_name;

    public String getCode() {
        return code;
    }

    public Date getValid_until() {
        return valid_until;
    }

    public Integer getGuests() {
        return guests;
    }

    public Integer getDaily() {
        return daily;
    }

    public String getClass_name() {
        return class_name;
    }
}
