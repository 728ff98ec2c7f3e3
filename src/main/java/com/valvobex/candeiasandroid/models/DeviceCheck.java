/*
 * Response holder for a single token that passes its own class to the SerializableEntity
 * constructor.
 */
package com.valvobex.candeiasandroid.models;

public class DeviceCheck extends SerializableEntity<DeviceCheck> {
    private String token;

    public DeviceCheck() {
        super(DeviceCheck.class);
    }

    public String getToken() {
        return token;
    }

}
