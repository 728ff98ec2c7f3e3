/*
 * Payment post result built from JSON via SerializableEntity; it exposes only an error text, which
 * stays null when the JSON has none.
 */
package com.valvobex.candeiasandroid.models;

import java.io.Serializable;

public class PostPaymentResult extends SerializableEntity<PostPaymentResult> implements Serializable {

    private String error;

    public PostPaymentResult() {
        super(PostPaymentResult.class);
    }

    public String getError() {
        return error;
    }
}
