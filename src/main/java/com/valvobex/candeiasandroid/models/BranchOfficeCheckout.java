/*
 * Serializable holder of a single Integer handle, with a getter and a setter.
 */
package com.valvobex.candeiasandroid.models;

import java.io.Serializable;

public class BranchOfficeCheckout implements Serializable {
    private Integer handle;

    public Integer getHandle() {
        return handle;
    }

    public void setHandle(Integer handle) {
        this.handle = handle;
    }
}
