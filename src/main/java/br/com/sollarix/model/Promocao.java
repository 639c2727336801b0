/*
 * Holds an id, a codigo and a descricao, and uses the descricao as its text form.
 */
package br.com.sollarix.model;

import java.io.Serializable;

public class Promocao extends AbstractEntity implements Serializable {

    private static final long serialVersionUID = 1L;

    private int id;
    private int codigo;
    private String descricao;

    public void setId(int id) {
        this.id = id;
    }

    public int getCodigo() {
        return codigo;
    }

    public void setCodigo(int codigo) {
        this.codigo = codigo;
    }

    public String getDescricao() {
        return descricao;
    }

    public void setDescricao(String descricao) {
        this.descricao = descricao;
    }

    /**
     * Shown by spinners.
     */
    @Override
    public String toString() {
        // Returns descricao unchanged, so an instance with no descricao gives null.
        return descricao;
    }
}
