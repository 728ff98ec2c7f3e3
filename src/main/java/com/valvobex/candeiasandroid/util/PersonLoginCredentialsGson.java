package com.valvobex.candeiasandroid.util;

import com.valvobex.candeiasandroid.models.PersonLoginCredentials;
import com.valvobex.candeiasandroid.models.Proposta;

import java.util.List;

/**
 * Plain copy of PersonLoginCredentials for Gson: the model extends SerializableEntity, whose Class
 * field Gson cannot write, so SharedPreferencesUtil stores this copy and rebuilds the model from it.
 */
public class PersonLoginCredentialsGson {
    private Integer id;
    private String email;
    private String step;
    private PersonLoginCredentials.PessoaFisica pessoa_fisica;
    private List<Proposta> propostas;

    public PersonLoginCredentialsGson(PersonLoginCredentials personLoginCredentials) {
        this.id = personLoginCredentials.getId();
        this.email = personLoginCredentials.getEmail();
        this.step = personLoginCredentials.getStep();
        this.pessoa_fisica = personLoginCredentials.getPessoa_fisica();
        this.propostas = personLoginCredentials.getPropostas();
    }

    public Integer getId() {
        return id;
    }

    public String getEmail() {
        return email;
    }

    public String getStep() {
        return step;
    }

    public PersonLoginCredentials.PessoaFisica getPessoa_fisica() {
        return pessoa_fisica;
    }

    public List<Proposta> getPropostas() {
        return propostas;
    }
}
