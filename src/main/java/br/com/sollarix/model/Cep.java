/*
 * Holds one postal code lookup answer as six string fields with getters and setters. Nothing here
 * validates or formats them, and a field never set stays null.
 */
package br.com.sollarix.model;

import java.io.Serializable;

/**
 * Postal code lookup answer.
 */
public class Cep extends AbstractEntity implements Serializable {

    private static final long serialVersionUID = 1L;

    private String cep;
    private String logradouro;
    private String complemento;
    private String bairro;
    private String localidade;
    /**
     * Named in lower case, so the accessors are getUf/setUf, while Cliente and Municipio use
     * getUF/setUF. Copying between them needs an explicit mapping.
     */
    private String uf;

    public String getCep() {
        return cep;
    }

    public void setCep(String cep) {
        this.cep = cep;
    }

    public String getLogradouro() {
        return logradouro;
    }

    public void setLogradouro(String logradouro) {
        this.logradouro = logradouro;
    }

    public String getComplemento() {
        return complemento;
    }

    public void setComplemento(String complemento) {
        this.complemento = complemento;
    }

    public String getBairro() {
        return bairro;
    }

    public void setBairro(String bairro) {
        this.bairro = bairro;
    }

    public String getLocalidade() {
        return localidade;
    }

    public void setLocalidade(String localidade) {
        this.localidade = localidade;
    }

    public String getUf() {
        return uf;
    }

    public void setUf(String uf) {
        this.uf = uf;
    }
}
