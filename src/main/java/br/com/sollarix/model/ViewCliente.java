/*
 * Holds one client's data as plain fields, with no validation and no derived values. Setters store
 * what they receive unchanged, so any formatting of the text is up to the callers. Only id and
 * atualizar carry meaning beyond storage: together they tell a client made on the device apart
 * from one already known and synchronized.
 */
package br.com.sollarix.model;

import java.io.Serializable;

public class ViewCliente extends AbstractEntity implements Serializable {

    /**
     * A fixed serialVersionUID lets serialized instances still be read after fields are added or
     * removed. Changing a field's type still breaks them.
     */
    private static final long serialVersionUID = 1L;

    /**
     * 0 for a client created on the device and not yet sent; null on an instance built only to
     * carry a client's name and address.
     */
    private Integer id;
    /**
     * All the text fields start as null, not as empty strings, until a setter runs.
     */
    private String nome;
    private String fantasia;
    private String contato;
    private String proprietario;
    private String logradouro;
    private String bairro;
    private String cidade;
    private String cep;
    private String UF;
    private String numero;
    private String complemento;
    private String email;
    private String telefone;
    private String cpfcnpj;
    private String ie;
    private String ativo;
    private String empresa;
    private String filial;
    private String pagamento;
    /**
     * ClienteDAO.SINCRONIZAR (1) when the client must be sent, else SINCRONIZADO (0).
     */
    private int atualizar;
    /**
     * Both are primitive doubles, so they read 0.0 until set, and no rounding is applied to them.
     */
    private double cobranca;
    private double credito;

    /**
     * Returns the boxed id, which can be null. Assigning it straight to an int then throws
     * NullPointerException, so test for null first.
     */
    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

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

    public String getContato() {
        return contato;
    }

    public void setContato(String contato) {
        this.contato = contato;
    }

    public String getProprietario() {
        return proprietario;
    }

    public void setProprietario(String proprietario) {
        this.proprietario = proprietario;
    }

    public String getLogradouro() {
        return logradouro;
    }

    public void setLogradouro(String logradouro) {
        this.logradouro = logradouro;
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

    public String getCep() {
        return cep;
    }

    public void setCep(String cep) {
        this.cep = cep;
    }

    public String getUF() {
        return UF;
    }

    public void setUF(String UF) {
        this.UF = UF;
    }

    public String getNumero() {
        return numero;
    }

    public void setNumero(String numero) {
        this.numero = numero;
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

    public String getTelefone() {
        return telefone;
    }

    public void setTelefone(String telefone) {
        this.telefone = telefone;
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

    public String getAtivo() {
        return ativo;
    }

    public void setAtivo(String ativo) {
        this.ativo = ativo;
    }

    public String getEmpresa() {
        return empresa;
    }

    public void setEmpresa(String empresa) {
        this.empresa = empresa;
    }

    public String getFilial() {
        return filial;
    }

    public void setFilial(String filial) {
        this.filial = filial;
    }

    public String getPagamento() {
        return pagamento;
    }

    public void setPagamento(String pagamento) {
        this.pagamento = pagamento;
    }

    public int getAtualizar() {
        return atualizar;
    }

    /**
     * Stores any int without checking it against the SINCRONIZAR and SINCRONIZADO values.
     */
    public void setAtualizar(int atualizar) {
        this.atualizar = atualizar;
    }

    public double getCobranca() {
        return cobranca;
    }

    public void setCobranca(double cobranca) {
        this.cobranca = cobranca;
    }

    public double getCredito() {
        return credito;
    }

    public void setCredito(double credito) {
        this.credito = credito;
    }
}
