/*
 * Holds one billing entry as plain fields. Text identifies the client and the document, the money
 * amounts are doubles and the day count is an int, with no arithmetic between them. Setters store
 * values unchanged, and nothing here checks that valor, original and pago agree with one another.
 */
package br.com.sollarix.model;

import java.io.Serializable;

public class ViewCobranca extends AbstractEntity implements Serializable {

    private static final long serialVersionUID = 1L;

    private int id;
    private String cliente;
    private String cpfcnpj;
    private String cidade;
    private String UF;
    private String empresa;
    private String documento;
    private String tipo;
    /**
     * "C" or "H".
     */
    private String opcao;
    private String representante;
    /**
     * Due date as text, "yyyy-MM-dd".
     */
    private String vencimento;
    /**
     * These doubles start at 0.0 and keep binary fractions, so a sum such as 0.1 + 0.2 gives
     * 0.30000000000000004. Round before showing or comparing amounts.
     */
    private double valor;
    private double original;
    private double pago;
    /**
     * This is a primitive int that reads 0 until set, and the setter accepts negatives as well.
     */
    private int dias;

    public void setId(int id) {
        this.id = id;
    }

    public String getCliente() {
        return cliente;
    }

    public void setCliente(String cliente) {
        this.cliente = cliente;
    }

    public String getCpfcnpj() {
        return cpfcnpj;
    }

    public void setCpfcnpj(String cpfcnpj) {
        this.cpfcnpj = cpfcnpj;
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

    public String getEmpresa() {
        return empresa;
    }

    public void setEmpresa(String empresa) {
        this.empresa = empresa;
    }

    public String getDocumento() {
        return documento;
    }

    public void setDocumento(String documento) {
        this.documento = documento;
    }

    public String getTipo() {
        return tipo;
    }

    public void setTipo(String tipo) {
        this.tipo = tipo;
    }

    public String getOpcao() {
        return opcao;
    }

    /**
     * Accepts any string; nothing here restricts it to the two documented values.
     */
    public void setOpcao(String opcao) {
        this.opcao = opcao;
    }

    public String getRepresentante() {
        return representante;
    }

    public void setRepresentante(String representante) {
        this.representante = representante;
    }

    public String getVencimento() {
        return vencimento;
    }

    /**
     * Stored without parsing. Because the fixed-width yyyy-MM-dd form sorts as text in date order,
     * comparing two of these strings with compareTo orders them by date; for example, a January
     * day sorts before any February day of the same year.
     */
    public void setVencimento(String vencimento) {
        this.vencimento = vencimento;
    }

    public double getValor() {
        return valor;
    }

    public void setValor(double valor) {
        this.valor = valor;
    }

    public double getOriginal() {
        return original;
    }

    public void setOriginal(double original) {
        this.original = original;
    }

    public double getPago() {
        return pago;
    }

    public void setPago(double pago) {
        this.pago = pago;
    }

    public int getDias() {
        return dias;
    }

    public void setDias(int dias) {
        this.dias = dias;
    }
}
