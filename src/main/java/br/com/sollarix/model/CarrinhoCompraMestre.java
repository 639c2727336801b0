/*
 * Holds one cart header: who it belongs to (cpfcnpj, cliente, city and UF, usuario,
 * representante), its token, status, stored date, totals, email, note, payment and comercio. Every
 * member is a plain field with accessors, and nothing here reads or sums the cart lines, so total
 * and base hold only what the caller sets.
 */
package br.com.sollarix.model;

import java.io.Serializable;

/**
 * One cart (all lines sharing a client and a token) with its totals.
 */
public class CarrinhoCompraMestre extends AbstractEntity implements Serializable {

    /**
     * Also governs CarrinhoCompraSelecaoSpinnerItem, which inherits these fields. A field change
     * here therefore affects how both classes deserialize.
     */
    private static final long serialVersionUID = 1L;

    private int id;
    private String empresa;
    private String cpfcnpj;
    private String cliente;
    private String cidade;
    private String UF;
    private String usuario;
    /**
     * Date as stored, "yyyy-MM-dd".
     */
    private String data;
    private String token;
    private String status;
    /**
     * Not derived from the lines: it stays 0.0 until setTotal is called, and it does not follow
     * later changes to the lines.
     */
    private double total;
    private double base;
    private String email;
    private int representante;
    private String observacao;
    private String pagamento;
    private String comercio;

    public void setId(int id) {
        this.id = id;
    }

    public String getEmpresa() {
        return empresa;
    }

    public void setEmpresa(String empresa) {
        this.empresa = empresa;
    }

    public String getCpfcnpj() {
        return cpfcnpj;
    }

    public void setCpfcnpj(String cpfcnpj) {
        this.cpfcnpj = cpfcnpj;
    }

    public String getCliente() {
        return cliente;
    }

    public void setCliente(String cliente) {
        this.cliente = cliente;
    }

    public String getCidade() {
        return cidade;
    }

    public void setCidade(String cidade) {
        this.cidade = cidade;
    }

    public String getUF() {
        return UF;
    }

    public void setUF(String UF) {
        this.UF = UF;
    }

    public void setUsuario(String usuario) {
        this.usuario = usuario;
    }

    public String getData() {
        return data;
    }

    /**
     * Stores the string without parsing or checking it, so callers must already pass the
     * yyyy-MM-dd form.
     */
    public void setData(String data) {
        this.data = data;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public double getTotal() {
        return total;
    }

    public void setTotal(double total) {
        this.total = total;
    }

    public void setBase(double base) {
        this.base = base;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setRepresentante(int representante) {
        this.representante = representante;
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

    public void setComercio(String comercio) {
        this.comercio = comercio;
    }
}
