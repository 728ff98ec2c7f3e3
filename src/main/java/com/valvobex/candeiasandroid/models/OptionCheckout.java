package com.valvobex.candeiasandroid.models;

import java.io.Serializable;
import java.util.List;

/**
 * Read-only checkout payment option: id, type, name, three-D Secure settings, card brands and
 * installment choices. The lists are returned as stored and may be null when absent.
 */
public class OptionCheckout implements  Serializable {
    private Integer id;
    private String type;
    private String name;
    private ThreeDs three_ds;
    private List<OptionCheckoutBrand> brands;
    private List<OptionCheckoutInstallment> installments;

    public List<OptionCheckoutBrand> getBrands() {
        return brands;
    }

    public List<OptionCheckoutInstallment> getInstallments() {
        return installments;
    }

    public Integer getId() {
        return id;
    }

    public String getType() {
        return type;
    }

    public String getName() {
        return name;
    }

    public ThreeDs getThree_ds() {
        return three_ds;
    }
}
