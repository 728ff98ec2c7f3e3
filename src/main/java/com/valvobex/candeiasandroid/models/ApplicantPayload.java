/*
 * Outgoing request body built only through setters: it has no getters, so its user sets values
 * field by field and this class never reads them back.
 */
package com.valvobex.candeiasandroid.models;

public class ApplicantPayload {
    private String nome;
    private String ddd;
    private String telefone;
    /**
     * Related records such as usuario_portal and solicitacao_anterior are wrapped in IDModel
     * rather than held as raw ids, and proposta nests a MembershipPayload.
     */
    private IDModel usuario_portal;
    private MembershipPayload proposta;
    private String email;
    private IDModel solicitacao_anterior;

    public void setNome(String nome) {
        this.nome = nome;
    }

    public void setDdd(String ddd) {
        this.ddd = ddd;
    }

    public void setTelefone(String telefone) {
        this.telefone = telefone;
    }

    public void setUsuario_portal(IDModel usuario_portal) {
        this.usuario_portal = usuario_portal;
    }

    public void setProposta(MembershipPayload proposta) {
        this.proposta = proposta;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setSolicitacao_anterior(IDModel solicitacao_anterior) {
        this.solicitacao_anterior = solicitacao_anterior;
    }
}
