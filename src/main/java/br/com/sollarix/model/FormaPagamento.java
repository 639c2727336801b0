/*
 * Holds one payment form's settings: id, nome, documento, maxParcela, dias, comercio, valorMinimo
 * and entradaObrigatoria. The values are only stored. Limits such as maxParcela and valorMinimo
 * are not enforced here, so callers must apply them.
 */
package br.com.sollarix.model;

import java.io.Serializable;

public class FormaPagamento extends AbstractEntity implements Serializable {

    private static final long serialVersionUID = 1L;

    private int id;
    private String nome;
    private String documento;
    /**
     * A plain int that stays 0 if never set. Nothing stops a value below 1.
     */
    private int maxParcela;
    private int dias;
    private String comercio;
    /**
     * A binary double, so amounts may not be exact in cents. Round before comparing an order value
     * against it.
     */
    private double valorMinimo;
    /**
     * A String flag rather than a boolean, so compare its text. No accepted values are defined
     * here.
     */
    private String entradaObrigatoria;

    public void setId(int id) {
        this.id = id;
    }

    public String getNome() {
        return nome;
    }

    public void setNome(String nome) {
        this.nome = nome;
    }

    public String getDocumento() {
        return documento;
    }

    public void setDocumento(String documento) {
        this.documento = documento;
    }

    public int getMaxParcela() {
        return maxParcela;
    }

    public void setMaxParcela(int maxParcela) {
        this.maxParcela = maxParcela;
    }

    public int getDias() {
        return dias;
    }

    public void setDias(int dias) {
        this.dias = dias;
    }

    public String getComercio() {
        return comercio;
    }

    public void setComercio(String comercio) {
        this.comercio = comercio;
    }

    public double getValorMinimo() {
        return valorMinimo;
    }

    public void setValorMinimo(double valorMinimo) {
        this.valorMinimo = valorMinimo;
    }

    public String getEntradaObrigatoria() {
        return entradaObrigatoria;
    }

    public void setEntradaObrigatoria(String entradaObrigatoria) {
        this.entradaObrigatoria = entradaObrigatoria;
    }
}
