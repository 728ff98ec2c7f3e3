/*
 * Card brand entity whose type is readable through a getter; the constructor passes
 * CardBrand.class to SerializableEntity.
 */
package com.valvobex.candeiasandroid.models;

import java.io.Serializable;

public class CardBrand extends SerializableEntity<CardBrand> implements Serializable {
    private String type;
    private String nice_type;

    public String getType() {
        return type;
    }

    public CardBrand() {
        super(CardBrand.class);
    }
}
