/*
 * Keeps one list of RequestRating entries in a single instance built at class load, reachable from
 * anywhere through getInstance.
 */
package com.valvobex.candeiasandroid.singletons;

import com.valvobex.candeiasandroid.models.RequestRating;

import java.util.List;

public class RequestRatingsDataHolder {

    /**
     * Null until setRequestRatings runs. The caller's list is stored as given.
     */
    private List<RequestRating> requestRatings;
    private static final RequestRatingsDataHolder holder = new RequestRatingsDataHolder();

    public List<RequestRating> getRequestRatings() {
        return requestRatings;
    }

    public void setRequestRatings(List<RequestRating> requestRatings) {
        this.requestRatings = requestRatings;
    }

    public static RequestRatingsDataHolder getInstance() {
        return holder;
    }
}
