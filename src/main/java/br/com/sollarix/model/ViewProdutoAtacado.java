/*
 * Holds one product row for wholesale pricing as a mutable bean: descriptive text fields, six
 * price tables (NR, 50, 60, 70, 80 and 90) each made of a table label and four slots of term,
 * price and quantity, extra Integer ids, a discount and a sync timestamp. Every price getter
 * multiplies the stored value by the shared static PERC_INCREASE, while setters store the raw
 * value, so the factor is applied at read time and affects all instances at once. Freshness is
 * worked out on demand from syncDate in isAtualizado. Equality and hash code rest on the id field
 * alone.
 */
package br.com.sollarix.model;

import java.io.Serializable;
import java.util.Calendar;
import java.util.Date;

/**
 * Implements Serializable with a fixed serialVersionUID, so instance fields travel when
 * serialized. The static PERC_INCREASE does not, because static fields are not part of an object's
 * serialized state.
 */
public class ViewProdutoAtacado extends AbstractEntity implements Serializable {

    /**
     * Global price multiplier read by every preco getter on every instance. It is public, static
     * and not final, so any assignment changes the prices returned by all objects from then on.
     * The default of 1 returns stored prices unchanged; for example, 1.1 turns a stored 10.0 into
     * 11.0.
     */
    public static double PERC_INCREASE = 1;

    /**
     * Kept constant so serialized forms stay compatible while the field layout is unchanged;
     * changing it makes previously written streams fail to deserialize.
     */
    private static final long serialVersionUID = 1L;

    private String classe;
    private String fabricante;
    private String descricao;
    private String ativo;
    private String ean;
    private String empresa;
    private String filo;
    private String indicado;
    /**
     * The NR table and its four slots: each slot has a prazo String, a preco double and a
     * quantidade Integer. The tables 50 through 90 below repeat the same layout with their own
     * suffixes.
     */
    private String tabelaNR;
    private String prazoNR1;
    /**
     * Price fields are primitive doubles, so an unset price reads as 0.0, and 0.0 times any
     * multiplier stays 0.0.
     */
    private double precoNR1;
    /**
     * Quantity fields are Integer objects and stay null until set. Code that unboxes one to int
     * before it is set throws NullPointerException.
     */
    private Integer quantidadeNR1;
    private String prazoNR2;
    private double precoNR2;
    private Integer quantidadeNR2;
    private String prazoNR3;
    private double precoNR3;
    private Integer quantidadeNR3;
    private String prazoNR4;
    private double precoNR4;
    private Integer quantidadeNR4;
    /**
     * Table 50 follows the NR pattern: a label plus four prazo/preco/quantidade slots numbered 501
     * to 504.
     */
    private String tabela50;
    private String prazo501;
    private double preco501;
    private Integer quantidade501;
    private String prazo502;
    private double preco502;
    private Integer quantidade502;
    private String prazo503;
    private double preco503;
    private Integer quantidade503;
    private String prazo504;
    private double preco504;
    private Integer quantidade504;
    private String tabela60;
    private String prazo601;
    private double preco601;
    private Integer quantidade601;
    private String prazo602;
    private double preco602;
    private Integer quantidade602;
    private String prazo603;
    private double preco603;
    private Integer quantidade603;
    private String prazo604;
    private double preco604;
    private Integer quantidade604;
    private String tabela70;
    private String prazo701;
    private double preco701;
    private Integer quantidade701;
    private String prazo702;
    private double preco702;
    private Integer quantidade702;
    private String prazo703;
    private double preco703;
    private Integer quantidade703;
    private String prazo704;
    private double preco704;
    private Integer quantidade704;
    private String tabela80;
    private String prazo801;
    private double preco801;
    private Integer quantidade801;
    private String prazo802;
    private double preco802;
    private Integer quantidade802;
    private String prazo803;
    private double preco803;
    private Integer quantidade803;
    private String prazo804;
    private double preco804;
    private Integer quantidade804;
    private String tabela90;
    private String prazo901;
    private double preco901;
    private Integer quantidade901;
    private String prazo902;
    private double preco902;
    private Integer quantidade902;
    private String prazo903;
    private double preco903;
    private Integer quantidade903;
    private String prazo904;
    private double preco904;
    private Integer quantidade904;
    /**
     * These five Integer ids default to null, and no method in this class ties them to any table's
     * fields.
     */
    private Integer id50;
    private Integer id60;
    private Integer id70;
    private Integer id80;
    private Integer id90;
    private Integer novidades;

    //Outros Dados
    private String unidade;
    /**
     * Sole input to isAtualizado. A null value means that method reports false.
     */
    private Date syncDate;
    /**
     * Has no setter and is overwritten on every isAtualizado call, so it only mirrors the last
     * computed result. Reading it directly, for example through serialization, can show a stale
     * value.
     */
    private boolean atualizado;

    public String getClasse() {
        return classe;
    }

    public void setClasse(String classe) {
        this.classe = classe;
    }

    public String getFabricante() {
        return fabricante;
    }

    public void setFabricante(String fabricante) {
        this.fabricante = fabricante;
    }

    public String getDescricao() {
        return descricao;
    }

    public void setDescricao(String descricao) {
        this.descricao = descricao;
    }

    public String getUnidade() {
        return unidade;
    }

    public void setUnidade(String unidade) {
        this.unidade = unidade;
    }

    /**
     * Reads a field declared further down the class; in Java, field position does not affect
     * access from methods.
     */
    public Integer getEmbalagem() {
        return embalagem;
    }

    public void setEmbalagem(Integer embalagem) {
        this.embalagem = embalagem;
    }

    public String getEan() {
        return ean;
    }

    public void setEan(String ean) {
        this.ean = ean;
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

    /**
     * Returns the Integer as stored, so it may be null when no stock was set.
     */
    public Integer getEstoque() {
        return estoque;
    }

    public void setEstoque(Integer estoque) {
        this.estoque = estoque;
    }

    public String getFilo() {
        return filo;
    }

    public void setFilo(String filo) {
        this.filo = filo;
    }

    public String getTabelaNR() {
        return tabelaNR;
    }

    public void setTabelaNR(String tabelaNR) {
        this.tabelaNR = tabelaNR;
    }

    public String getPrazoNR1() {
        return prazoNR1;
    }

    public void setPrazoNR1(String prazoNR1) {
        this.prazoNR1 = prazoNR1;
    }

    public double getPrecoNR1() {
        // The stored value is scaled only on read. With precoNR1 = 20.0 and PERC_INCREASE = 1.5,
        // this returns 30.0 while the field keeps 20.0.
        return precoNR1 * PERC_INCREASE;
    }

    /**
     * Stores the argument unscaled. Copying a price through its getter into its setter with a
     * multiplier other than 1 compounds it. For example, with a factor of 1.1, 10.0 reads as 11.0;
     * storing that reads back as 12.1.
     */
    public void setPrecoNR1(double precoNR1) {
        this.precoNR1 = precoNR1;
    }

    public Integer getQuantidadeNR1() {
        return quantidadeNR1;
    }

    public void setQuantidadeNR1(Integer quantidadeNR1) {
        this.quantidadeNR1 = quantidadeNR1;
    }

    public String getPrazoNR2() {
        return prazoNR2;
    }

    public void setPrazoNR2(String prazoNR2) {
        this.prazoNR2 = prazoNR2;
    }

    public double getPrecoNR2() {
        return precoNR2 * PERC_INCREASE;
    }

    public void setPrecoNR2(double precoNR2) {
        this.precoNR2 = precoNR2;
    }

    public Integer getQuantidadeNR2() {
        return quantidadeNR2;
    }

    public void setQuantidadeNR2(Integer quantidadeNR2) {
        this.quantidadeNR2 = quantidadeNR2;
    }

    public String getPrazoNR3() {
        return prazoNR3;
    }

    public void setPrazoNR3(String prazoNR3) {
        this.prazoNR3 = prazoNR3;
    }

    public double getPrecoNR3() {
        return precoNR3 * PERC_INCREASE;
    }

    public void setPrecoNR3(double precoNR3) {
        this.precoNR3 = precoNR3;
    }

    public Integer getQuantidadeNR3() {
        return quantidadeNR3;
    }

    public void setQuantidadeNR3(Integer quantidadeNR3) {
        this.quantidadeNR3 = quantidadeNR3;
    }

    public String getPrazoNR4() {
        return prazoNR4;
    }

    public void setPrazoNR4(String prazoNR4) {
        this.prazoNR4 = prazoNR4;
    }

    public double getPrecoNR4() {
        return precoNR4 * PERC_INCREASE;
    }

    public void setPrecoNR4(double precoNR4) {
        this.precoNR4 = precoNR4;
    }

    public Integer getQuantidadeNR4() {
        return quantidadeNR4;
    }

    public void setQuantidadeNR4(Integer quantidadeNR4) {
        this.quantidadeNR4 = quantidadeNR4;
    }

    public String getTabela50() {
        return tabela50;
    }

    public void setTabela50(String tabela50) {
        this.tabela50 = tabela50;
    }

    public String getPrazo501() {
        return prazo501;
    }

    public void setPrazo501(String prazo501) {
        this.prazo501 = prazo501;
    }

    public double getPreco501() {
        // Same read-time scaling as the NR getters; the 50-table prices share the one global
        // multiplier.
        return preco501 * PERC_INCREASE;
    }

    public void setPreco501(double preco501) {
        this.preco501 = preco501;
    }

    public Integer getQuantidade501() {
        return quantidade501;
    }

    public void setQuantidade501(Integer quantidade501) {
        this.quantidade501 = quantidade501;
    }

    public String getPrazo502() {
        return prazo502;
    }

    public void setPrazo502(String prazo502) {
        this.prazo502 = prazo502;
    }

    public double getPreco502() {
        return preco502 * PERC_INCREASE;
    }

    public void setPreco502(double preco502) {
        this.preco502 = preco502;
    }

    public Integer getQuantidade502() {
        return quantidade502;
    }

    public void setQuantidade502(Integer quantidade502) {
        this.quantidade502 = quantidade502;
    }

    public String getPrazo503() {
        return prazo503;
    }

    public void setPrazo503(String prazo503) {
        this.prazo503 = prazo503;
    }

    public double getPreco503() {
        return preco503 * PERC_INCREASE;
    }

    public void setPreco503(double preco503) {
        this.preco503 = preco503;
    }

    public Integer getQuantidade503() {
        return quantidade503;
    }

    public void setQuantidade503(Integer quantidade503) {
        this.quantidade503 = quantidade503;
    }

    public String getPrazo504() {
        return prazo504;
    }

    public void setPrazo504(String prazo504) {
        this.prazo504 = prazo504;
    }

    public double getPreco504() {
        return preco504 * PERC_INCREASE;
    }

    public void setPreco504(double preco504) {
        this.preco504 = preco504;
    }

    public Integer getQuantidade504() {
        return quantidade504;
    }

    public void setQuantidade504(Integer quantidade504) {
        this.quantidade504 = quantidade504;
    }

    public String getTabela60() {
        return tabela60;
    }

    public void setTabela60(String tabela60) {
        this.tabela60 = tabela60;
    }

    public String getPrazo601() {
        return prazo601;
    }

    public void setPrazo601(String prazo601) {
        this.prazo601 = prazo601;
    }

    public double getPreco601() {
        // Scaled by the same static multiplier as every other table; there is no per-table factor.
        return preco601 * PERC_INCREASE;
    }

    public void setPreco601(double preco601) {
        this.preco601 = preco601;
    }

    public Integer getQuantidade601() {
        return quantidade601;
    }

    public void setQuantidade601(Integer quantidade601) {
        this.quantidade601 = quantidade601;
    }

    public String getPrazo602() {
        return prazo602;
    }

    public void setPrazo602(String prazo602) {
        this.prazo602 = prazo602;
    }

    public double getPreco602() {
        return preco602 * PERC_INCREASE;
    }

    public void setPreco602(double preco602) {
        this.preco602 = preco602;
    }

    public Integer getQuantidade602() {
        return quantidade602;
    }

    public void setQuantidade602(Integer quantidade602) {
        this.quantidade602 = quantidade602;
    }

    public String getPrazo603() {
        return prazo603;
    }

    public void setPrazo603(String prazo603) {
        this.prazo603 = prazo603;
    }

    public double getPreco603() {
        return preco603 * PERC_INCREASE;
    }

    public void setPreco603(double preco603) {
        this.preco603 = preco603;
    }

    public Integer getQuantidade603() {
        return quantidade603;
    }

    public void setQuantidade603(Integer quantidade603) {
        this.quantidade603 = quantidade603;
    }

    public String getPrazo604() {
        return prazo604;
    }

    public void setPrazo604(String prazo604) {
        this.prazo604 = prazo604;
    }

    public double getPreco604() {
        return preco604 * PERC_INCREASE;
    }

    public void setPreco604(double preco604) {
        this.preco604 = preco604;
    }

    public Integer getQuantidade604() {
        return quantidade604;
    }

    public void setQuantidade604(Integer quantidade604) {
        this.quantidade604 = quantidade604;
    }

    public String getTabela70() {
        return tabela70;
    }

    public void setTabela70(String tabela70) {
        this.tabela70 = tabela70;
    }

    public String getPrazo701() {
        return prazo701;
    }

    public void setPrazo701(String prazo701) {
        this.prazo701 = prazo701;
    }

    public double getPreco701() {
        // Scaled by PERC_INCREASE like the other price getters.
        return preco701 * PERC_INCREASE;
    }

    public void setPreco701(double preco701) {
        this.preco701 = preco701;
    }

    public Integer getQuantidade701() {
        return quantidade701;
    }

    public void setQuantidade701(Integer quantidade701) {
        this.quantidade701 = quantidade701;
    }

    public String getPrazo702() {
        return prazo702;
    }

    public void setPrazo702(String prazo702) {
        this.prazo702 = prazo702;
    }

    public double getPreco702() {
        return preco702 * PERC_INCREASE;
    }

    public void setPreco702(double preco702) {
        this.preco702 = preco702;
    }

    public Integer getQuantidade702() {
        return quantidade702;
    }

    public void setQuantidade702(Integer quantidade702) {
        this.quantidade702 = quantidade702;
    }

    public String getPrazo703() {
        return prazo703;
    }

    public void setPrazo703(String prazo703) {
        this.prazo703 = prazo703;
    }

    public double getPreco703() {
        return preco703 * PERC_INCREASE;
    }

    public void setPreco703(double preco703) {
        this.preco703 = preco703;
    }

    public Integer getQuantidade703() {
        return quantidade703;
    }

    public void setQuantidade703(Integer quantidade703) {
        this.quantidade703 = quantidade703;
    }

    public String getPrazo704() {
        return prazo704;
    }

    public void setPrazo704(String prazo704) {
        this.prazo704 = prazo704;
    }

    public double getPreco704() {
        return preco704 * PERC_INCREASE;
    }

    public void setPreco704(double preco704) {
        this.preco704 = preco704;
    }

    public Integer getQuantidade704() {
        return quantidade704;
    }

    public void setQuantidade704(Integer quantidade704) {
        this.quantidade704 = quantidade704;
    }

    public String getTabela80() {
        return tabela80;
    }

    public void setTabela80(String tabela80) {
        this.tabela80 = tabela80;
    }

    public String getPrazo801() {
        return prazo801;
    }

    public void setPrazo801(String prazo801) {
        this.prazo801 = prazo801;
    }

    public double getPreco801() {
        // Scaled by PERC_INCREASE like the other price getters.
        return preco801 * PERC_INCREASE;
    }

    public void setPreco801(double preco801) {
        this.preco801 = preco801;
    }

    public Integer getQuantidade801() {
        return quantidade801;
    }

    public void setQuantidade801(Integer quantidade801) {
        this.quantidade801 = quantidade801;
    }

    public String getPrazo802() {
        return prazo802;
    }

    public void setPrazo802(String prazo802) {
        this.prazo802 = prazo802;
    }

    public double getPreco802() {
        return preco802 * PERC_INCREASE;
    }

    public void setPreco802(double preco802) {
        this.preco802 = preco802;
    }

    public Integer getQuantidade802() {
        return quantidade802;
    }

    public void setQuantidade802(Integer quantidade802) {
        this.quantidade802 = quantidade802;
    }

    public String getPrazo803() {
        return prazo803;
    }

    public void setPrazo803(String prazo803) {
        this.prazo803 = prazo803;
    }

    public double getPreco803() {
        return preco803 * PERC_INCREASE;
    }

    public void setPreco803(double preco803) {
        this.preco803 = preco803;
    }

    public Integer getQuantidade803() {
        return quantidade803;
    }

    public void setQuantidade803(Integer quantidade803) {
        this.quantidade803 = quantidade803;
    }

    public String getPrazo804() {
        return prazo804;
    }

    public void setPrazo804(String prazo804) {
        this.prazo804 = prazo804;
    }

    public double getPreco804() {
        return preco804 * PERC_INCREASE;
    }

    public void setPreco804(double preco804) {
        this.preco804 = preco804;
    }

    public Integer getQuantidade804() {
        return quantidade804;
    }

    public void setQuantidade804(Integer quantidade804) {
        this.quantidade804 = quantidade804;
    }

    public String getTabela90() {
        return tabela90;
    }

    public void setTabela90(String tabela90) {
        this.tabela90 = tabela90;
    }

    public String getPrazo901() {
        return prazo901;
    }

    public void setPrazo901(String prazo901) {
        this.prazo901 = prazo901;
    }

    public double getPreco901() {
        // Scaled by PERC_INCREASE like the other price getters; a NaN or infinite stored price
        // stays NaN or infinite after multiplication.
        return preco901 * PERC_INCREASE;
    }

    public void setPreco901(double preco901) {
        this.preco901 = preco901;
    }

    public Integer getQuantidade901() {
        return quantidade901;
    }

    public void setQuantidade901(Integer quantidade901) {
        this.quantidade901 = quantidade901;
    }

    public String getPrazo902() {
        return prazo902;
    }

    public void setPrazo902(String prazo902) {
        this.prazo902 = prazo902;
    }

    public double getPreco902() {
        return preco902 * PERC_INCREASE;
    }

    public void setPreco902(double preco902) {
        this.preco902 = preco902;
    }

    public Integer getQuantidade902() {
        return quantidade902;
    }

    public void setQuantidade902(Integer quantidade902) {
        this.quantidade902 = quantidade902;
    }

    public String getPrazo903() {
        return prazo903;
    }

    public void setPrazo903(String prazo903) {
        this.prazo903 = prazo903;
    }

    public double getPreco903() {
        return preco903 * PERC_INCREASE;
    }

    public void setPreco903(double preco903) {
        this.preco903 = preco903;
    }

    public Integer getQuantidade903() {
        return quantidade903;
    }

    public void setQuantidade903(Integer quantidade903) {
        this.quantidade903 = quantidade903;
    }

    public String getPrazo904() {
        return prazo904;
    }

    public void setPrazo904(String prazo904) {
        this.prazo904 = prazo904;
    }

    public double getPreco904() {
        return preco904 * PERC_INCREASE;
    }

    public void setPreco904(double preco904) {
        this.preco904 = preco904;
    }

    public Integer getQuantidade904() {
        return quantidade904;
    }

    public void setQuantidade904(Integer quantidade904) {
        this.quantidade904 = quantidade904;
    }

    /**
     * Plain String accessor with no scaling or validation; the same holds for the id and novidades
     * accessors below.
     */
    public String getIndicado() {
        return indicado;
    }

    public void setIndicado(String indicado) {
        this.indicado = indicado;
    }

    public Integer getId50() {
        return id50;
    }

    public void setId50(Integer id50) {
        this.id50 = id50;
    }

    public Integer getId60() {
        return id60;
    }

    public void setId60(Integer id60) {
        this.id60 = id60;
    }

    public Integer getId70() {
        return id70;
    }

    public void setId70(Integer id70) {
        this.id70 = id70;
    }

    public Integer getId80() {
        return id80;
    }

    public void setId80(Integer id80) {
        this.id80 = id80;
    }

    public Integer getId90() {
        return id90;
    }

    public void setId90(Integer id90) {
        this.id90 = id90;
    }

    public Integer getNovidades() {
        return novidades;
    }

    public void setNovidades(Integer novidades) {
        this.novidades = novidades;
    }

    /**
     * Returns the flags String as stored, with no parsing in this class.
     */
    public String getFlags() {
        return flags;
    }

    public void setFlags(String flags) {
        this.flags = flags;
    }

    /**
     * The only field used by equals and hashCode. Changing it while the object is held in a
     * hash-based collection leaves the object filed under its old hash, so lookups can miss it.
     */
    private Integer id;
    private String flags;
    private Integer embalagem;
    private Integer estoque;
    /**
     * The discount is a primitive double defaulting to 0.0. Unlike the preco fields, it is never
     * multiplied by PERC_INCREASE.
     */
    private double desconto;

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    /**
     * Returns the raw discount; only the preco getters apply the multiplier.
     */
    public double getDesconto() {
        return desconto;
    }

    public void setDesconto(double desconto) {
        this.desconto = desconto;
    }

    /**
     * Returns the stored Date reference itself, so the caller and this object share the same
     * mutable instance.
     */
    public Date getSyncDate() {
        return syncDate;
    }

    public void setSyncDate(Date syncDate) {
        this.syncDate = syncDate;
    }

    // Up to date when the last sync was at most two whole days ago
    public boolean isAtualizado() {
        // Resetting first makes the result false for a null syncDate, instead of leaving the
        // outcome of a previous call in the field.
        atualizado = false;
        if (syncDate != null) {
            // Milliseconds elapsed from syncDate to now, both taken as epoch milliseconds from the
            // system clock.
            long diff = Calendar.getInstance().getTime().getTime() - syncDate.getTime();
            // Converts to whole days by dividing by 86,400,000 ms per day. Long division truncates
            // toward zero. For example, 2 days 23 hours is 255,600,000 ms, which becomes 2;
            // exactly 72 hours becomes 3.
            diff = diff / 86_400_000;
            // A truncated day count of 0, 1 or 2 counts as current. A syncDate in the future gives
            // a negative diff, which also passes this test and yields true.
            atualizado = diff <= 2;
        }
        // Returns the value just computed; the field is also left holding it until the next call.
        return atualizado;
    }

    @Override
    public int hashCode() {
        // Standard 31-based hash over id only. With id = 5 the result is 31 * 1 + 5 = 36; with a
        // null id it is 31 * 1 + 0 = 31, the same for every object without an id.
        final int prime = 31;
        int result = 1;
        result = prime * result + ((id == null) ? 0 : id.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        // The same reference is always equal, and the field checks are skipped.
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        // An exact class comparison rather than instanceof, so a subclass instance is never equal
        // to a ViewProdutoAtacado even when their ids match.
        if (getClass() != obj.getClass()) {
            return false;
        }
        ViewProdutoAtacado other = (ViewProdutoAtacado) obj;
        // Two objects whose ids are both null compare equal regardless of their other fields,
        // consistent with both hashing to 31.
        if (id == null) {
            if (other.id != null) {
                return false;
            }
        } else if (!id.equals(other.id)) {
            return false;
        }
        // Reached only when both ids are null or hold equal values; no other field is compared.
        return true;
    }

}
