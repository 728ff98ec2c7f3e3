/*
 * Serializable wrapper that nests one room class payload under room_class, with a getter and a
 * setter.
 */
package com.valvobex.candeiasandroid.models;

import java.io.Serializable;

public class RoomPayload implements Serializable {
    private RoomClassPayload room_class;

    public RoomClassPayload getRoom_class() {
        return room_class;
    }

    public void setRoom_class(RoomClassPayload room_class) {
        this.room_class = room_class;
    }
}
