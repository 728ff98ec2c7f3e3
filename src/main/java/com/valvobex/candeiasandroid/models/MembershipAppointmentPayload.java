package com.valvobex.candeiasandroid.models;

/**
 * Write-only request body for a friend referral, built through setters. Its fields hold a user id
 * and membership id as Integers, plus the friend's name, mobile number and email. No getters
 * exist, so these values cannot be read back through this class.
 */
public class MembershipAppointmentPayload {

    private Integer user_id;

    private Integer membership_id;

    private String friend_name;

    private String friend_mobile_number;

    private String friend_email;

    public void setUser_id(Integer user_id) {
        this.user_id = user_id;
    }

    public void setMembership_id(Integer membership_id) {
        this.membership_id = membership_id;
    }

    public void setFriend_name(String friend_name) {
        this.friend_name = friend_name;
    }

    public void setFriend_mobile_number(String friend_mobile_number) {
        this.friend_mobile_number = friend_mobile_number;
    }

    public void setFriend_email(String friend_email) {
        this.friend_email = friend_email;
    }
}
