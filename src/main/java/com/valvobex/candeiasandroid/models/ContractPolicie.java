/*
 * Serializable contract record with id, serie, number, a main membership flag, the member and the
 * list of all guests, read through getters.
 */
package com.valvobex.candeiasandroid.models;

import java.io.Serializable;
import java.util.List;

public class ContractPolicie implements Serializable{
    private Integer id;
    private String serie;
    private Integer number;
    /**
     * Primitive boolean, so false when unset; all_guests, by contrast, is null until assigned.
     */
    private boolean main_membership;
    private MemberPolicie member;
    private Quota quota;
    private List<Guest> all_guests;

    public Integer getId() {
        return id;
    }

    public String getSerie() {
        return serie;
    }

    public Integer getNumber() {
        return number;
    }

    public boolean isMain_membership() {
        return main_membership;
    }

    public List<Guest> getAll_guests() {
        return all_guests;
    }

    public MemberPolicie getMember() {
        return member;
    }
}
