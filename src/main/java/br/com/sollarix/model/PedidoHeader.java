/*
 * Holds an order header: id, the nested Cliente, date, time, total and observacao. Date and time
 * are kept in separate Date fields, and total is stored as given rather than summed here.
 */
package br.com.sollarix.model;

import java.io.Serializable;
import java.util.Date;

/**
 * An order with missing items (falta), as the server lists it.
 */
public class PedidoHeader extends AbstractEntity implements Serializable {

    private static final long serialVersionUID = 1L;

    private int id;
    /**
     * Null until set, so reading client fields through it needs a null check.
     */
    private Cliente cliente;
    /**
     * Both Date fields are stored and returned by reference. Mutating one outside this class
     * changes the header too.
     */
    private Date data;
    private Date hora;
    private double total;
    private String observacao;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public Cliente getCliente() {
        return cliente;
    }

    public void setCliente(Cliente cliente) {
        this.cliente = cliente;
    }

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

    public String getObservacao() {
        return observacao;
    }

    public void setObservacao(String observacao) {
        this.observacao = observacao;
    }
}
