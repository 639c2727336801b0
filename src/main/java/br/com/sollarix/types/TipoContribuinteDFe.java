/*
 * Defines three enum constants, each bound by its constructor to a fixed uppercase string that
 * getTipoContribuinte returns unchanged.
 */
package br.com.sollarix.types;

public enum TipoContribuinteDFe {
    inContribuinte("CONTRIBUINTE"),
    inIsento("ISENTO"),
    inNaoContribuinte("NAO CONTRIBUINTE");

    private final String tipoContribuinte;

    TipoContribuinteDFe(String s) {
        this.tipoContribuinte = s;
    }

    public String getTipoContribuinte() {
        return tipoContribuinte;
    }
}
