/*
 * Package-private holder of a single Integer id, visible only inside this package.
 */
package com.valvobex.candeiasandroid.models;

import java.io.Serializable;

class PaymentMethod implements Serializable {

    private Integer id;

    public Integer getId() {
        return id;
    }
}
