/*
 * Closing request body pairing a branch-office checkout under filial with a dealership checkout
 * under concessionaria; both have a getter and a setter, and either may stay null.
 */
package com.valvobex.candeiasandroid.models;

public class PostCheckoutClosingPayload {
    private BranchOfficeCheckout filial;
    private DealershipCheckout concessionaria;

    public BranchOfficeCheckout getFilial() {
        return filial;
    }

    public void setFilial(BranchOfficeCheckout filial) {
        this.filial = filial;
    }

    public DealershipCheckout getConcessionaria() {
        return concessionaria;
    }

    public void setConcessionaria(DealershipCheckout concessionaria) {
        this.concessionaria = concessionaria;
    }
}
