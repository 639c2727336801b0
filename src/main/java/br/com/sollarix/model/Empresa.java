/*
 * Holds two strings for an enterprise, tag and varejo, with plain accessors and no checks.
 */
package br.com.sollarix.model;

import java.io.Serializable;

/**
 * Server enterprise, nested in UsuarioEmpresa.
 */
public class Empresa extends AbstractEntity implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Store name, upper case.
     */
    private String tag;
    /**
     * No fixed set of values is enforced for varejo.
     */
    private String varejo;

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public String getVarejo() {
        return varejo;
    }

    public void setVarejo(String varejo) {
        this.varejo = varejo;
    }
}
