/*
 * Three constants; valueOf throws IllegalArgumentException on any other text.
 */
package br.com.sollarix.types;

/**
 * Cart status as stored in carrinhocompras.status (the name is the stored text).
 */
public enum StatusCarrinho {
    ABERTO,
    FECHADO,
    ENVIADO
}
