/*
 * Holds one commission line as plain fields: a date, a text history and a double amount, together
 * with name, cpfcnpj and location text.
 */
package br.com.sollarix.model;

import java.io.Serializable;
import java.util.Date;

public class ViewComissao extends AbstractEntity implements Serializable {

    private static final long serialVersionUID = 1L;

    private Date data;
    private String historico;
    private double valor;
    private String cpfcnpj;
    private String nome;
    private String UF;
    private String cidade;

    /**
     * Returns the stored Date itself, not a copy, so a caller that changes it changes this entity
     * too. The setter likewise keeps the caller's own object.
     */
    public Date getData() {
        return data;
    }

    public void setData(Date data) {
        this.data = data;
    }

    public String getHistorico() {
        return historico;
    }

    public void setHistorico(String historico) {
        this.historico = historico;
    }

    /**
     * Reads 0.0 until set, and no rounding is done here.
     */
    public double getValor() {
        return valor;
    }

    public void setValor(double valor) {
        this.valor = valor;
    }

    public String getCpfcnpj() {
        return cpfcnpj;
    }

    public void setCpfcnpj(String cpfcnpj) {
        this.cpfcnpj = cpfcnpj;
    }

    public String getNome() {
        return nome;
    }

    public void setNome(String nome) {
        this.nome = nome;
    }

    public String getUF() {
        return UF;
    }

    public void setUF(String UF) {
        this.UF = UF;
    }

    public String getCidade() {
        return cidade;
    }

    public void setCidade(String cidade) {
        this.cidade = cidade;
    }
}
