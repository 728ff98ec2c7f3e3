/*
 * Mutable address record with a getter and a setter for each of its nine fields, so a screen can
 * read an address, change single fields and hand the same object back. Any field may be null until
 * it is set, and nothing here checks the type value or that state and state_initials agree.
 */
package com.valvobex.candeiasandroid.models;

import java.io.Serializable;

/**
 * A customer's address. type is "nacional" or "internacional"; the whole object is sent back as
 * JSON when the address is edited.
 */
public class CustomerAddress implements Serializable {
    private String type;
    /**
     * zip_code is an Integer, so a postal code stored here loses any leading zero, and a code
     * written with separators or letters cannot be held at all.
     */
    private Integer zip_code;
    private String street;
    /**
     * number is text, not an integer, so house numbers with letters or other characters fit.
     */
    private String number;
    private String complement;
    private String district;
    private String city;
    private String state;
    private String state_initials;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public Integer getZip_code() {
        return zip_code;
    }

    public void setZip_code(Integer zip_code) {
        this.zip_code = zip_code;
    }

    public String getStreet() {
        return street;
    }

    public void setStreet(String street) {
        this.street = street;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public String getComplement() {
        return complement;
    }

    public void setComplement(String complement) {
        this.complement = complement;
    }

    public String getDistrict() {
        return district;
    }

    public void setDistrict(String district) {
        this.district = district;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getState_initials() {
        return state_initials;
    }

    public void setState_initials(String state_initials) {
        this.state_initials = state_initials;
    }
}
