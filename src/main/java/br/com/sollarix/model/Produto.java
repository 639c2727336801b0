/*
 * Holds a product's descriptive strings (nome, fabricante, tipo, cor, unidade) and its embalagem,
 * with plain accessors and no checks.
 */
package br.com.sollarix.model;

import java.io.Serializable;

/**
 * Server product, nested in PedidoExcluido.
 */
public class Produto extends AbstractEntity implements Serializable {

    private static final long serialVersionUID = 1L;

    private String nome;
    /**
     * A plain String here, not a Fabricante object, so only the text travels with the product.
     */
    private String fabricante;
    private String tipo;
    private String cor;
    private String unidade;
    /**
     * An Integer, so it is null when never set. Unboxing it to int then throws
     * NullPointerException.
     */
    private Integer embalagem;

    public String getNome() {
        return nome;
    }

    public void setNome(String nome) {
        this.nome = nome;
    }

    public String getFabricante() {
        return fabricante;
    }

    public void setFabricante(String fabricante) {
        this.fabricante = fabricante;
    }

    public String getTipo() {
        return tipo;
    }

    public void setTipo(String tipo) {
        this.tipo = tipo;
    }

    public String getCor() {
        return cor;
    }

    public void setCor(String cor) {
        this.cor = cor;
    }

    public String getUnidade() {
        return unidade;
    }

    public void setUnidade(String unidade) {
        this.unidade = unidade;
    }

    public Integer getEmbalagem() {
        return embalagem;
    }

    public void setEmbalagem(Integer embalagem) {
        this.embalagem = embalagem;
    }
}
