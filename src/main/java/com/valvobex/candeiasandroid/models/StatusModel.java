/*
 * Wraps one boolean status and passes its own class to the SerializableEntity constructor.
 */
package com.valvobex.candeiasandroid.models;

public class StatusModel extends SerializableEntity<StatusModel> {

    private boolean status;

    public StatusModel() {
        super(StatusModel.class);
    }

    public boolean getStatus() {
        return status;
    }
}
