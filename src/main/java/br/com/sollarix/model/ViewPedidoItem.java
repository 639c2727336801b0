/*
 * Holds one order line as plain fields. total is stored as set; it is not computed here from valor
 * and quantidade.
 */
package br.com.sollarix.model;

import java.io.Serializable;

public class ViewPedidoItem extends AbstractEntity implements Serializable {

    private static final long serialVersionUID = 1L;

    private int produto;
    private String descricao;
    /**
     * This is a boxed Integer, so it can be null, while produto and quantidade are ints that
     * default to 0. Unboxing a null embalagem throws NullPointerException.
     */
    private Integer embalagem;
    private String unidade;
    /**
     * Can hold zero or negative values; no range is enforced.
     */
    private int quantidade;
    private String pagamento;
    private double valor;
    private double total;

    public int getProduto() {
        return produto;
    }

    public void setProduto(int produto) {
        this.produto = produto;
    }

    public String getDescricao() {
        return descricao;
    }

    public void setDescricao(String descricao) {
        this.descricao = descricao;
    }

    public Integer getEmbalagem() {
        return embalagem;
    }

    public void setEmbalagem(Integer embalagem) {
        this.embalagem = embalagem;
    }

    public String getUnidade() {
        return unidade;
    }

    public void setUnidade(String unidade) {
        this.unidade = unidade;
    }

    public int getQuantidade() {
        return quantidade;
    }

    public void setQuantidade(int quantidade) {
        this.quantidade = quantidade;
    }

    public String getPagamento() {
        return pagamento;
    }

    public void setPagamento(String pagamento) {
        this.pagamento = pagamento;
    }

    public double getValor() {
        return valor;
    }

    public void setValor(double valor) {
        this.valor = valor;
    }

    /**
     * Returns whatever setTotal stored, which may differ from valor times quantidade unless the
     * caller set them consistently.
     */
    public double getTotal() {
        return total;
    }

    public void setTotal(double total) {
        this.total = total;
    }
}
