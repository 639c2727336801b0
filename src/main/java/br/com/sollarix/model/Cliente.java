/*
 * Holds a client's registration data as plain fields with getters and setters. This covers the
 * names, tipoPessoa, cpfcnpj, ie, contato, the address parts, email, three phones, ativo,
 * tipoContribuinte, birth date and observacao. No value is validated or normalised here, so every
 * format depends on whoever fills the object.
 */
package br.com.sollarix.model;

import java.io.Serializable;
import java.util.Date;

/**
 * Server client record: sent by the sync for new or changed clients, and nested in PedidoHeader.
 */
public class Cliente extends AbstractEntity implements Serializable {

    private static final long serialVersionUID = 1L;

    private String nome;
    private String fantasia;
    private String tipoPessoa;
    /**
     * One String serves either document kind. No digit count, mask or check-digit test is applied.
     */
    private String cpfcnpj;
    private String ie;
    private String contato;
    private String logradouro;
    /**
     * Held as a String, so street numbers that are not pure digits still fit.
     */
    private String numero;
    private String bairro;
    private String cidade;
    /**
     * The upper-case name gives the accessors getUF/setUF. This differs from Cep, which uses
     * getUf.
     */
    private String UF;
    private String cep;
    private String complemento;
    private String email;
    /**
     * Three independent phone slots. None is required, and any of them may be null.
     */
    private String telefone1;
    private String telefone2;
    private String telefone3;
    /**
     * A String rather than a boolean, so compare it as text. Any value is accepted.
     */
    private String ativo;
    private String tipoContribuinte;
    /**
     * The Date is stored and returned by reference, not copied. Mutating it through the getter or
     * the original object therefore changes this client too.
     */
    private Date dataNascimento;
    private String observacao;

    public String getNome() {
        return nome;
    }

    public void setNome(String nome) {
        this.nome = nome;
    }

    public String getFantasia() {
        return fantasia;
    }

    public void setFantasia(String fantasia) {
        this.fantasia = fantasia;
    }

    public String getTipoPessoa() {
        return tipoPessoa;
    }

    public void setTipoPessoa(String tipoPessoa) {
        this.tipoPessoa = tipoPessoa;
    }

    public String getCpfcnpj() {
        return cpfcnpj;
    }

    public void setCpfcnpj(String cpfcnpj) {
        this.cpfcnpj = cpfcnpj;
    }

    public String getIe() {
        return ie;
    }

    public void setIe(String ie) {
        this.ie = ie;
    }

    public String getContato() {
        return contato;
    }

    public void setContato(String contato) {
        this.contato = contato;
    }

    public String getLogradouro() {
        return logradouro;
    }

    public void setLogradouro(String logradouro) {
        this.logradouro = logradouro;
    }

    public String getNumero() {
        return numero;
    }

    public void setNumero(String numero) {
        this.numero = numero;
    }

    public String getBairro() {
        return bairro;
    }

    public void setBairro(String bairro) {
        this.bairro = bairro;
    }

    public String getCidade() {
        return cidade;
    }

    public void setCidade(String cidade) {
        this.cidade = cidade;
    }

    public String getUF() {
        return UF;
    }

    public void setUF(String UF) {
        this.UF = UF;
    }

    public String getCep() {
        return cep;
    }

    public void setCep(String cep) {
        this.cep = cep;
    }

    public String getComplemento() {
        return complemento;
    }

    public void setComplemento(String complemento) {
        this.complemento = complemento;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getTelefone1() {
        return telefone1;
    }

    public void setTelefone1(String telefone1) {
        this.telefone1 = telefone1;
    }

    public String getTelefone2() {
        return telefone2;
    }

    public void setTelefone2(String telefone2) {
        this.telefone2 = telefone2;
    }

    public String getTelefone3() {
        return telefone3;
    }

    public void setTelefone3(String telefone3) {
        this.telefone3 = telefone3;
    }

    public String getAtivo() {
        return ativo;
    }

    public void setAtivo(String ativo) {
        this.ativo = ativo;
    }

    public String getTipoContribuinte() {
        return tipoContribuinte;
    }

    public void setTipoContribuinte(String tipoContribuinte) {
        this.tipoContribuinte = tipoContribuinte;
    }

    public Date getDataNascimento() {
        return dataNascimento;
    }

    public void setDataNascimento(Date dataNascimento) {
        this.dataNascimento = dataNascimento;
    }

    public String getObservacao() {
        return observacao;
    }

    public void setObservacao(String observacao) {
        this.observacao = observacao;
    }
}
