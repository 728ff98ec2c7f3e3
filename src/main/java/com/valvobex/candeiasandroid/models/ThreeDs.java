/*
 * Serializable result holding a boolean status, a redirect URL string and a message, each read
 * through its own getter.
 */
package com.valvobex.candeiasandroid.models;

import java.io.Serializable;

public class ThreeDs implements Serializable {

    private boolean status;

    private String url_redirect;

    private String message;

    public boolean isStatus() {
        return status;
    }

    public String getUrl_redirect() {
        return url_redirect;
    }

    public String getMessage() {
        return message;
    }
}
