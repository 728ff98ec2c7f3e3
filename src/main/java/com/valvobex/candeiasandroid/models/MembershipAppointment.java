package com.valvobex.candeiasandroid.models;

import java.io.Serializable;

/**
 * Mutable record of a friend referral tied to a login-credential and membership reference, with
 * the friend's name, mobile number and email and a status string. Every field has a matching
 * getter and setter, and the setters store values unchanged.
 */
public class MembershipAppointment extends SerializableEntity<MembershipAppointment> implements Serializable {

    private Integer id;

    private IDModel login_credentials;

    private IDModel membership;

    private String friend_name;

    private String friend_mobile_number;

    private String friend_email;

    private String status;

    public MembershipAppointment() {
        super(MembershipAppointment.class);
    }

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public IDModel getLogin_credentials() {
        return login_credentials;
    }

    public void setLogin_credentials(IDModel login_credentials) {
        this.login_credentials = login_credentials;
    }

    public IDModel getMembership() {
        return membership;
    }

    public void setMembership(IDModel membership) {
        this.membership = membership;
    }

    public String getFriend_name() {
        return friend_name;
    }

    public void setFriend_name(String friend_name) {
        this.friend_name = friend_name;
    }

    public String getFriend_mobile_number() {
        return friend_mobile_number;
    }

    public void setFriend_mobile_number(String friend_mobile_number) {
        this.friend_mobile_number = friend_mobile_number;
    }

    public String getFriend_email() {
        return friend_email;
    }

    public void setFriend_email(String friend_email) {
        this.friend_email = friend_email;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}
