/*
 * Request body with a settable list of Integers named consumptions and no getter.
 */
package com.valvobex.candeiasandroid.models;

import java.util.List;

public class ConsumptionPayload {
    private List<Integer> consumptions;

    public void setConsumptions(List<Integer> consumptions) {
        this.consumptions = consumptions;
    }
}
