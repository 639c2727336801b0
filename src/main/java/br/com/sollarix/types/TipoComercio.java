/*
 * Two constants; valueOf requires the exact, case-sensitive constant name.
 */
package br.com.sollarix.types;

/**
 * Trade kind of a cart: wholesale or transfer.
 */
public enum TipoComercio {
    ATACADO,
    TRANSF
}
