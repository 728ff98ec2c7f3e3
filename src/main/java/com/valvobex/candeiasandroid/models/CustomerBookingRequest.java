/*
 * Mutable request that carries a booking id, a contract series and number, and a portal user id,
 * all filled through setters by the caller. Unlike CustomerBooking, it does not implement
 * Serializable, so it cannot go through Java object serialization as is.
 */
package com.valvobex.candeiasandroid.models;

public class CustomerBookingRequest {
    private Integer id;
    private String contract_serie;
    private Integer contract_number;
    private Integer portal_user_id;

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getContract_serie() {
        return contract_serie;
    }

    public void setContract_serie(String contract_serie) {
        this.contract_serie = contract_serie;
    }

    public Integer getContract_number() {
        return contract_number;
    }

    public void setContract_number(Integer contract_number) {
        this.contract_number = contract_number;
    }

    public Integer getPortal_user_id() {
        return portal_user_id;
    }

    public void setPortal_user_id(Integer portal_user_id) {
        this.portal_user_id = portal_user_id;
    }

}
