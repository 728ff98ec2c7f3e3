package com.valvobex.candeiasandroid.models;

import java.io.Serializable;

/**
 * Read-only authentication reply: a message, data and token strings, a redirect target, and a
 * success flag that reads false when unset.
 */
public class KaledoAuthentication extends SerializableEntity<KaledoAuthentication> implements Serializable {
    private String message;
    private String data;
    private String token;
    private String redirect;
    private boolean success;

    public KaledoAuthentication() {
        super(KaledoAuthentication.class);
    }

    public String getMessage() {
        return message;
    }

    public String getData() {
        return data;
    }

    public String getToken() {
        return token;
    }

    public String getRedirect() { return redirect; }

    public boolean isSuccess() {
        return success;
    }
}
