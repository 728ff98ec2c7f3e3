package com.valvobex.candeiasandroid.models;

/**
 * The hotel part of a booking request body: id, name, address and the chosen room.
 */
public class HotelPayload {
    private Integer id;
    private String name;
    private HotelAddress address;
    private RoomPayload room;

    public void setId(Integer id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setAddress(HotelAddress address) {
        this.address = address;
    }

    public void setRoom(RoomPayload room) {
        this.room = room;
    }
}
