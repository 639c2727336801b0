/*
 * Has a single constant, so name() yields the only checked value.
 */
package br.com.sollarix.types;

/**
 * User functions the app tests for, compared by name with UsuarioHelper.getFuncao().
 */
public enum Funcao {
    GERENTE
}
