/*
 * Read-only guest of a booking: personal data, several document fields chosen by document_type,
 * the online check-in confirmation and the booking id, plus an age derived from the birth-date
 * string.
 */
package com.valvobex.candeiasandroid.models;

import com.valvobex.candeiasandroid.util.DateUtils;

import java.io.Serializable;
import java.math.BigInteger;

public class GuestBooking extends SerializableEntity<GuestBooking> implements Serializable{
    private Integer id;
    private String name;
    private String birth_date;
    private Integer customer_id;
    /**
     * The confirmation is held as a string, so callers compare text rather than test a boolean.
     */
    private String confirmed_checkin_online;
    private String guest_type;
    private String document_type;
    private String cpf;
    private String rg;
    private String birth_certificate_number;
    private String document_foreign;
    private String phone;
    private String gender;
    private BigInteger booking_id;

    public GuestBooking() {
        super(GuestBooking.class);
    }

    public Integer getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getBirth_date() {
        return birth_date;
    }

    public Integer getCustomer_id() {
        return customer_id;
    }

    public String getConfirmed_checkin_online() {
        return confirmed_checkin_online;
    }

    public String getGuest_type() {
        return guest_type;
    }

    public String getDocument_type() {
        return document_type;
    }

    public String getCpf() {
        return cpf;
    }

    public String getRg() {
        return rg;
    }

    public String getBirth_certificate_number() {
        return birth_certificate_number;
    }

    public String getDocument_foreign() {
        return document_foreign;
    }

    public String getPhone() {
        return phone;
    }

    public String getGender() {
        return gender;
    }

    public BigInteger getBooking_id() {
        return booking_id;
    }

    /**
     * Parses birth_date with DateUtils.stringDateToDate and passes the result to
     * DateUtils.calculateAge. Any exception thrown along the way is caught and turned into null,
     * so callers must treat a null age as unknown, not as zero.
     */
    public Integer getAge() {
        try {
            return DateUtils.calculateAge(DateUtils.stringDateToDate(getBirth_date()));
        } catch (Exception e) {
            return null;
        }
    }
}
