/*
 * Describes one item left out of an order: the nested Produto, a reference number, quantidade,
 * tipoPagamento, the unit valor and total. Unlike CarrinhoCompraItem, setting the quantity here
 * does not recompute total, so each value is exactly what the caller stored.
 */
package br.com.sollarix.model;

import java.io.Serializable;

/**
 * An item left out of an order (falta).
 */
public class PedidoExcluido extends AbstractEntity implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Null until set. The getter returns the same instance that was stored, so changes made
     * through it reach this item.
     */
    private Produto produto;
    /**
     * Kept beside produto, but nothing checks that the two refer to the same product.
     */
    private int produtoReferencia;
    private int quantidade;
    private String tipoPagamento;
    private double valor;
    private double total;

    public Produto getProduto() {
        return produto;
    }

    public void setProduto(Produto produto) {
        this.produto = produto;
    }

    public int getProdutoReferencia() {
        return produtoReferencia;
    }

    public void setProdutoReferencia(int produtoReferencia) {
        this.produtoReferencia = produtoReferencia;
    }

    public int getQuantidade() {
        return quantidade;
    }

    public void setQuantidade(int quantidade) {
        this.quantidade = quantidade;
    }

    public String getTipoPagamento() {
        return tipoPagamento;
    }

    public void setTipoPagamento(String tipoPagamento) {
        this.tipoPagamento = tipoPagamento;
    }

    public double getValor() {
        return valor;
    }

    public void setValor(double valor) {
        this.valor = valor;
    }

    public double getTotal() {
        return total;
    }

    public void setTotal(double total) {
        this.total = total;
    }
}
