/*
 * Hotel details attached to a booking, read-only, with helpers that build location and voucher
 * address text from the nested address, and a check that decides whether the check-in notification
 * applies today.
 */
package com.valvobex.candeiasandroid.models;

import com.valvobex.candeiasandroid.util.DateUtils;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

public class HotelBooking implements Serializable {
    private Integer id;
    private String name;
    private String city;
    private Category category;
    private HotelAddress address;
    private Images images;
    private List<Feature> features;
    private String additional_description;
    private Hosting hosting;
    private Integer installment;
    private RoomBooking room;
    private String checkin_online;
    private String checkin_notification;
    private Date checkin_notification_start_date;
    private Date checkin_notification_end_date;

    public Integer getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public RoomBooking getRoom() {
        return room;
    }

    /**
     * Private getter, used only as the fallback in getLocationInfo.
     */
    private String getCity() {
        return city;
    }

    public HotelAddress getAddress() {
        return address;
    }

    /**
     * Uses the address city and state only when both the address and its state code exist;
     * otherwise it falls back to the booking's own city field.
     */
    public String getLocationInfo() {
        return address != null && address.getState_code() != null ?
                address.getCity() + ", " + address.getState_code() : getCity();
    }

    /**
     * Requires a non-null address. Without a state code, the number is added only when present.
     * With a state code, number and district are always appended, as in "Street, 10 - District".
     */
    public String getAddressVoucher() {
        return getAddress().getState_code() == null ?
                getAddress().getStreet() + (getAddress().getNumber() != null ? ", " + getAddress().getNumber() :""):
                getAddress().getStreet() + ", " +getAddress().getNumber() + " - " + getAddress().getDistrict();
    }

    /**
     * Appends state, country and zip, each only when non-null; city "Town", state "ST", country
     * "Country" and zip 12345678 give "Town, ST, Country - 12345678". The zip is printed as a raw
     * integer.
     */
    public String getCityVoucher() {
        String city = getAddress().getCity() + (getAddress().getState_code() != null ? ", " + getAddress().getState_code() : "");
        city += getAddress().getCountry() != null ? ", " + getAddress().getCountry() : "";
        city += getAddress().getZip_code() != null ? " - " + getAddress().getZip_code() : "";
        return city;
    }

    public List<Feature> getFeatures() {
        return features;
    }

    public String getAdditional_description() {
        return additional_description;
    }

    public Hosting getHosting() {
        return hosting;
    }

    public Images getImages() {
        return images;
    }

    public String getCheckin_online() {
        return checkin_online;
    }

    public String getCheckin_notification() {
        return checkin_notification;
    }

    public Date getCheckin_notification_start_date() {
        return checkin_notification_start_date;
    }

    public Date getCheckin_notification_end_date() {
        return checkin_notification_end_date;
    }

    // True when today (at midnight) lies within the notification start and end dates, inclusive
    public boolean displayCheckNotification() {
        boolean displayCheckNotification = false;

        // If either date is missing, the result stays false.
        if(this.checkin_notification_start_date != null && this.checkin_notification_end_date != null) {
            // All three dates are moved to midnight so that only the calendar day counts. With
            // start on day 10 at 15:00, end on day 12 at 08:00 and now on day 12 at 20:00, end
            // equals now after the move, so the result is true; the raw times would have put end
            // before now.
            Date now = DateUtils.setTimeToMidnight(new Date());
            Date start = DateUtils.setTimeToMidnight(this.checkin_notification_start_date);
            Date end = DateUtils.setTimeToMidnight(this.checkin_notification_end_date);

            if(start.before(now) || start.equals(now)) {
                if(end.after(now) || end.equals(now)) {
                    displayCheckNotification = true;
                }
            }
        }

        return displayCheckNotification;
    }
}
