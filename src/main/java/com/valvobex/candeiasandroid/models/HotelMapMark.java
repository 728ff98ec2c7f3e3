/*
 * Map marker for a hotel, used with the Google Maps clustering utility: it carries a position, a
 * list position, the lowest daily price and a contract label.
 */
package com.valvobex.candeiasandroid.models;

import com.google.android.gms.maps.model.LatLng;
import com.google.maps.android.clustering.ClusterItem;

public class HotelMapMark implements ClusterItem {
    private LatLng latLng;
    private String title;
    private int pos;
    private Double lowestDailyPrice;
    private String contractDisplay;


    /**
     * lowestDailyPrice arrives as a primitive double and is boxed, so it is non-null after
     * construction; only setLowestDailyPrice can make it null.
     */
    public HotelMapMark(LatLng latLng, String title, int pos, double lowestDailyPrice, String contractDisplay) {
        this.latLng = latLng;
        this.title = title;
        this.pos = pos;
        this.lowestDailyPrice = lowestDailyPrice;
        this.contractDisplay = contractDisplay;
    }

    @Override
    public LatLng getPosition() {
        return latLng;
    }

    /**
     * Returns null instead of the stored title, and getSnippet also returns null, so the
     * clustering library receives no title or snippet text.
     */
    @Override
    public String getTitle() {
        return null;
    }

    @Override
    public String getSnippet() {
        return null;
    }

    @Override
    public Float getZIndex() {
        // Every mark reports the same z-index, 0.
        return 0.0f;
    }

    public int getPos() {
        return pos;
    }

    public void setPos(int pos) {
        this.pos = pos;
    }

    public Double getLowestDailyPrice() {
        return lowestDailyPrice;
    }

    public void setLowestDailyPrice(Double lowestDailyPrice) {
        this.lowestDailyPrice = lowestDailyPrice;
    }

    public String getContractDisplay() {
        return contractDisplay;
    }
}
