/*
 * Holds one row with an id, the numeric codes codUF and codMunicipio, the UF text and a nome, with
 * plain accessors.
 */
package br.com.sollarix.model;

import java.io.Serializable;

public class Municipio extends AbstractEntity implements Serializable {

    private static final long serialVersionUID = 1L;

    private int id;
    /**
     * codUF and UF are stored separately, and nothing here keeps the number and the text in
     * agreement.
     */
    private int codUF;
    private int codMunicipio;
    private String UF;
    private String nome;

    public void setId(int id) {
        this.id = id;
    }

    public int getCodUF() {
        return codUF;
    }

    public void setCodUF(int codUF) {
        this.codUF = codUF;
    }

    public int getCodMunicipio() {
        return codMunicipio;
    }

    public void setCodMunicipio(int codMunicipio) {
        this.codMunicipio = codMunicipio;
    }

    public String getUF() {
        return UF;
    }

    public void setUF(String UF) {
        this.UF = UF;
    }

    public String getNome() {
        return nome;
    }

    public void setNome(String nome) {
        this.nome = nome;
    }
}
