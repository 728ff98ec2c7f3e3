/*
 * Serializable request body for a password change, with setters only and no getters. It covers
 * email, the current, new and confirmation passwords, a verification code, and step and
 * access_status strings.
 */
package com.valvobex.candeiasandroid.models;

import java.io.Serializable;

public class ChangePasswordPayload implements Serializable {
    /**
     * step and access_status are free-form Strings; nothing here restricts their values or checks
     * that new_password matches confirmation_password.
     */
    private String step;
    private String access_status;
    private String email;
    private String current_password;
    private String new_password;
    private String confirmation_password;
    private String verification_code;

    public void setEmail(String email) {
        this.email = email;
    }

    public void setCurrent_password(String current_password) {
        this.current_password = current_password;
    }

    public void setNew_password(String new_password) {
        this.new_password = new_password;
    }

    public void setConfirmation_password(String confirmation_password) {
        this.confirmation_password = confirmation_password;
    }

    public void setStep(String step) {
        this.step = step;
    }

    public void setAccess_status(String access_status) {
        this.access_status = access_status;
    }

    public void setVerification_code(String verification_code) {
        this.verification_code = verification_code;
    }
}
