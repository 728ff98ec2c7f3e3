/*
 * Comment on a service request built from JSON via SerializableEntity, with a type, a message,
 * meta data and a flag for whether a reply is allowed.
 */
package com.valvobex.candeiasandroid.models;

import java.io.Serializable;

public class ServiceRequestComment extends SerializableEntity<ServiceRequestComment> implements Serializable {
    private Integer id;
    private String tipo;
    private String mensagem;
    private MetaComment meta;
    private boolean permite_replica;

    public ServiceRequestComment() {
        super(ServiceRequestComment.class);
    }

    public Integer getId() {
        return id;
    }

    public String getTipo() {
        return tipo;
    }

    public String getMensagem() {
        return mensagem;
    }

    public MetaComment getMeta() {
        return meta;
    }

    public boolean isPermite_replica() {
        return permite_replica;
    }

    /**
     * Exact, case-sensitive match: only tipo "atendente" yields the attendant reply label, and any
     * other value yields the member reply label; tipo must be non-null because equals is called on
     * it.
     */
    public String getTypeDisplay() {
        String result;

        if(tipo.equals("atendente"))
            result = "Resposta Clube Candeias";

        else result = "Resposta associado";

        return result;
    }

}
