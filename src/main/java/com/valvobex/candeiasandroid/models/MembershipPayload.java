package com.valvobex.candeiasandroid.models;

/**
 * Write-only request holding serie and titulo strings, set through setters.
 */
public class MembershipPayload {

    private String serie;
    private String titulo;

    public void setSerie(String serie) {
        this.serie = serie;
    }

    public void setTitulo(String titulo) {
        this.titulo = titulo;
    }
}
