/*
 * Write-only checkout request body holding customer, contract and portal ids, each a nullable
 * Integer that stays null until its setter runs.
 */
package com.valvobex.candeiasandroid.models;

public class PostCheckoutPayload {
    private Integer customer_id;
    private Integer contract_id;
    private Integer portal_id;

    public void setCustomer_id(Integer customer_id) {
        this.customer_id = customer_id;
    }

    public void setContract_id(Integer contract_id) {
        this.contract_id = contract_id;
    }

    public void setPortal_id(Integer portal_id) {
        this.portal_id = portal_id;
    }
}
