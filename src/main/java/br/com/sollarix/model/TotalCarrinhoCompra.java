/*
 * Holds cart totals as plain doubles: total and base, one field per price table (PNR, P50 to P90)
 * and one per term (P1 to P4), plus id, cpfCnpj, usuario and comercio. Nothing here sums or
 * cross-checks them. Whoever fills the object computes each value, and the table fields are not
 * forced to add up to total.
 */
package br.com.sollarix.model;

import java.io.Serializable;

/**
 * Totals of the open cart lines: overall total and base, the total per price table (NR, 50 to
 * 90) and per payment term (1 to 4). The server also answers a cart upload with one, of which
 * only total is read.
 */
public class TotalCarrinhoCompra extends AbstractEntity implements Serializable {

    private static final long serialVersionUID = 1L;

    private int id;
    private String cpfCnpj;
    private String usuario;
    private String comercio;
    /**
     * Binary doubles, so sums over many lines can drift by fractions of a cent. Round before
     * showing or comparing them.
     */
    private double total;
    private double base;
    /**
     * The accessors keep each field's exact case, for example getPNR and getP50. Any code matching
     * these members by name must use that spelling.
     */
    private double PNR;
    private double P50;
    private double P60;
    private double P70;
    private double P80;
    private double P90;
    /**
     * Stored independently of the per-table fields above. Filling one group leaves the other
     * unchanged.
     */
    private double P1;
    private double P2;
    private double P3;
    private double P4;

    public void setId(int id) {
        this.id = id;
    }

    public void setCpfCnpj(String cpfCnpj) {
        this.cpfCnpj = cpfCnpj;
    }

    public void setUsuario(String usuario) {
        this.usuario = usuario;
    }

    public void setComercio(String comercio) {
        this.comercio = comercio;
    }

    public double getTotal() {
        return total;
    }

    public void setTotal(double total) {
        this.total = total;
    }

    public double getBase() {
        return base;
    }

    public void setBase(double base) {
        this.base = base;
    }

    public double getPNR() {
        return PNR;
    }

    public void setPNR(double PNR) {
        this.PNR = PNR;
    }

    public double getP50() {
        return P50;
    }

    public void setP50(double P50) {
        this.P50 = P50;
    }

    public double getP60() {
        return P60;
    }

    public void setP60(double P60) {
        this.P60 = P60;
    }

    public double getP70() {
        return P70;
    }

    public void setP70(double P70) {
        this.P70 = P70;
    }

    public double getP80() {
        return P80;
    }

    public void setP80(double P80) {
        this.P80 = P80;
    }

    public double getP90() {
        return P90;
    }

    public void setP90(double P90) {
        this.P90 = P90;
    }

    public double getP1() {
        return P1;
    }

    public void setP1(double P1) {
        this.P1 = P1;
    }

    public double getP2() {
        return P2;
    }

    public void setP2(double P2) {
        this.P2 = P2;
    }

    public double getP3() {
        return P3;
    }

    public void setP3(double P3) {
        this.P3 = P3;
    }

    public double getP4() {
        return P4;
    }

    public void setP4(double P4) {
        this.P4 = P4;
    }
}
