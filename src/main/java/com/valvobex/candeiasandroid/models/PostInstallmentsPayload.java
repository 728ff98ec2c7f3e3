/*
 * Request body naming a portal and a list of Integer installments, plus a commission user and a
 * contact-collection value.
 */
package com.valvobex.candeiasandroid.models;

import java.util.List;

public class PostInstallmentsPayload {
    private Integer portal_id;
    private List<Integer> installments;
    private String comission_user;
    /**
     * there_was_contact_collection is a String, not a boolean, so its exact text is up to the
     * caller; it and comission_user have setters but no getters.
     */
    private String there_was_contact_collection;

    public Integer getPortal_id() {
        return portal_id;
    }

    public void setPortal_id(Integer portal_id) {
        this.portal_id = portal_id;
    }

    public List<Integer> getInstallments() {
        return installments;
    }

    public void setInstallments(List<Integer> installments) {
        this.installments = installments;
    }

    public void setComission_user(String comission_user) {
        this.comission_user = comission_user;
    }

    public void setThere_was_contact_collection(String there_was_contact_collection) {
        this.there_was_contact_collection = there_was_contact_collection;
    }
}
