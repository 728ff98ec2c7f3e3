package com.valvobex.candeiasandroid.models;

import java.io.Serializable;

/**
 * Request body for one guest of a booking; fields left unset stay null and are left out of the
 * JSON. birthdate is yyyy-MM-dd.
 */
public class GuestPayload implements Serializable {
    private Integer id;
    private String name;
    private String birthdate;
    private String gender;
    private String cpf;
    private String document;
    private String document_type;
    private String country;
    private String phone;

    public void setId(Integer id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setBirthdate(String birthdate) {
        this.birthdate = birthdate;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public void setCpf(String cpf) {
        this.cpf = cpf;
    }

    public void setDocument(String document) {
        this.document = document;
    }

    public void setDocument_type(String document_type) {
        this.document_type = document_type;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }
}
