package com.valvobex.candeiasandroid.models;

import java.io.Serializable;

/**
 * The hotel (unit) of a booking request: name, city and state abbreviation.
 */
public class SolicitacaoHotel implements Serializable {
    private String nome;
    private String cidade;
    private String estado_sigla;

    public String getNome() {
        return nome;
    }

    public String getCidade() {
        return cidade;
    }

    public String getEstado_sigla() {
        return estado_sigla;
    }
}
