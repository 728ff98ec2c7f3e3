/*
 * Error payload with a message and a category, read-only, built on SerializableEntity and also
 * Serializable.
 */
package com.valvobex.candeiasandroid.models;

import java.io.Serializable;

public class ErrorResponse extends SerializableEntity<ErrorResponse> implements Serializable{
    private String error;
    private String category;

    public ErrorResponse() {
        super(ErrorResponse.class);
    }

    public String getError() {
        return error;
    }

    public String getCategory() {
        return category;
    }
}
