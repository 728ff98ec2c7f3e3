/*
 * Room class of a hotel with name, capacity, category, accommodation counts, features, rooms,
 * prices, images and description, all read-only through getters.
 */
package com.valvobex.candeiasandroid.models;

import java.io.Serializable;
import java.util.List;

public class ClassHotel extends SerializableEntity<ClassHotel> implements Serializable {
    /**
     * A String id, unlike the Integer ids of most other models.
     */
    private String id;
    private String name;
    private Integer max_guests;
    private CategoryClass category;
    private Accommodation accomodations;
    private List<Feature> features;
    private List<Room> rooms;
    private List<Price> price;
    private Images images;
    private String description;

    /**
     * The constructor is private, so no other class can call new ClassHotel(); instances come only
     * from inside this class or through reflection.
     */
    private ClassHotel() {
        super(ClassHotel.class);
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public Integer getMax_guests() {
        return max_guests;
    }

    public CategoryClass getCategory() {
        return category;
    }

    public Accommodation getAccomodations() {
        return accomodations;
    }

    public List<Feature> getFeatures() {
        return features;
    }

    public List<Room> getRooms() {
        return rooms;
    }

    public List<Price> getPrice() {
        return price;
    }

    public Images getImages() {
        return images;
    }

    public String getDescription() {
        return description;
    }
}
