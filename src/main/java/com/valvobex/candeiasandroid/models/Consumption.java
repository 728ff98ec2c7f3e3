/*
 * Consumption line tied to a booking, a hotel and a person, with a name, a quantity, a unit value
 * and a total value, all exposed read-only.
 */
package com.valvobex.candeiasandroid.models;

import java.io.Serializable;

public class Consumption extends SerializableEntity<Consumption> implements Serializable {
    private Integer id;
    private String hotel_name;
    private String person_name;
    private Integer booking_id;
    /**
     * A String, not a date type; callers parse it if they need time values.
     */
    private String created_at;
    private String consumption_name;
    private Integer amount;
    private Double unitary_value;
    private Double total_value;

    public Consumption() {
        super(Consumption.class);
    }

    public Integer getId() {
        return id;
    }

    public String getHotel_name() {
        return hotel_name;
    }

    public String getPerson_name() {
        return person_name;
    }

    public Integer getBooking_id() {
        return booking_id;
    }

    public String getCreated_at() {
        return created_at;
    }

    public String getConsumption_name() {
        return consumption_name;
    }

    public Integer getAmount() {
        return amount;
    }

    public Double getUnitary_value() {
        return unitary_value;
    }

    /**
     * Returned as stored: this class does not compute it from amount and unitary_value, so the
     * values can disagree.
     */
    public Double getTotal_value() {
        return total_value;
    }
}
