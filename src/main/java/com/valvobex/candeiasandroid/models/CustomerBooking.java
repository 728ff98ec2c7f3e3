/*
 * Holds one booking's contract and responsible-party data as read-only values: every field is
 * private with only a getter, so values can only be filled by reflection or by Java
 * deserialization, which implementing Serializable allows.
 */
package com.valvobex.candeiasandroid.models;

import java.io.Serializable;

public class CustomerBooking implements Serializable{
    private Integer id;
    private String responsible_name;
    private String contract_serie;
    private Integer contract_number;
    private Integer contract_id;
    /**
     * The document value is plain text, and its kind is kept apart in document_type, so the two
     * are read together.
     */
    private String document;
    private String document_type;
    private Integer responsible_id;

    public Integer getId() {
        return id;
    }

    public String getResponsible_name() {
        return responsible_name;
    }

    public String getContract_serie() {
        return contract_serie;
    }

    public Integer getContract_number() {
        return contract_number;
    }

    public Integer getContract_id() {
        return contract_id;
    }

    public String getDocument() {
        return document;
    }

    public String getDocument_type() {
        return document_type;
    }

    public Integer getResponsible_id() {
        return responsible_id;
    }

}
