package com.valvobex.candeiasandroid.models;

import java.io.Serializable;

/**
 * A type of document a guest can send (e.g. RG, CNH, passaporte), as listed by the server.
 */
public class DocumentType extends SerializableEntity<DocumentType> implements Serializable {
    private Integer id;
    private String name;

    public DocumentType() {
        super(DocumentType.class);
    }

    public Integer getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
