/*
 * Payment plan holding two Installment objects, installment and upfront, both read-only and null
 * until assigned; the constructor passes its own class upward.
 */
package com.valvobex.candeiasandroid.models;

import java.io.Serializable;

public class CurrentPaymentPlan extends SerializableEntity<CurrentPaymentPlan> implements Serializable {
    private Installment installment;
    private Installment upfront;

    public CurrentPaymentPlan() {
        super(CurrentPaymentPlan.class);
    }

    public Installment getInstallment() {
        return installment;
    }

    public Installment getUpfront() {
        return upfront;
    }
}
