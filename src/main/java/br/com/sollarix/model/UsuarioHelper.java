/*
 * Holds the logged-in user's local data as flat values. pessoa and funcao are plain names rather
 * than the nested objects that Usuario holds, rota packs several UFs into one string, and filo
 * holds a one-letter group code.
 */
package br.com.sollarix.model;

import java.io.Serializable;

/**
 * Local copy of the logged-in user (table viewUserSalesman).
 */
public class UsuarioHelper extends AbstractEntity implements Serializable {

    private static final long serialVersionUID = 1L;

    private int id;
    private String pessoa;
    private String nome;
    /**
     * MD5 hex of the password, lower case.
     */
    private String senha;
    /**
     * Function name, e.g. Funcao.GERENTE.toString().
     */
    private String funcao;
    /**
     * A primitive int, so it reads 0 when never set.
     */
    private int representante;
    /**
     * UFs the user may sell in, separated by ";".
     */
    private String rota;
    /**
     * Product group: "T", "M" or "B" (see FiloStr).
     */
    private String filo;

    public void setId(int id) {
        this.id = id;
    }

    public String getPessoa() {
        return pessoa;
    }

    public void setPessoa(String pessoa) {
        this.pessoa = pessoa;
    }

    public String getNome() {
        return nome;
    }

    public void setNome(String nome) {
        this.nome = nome;
    }

    public String getSenha() {
        return senha;
    }

    public void setSenha(String senha) {
        this.senha = senha;
    }

    public String getFuncao() {
        return funcao;
    }

    /**
     * Any string is stored. No check ties it to a Funcao constant.
     */
    public void setFuncao(String funcao) {
        this.funcao = funcao;
    }

    public int getRepresentante() {
        return representante;
    }

    public void setRepresentante(int representante) {
        this.representante = representante;
    }

    public String getRota() {
        return rota;
    }

    /**
     * Stored as one string. Splitting it on ";" gives the UFs, so "SP;MG" yields SP and MG.
     */
    public void setRota(String rota) {
        this.rota = rota;
    }

    public String getFilo() {
        return filo;
    }

    /**
     * Nothing restricts the value to T, M or B, so any string is stored.
     */
    public void setFilo(String filo) {
        this.filo = filo;
    }
}
