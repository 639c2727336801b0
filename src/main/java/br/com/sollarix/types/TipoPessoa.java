/*
 * The constants are single letters, so name() yields a one-character code.
 */
package br.com.sollarix.types;

/**
 * Person kind: F (individual, CPF) or J (company, CNPJ).
 */
public enum TipoPessoa {
    F,
    J
}
