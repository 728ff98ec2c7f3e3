/*
 * Holds one shared CheckoutOptions value in a single instance built at class load and reached
 * through getInstance.
 */
package com.valvobex.candeiasandroid.singletons;

import com.valvobex.candeiasandroid.models.CheckoutOptions;

public class CheckoutOptionsDataHolder {

    /**
     * Null until setCheckoutOptions runs. Each later call replaces the value.
     */
    private CheckoutOptions checkoutOptions;
    private static final CheckoutOptionsDataHolder holder = new CheckoutOptionsDataHolder();

    public CheckoutOptions getCheckoutOptions() {
        return checkoutOptions;
    }

    public void setCheckoutOptions(CheckoutOptions checkoutOptions) {
        this.checkoutOptions = checkoutOptions;
    }

    public static CheckoutOptionsDataHolder getInstance() {
        return holder;
    }
}
