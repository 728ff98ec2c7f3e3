/*
 * Serializable set of seven phone strings, each with a getter and a setter, used as the
 * contact_info of Customer. Setters store values exactly as given, with no formatting or
 * validation. phone_display is its own stored field and is not derived from the other numbers.
 */
package com.valvobex.candeiasandroid.models;

import java.io.Serializable;

public class ContactInfo implements Serializable {
    /**
     * Set on its own; changing mobile or any other number never updates this display text.
     */
    private String phone_display;
    private String mobile;
    private String mobile_alternative;
    private String home_phone;
    private String home_phone_alternative;
    private String commercial_phone;
    /**
     * Like the other numbers, it is null until set, and none of the setters cross-check other
     * fields.
     */
    private String international_phone;

    public String getPhone_display() {
        return phone_display;
    }

    public String getMobile() {
        return mobile;
    }

    public String getMobile_alternative() {
        return mobile_alternative;
    }

    public String getHome_phone() {
        return home_phone;
    }

    public String getHome_phone_alternative() {
        return home_phone_alternative;
    }

    public String getCommercial_phone() {
        return commercial_phone;
    }

    public String getInternational_phone() {
        return international_phone;
    }

    public void setInternational_phone(String international_phone) {
        this.international_phone = international_phone;
    }

    public void setPhone_display(String phone_display) {
        this.phone_display = phone_display;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public void setMobile_alternative(String mobile_alternative) {
        this.mobile_alternative = mobile_alternative;
    }

    public void setHome_phone(String home_phone) {
        this.home_phone = home_phone;
    }

    public void setHome_phone_alternative(String home_phone_alternative) {
        this.home_phone_alternative = home_phone_alternative;
    }

    public void setCommercial_phone(String commercial_phone) {
        this.commercial_phone = commercial_phone;
    }
}
