package com.valvobex.candeiasandroid.models;

import com.valvobex.candeiasandroid.util.PersonLoginCredentialsGson;

import java.io.Serializable;
import java.util.List;

/**
 * First-access session: the login credential id, the e-mail, the step the flow has reached
 * ("validacaoAcesso", "validacaoConfirmacao"), the natural person and their proposals. It is kept
 * in SharedPreferences through PersonLoginCredentialsGson, which holds the same fields.
 */
public class PersonLoginCredentials extends SerializableEntity<PersonLoginCredentials> implements Serializable {
    private Integer id;
    private String email;
    private String step;
    private PessoaFisica pessoa_fisica;
    private List<Proposta> propostas;

    public PersonLoginCredentials() {
        super(PersonLoginCredentials.class);
    }

    public PersonLoginCredentials(PersonLoginCredentialsGson personLoginCredentialsGson) {
        this();
        this.id = personLoginCredentialsGson.getId();
        this.email = personLoginCredentialsGson.getEmail();
        this.step = personLoginCredentialsGson.getStep();
        this.pessoa_fisica = personLoginCredentialsGson.getPessoa_fisica();
        this.propostas = personLoginCredentialsGson.getPropostas();
    }

    public Integer getId() {
        return id;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getStep() {
        return step;
    }

    public void setStep(String step) {
        this.step = step;
    }

    public PessoaFisica getPessoa_fisica() {
        return pessoa_fisica;
    }

    public List<Proposta> getPropostas() {
        return propostas;
    }

    /**
     * The natural person behind the credentials: id, name and phone.
     */
    public static class PessoaFisica implements Serializable {
        private Integer id;
        private String nome;
        private String telefone;

        public Integer getId() {
            return id;
        }

        public String getNome() {
            return nome;
        }

        public String getTelefone() {
            return telefone;
        }

        public void setTelefone(String telefone) {
            this.telefone = telefone;
        }
    }
}
