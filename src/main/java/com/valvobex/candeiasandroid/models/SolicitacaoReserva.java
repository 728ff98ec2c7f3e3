/*
 * Reservation request record built from JSON via SerializableEntity. It holds adult and child
 * guest counts, start and end dates as text, a status with its display text, display and action
 * values as text, a linked reservation IDModel, the unit and meta data. Every field has a getter
 * and no setter.
 */
package com.valvobex.candeiasandroid.models;

import java.io.Serializable;
import java.math.BigInteger;

public class SolicitacaoReserva extends SerializableEntity<SolicitacaoReserva> implements Serializable {
    /**
     * The id is a BigInteger, so values beyond the long range still parse without loss.
     */
    private BigInteger id;

    /**
     * Guest counts are nullable Integers and stay null when the JSON omits them.
     */
    private Integer hospedes_adultos;

    private Integer hospedes_criancas;

    private String data_inicial;

    private String data_final;

    private String situacao;

    private String situacao_exibicao;

    /**
     * exibir_observacao stays a String rather than a boolean, with no conversion in this class.
     */
    private String exibir_observacao;

    private String acao_solicitacao;

    private IDModel reserva;

    private SolicitacaoHotel unidade;

    private MetaSolicitacaoReserva meta;

    public SolicitacaoReserva() {
        super(SolicitacaoReserva.class);
    }

    public BigInteger getId() {
        return id;
    }

    public Integer getHospedes_adultos() {
        return hospedes_adultos;
    }

    public Integer getHospedes_criancas() {
        return hospedes_criancas;
    }

    public String getData_inicial() {
        return data_inicial;
    }

    public String getData_final() {
        return data_final;
    }

    public String getSituacao() {
        return situacao;
    }

    public String getSituacao_exibicao() {
        return situacao_exibicao;
    }

    public String getExibir_observacao() {
        return exibir_observacao;
    }

    public String getAcao_solicitacao() {
        return acao_solicitacao;
    }

    public SolicitacaoHotel getUnidade() {
        return unidade;
    }

    public MetaSolicitacaoReserva getMeta() {
        return meta;
    }

    public IDModel getReserva() {
        return reserva;
    }
}
