package com.valvobex.candeiasandroid.models;

import java.io.Serializable;

/**
 * A part of a person's document to attach (e.g. frente, verso), as listed by the server; each one
 * is one attachment row on the guest documents screen.
 */
public class PersonDocumentType extends SerializableEntity<PersonDocumentType> implements Serializable {
    private Integer id;
    private String name;

    public PersonDocumentType() {
        super(PersonDocumentType.class);
    }

    public Integer getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
