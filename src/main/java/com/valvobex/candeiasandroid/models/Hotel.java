/*
 * Hotel search result carrying identity, images, rating, hosting, prices, stay period, address,
 * features, classes, contract and check-in notification data. Most fields are read-only; only type
 * and favorite_searches have setters. Two helpers build location text from the nested
 * HotelAddress.
 */
package com.valvobex.candeiasandroid.models;

import com.valvobex.candeiasandroid.util.StringUtils;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

public class Hotel extends SerializableEntity<Hotel> implements Serializable {
    /**
     * Starts at 1 for each new instance unless setType changes it.
     */
    private int type = 1;

    private Integer id;
    private String name;
    private String token;
    private String description;

    private Integer guests;
    private Integer child_guests;
    private Images images;
    private Double rating;
    private String rating_description;
    private Hosting hosting;
    private String vacancy_type;
    /**
     * Lowest prices come in current and original_ forms; nothing here compares them or derives one
     * from the other.
     */
    private Double lowest_price;
    private Double lowest_daily_price;
    private Double lowest_daily_price_per_guest;
    private Integer biggest_pax_retaining_price;
    private Double original_lowest_price;
    private Double original_lowest_daily_price;
    private Integer number_of_nights;
    /**
     * The stay dates are kept as unparsed strings, unlike the notification dates below, which are
     * Date objects.
     */
    private String start_date;
    private String end_date;
    private Integer total_guests;
    private String checkin_online;

    private HotelAddress address;
    private List<Feature> features;
    private List<ClassHotel> classes;
    private Contract contract;
    /**
     * Primitive booleans read false when no value is set.
     */
    private boolean search_result_exact_period;
    private boolean is_candeias_hotel;
    private FavoriteSearchHotelSearch favorite_searches;

    private String checkin_notification;
    private Date checkin_notification_start_date;
    private Date checkin_notification_end_date;

    public Hotel() {
        super(Hotel.class);
    }



    public String getRating_description() {
        return rating_description;
    }

    public Integer getId() {
        return id;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public String getToken() {
        return token;
    }

    public Integer getGuests() {
        return guests;
    }

    public Integer getChild_guests() {
        return child_guests;
    }

    public Double getRating() {
        return rating;
    }

    public String getVacancy_type() {
        return vacancy_type;
    }

    public Double getLowest_price() {
        return lowest_price;
    }

    public Double getLowest_daily_price() {
        return lowest_daily_price;
    }

    public Integer getNumber_of_nights() {
        return number_of_nights;
    }

    public String getStart_date() {
        return start_date;
    }

    public String getEnd_date() {
        return end_date;
    }

    public Integer getBiggest_pax_retaining_price() {
        return biggest_pax_retaining_price;
    }

    public Contract getContract() {
        return contract;
    }

    public String getDescription() {
        return description;
    }

    public HotelAddress getAddress() {
        return address;
    }

    public Images getImages() {
        return images;
    }

    public List<Feature> getFeatures() {
        return features;
    }

    public List<ClassHotel> getClasses() {
        return classes;
    }

    public boolean isSearch_result_exact_period() {
        return search_result_exact_period;
    }

    public Integer getTotal_guests() {
        return total_guests;
    }

    public Double getOriginal_lowest_daily_price() {
        return original_lowest_daily_price;
    }

    public Double getOriginal_lowest_price() {
        return original_lowest_price;
    }

    /**
     * Returns an empty string when there is no address. Without a state code, only street and city
     * are joined and the number is dropped. With a state code, street "Street", number "10", city
     * "Town" and state "ST" give "Street, 10, Town, ST". Null parts inside the address print as
     * "null" through string concatenation.
     */
    public String getFullHotelAddress() {
        if (getAddress() == null) { return ""; }
        return getAddress().getState_code() == null ?
                getAddress().getStreet() + ", " + getAddress().getCity():
                getAddress().getStreet() + ", " +getAddress().getNumber() + ", "+ getAddress().getCity() + ", " + getAddress().getState_code();
    }

    /**
     * Unlike getFullHotelAddress, this reads the address field with no null check, so it needs a
     * non-null address. Only the city goes through StringUtils.capitalize; the state code is
     * appended unchanged after a comma.
     */
    public String getLocationInfo() {
        return address.getState_code() != null
                ? StringUtils.capitalize(address.getCity()) + ", " + address.getState_code()
                :  StringUtils.capitalize(address.getCity());
    }

    public Hosting getHosting() {
        return hosting;
    }
    public boolean isIs_candeias_hotel() {
        return is_candeias_hotel;
    }

    public FavoriteSearchHotelSearch getFavorite_searches() {
        return favorite_searches;
    }

    /**
     * Lets callers attach favorite-search data after the hotel has been built.
     */
    public void setFavorite_searches(FavoriteSearchHotelSearch favorite_searches) {
        this.favorite_searches = favorite_searches;
    }

    public Double getLowest_daily_price_per_guest() {
        return lowest_daily_price_per_guest;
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
}
