/*
 * Write-only booking request body: callers fill its fields through setters, and the class has no
 * getters. It carries customer, hotel, room class, stay dates, guest counts and ages, added
 * guests, price, contract identifiers, search token, board description, cancellation policies,
 * hotel details and pet size, plus a fixed user value.
 */
package com.valvobex.candeiasandroid.models;

import java.util.List;

public class PostBookingPayload {

    /**
     * Boxed Integer fields stay null until their setters run, while price and agreed_with_tos are
     * primitives that default to 0.0 and false.
     */
    private Integer customer_id;

    /**
     * guests, adult_guests, child_guests and the size of child_guests_ages are each stored as
     * given; nothing here checks that they agree, for example 2 adults plus 1 child against a
     * guests value of 3.
     */
    private Integer guests;

    private Integer hotel_id;

    private String class_id;

    private Integer adult_guests;

    private Integer child_guests;

    /**
     * Both dates are plain strings, with no parsing or format check in this class.
     */
    private String end_date;

    private String start_date;

    private List<Integer> child_guests_ages;

    private boolean agreed_with_tos;

    private List<GuestPayload> added_guests;

    private Integer responsible_id;

    private double price;

    private String cangooroo_featured_image;

    private Integer contract_id;

    private String contract_number;

    private String contract_serie;

    private String search_token;

    private String board_description;

    private List<Cancellation> policies;

    /**
     * Final and assigned only in the constructor, with no setter, so every instance carries the
     * same fixed user string.
     */
    private final String user;

    private HotelPayload hotel;

    private Integer pet_size;

    public PostBookingPayload(){
        this.user = "candeias.android";
    }

    public void setGuests(Integer guests) {
        this.guests = guests;
    }

    public void setHotel_id(Integer hotel_id) {
        this.hotel_id = hotel_id;
    }

    public void setClass_id(String class_id) {
        this.class_id = class_id;
    }

    public void setCustomer_id(Integer customer_id) {
        this.customer_id = customer_id;
    }

    public void setAgreed_with_tos(boolean agreed_with_tos) {
        this.agreed_with_tos = agreed_with_tos;
    }

    public void setContract_id(Integer contract_id) {
        this.contract_id = contract_id;
    }

    public void setContract_number(String contract_number) {
        this.contract_number = contract_number;
    }

    public void setContract_serie(String contract_serie) {
        this.contract_serie = contract_serie;
    }

    public void setStart_date(String start_date) {
        this.start_date = start_date;
    }

    public void setEnd_date(String end_date) {
        this.end_date = end_date;
    }

    public void setResponsible_id(Integer responsible_id) {
        this.responsible_id = responsible_id;
    }

    /**
     * The list reference is stored as passed, so the caller's list and this payload share one
     * object.
     */
    public void setChild_guests_ages(List<Integer> child_guests_ages) {
        this.child_guests_ages = child_guests_ages;
    }

    public void setAdded_guests(List<GuestPayload> added_guests) {
        this.added_guests = added_guests;
    }

    public void setCangooroo_featured_image(String cangooroo_featured_image) {
        this.cangooroo_featured_image = cangooroo_featured_image;
    }

    public void setPrice(double price) {
        this.price = price;
    }

    public void setAdult_guests(Integer adult_guests) {
        this.adult_guests = adult_guests;
    }

    public void setChild_guests(Integer child_guests) {
        this.child_guests = child_guests;
    }

    public void setSearch_token(String search_token) {
        this.search_token = search_token;
    }

    public void setBoard_description(String board_description) {
        this.board_description = board_description;
    }

    public void setPolicies(List<Cancellation> policies) {
        this.policies = policies;
    }

    public void setHotel(HotelPayload hotel) {
        this.hotel = hotel;
    }

    public void setPet_size(Integer pet_size) {
        this.pet_size = pet_size;
    }
}
