/*
 * Serializable holder of one string, linha_digitavel, exposed read-only.
 */
package com.valvobex.candeiasandroid.models;

import java.io.Serializable;

public class Boleto implements Serializable {
    private String linha_digitavel;

    public String getLinha_digitavel() {
        return linha_digitavel;
    }
}
