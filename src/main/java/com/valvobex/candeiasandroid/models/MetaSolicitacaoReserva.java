package com.valvobex.candeiasandroid.models;

import java.util.Date;

/**
 * Holds only an inclusion Date, returned as the same object.
 */
public class MetaSolicitacaoReserva {
    private Date data_inclusao;

    public Date getData_inclusao() {
        return data_inclusao;
    }
}
