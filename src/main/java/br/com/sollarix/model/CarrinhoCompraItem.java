/*
 * Holds one cart line as plain fields: product, descricao, prazo, quantity, unit price, original
 * price, line total and base, plus payment, status and price table id. Setting the quantity also
 * recomputes total and base from the prices already stored, so setValor and setValorOriginal must
 * run before setQuantidade for those two values to be right.
 */
package br.com.sollarix.model;

import java.io.Serializable;

/**
 * A cart line joined with its product, as listed for one cart.
 */
public class CarrinhoCompraItem extends AbstractEntity implements Serializable {

    /**
     * Fixed at 1L, so instances serialized before a field change still deserialize, with default
     * values for any added field.
     */
    private static final long serialVersionUID = 1L;

    private int id;
    private String empresa;
    private int produto;
    private String descricao;
    private int prazo;
    private int quantidade;
    private double valor;
    private double valorOriginal;
    private double total;
    private double base;
    private String pagamento;
    private String status;
    private int tabelaId;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getEmpresa() {
        return empresa;
    }

    public void setEmpresa(String empresa) {
        this.empresa = empresa;
    }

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

    public int getPrazo() {
        return prazo;
    }

    public void setPrazo(int prazo) {
        this.prazo = prazo;
    }

    public int getQuantidade() {
        return quantidade;
    }

    /**
     * Total and base follow the quantity, since the cart changes it in place (±1) and then sums
     * the lines again. A list read from the database sets them afterwards from its own columns.
     */
    public void setQuantidade(int quantidade) {
        this.quantidade = quantidade;
        // Uses whatever valor holds at this moment: quantity 4 with valor 2.5 gives total 10.0. If
        // setValor is called afterwards, total stays stale until the quantity is set again.
        this.total = quantidade * valor;
        // Same rule with valorOriginal: quantity 4 with valorOriginal 3.0 gives base 12.0. A
        // valorOriginal never set leaves base at 0.0.
        this.base = quantidade * valorOriginal;
    }

    public double getValor() {
        return valor;
    }

    public void setValor(double valor) {
        this.valor = valor;
    }

    public void setValorOriginal(double valorOriginal) {
        this.valorOriginal = valorOriginal;
    }

    public double getTotal() {
        return total;
    }

    /**
     * Overwrites the value setQuantidade computed, and a later setQuantidade call replaces this
     * value again.
     */
    public void setTotal(double total) {
        this.total = total;
    }

    public double getBase() {
        return base;
    }

    public void setBase(double base) {
        this.base = base;
    }

    public String getPagamento() {
        return pagamento;
    }

    public void setPagamento(String pagamento) {
        this.pagamento = pagamento;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public int getTabelaId() {
        return tabelaId;
    }

    public void setTabelaId(int tabelaId) {
        this.tabelaId = tabelaId;
    }
}
