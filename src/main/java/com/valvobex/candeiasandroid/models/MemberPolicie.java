package com.valvobex.candeiasandroid.models;

import java.io.Serializable;

/**
 * Wraps a single PersonPolicie reference returned by getPerson.
 */
public class MemberPolicie implements Serializable {
    private PersonPolicie person;

    public PersonPolicie getPerson() {
        return person;
    }
}
