/*
 * Holds a user's nome and password hash, plus the function and person as nested FuncaoUsuario and
 * Pessoa objects.
 */
package br.com.sollarix.model;

import java.io.Serializable;

/**
 * Server user, nested in UsuarioRepresentante.
 */
public class Usuario extends AbstractEntity implements Serializable {

    private static final long serialVersionUID = 1L;

    private String nome;
    /**
     * MD5 hex of the password, lower case.
     */
    private String senha;
    /**
     * Both nested objects are null until set, so getFuncao().getNome() needs a null check first.
     */
    private FuncaoUsuario funcao;
    private Pessoa pessoa;

    public String getNome() {
        return nome;
    }

    public void setNome(String nome) {
        this.nome = nome;
    }

    public String getSenha() {
        return senha;
    }

    /**
     * Stores the string as given without hashing it, so the caller must pass the lower-case MD5
     * hex already.
     */
    public void setSenha(String senha) {
        this.senha = senha;
    }

    public FuncaoUsuario getFuncao() {
        return funcao;
    }

    public void setFuncao(FuncaoUsuario funcao) {
        this.funcao = funcao;
    }

    public Pessoa getPessoa() {
        return pessoa;
    }

    public void setPessoa(Pessoa pessoa) {
        this.pessoa = pessoa;
    }
}
