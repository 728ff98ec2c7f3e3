/*
 * Read-only provider entry for a booking, with a name and an additional_info text.
 */
package com.valvobex.candeiasandroid.models;

import java.io.Serializable;

public class ProviderBooking implements Serializable {
    private String name;
    private String additional_info;

    public String getName() {
        return name;
    }

    public String getAdditional_info() {
        return additional_info;
    }
}
