package com.valvobex.candeiasandroid.models;

import java.io.Serializable;
import java.util.Date;

/**
 * Holds a request's inclusion timestamp as a Date, together with its Status.
 */
public class MetaServiceRequest implements Serializable {
    private Date data_inclusao;
    private Status status;

    public Date getData_inclusao() {
        return data_inclusao;
    }

    public Status getStatus() {
        return status;
    }
}
