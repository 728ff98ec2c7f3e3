/*
 * Read-only hotel address with three formatters built from the same parts: one with HTML line
 * breaks, one comma-separated for copying, and a short comma list without district or zip.
 */
package com.valvobex.candeiasandroid.models;

import com.valvobex.candeiasandroid.util.StringUtils;

import java.io.Serializable;

public class HotelAddress implements Serializable {
    private String street;
    private String number;
    private String city;
    private String district;
    /**
     * The zip code is an Integer, so leading zeros are not stored; its text form comes from
     * StringUtils.formatCEP.
     */
    private Integer zip_code;
    private String state_code;
    private String country;
    private String latitude;
    private String longitude;
    private String contact_number;
    private Integer contact_number_prefix;

    /**
     * With a state code, joins street, number and the trimmed district, then city and state, then
     * the zip code formatted by StringUtils.formatCEP, with <br/> tags between the groups for HTML
     * display. String.concat throws NullPointerException on a null argument and trim needs a
     * non-null district, so street, number, district, city and state must all be set on this path.
     */
    public String getFullHotelAddressDisplayBreakLine() {
        return getState_code() == null ?
                getStreet() + ", " + getCity():
                getStreet().concat(", ").concat(getNumber()).concat(" - ").concat(getDistrict().trim()).concat("<br/>").concat(getCity()).concat(" - ").concat(getState_code()).concat("<br/>").concat(StringUtils.formatCEP(getZip_code()));
    }

    /**
     * Uses the same parts and null requirements as the line-break form, but with comma separators
     * so the result reads on one line.
     */
    public String getFullHotelAddressToCopyDisplay() {
        return getState_code() == null ?
                getStreet() + ", " + getCity():
                getStreet().concat(", ").concat(getNumber()).concat(" - ").concat(getDistrict().trim()).concat(", ").concat(getCity()).concat(" - ").concat(getState_code()).concat(", ").concat(StringUtils.formatCEP(getZip_code()));
    }

    /**
     * Without a state code, this and both other formatters fall back to street and city only.
     */
    public String getFullHotelAddress() {
        return getState_code() == null ?
                getStreet() + ", " + getCity():
                getStreet() + ", " +getNumber() + ", "+ getCity() + ", " + getState_code();
    }

    public String getStreet() {
        return street;
    }

    public String getState_code() {
        return state_code;
    }

    public String getCity() {
        return city;
    }

    public String getDistrict() {
        return district;
    }

    public Integer getZip_code() {
        return zip_code;
    }

    public String getNumber() {
        return number;
    }

    public String getContact_number() {
        return contact_number;
    }

    public Integer getContact_number_prefix() {
        return contact_number_prefix;
    }

    public String getLongitude() {
        return longitude;
    }

    public String getLatitude() {
        return latitude;
    }

    public String getCountry() {
        return country;
    }
}
