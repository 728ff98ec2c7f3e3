package com.valvobex.candeiasandroid.models;

import java.io.Serializable;

/**
 * Name and birthdate found for a CPF. The birthdate comes either as dd/MM/yyyy or as yyyy-MM-dd.
 */
public class CpfFetchInfo extends SerializableEntity<CpfFetchInfo> implements Serializable {
    private String name;
    private String birthdate;

    public CpfFetchInfo() {
        super(CpfFetchInfo.class);
    }

    public String getName() {
        return name;
    }

    public String getBirthdate() {
        return birthdate;
    }
}
