/*
 * Wraps one nested Empresa. Reading the store name means calling getEmpresa().getTag(), which
 * needs a null check when empresa was never set.
 */
package br.com.sollarix.model;

import java.io.Serializable;

/**
 * An enterprise the user may sell for, as the server answers on login.
 */
public class UsuarioEmpresa extends AbstractEntity implements Serializable {

    private static final long serialVersionUID = 1L;

    private Empresa empresa;

    public Empresa getEmpresa() {
        return empresa;
    }

    public void setEmpresa(Empresa empresa) {
        this.empresa = empresa;
    }
}
