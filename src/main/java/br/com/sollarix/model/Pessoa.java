/*
 * Wraps one string, nome, with a getter and setter and no checks.
 */
package br.com.sollarix.model;

import java.io.Serializable;

/**
 * Server person record, nested in Usuario.
 */
public class Pessoa extends AbstractEntity implements Serializable {

    private static final long serialVersionUID = 1L;

    private String nome;

    public String getNome() {
        return nome;
    }

    public void setNome(String nome) {
        this.nome = nome;
    }
}
