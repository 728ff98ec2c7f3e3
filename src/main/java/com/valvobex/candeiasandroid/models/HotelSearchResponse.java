/*
 * Holds a hotel search result: counts and lists for each vacancy group, map and filter flags, and
 * one unified list that mixes real hotel cards with placeholder cards, told apart by their type.
 * Most of the logic reads the unified list. getHighestDailyPrice takes prices from it.
 * getFilteredHotels narrows it by contract, price and features, then drops placeholder cards whose
 * group ended up empty. The count helpers tally its available hotel cards. getFilteredHotels also
 * stores the available count it found, so getOnlyHotelsFiltersSize reflects the filter only after
 * that method has run.
 */
package com.valvobex.candeiasandroid.models;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class HotelSearchResponse extends SerializableEntity<HotelSearchResponse>
        implements Serializable {

    /**
     * Card type values compared against Hotel.getType(). The value 1 marks a real hotel card, and
     * any higher value marks one of the placeholder cards built by the factory methods below.
     */
    public static final int HOTEL_CARD_VIEW_TYPE = 1;
    public static final int SUGGESTION_NEXT_PERIOD_CARD_VIEW_TYPE = 2;
    public static final int NOT_AVAILABLE_HOTELS_CARD_VIEW_TYPE = 3;
    public static final int PARTNER_HOTELS_CARD_VIEW_TYPE = 4;
    /**
     * Starts as an empty list so that the methods iterating it work before any setter runs.
     * getHotelsUnifiedList returns this same list rather than a copy, so caller changes show up
     * here.
     */
    private List<Hotel> hotelsUnifiedList = new ArrayList<>();
    private int total_available;
    private int total_next_available;
    private int total_unavailable_hotels;
    private List<Hotel> available_hotels;
    private List<Hotel> next_available_hotels;
    private List<Hotel> unavailable_hotels;
    private List<Hotel> queue_hotels;
    private Integer lat_lng_zoom;
    private List<Feature> all_features;
    private boolean show_map;
    private boolean show_features_filter;
    private boolean display_partner_hotels_button;
    private FavoriteSearchHotelSearch favorite_searches;
    private boolean pesquisa_hotel_especifico;
    private int total_queue_available;
    /**
     * Number of available hotels kept by the last getFilteredHotels call. It stays 0 until that
     * method runs.
     */
    private int onlyHotelsFiltersSize = 0;
    private boolean smoothScrollList = false;

    public HotelSearchResponse() {
        super(HotelSearchResponse.class);
    }

    public List<Hotel> getHotelsUnifiedList() {
        return hotelsUnifiedList;
    }

    public void setHotelsUnifiedList(List<Hotel> hotelsUnifiedList) {
        this.hotelsUnifiedList = hotelsUnifiedList;
    }

    /**
     * The int fields are boxed here, so these Integer getters never return null, and an unset
     * count reads as 0.
     */
    public Integer getTotal_available() {
        return total_available;
    }

    public void setTotal_available(int total_available) {
        this.total_available = total_available;
    }

    public Integer getTotal_next_available() {
        return total_next_available;
    }

    public void setTotal_next_available(int total_next_available) {
        this.total_next_available = total_next_available;
    }

    public Integer getTotal_unavailable_hotels() {
        return total_unavailable_hotels;
    }

    public void setTotal_unavailable_hotels(int total_unavailable_hotels) {
        this.total_unavailable_hotels = total_unavailable_hotels;
    }

    public List<Hotel> getAvailable_hotels() {
        return available_hotels;
    }

    public void setAvailable_hotels(List<Hotel> available_hotels) {
        this.available_hotels = available_hotels;
    }

    public List<Hotel> getNext_available_hotels() {
        return next_available_hotels;
    }

    public void setNext_available_hotels(List<Hotel> next_available_hotels) {
        this.next_available_hotels = next_available_hotels;
    }

    public List<Hotel> getUnavailable_hotels() {
        return unavailable_hotels;
    }

    public void setUnavailable_hotels(List<Hotel> unavailable_hotels) {
        this.unavailable_hotels = unavailable_hotels;
    }

    public boolean isPesquisa_hotel_especifico() {
        return pesquisa_hotel_especifico;
    }

    public void setPesquisa_hotel_especifico(boolean pesquisa_hotel_especifico) {
        this.pesquisa_hotel_especifico = pesquisa_hotel_especifico;
    }

    public int getTotal_queue_available() {
        return total_queue_available;
    }

    public List<Hotel> getQueue_hotels() {
        return queue_hotels;
    }

    public Integer getLat_lng_zoom() {
        return lat_lng_zoom;
    }

    public List<Feature> getAll_features() {
        return all_features;
    }

    public boolean isShow_map() {
        return show_map;
    }

    public boolean isShow_features_filter() {
        return show_features_filter;
    }

    public FavoriteSearchHotelSearch getFavorite_searches() {
        return favorite_searches;
    }

    public void setFavorite_searches(final FavoriteSearchHotelSearch favorite_searches) {
        this.favorite_searches = favorite_searches;
    }

    /**
     * Each call builds a new Hotel whose only set value is its card type. The same pattern is used
     * for the unavailable and partner cards below.
     */
    public Hotel getNextAvailableSuggestionHotelCard() {
        final Hotel nextAvailableSuggestionCard = new Hotel();
        nextAvailableSuggestionCard.setType(SUGGESTION_NEXT_PERIOD_CARD_VIEW_TYPE);
        return nextAvailableSuggestionCard;
    }

    public Hotel getUnavailableHotelCard() {
        final Hotel unavailableHotelCard = new Hotel();
        unavailableHotelCard.setType(NOT_AVAILABLE_HOTELS_CARD_VIEW_TYPE);
        return unavailableHotelCard;
    }

    public Hotel getLoadPartnerHotels() {
        final Hotel partnerHotelsCard = new Hotel();
        partnerHotelsCard.setType(PARTNER_HOTELS_CARD_VIEW_TYPE);
        return partnerHotelsCard;
    }

    /**
     * Returns the largest lowest-daily-price-per-guest in the unified list, skipping entries with
     * no price. With no priced entry it returns 0.0, because Collections.max would throw on an
     * empty list. Example: prices 120.0, none and 95.5 give 120.0.
     */
    public Double getHighestDailyPrice() {
        final List<Double> prices = new ArrayList<>();
        for (final Hotel hotel : hotelsUnifiedList) {
            if (hotel.getLowest_daily_price_per_guest() != null) {
                prices.add(hotel.getLowest_daily_price_per_guest());
            }
        }

        if (prices.size() == 0) {
            return 0.0d;
        } else {
            return Collections.max(prices);
        }
    }

    /**
     * Works in two passes and keeps the unified list's order. The first pass keeps every
     * placeholder card, plus each hotel card that passes the contract, price and feature tests.
     * The second pass drops a group's placeholder card when no kept hotel belongs to that group.
     */
    public List<Hotel> getFilteredHotels(final HotelFilter hotelFilter) {
        final List<Hotel> hotelFilterList = new ArrayList<>();
        int countFilter = 0;
        // This is null when no contract filter is set. That case is handled by the null check
        // below before candeias is compared, so equals is never called on null.
        String candeias = isCandeias(hotelFilter.getContractType());
        for (final Hotel hotel : hotelsUnifiedList) {
            // Placeholder cards skip every test here; the second pass decides whether they stay.
            if (hotel.getType() > HOTEL_CARD_VIEW_TYPE) {
                hotelFilterList.add(hotel);
            } else if (hotelFilter.getContractType() == null
                    || (hotel.isIs_candeias_hotel()
                        && candeias.equals("true"))
                    || ( !hotel.isIs_candeias_hotel()
                         && candeias.equals("false"))) {
                // Hotels without a price are never excluded by the price filter
                boolean popComercial = true;
                if (hotel.getLowest_daily_price_per_guest() != null) {
                    popComercial = hotel.getLowest_daily_price_per_guest() <= hotelFilter.getPrice();
                }
                int sizeFilter = hotelFilter.getSelectedFeatures().size();
                int countFeatures = 0;
                // Counts matching name pairs between the selected features and the hotel's
                // features, comparing names with equals.
                for (final Feature filterFeature : hotelFilter.getSelectedFeatures()) {
                    for (final Feature hotelFeature : hotel.getFeatures()) {
                        if (filterFeature.getName().equals(hotelFeature.getName())) {
                            countFeatures++;
                        }
                    }
                }
                // A hotel passes with no features selected, or when the match count equals the
                // number selected. Example: selecting Pool and Wifi for a hotel listing both gives
                // 2 of 2.
                if (popComercial && (sizeFilter == 0 || countFeatures == sizeFilter)) {
                    hotelFilterList.add(hotel);
                    if (hotel.getVacancy_type().equals("available")) {
                        countFilter++;
                    }
                }
            }
        }

        // The count is stored before the second pass, which removes only placeholder cards, so it
        // is already final here.
        setOnlyHotelsFiltersSize(countFilter);

        final List<Hotel> hotelFilterFilteredList = new ArrayList<>();

        for (final Hotel hotel : hotelFilterList) {
            // Scans the whole first-pass list, not just the cards after this one, so a qualifying
            // hotel anywhere in the list keeps the card.
            if (hotel.getType() == SUGGESTION_NEXT_PERIOD_CARD_VIEW_TYPE) {

                for (final Hotel hotelCard : hotelFilterList) {
                    if (hotelCard.getType() == HOTEL_CARD_VIEW_TYPE
                            && hotelCard.getVacancy_type().equals("next available")) {

                        hotelFilterFilteredList.add(hotel);
                        break;
                    }
                }

            } else if (hotel.getType() == NOT_AVAILABLE_HOTELS_CARD_VIEW_TYPE) {

                for (final Hotel hotelCard : hotelFilterList) {
                    if (hotelCard.getType() == HOTEL_CARD_VIEW_TYPE
                            && hotelCard.getVacancy_type() != null
                        && (hotelCard.getVacancy_type().equals("unavailable")
                            || hotelCard.getVacancy_type()
                                        .equals("queue"))) {

                        hotelFilterFilteredList.add(hotel);
                        break;
                    }
                }

            } else {
                hotelFilterFilteredList.add(hotel);
            }

        }
        return hotelFilterFilteredList;
    }

    private void setOnlyHotelsFiltersSize(final int x) {
        onlyHotelsFiltersSize = x;
    }

    public int getOnlyHotelsFiltersSize() {
        return onlyHotelsFiltersSize;
    }

    /**
     * Counts available hotel cards in the unfiltered unified list. The local variable shadows the
     * field, so the stored filtered count is left unchanged.
     */
    public int getOnlyHotelsFiltersSizeInitial() {
        int onlyHotelsFiltersSize = 0;
        for (final Hotel hotel : hotelsUnifiedList) {
            if (hotel.getType() == HOTEL_CARD_VIEW_TYPE && hotel.getVacancy_type().equals("available")) {
                onlyHotelsFiltersSize++;
            }
        }
        return onlyHotelsFiltersSize;
    }

    /**
     * Returns "true" only for exactly "Candeias", "false" for any other non-null value, and null
     * for null. getFilteredHotels compares against these strings.
     */
    private String isCandeias(final String contractType) {
        if (contractType == null) return null;
        if (contractType.equals("Candeias")) {
            return "true";
        } else {
            return "false";
        }
    }

    /**
     * Returns the 1-based position of the first entry whose contract type equals the literal
     * below, or 0 when none matches. Example: two other hotels followed by a match gives 3, since
     * index reaches 2 and ++index returns 3. Any exception during the walk, such as a
     * NullPointerException from an entry without a contract, also ends in 0.
     */
    public int getPartnerHotelFirstPosition() {
        try {
            int index = 0;
            for (final Hotel hotel : hotelsUnifiedList) {
               if (hotel.getContract().getType().equals("cangooroo")) {
                   return ++index;
               } else {
                   index++;
               }

            }
        } catch (final Exception e) {}
        return 0;
    }

    public boolean isDisplay_partner_hotels_button() {
        return display_partner_hotels_button;
    }

    public boolean isSmoothScrollList() {
        return smoothScrollList;
    }

    public void setSmoothScrollList(final boolean smoothScrollList) {
        this.smoothScrollList = smoothScrollList;
    }
}
