/*
 * Serializable cancellation rule; only its active flag, description and fee display format are
 * read through getters.
 */
package com.valvobex.candeiasandroid.models;

import java.io.Serializable;

public class Cancellation implements Serializable {
    /**
     * Primitive, so false when unset.
     */
    private boolean active;
    private String description;
    private String from;
    private String to;
    private String fee_display_format;
    private Double fee;

    public boolean isActive() {
        return active;
    }

    public String getDescription() {
        return description;
    }

    public String getFee_display_format() {
        return fee_display_format;
    }
}
