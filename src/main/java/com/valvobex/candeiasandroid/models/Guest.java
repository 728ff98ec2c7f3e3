/*
 * Guest record that is both read from the contract and changed on the booking screen: every field
 * has a getter and a setter, the three boolean flags start false, and birth_date, cpf, foreign and
 * country are kept as strings.
 */
package com.valvobex.candeiasandroid.models;

import java.io.Serializable;

/**
 * A person who can travel under a contract. suggestion marks the contract's own guests,
 * selected and responsible hold the choices made on the booking screen.
 */
public class Guest implements Serializable {
    private Integer id;
    private String name;
    private String gender;
    private String birth_date;
    private String cpf;
    /**
     * foreign is a String, not a boolean, so a test on it compares text, and it may be null.
     */
    private String foreign;
    private String country;
    /**
     * As primitive booleans these flags are never null; a guest whose flags were never set reads
     * as not responsible, not selected and not a suggestion.
     */
    private boolean responsible;
    private boolean selected;
    private boolean suggestion;

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public String getBirth_date() {
        return birth_date;
    }

    public void setBirth_date(String birth_date) {
        this.birth_date = birth_date;
    }

    public String getCpf() {
        return cpf;
    }

    public void setCpf(String cpf) {
        this.cpf = cpf;
    }

    public String getForeign() {
        return foreign;
    }

    public void setForeign(String foreign) {
        this.foreign = foreign;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public boolean isResponsible() {
        return responsible;
    }

    public void setResponsible(boolean responsible) {
        this.responsible = responsible;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public boolean isSuggestion() {
        return suggestion;
    }

    public void setSuggestion(boolean suggestion) {
        this.suggestion = suggestion;
    }
}
