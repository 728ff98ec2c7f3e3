/*
 * Address record with nine fields that are read through getters only; its constructor passes
 * AddressConsult.class to the SerializableEntity constructor. Gson mapping is shown by the
 * annotation on klass. The other fields carry no annotation, so by default Gson matches them by
 * their own snake_case names, such as postal_code.
 */
package com.valvobex.candeiasandroid.models;

import com.google.gson.annotations.SerializedName;

public class AddressConsult extends SerializableEntity<AddressConsult> {
    private Integer id;
    private String postal_code;
    /**
     * class is a Java keyword and cannot name a field, so the value under the JSON key class is
     * stored in klass and read through getKlass.
     */
    @SerializedName("class")
    private String klass;
    private String description;
    private String street;
    private String neighborhood;
    private String city;
    private String state_code;
    private String state;

    public AddressConsult() {
        super(AddressConsult.class);
    }

    public Integer getId() {
        return id;
    }

    public String getPostal_code() {
        return postal_code;
    }

    public String getKlass() {
        return klass;
    }

    public String getDescription() {
        return description;
    }

    public String getStreet() {
        return street;
    }

    public String getNeighborhood() {
        return neighborhood;
    }

    public String getCity() {
        return city;
    }

    public String getState_code() {
        return state_code;
    }

    public String getState() {
        return state;
    }
}
