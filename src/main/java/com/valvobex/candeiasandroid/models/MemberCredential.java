package com.valvobex.candeiasandroid.models;

import java.io.Serializable;

/**
 * The logged-in member's portal data: the customer profile, the login e-mail and the account
 * status ("inativo" for an inactive account).
 */
public class MemberCredential extends SerializableEntity<MemberCredential> implements Serializable {
    private String email;
    private String status;
    private Customer customer;

    public MemberCredential() {
        super(MemberCredential.class);
    }

    public String getEmail() {
        return email;
    }

    public String getStatus() {
        return status;
    }

    public Customer getCustomer() {
        return customer;
    }
}
