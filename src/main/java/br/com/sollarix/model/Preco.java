/*
 * Holds one price option: the table (tabela, tabelaId), pagamento and prazo, the preco, and
 * quantity rules (quantidade, minimum, maximum, step, embalagem). All numbers except preco are
 * Integer, so each is null until set. Unboxing a null into an int throws NullPointerException.
 */
package br.com.sollarix.model;

import java.io.Serializable;

/**
 * One price option of a product (table and term), built in memory from ViewProdutoAtacado.
 */
public class Preco extends AbstractEntity implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Comparing two Integer fields with == compares references and can be false for equal values
     * above 127, so use equals.
     */
    private Integer id;
    private String pagamento;
    private Integer prazo;
    /**
     * A primitive double, so an unset price reads as 0.0 rather than null. It cannot mark a
     * missing price.
     */
    private double preco;
    private Integer quantidade;
    private String tabela;
    private Integer tabelaId;
    private Integer embalagem;
    /**
     * Minimum, maximum and step are stored independently. Nothing checks that minimum is at most
     * maximum or that the step is positive.
     */
    private Integer quantidadeMinima;
    private Integer quantidadeMaxima;
    private Integer quantidadeStep;

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getPagamento() {
        return pagamento;
    }

    public void setPagamento(String pagamento) {
        this.pagamento = pagamento;
    }

    public Integer getPrazo() {
        return prazo;
    }

    public void setPrazo(Integer prazo) {
        this.prazo = prazo;
    }

    public double getPreco() {
        return preco;
    }

    public void setPreco(double preco) {
        this.preco = preco;
    }

    public Integer getQuantidade() {
        return quantidade;
    }

    public void setQuantidade(Integer quantidade) {
        this.quantidade = quantidade;
    }

    public String getTabela() {
        return tabela;
    }

    public void setTabela(String tabela) {
        this.tabela = tabela;
    }

    public Integer getTabelaId() {
        return tabelaId;
    }

    public void setTabelaId(Integer tabelaId) {
        this.tabelaId = tabelaId;
    }

    public void setEmbalagem(Integer embalagem) {
        this.embalagem = embalagem;
    }

    public Integer getQuantidadeMinima() {
        return quantidadeMinima;
    }

    public void setQuantidadeMinima(Integer quantidadeMinima) {
        this.quantidadeMinima = quantidadeMinima;
    }

    public Integer getQuantidadeMaxima() {
        return quantidadeMaxima;
    }

    public void setQuantidadeMaxima(Integer quantidadeMaxima) {
        this.quantidadeMaxima = quantidadeMaxima;
    }

    public Integer getQuantidadeStep() {
        return quantidadeStep;
    }

    public void setQuantidadeStep(Integer quantidadeStep) {
        this.quantidadeStep = quantidadeStep;
    }
}
