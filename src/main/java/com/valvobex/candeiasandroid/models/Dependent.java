/*
 * Mutable, serializable record of a dependent, with a getter and a setter for each field: id, the
 * linked person and membership-holder references, name, kinship, marital status, birthdate and
 * age.
 */
package com.valvobex.candeiasandroid.models;

import java.io.Serializable;

public class Dependent implements Serializable {
    private Integer id;
    /**
     * person and membership_holder share the IDModel type, so swapping one for the other still
     * compiles.
     */
    private IDModel person;
    private IDModel membership_holder;
    private String name;
    private String kinship;
    private String marital_status;
    private String birthdate;
    /**
     * Age is stored next to birthdate and set on its own; nothing here derives one from the other
     * or keeps them in step.
     */
    private Integer age;

    public Integer getId() {
        return id;
    }

    public IDModel getPerson() {
        return person;
    }

    public IDModel getMembership_holder() {
        return membership_holder;
    }

    public String getName() {
        return name;
    }

    public String getKinship() {
        return kinship;
    }

    public String getMarital_status() {
        return marital_status;
    }

    public String getBirthdate() {
        return birthdate;
    }

    public Integer getAge() {
        return age;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public void setPerson(IDModel person) {
        this.person = person;
    }

    public void setMembership_holder(IDModel membership_holder) {
        this.membership_holder = membership_holder;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setKinship(String kinship) {
        this.kinship = kinship;
    }

    public void setMarital_status(String marital_status) {
        this.marital_status = marital_status;
    }

    public void setBirthdate(String birthdate) {
        this.birthdate = birthdate;
    }

    public void setAge(Integer age) {
        this.age = age;
    }
}
