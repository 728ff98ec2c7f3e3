package com.valvobex.candeiasandroid.singletons;

import com.valvobex.candeiasandroid.models.Checkout;

/**
 * Process-wide holder for the current checkout; it is null until set and cleared with setCheckout(null).
 */
public class CheckoutDataHolder {

    private Checkout checkout;
    private static final CheckoutDataHolder holder = new CheckoutDataHolder();

    public Checkout getCheckout() {
        return checkout;
    }

    public void setCheckout(Checkout checkout) {
        this.checkout = checkout;
    }

    public static CheckoutDataHolder getInstance() {
        return holder;
    }
}
