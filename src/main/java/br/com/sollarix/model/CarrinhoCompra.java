/*
 * A plain mutable bean for one cart line, with a getter and setter per column and no checks or
 * logic. Primitive fields read 0 or 0.0 until set, object fields read null. Values are kept
 * exactly as passed, with no rounding or trimming.
 */
package br.com.sollarix.model;

import java.io.Serializable;
import java.util.Date;

/**
 * One cart line (table carrinhocompras), also the element sent to and received from the server.
 */
public class CarrinhoCompra extends AbstractEntity implements Serializable {

    /**
     * Kept at 1L so serialized carts still read back after field changes, as long as those changes
     * stay compatible.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Reads 0 until set, and code using this class can't tell that apart from a real id 0.
     */
    private int id;
    private String empresa;
    private String token;
    private String cpfCnpj;
    private String usuario;
    /**
     * The same Date object is stored and returned, so changing it from outside also changes this
     * line.
     */
    private Date data;
    private String status;
    private int produtoId;
    private int prazo;
    /**
     * Unlike the other numbers it can be null, so callers reading it into an int must check first.
     */
    private Integer quantidade;
    /**
     * Stored as a double with no rounding, so sums of many lines may show small binary fractions.
     */
    private double valor;
    private int representanteId;
    private String observacao;
    private String pagamento;
    private int tabelaId;
    private String comercio;
    private String integracao;
    private double valorOriginal;
    private int saltos;
    private String filo;
    private double frete;
    private String separado;
    private String lote;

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

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getCpfCnpj() {
        return cpfCnpj;
    }

    public void setCpfCnpj(String cpfCnpj) {
        this.cpfCnpj = cpfCnpj;
    }

    public String getUsuario() {
        return usuario;
    }

    public void setUsuario(String usuario) {
        this.usuario = usuario;
    }

    public Date getData() {
        return data;
    }

    public void setData(Date data) {
        this.data = data;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public int getProdutoId() {
        return produtoId;
    }

    public void setProdutoId(int produtoId) {
        this.produtoId = produtoId;
    }

    public int getPrazo() {
        return prazo;
    }

    public void setPrazo(int prazo) {
        this.prazo = prazo;
    }

    /**
     * Returns null when never set. Unboxing that value into an int throws NullPointerException.
     */
    public Integer getQuantidade() {
        return quantidade;
    }

    /**
     * Accepts null, which clears the quantity.
     */
    public void setQuantidade(Integer quantidade) {
        this.quantidade = quantidade;
    }

    public double getValor() {
        return valor;
    }

    public void setValor(double valor) {
        this.valor = valor;
    }

    public int getRepresentanteId() {
        return representanteId;
    }

    public void setRepresentanteId(int representanteId) {
        this.representanteId = representanteId;
    }

    public String getObservacao() {
        return observacao;
    }

    public void setObservacao(String observacao) {
        this.observacao = observacao;
    }

    public String getPagamento() {
        return pagamento;
    }

    public void setPagamento(String pagamento) {
        this.pagamento = pagamento;
    }

    public int getTabelaId() {
        return tabelaId;
    }

    public void setTabelaId(int tabelaId) {
        this.tabelaId = tabelaId;
    }

    public String getComercio() {
        return comercio;
    }

    public void setComercio(String comercio) {
        this.comercio = comercio;
    }

    public String getIntegracao() {
        return integracao;
    }

    public void setIntegracao(String integracao) {
        this.integracao = integracao;
    }

    public double getValorOriginal() {
        return valorOriginal;
    }

    /**
     * Kept separately from valor, and nothing here links the two values.
     */
    public void setValorOriginal(double valorOriginal) {
        this.valorOriginal = valorOriginal;
    }

    public int getSaltos() {
        return saltos;
    }

    public void setSaltos(int saltos) {
        this.saltos = saltos;
    }

    public String getFilo() {
        return filo;
    }

    public void setFilo(String filo) {
        this.filo = filo;
    }

    public double getFrete() {
        return frete;
    }

    public void setFrete(double frete) {
        this.frete = frete;
    }

    public String getSeparado() {
        return separado;
    }

    public void setSeparado(String separado) {
        this.separado = separado;
    }

    public String getLote() {
        return lote;
    }

    public void setLote(String lote) {
        this.lote = lote;
    }
}
