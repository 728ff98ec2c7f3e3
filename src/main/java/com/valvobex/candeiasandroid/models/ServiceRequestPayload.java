/*
 * Write-only request body for opening a service request: an applicant, contact subject and faq as
 * IDModel references, plus the message text and the requesting user, all set through setters with
 * no getters.
 */
package com.valvobex.candeiasandroid.models;

public class ServiceRequestPayload {
    private ApplicantPayload solicitante;

    private IDModel assunto_contato;

    private String mensagem;

    private String usuario_solicitacao;

    /**
     * faq and assunto_contato share the IDModel type, and either stays null when its setter is not
     * called.
     */
    private IDModel faq;

    public void setAssunto_contato(IDModel assunto_contato) {
        this.assunto_contato = assunto_contato;
    }

    public void setFaq(IDModel faq) {
        this.faq = faq;
    }

    public void setSolicitante(ApplicantPayload solicitante) {
        this.solicitante = solicitante;
    }

    public void setMensagem(String mensagem) {
        this.mensagem = mensagem;
    }

    public void setUsuario_solicitacao(String usuario_solicitacao) {
        this.usuario_solicitacao = usuario_solicitacao;
    }
}
