package com.valvobex.candeiasandroid.models;

import java.io.Serializable;

/**
 * Package-private holder for a single Integer id.
 */
class InstallmentPrice implements Serializable {
    private Integer id;

    public Integer getId() {
        return id;
    }
}
