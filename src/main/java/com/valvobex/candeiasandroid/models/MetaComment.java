package com.valvobex.candeiasandroid.models;

import java.io.Serializable;
import java.util.Date;

/**
 * Holds one inclusion timestamp as a java.util.Date, returned as the same object.
 */
public class MetaComment implements Serializable {
    private Date data_inclusao;

    public Date getData_inclusao() {
        return data_inclusao;
    }
}
