/*
 * Adds a check flag to a cart header so a list can track which carts are chosen. All the cart data
 * is inherited.
 */
package br.com.sollarix.model;

import java.io.Serializable;

/**
 * A cart offered in the selection list, with its check state.
 */
public class CarrinhoCompraSelecaoSpinnerItem extends CarrinhoCompraMestre implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * False for every new instance until setSelected(true).
     */
    private boolean selected;

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
