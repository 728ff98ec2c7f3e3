package com.valvobex.candeiasandroid.models;

import java.io.Serializable;

/**
 * The favorite that matches a search result, with its status ("ativo" or "inativo").
 */
public class FavoriteSearchHotelSearch implements Serializable {
    private Integer id;
    private String status;

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}
