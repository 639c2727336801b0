/*
 * Holds an id, a descricao and a quantidade count as plain fields. Nothing here computes or checks
 * the count.
 */
package br.com.sollarix.model;

import java.io.Serializable;

public class Fabricante extends AbstractEntity implements Serializable {

    private static final long serialVersionUID = 1L;

    private int id;
    private String descricao;
    /**
     * Stays 0 until set, and negative values are accepted.
     */
    private int quantidade;

    public void setId(int id) {
        this.id = id;
    }

    public String getDescricao() {
        return descricao;
    }

    public void setDescricao(String descricao) {
        this.descricao = descricao;
    }

    public int getQuantidade() {
        return quantidade;
    }

    public void setQuantidade(int quantidade) {
        this.quantidade = quantidade;
    }
}
