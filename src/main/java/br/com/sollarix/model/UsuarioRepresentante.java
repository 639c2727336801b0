/*
 * Holds the login answer in plain fields with no checks: the Usuario object, the representante
 * number, and the filo and rota strings. Each setter stores exactly what it receives.
 */
package br.com.sollarix.model;

import java.io.Serializable;

/**
 * The user and salesman data the server answers on login.
 */
public class UsuarioRepresentante extends AbstractEntity implements Serializable {

    private static final long serialVersionUID = 1L;

    private Usuario usuario;
    /**
     * This is a primitive int, so it reads 0 until set and is never null.
     */
    private int representante;
    private String filo;
    private String rota;

    public Usuario getUsuario() {
        return usuario;
    }

    public void setUsuario(Usuario usuario) {
        this.usuario = usuario;
    }

    public int getRepresentante() {
        return representante;
    }

    public void setRepresentante(int representante) {
        this.representante = representante;
    }

    public String getFilo() {
        return filo;
    }

    public void setFilo(String filo) {
        this.filo = filo;
    }

    public String getRota() {
        return rota;
    }

    public void setRota(String rota) {
        this.rota = rota;
    }
}
