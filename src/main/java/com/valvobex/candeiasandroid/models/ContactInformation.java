/*
 * Entity with one read-only string, telefone_reservas; its constructor passes its own class to
 * SerializableEntity.
 */
package com.valvobex.candeiasandroid.models;

import java.io.Serializable;

public class ContactInformation extends SerializableEntity<ContactInformation> implements Serializable {
    private String telefone_reservas;

    public String getTelefone_reservas() {
        return telefone_reservas;
    }

    public ContactInformation() {
        super(ContactInformation.class);
    }
}
