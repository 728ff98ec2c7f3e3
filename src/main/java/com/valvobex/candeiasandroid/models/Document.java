/*
 * Read-only, serializable identity document with a type, a cpf number and a foreign document
 * string.
 */
package com.valvobex.candeiasandroid.models;

import java.io.Serializable;
import java.math.BigInteger;

public class Document implements Serializable {
    /**
     * Held as a BigInteger, so any leading zeros of the digit sequence are not kept.
     */
    private BigInteger cpf;
    private String type;
    private String foreign_document;

    public BigInteger getCpf() {
        return cpf;
    }

    public String getType() {
        return type;
    }

    public String getForeign_document() {
        return foreign_document;
    }
}
