/*
 * Booking record combining dates, guest counts, status texts, payment and invoice details, and
 * nested customer, hotel and provider objects. Fields are exposed read-only through getters, and
 * the constructor passes Booking.class to SerializableEntity. Dates come in two forms:
 * reservation_date and checkin_online_date are java.util.Date, while start_date, end_date and
 * reservation_expiration_date are Strings.
 */
package com.valvobex.candeiasandroid.models;

import java.io.Serializable;
import java.math.BigInteger;
import java.util.Date;

public class Booking extends SerializableEntity<Booking> implements Serializable {
    /**
     * BigInteger holds ids beyond the range of long without overflow.
     */
    private BigInteger id;
    private Date reservation_date;
    private Date checkin_online_date;
    /**
     * Kept as a String, so callers that compare or format stay dates must parse it first.
     */
    private String start_date;
    private String end_date;
    private Integer adult_guests;
    private Integer children_guests;
    private String status;
    private String status_visible;
    private CustomerBooking customer;
    private Payment payment;
    private HotelBooking hotel;
    private ProviderBooking provider;
    private String action;
    private String action_message;
    private String general_info;
    private String reservation_expiration_date;
    private String payment_information;
    /**
     * Primitive int, so it reads 0 when never set, unlike the nullable boxed fields around it; its
     * getter is named getPetSize.
     */
    private int pet_size;
    private Double pet_full_price;
    private Nfse nfse;

    /**
     * Returns the stored Date itself, not a copy, as getReservation_date does, so a caller that
     * mutates it changes this Booking.
     */
    public Date getCheckin_online_date() {
        return checkin_online_date;
    }

    public Booking() {
        super(Booking.class);
    }

    public BigInteger getId() {
        return id;
    }

    public String getStart_date() {
        return start_date;
    }

    public String getEnd_date() {
        return end_date;
    }

    public Integer getAdult_guests() {
        return adult_guests;
    }

    public Integer getChildren_guests() {
        return children_guests;
    }

    public Date getReservation_date() {
        return reservation_date;
    }

    public String getStatus() {
        return status;
    }

    public String getStatus_visible() {
        return status_visible;
    }

    public CustomerBooking getCustomer() {
        return customer;
    }

    public Payment getPayment() {
        return payment;
    }

    public HotelBooking getHotel() {
        return hotel;
    }

    public ProviderBooking getProvider() {
        return provider;
    }

    public String getAction() {
        return action;
    }

    public String getAction_message() {
        return action_message;
    }

    public String getGeneral_info() {
        return general_info;
    }

    public String getReservation_expiration_date() {
        return reservation_expiration_date;
    }

    public String getPayment_information() {
        return payment_information;
    }

    public int getPetSize() {
        return pet_size;
    }

    public Double getPet_full_price() {
        return pet_full_price;
    }

    public Nfse getNfse() {
        return nfse;
    }
}
