/*
 * Request body listing guests for a booking, with flags for child-age validation and online
 * check-in.
 */
package com.valvobex.candeiasandroid.models;

import java.util.List;

public class PostBookingGuestsPayload {

    private boolean validate_children_age;
    private boolean checkin_online;
    private List<GuestPayload> guests;

    /**
     * Sets checkin_online to false, the value a boolean field already has by default;
     * validate_children_age also starts false.
     */
    public PostBookingGuestsPayload() {
        this.checkin_online = false;
    }

    public void setCheckin_online(boolean checkin_online) {
        this.checkin_online = checkin_online;
    }

    public boolean isValidate_children_age() {
        return validate_children_age;
    }

    public void setValidate_children_age(boolean validate_children_age) {
        this.validate_children_age = validate_children_age;
    }

    public List<GuestPayload> getGuests() {
        return guests;
    }

    /**
     * Stores the given list reference itself, so later changes to that list show through this
     * payload.
     */
    public void setGuests(List<GuestPayload> guests) {
        this.guests = guests;
    }
}
