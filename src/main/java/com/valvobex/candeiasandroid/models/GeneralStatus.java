package com.valvobex.candeiasandroid.models;

import java.io.Serializable;
import java.util.List;

/**
 * Overall status of a membership ("ativo", "inativo" or another value) and the texts of what is
 * still pending.
 */
public class GeneralStatus extends SerializableEntity<GeneralStatus> implements Serializable {
    private String status;
    private List<String> pending;

    public GeneralStatus() {
        super(GeneralStatus.class);
    }

    public String getStatus() {
        return status;
    }

    public List<String> getPending() {
        return pending;
    }
}
