package com.valvobex.candeiasandroid.models;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One suggestion of the destination search: the text shown, and the destination id or hotel id it
 * stands for (either may be null).
 */
public class AutocompleteEntry extends SerializableEntity<AutocompleteEntry> implements Serializable {
    private Integer id;
    private Integer hotel_id;
    private String value;

    public AutocompleteEntry() {
        super(AutocompleteEntry.class);
    }

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public Integer getHotel_id() {
        return hotel_id;
    }

    public void setHotel_id(Integer hotel_id) {
        this.hotel_id = hotel_id;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    /**
     * The AutoCompleteTextView writes this text into the field when a suggestion is picked.
     */
    @Override
    public String toString() {
        return value;
    }

    public static class Builder {

        /**
         * Reads the suggestions from the "data" array of the autocomplete response.
         */
        public static ArrayList<AutocompleteEntry> fromJson(JSONObject response) throws JSONException {
            return new AutocompleteEntry().buildListFromJson(response.getJSONArray("data"));
        }
    }
}
