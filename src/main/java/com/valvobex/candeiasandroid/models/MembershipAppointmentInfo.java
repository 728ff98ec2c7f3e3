package com.valvobex.candeiasandroid.models;

import java.io.Serializable;

/**
 * Information about the membership appointment (referral) program, passed on to the next step:
 * a title and a description (HTML) of how referring a friend works.
 */
public class MembershipAppointmentInfo extends SerializableEntity<MembershipAppointmentInfo> implements Serializable {
    private String title;
    private String description;

    public MembershipAppointmentInfo() {
        super(MembershipAppointmentInfo.class);
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }
}
