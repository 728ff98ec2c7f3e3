/*
 * Serializable record exposing a type string and a contract_display_info string through getters.
 */
package com.valvobex.candeiasandroid.models;

import java.io.Serializable;

public class Contract implements Serializable {
    private String type;
    private String contract_display_info;

    public String getContract_display_info() {
        return contract_display_info;
    }

    public String getType() {
        return type;
    }
}
