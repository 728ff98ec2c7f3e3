package com.valvobex.candeiasandroid.models;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Filters chosen on the hotel list: contract type, top daily price and the features a hotel must
 * have.
 */
public class HotelFilter implements Serializable {
    private String contractType;
    private Double price;
    private ArrayList<Feature> selectedFeatures;

    public HotelFilter(String contractType, Double price, ArrayList<Feature> selectedFeatures) {
        this.contractType = contractType;
        this.price = price;
        this.selectedFeatures = selectedFeatures;
    }

    public String getContractType() {
        return contractType;
    }

    public Double getPrice() {
        return price;
    }

    public ArrayList<Feature> getSelectedFeatures() {
        return selectedFeatures;
    }
}
