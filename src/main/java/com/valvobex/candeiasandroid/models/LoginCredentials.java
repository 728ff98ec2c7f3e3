package com.valvobex.candeiasandroid.models;

/**
 * Read-only login result holding a token, a user id, a device id and a user access credential
 * string, with no setters.
 */
public class LoginCredentials extends SerializableEntity<LoginCredentials> {
    private String token;
    private Integer user_id;
    private String user_credential_access;
    private Integer device_id;

    public LoginCredentials() {
        super(LoginCredentials.class);
    }

    public String getToken() {
        return token;
    }

    public Integer getUser_id() {
        return user_id;
    }

    public String getUser_credential_access() {
        return user_credential_access;
    }

    public Integer getDevice_id() {
        return device_id;
    }
}
