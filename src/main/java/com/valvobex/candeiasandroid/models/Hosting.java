/*
 * Read-only hosting terms of a hotel: the terms text, online-sale info, observations, and pet
 * rules with their prices and limits.
 */
package com.valvobex.candeiasandroid.models;

import java.io.Serializable;

public class Hosting implements Serializable {
    private String terms_and_conditions;
    private String online_sale;
    private String observations;
    /**
     * This is a primitive boolean, so when no value is set it reads false and pets count as not
     * allowed.
     */
    private boolean pet_allowed;
    private String pet_price_description;
    private Double pet_price;
    private String pet_max_description;
    private Integer max_number_pets_allowed;
    /**
     * pet_price and total_price_per_pet are both boxed Doubles; nothing here relates one to the
     * other.
     */
    private Double total_price_per_pet;

    public boolean isPet_allowed() {
        return pet_allowed;
    }

    public String getTerms_and_conditions() {
        return terms_and_conditions;
    }

    public String getOnline_sale() {
        return online_sale;
    }

    public String getObservations() {
        return observations;
    }

    public String getPet_price_description() {
        return pet_price_description;
    }

    public Double getPet_price() {
        return pet_price;
    }

    public String getPet_max_description() {
        return pet_max_description;
    }

    public Integer getMax_number_pets_allowed() {
        return max_number_pets_allowed;
    }

    public Double getTotal_price_per_pet() {
        return total_price_per_pet;
    }
}
