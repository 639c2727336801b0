/*
 * Holds one order's summary as plain fields: the int id, the client text, separate date and time
 * values, the double total and commission, and the status, note and payment text.
 */
package br.com.sollarix.model;

import java.io.Serializable;
import java.util.Date;

public class ViewPedido extends AbstractEntity implements Serializable {

    private static final long serialVersionUID = 1L;

    private int id;
    private String cliente;
    /**
     * data and hora are separate Date objects. Nothing here keeps them on the same day or combines
     * them, so readers must pair them themselves.
     */
    private Date data;
    private Date hora;
    private double total;
    private double comissao;
    private String status;
    private String observacao;
    private String pagamento;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getCliente() {
        return cliente;
    }

    public void setCliente(String cliente) {
        this.cliente = cliente;
    }

    /**
     * Both Date getters hand out the stored object, so changing the result also changes this
     * order. Copy it before modifying it.
     */
    public Date getData() {
        return data;
    }

    public void setData(Date data) {
        this.data = data;
    }

    public Date getHora() {
        return hora;
    }

    public void setHora(Date hora) {
        this.hora = hora;
    }

    public double getTotal() {
        return total;
    }

    public void setTotal(double total) {
        this.total = total;
    }

    public double getComissao() {
        return comissao;
    }

    public void setComissao(double comissao) {
        this.comissao = comissao;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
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
}
