/*
 * Maps ViewProdutoAtacado objects to and from rows of a single SQLite table, and getContract
 * builds that table's CREATE statement from the same column constants. Reads build SELECT strings
 * by hand and pass them to rawQuery, binding most caller values as ? arguments. Rows become
 * objects through cursorToList, or through an inline copy of the same mapping in find. Writes use
 * ContentValues with insert, update and delete, and insertOrUpdate chooses between insert and
 * update by first asking exists about the (empresa, id) pair. The class keeps no cache; all its
 * state lives in the database reached through the injected helper.
 */
package br.com.sollarix.dao;

import android.content.ContentValues;
import android.database.Cursor;

import br.com.sollarix.model.Promocao;
import br.com.sollarix.model.ViewProdutoAtacado;
import br.com.sollarix.util.Util;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Holds nothing but the helper, so one instance can run any number of calls in any order. Each
 * method asks the helper for a database object per call and never calls close on it; only cursors
 * are closed here.
 */
public class ProdutoDAO {

    /**
     * Length a filter must have, together with passing the integer check, for list to treat it as
     * a product id instead of description words. For example, "1234567" qualifies and "123456"
     * does not.
     */
    private static final int MIN_TAMANHO_ID_PRODUTO = 7;

    /**
     * Table name used by every statement in this class and by getContract, so the CREATE statement
     * and the queries always name the same table.
     */
    public static final String TABLE = "viewproduto";

    /**
     * Column names shared by getContract, the SELECT builders, the cursor readers and the
     * ContentValues writers. The schema and every statement stay in step only as long as all of
     * them go through these constants.
     */
    private static final String COL_ID = "id";
    private static final String COL_CLASSE = "classe";
    private static final String COL_FABRICANTE = "fabricante";
    private static final String COL_DESCRICAO = "descricao";
    private static final String COL_UNIDADE = "unidade";
    private static final String COL_EMBALAGEM = "embalagem";
    private static final String COL_EAN = "ean";
    private static final String COL_ATIVO = "ativo";
    private static final String COL_EMPRESA = "empresa";
    private static final String COL_ESTOQUE = "estoque";
    /**
     * Group NR is a tabela column followed by four numbered prazo/preco/quant triples, with prazo
     * as text, preco as double and quant as integer. The 50, 60, 70, 80 and 90 groups below repeat
     * exactly this layout.
     */
    private static final String COL_TABELANR = "tabelaNr";
    private static final String COL_PRAZONR1 = "prazoNr1";
    private static final String COL_PRECONR1 = "precoNr1";
    private static final String COL_QUANTNR1 = "quantNr1";
    private static final String COL_PRAZONR2 = "prazoNr2";
    private static final String COL_PRECONR2 = "precoNr2";
    private static final String COL_QUANTNR2 = "quantNr2";
    private static final String COL_PRAZONR3 = "prazoNr3";
    private static final String COL_PRECONR3 = "precoNr3";
    private static final String COL_QUANTNR3 = "quantNr3";
    private static final String COL_PRAZONR4 = "prazoNr4";
    private static final String COL_PRECONR4 = "precoNr4";
    private static final String COL_QUANTNR4 = "quantNr4";
    /**
     * Group 50. Its four preco columns are all tested by the "50.000" case of findPromocoes, and
     * deletePromo zeroes them based on quant501.
     */
    private static final String COL_TABELA50 = "tabela50";
    private static final String COL_PRAZO501 = "prazo501";
    private static final String COL_PRECO501 = "preco501";
    private static final String COL_QUANT501 = "quant501";
    private static final String COL_PRAZO502 = "prazo502";
    private static final String COL_PRECO502 = "preco502";
    private static final String COL_QUANT502 = "quant502";
    private static final String COL_PRAZO503 = "prazo503";
    private static final String COL_PRECO503 = "preco503";
    private static final String COL_QUANT503 = "quant503";
    private static final String COL_PRAZO504 = "prazo504";
    private static final String COL_PRECO504 = "preco504";
    private static final String COL_QUANT504 = "quant504";
    /**
     * Group 60. Only the "60.000" case of findPromocoes reads its preco columns in a condition;
     * nothing in this class resets them.
     */
    private static final String COL_TABELA60 = "tabela60";
    private static final String COL_PRAZO601 = "prazo601";
    private static final String COL_PRECO601 = "preco601";
    private static final String COL_QUANT601 = "quant601";
    private static final String COL_PRAZO602 = "prazo602";
    private static final String COL_PRECO602 = "preco602";
    private static final String COL_QUANT602 = "quant602";
    private static final String COL_PRAZO603 = "prazo603";
    private static final String COL_PRECO603 = "preco603";
    private static final String COL_QUANT603 = "quant603";
    private static final String COL_PRAZO604 = "prazo604";
    private static final String COL_PRECO604 = "preco604";
    private static final String COL_QUANT604 = "quant604";
    /**
     * Group 70. It is tested by the "70.000" case of findPromocoes and is the second group that
     * deletePromo zeroes, based on quant701.
     */
    private static final String COL_TABELA70 = "tabela70";
    private static final String COL_PRAZO701 = "prazo701";
    private static final String COL_PRECO701 = "preco701";
    private static final String COL_QUANT701 = "quant701";
    private static final String COL_PRAZO702 = "prazo702";
    private static final String COL_PRECO702 = "preco702";
    private static final String COL_QUANT702 = "quant702";
    private static final String COL_PRAZO703 = "prazo703";
    private static final String COL_PRECO703 = "preco703";
    private static final String COL_QUANT703 = "quant703";
    private static final String COL_PRAZO704 = "prazo704";
    private static final String COL_PRECO704 = "preco704";
    private static final String COL_QUANT704 = "quant704";
    /**
     * Group 80. The "80.000" case of findPromocoes requires all four of its preco columns to be
     * above zero.
     */
    private static final String COL_TABELA80 = "tabela80";
    private static final String COL_PRAZO801 = "prazo801";
    private static final String COL_PRECO801 = "preco801";
    private static final String COL_QUANT801 = "quant801";
    private static final String COL_PRAZO802 = "prazo802";
    private static final String COL_PRECO802 = "preco802";
    private static final String COL_QUANT802 = "quant802";
    private static final String COL_PRAZO803 = "prazo803";
    private static final String COL_PRECO803 = "preco803";
    private static final String COL_QUANT803 = "quant803";
    private static final String COL_PRAZO804 = "prazo804";
    private static final String COL_PRECO804 = "preco804";
    private static final String COL_QUANT804 = "quant804";
    /**
     * Group 90. The "90.000" case of findPromocoes requires all four of its preco columns to be
     * above zero.
     */
    private static final String COL_TABELA90 = "tabela90";
    private static final String COL_PRAZO901 = "prazo901";
    private static final String COL_PRECO901 = "preco901";
    private static final String COL_QUANT901 = "quant901";
    private static final String COL_PRAZO902 = "prazo902";
    private static final String COL_PRECO902 = "preco902";
    private static final String COL_QUANT902 = "quant902";
    private static final String COL_PRAZO903 = "prazo903";
    private static final String COL_PRECO903 = "preco903";
    private static final String COL_QUANT903 = "quant903";
    private static final String COL_PRAZO904 = "prazo904";
    private static final String COL_PRECO904 = "preco904";
    private static final String COL_QUANT904 = "quant904";
    /**
     * The INDICADOS case of findPromocoes compares this column with the literal 'S'.
     */
    private static final String COL_INDICADO = "indicado";
    /**
     * list matches this column against 'O' or the caller's classe argument. It is one of the few
     * nullable columns in getContract.
     */
    private static final String COL_FILO = "filo";
    /**
     * Stored and read back as plain integers; no query in this class filters on id50 through id90.
     */
    private static final String COL_ID50 = "id50";
    private static final String COL_ID60 = "id60";
    private static final String COL_ID70 = "id70";
    private static final String COL_ID80 = "id80";
    private static final String COL_ID90 = "id90";
    /**
     * The constant name and the column name differ; the column itself is "novidades".
     */
    private static final String COL_NOVOS = "novidades";
    /**
     * Free text that the default case of findPromocoes searches as a substring with LIKE.
     */
    private static final String COL_FLAGS = "flags";
    private static final String COL_DESCON = "desconto";
    /**
     * Written as text in the yyyy-MM-dd pattern by insert and update, and parsed back with the
     * same pattern by find and cursorToList, so the pattern must change in all four places
     * together.
     */
    private static final String COL_SYNC_DATE = "sync_date";

    /**
     * Source of readable and writable database objects for every method except getContract, which
     * is static and needs no database.
     */
    private final DatabaseHelper helper;

    /**
     * The helper is stored as given, with no null check, so a null helper only fails on the first
     * query or write.
     */
    public ProdutoDAO(DatabaseHelper helper) {
        this.helper = helper;
    }

    /**
     * Returns the in-stock products that match every non-null criterion, sorted by classe,
     * descricao and id. Each criterion adds one clause ending in " AND ", and the last one is
     * trimmed before the query runs. enterprise must be non-null because contains is called on it.
     * An empty result yields an empty list, never null.
     */
    public List<ViewProdutoAtacado> list(String enterprise, String filter,
                                         String group, String manufacturer, String barcode, String classe) {

        // selection and args grow in step: every ? appended to selection gets exactly one entry in
        // args, in the same order, because rawQuery binds arguments by position.
        StringBuilder selection = new StringBuilder();
        List<String> args = new ArrayList<>();

        // This clause is always present, so out-of-stock rows never appear and selection is never
        // empty when the final trim runs.
        selection.append(COL_ESTOQUE).append(" > ").append(0).append(" AND ");
        // A value containing a comma skips the company filter entirely; "E1,E2", for example,
        // returns stocked rows of every company, not just those two. Otherwise the value is
        // upper-cased before binding, so stored empresa values have to be upper case to match.
        if (!enterprise.contains(",")) {
            selection.append(COL_EMPRESA).append(" = ? AND ");
            args.add(enterprise.toUpperCase());
        }

        // A null filter adds no clause at all. An empty string is different: its length is 0, so
        // it takes the description branch described below.
        if (filter != null) {
            // An integer of exactly seven characters becomes an id equality. For example,
            // "1234567" yields "id = 1234567 AND ". Because the value passed the integer check, it
            // is appended as text instead of being bound.
            if (filter.length() == MIN_TAMANHO_ID_PRODUTO && Util.isInteger(filter, 10)) {
                selection.append(COL_ID).append(" = ").append(filter).append(" AND ");
            } else {
                // Any other filter is split into words. Each word must occur somewhere in
                // descricao, in any order, because the LIKE clauses are joined with AND.
                StringBuilder descricao = new StringBuilder();
                // The split is on a single space. "CAFE  PO" with two spaces gives "CAFE", "" and
                // "PO", and the empty word becomes "%%", which every non-null descricao matches.
                // An empty filter likewise yields one "%%" clause and so filters nothing out,
                // since descricao is NOT NULL.
                String[] palavras = filter.split(" ");
                for (String palavra : palavras) {
                    descricao.append(" ").append(COL_DESCRICAO).append(" LIKE ? AND ");
                    // The word is bound as an argument wrapped in % wildcards, so it matches as a
                    // substring. Any % or _ characters inside it still act as LIKE wildcards.
                    args.add("%" + palavra + "%");
                }
                // Removes the trailing " AND" from the word clauses. For "CAFE PO" the text "
                // descricao LIKE ? AND  descricao LIKE ? AND " loses the range from length-5 to
                // length-1 and ends in "LIKE ? ", keeping one space. The split always returns at
                // least one element, so there is always a trailing " AND " to remove.
                descricao.delete(descricao.length() - 5, descricao.length() - 1);
                // The trimmed word group is re-joined with " AND " so that it follows the same
                // trailing-separator rule as every other clause.
                selection.append(descricao).append(" AND ");
            }
        }

        // group, manufacturer and barcode are exact, bound equality tests on classe, fabricante
        // and ean. Passing null skips each one.
        if (group != null) {
            selection.append(COL_CLASSE).append(" = ? AND ");
            args.add(group);
        }

        if (manufacturer != null) {
            selection.append(COL_FABRICANTE).append(" = ? AND ");
            args.add(manufacturer);
        }

        if (barcode != null) {
            selection.append(COL_EAN).append(" = ? AND ");
            args.add(barcode);
        }

        // A non-null classe keeps rows whose filo is 'O' or equals classe. Rows with a null filo
        // match neither comparison under SQL NULL rules, so they drop out whenever this argument
        // is given.
        if (classe != null) {
            // The OR is wrapped in parentheses so it does not bind across the surrounding AND
            // clauses. Without them, every row with filo 'O' would ignore the stock and company
            // filters.
            selection.append(" (").append(COL_FILO).append(" = 'O' OR ").append(COL_FILO).append(" = ?").append(")").append(" AND ");
            args.add(classe);
        }

        // The same sort order is used by findPromocoes and find.
        String orderBy = " " + COL_CLASSE + ", " + COL_DESCRICAO + ", " + COL_ID + " ";

        // Converted only after all clauses are added, so the array holds every bound value in
        // placeholder order.
        String[] whereArgs = args.toArray(new String[0]);
        String table = TABLE;

        // Drops the final " AND" while keeping its trailing space. With only a company given,
        // "estoque > 0 AND empresa = ? AND " becomes "estoque > 0 AND empresa = ? ".
        selection.delete(selection.length() - 5, selection.length() - 1);

        // Selects "*" because cursorToList reads every column by name. A narrower column list
        // would make those lookups fail.
        String sql = String.format("SELECT %s FROM %s WHERE %s ORDER BY %s", "*",
                table, selection, orderBy) + ";";

        // rawQuery binds whereArgs to the ? markers in order. Their count must equal the number of
        // markers or the query fails.
        Cursor cursor = helper.getReadableDatabase().rawQuery(sql, whereArgs);

        // cursorToList consumes and closes the cursor, so nothing else may use it afterwards.
        return cursorToList(cursor);
    }

    /**
     * Returns stocked products that belong to one promotion, chosen by the promotion's descricao,
     * in the same order as list. empresa and promocao must be non-null, and getDescricao must not
     * return null, because a Java switch on a null String throws.
     */
    public List<ViewProdutoAtacado> findPromocoes(String empresa, Promocao promocao) {

        StringBuilder selection = new StringBuilder();
        List<String> args = new ArrayList<>();

        // Same stock and company prefix as list, ending in "AND " so that the switch can append
        // exactly one condition without trimming.
        selection.append(COL_ESTOQUE).append(" > ").append(0).append(" AND ");
        if (!empresa.contains(",")) {
            selection.append(COL_EMPRESA).append(" = ? AND ");
            args.add(empresa.toUpperCase());
        }

        // Every branch appends a complete condition with no trailing AND. That is why this method,
        // unlike list, has no trimming step.
        switch (promocao.getDescricao()) {
            // INDICADOS keeps rows whose indicado column is the literal 'S'. No argument is bound
            // for this case.
            case "INDICADOS":
                selection.append(COL_INDICADO).append(" = '").append("S").append("'");
                break;
            // Each numeric case keeps rows whose four preco columns of one group are all above
            // zero. For example, "70.000" requires preco701 through preco704 to all be greater
            // than 0, so a single zeroed tier excludes the product.
            case "70.000":
                selection.append(COL_PRECO701).append(" > 0 AND ").append(COL_PRECO702).append(" > 0");
                selection.append(" AND ").append(COL_PRECO703).append(" > 0 AND ").append(COL_PRECO704).append(" > 0 ");
                break;
            case "90.000":
                selection.append(COL_PRECO901).append(" > 0 AND ").append(COL_PRECO902).append(" > 0");
                selection.append(" AND ").append(COL_PRECO903).append(" > 0 AND ").append(COL_PRECO904).append(" > 0 ");
                break;
            case "80.000":
                selection.append(COL_PRECO801).append(" > 0 AND ").append(COL_PRECO802).append(" > 0");
                selection.append(" AND ").append(COL_PRECO803).append(" > 0 AND ").append(COL_PRECO804).append(" > 0 ");
                break;
            case "60.000":
                selection.append(COL_PRECO601).append(" > 0 AND ").append(COL_PRECO602).append(" > 0");
                selection.append(" AND ").append(COL_PRECO603).append(" > 0 AND ").append(COL_PRECO604).append(" > 0 ");
                break;
            case "50.000":
                selection.append(COL_PRECO501).append(" > 0 AND ").append(COL_PRECO502).append(" > 0");
                selection.append(" AND ").append(COL_PRECO503).append(" > 0 AND ").append(COL_PRECO504).append(" > 0 ");
                break;

            // Any other descricao matches the promotion code as a substring of flags. For example,
            // a code of 7 becomes "%7%", which also matches flags text such as "17". Rows with a
            // null flags value never match.
            default:
                selection.append(COL_FLAGS).append(" LIKE ?");
                args.add("%" + promocao.getCodigo() + "%");
                break;
        }

        // Holds the company argument only when one was added, plus the LIKE pattern in the default
        // case, in that order.
        String[] whereArgs = args.toArray(new String[0]);
        String orderBy = " " + COL_CLASSE + ", " + COL_DESCRICAO + ", " + COL_ID + " ";
        String table = ProdutoDAO.TABLE;

        // Same statement shape as list. The WHERE text is used as built, because no trailing
        // separator is left.
        String sql = String.format("SELECT %s FROM %s WHERE %s ORDER BY %s", "*",
                table, selection, orderBy) + ";";

        // The cursor is handed straight to cursorToList, which closes it.
        Cursor cursor = helper.getReadableDatabase().rawQuery(sql, whereArgs);

        return cursorToList(cursor);
    }

    /**
     * Looks up one product by company and id and returns null when no row matches. The mapping
     * below repeats cursorToList column by column, so any column added to the table has to be
     * added here, in cursorToList, in insert and in update.
     */
    public ViewProdutoAtacado find(int idProduto, String enterprise) {

        // Unlike list and findPromocoes, enterprise is bound exactly as given, without
        // upper-casing, so its case must match the stored value.
        String selection = COL_EMPRESA + " = ? AND " + COL_ID + " = ?";
        // Both values are bound as text. SQLite compares the id text with the INTEGER column
        // through column affinity, so "123" still matches id 123.
        String[] whereArgs = {enterprise, String.valueOf(idProduto)};
        String orderBy = " " + COL_CLASSE + ", " + COL_DESCRICAO + ", " + COL_ID + " ";

        String table = ProdutoDAO.TABLE;
        String sql = String.format("SELECT %s FROM %s WHERE %s ORDER BY %s", "*",
                table, selection, orderBy) + ";";

        Cursor cursor = helper.getReadableDatabase().rawQuery(sql, whereArgs);

        // Stays null when the cursor is empty, which is how callers learn that the product is
        // absent.
        ViewProdutoAtacado produto = null;
        // Every matching row overwrites produto, so if several rows share the key, the last one
        // the cursor returns is kept. The table declares no key that would prevent such
        // duplicates.
        while (cursor.moveToNext()) {

            produto = new ViewProdutoAtacado();

            // The stored yyyy-MM-dd text is parsed with the same pattern that insert and update
            // write, and new Date() is passed as the third argument to Util.parseDate.
            Date sync_date = Util.parseDate("yyyy-MM-dd", cursor.getString(cursor
                    .getColumnIndex(COL_SYNC_DATE)), new Date());

            // Reader type must follow the declared column type: getInt for INTEGER columns,
            // getString for VARCHAR and TEXT, and getDouble for the preco columns.
            produto.setId(cursor.getInt(cursor.getColumnIndex(COL_ID)));
            produto.setClasse(cursor.getString(cursor.getColumnIndex(COL_CLASSE)));
            produto.setFabricante(cursor.getString(cursor.getColumnIndex(COL_FABRICANTE)));
            produto.setDescricao(cursor.getString(cursor.getColumnIndex(COL_DESCRICAO)));
            produto.setUnidade(cursor.getString(cursor.getColumnIndex(COL_UNIDADE)));
            produto.setEmbalagem(cursor.getInt(cursor.getColumnIndex(COL_EMBALAGEM)));
            produto.setEan(cursor.getString(cursor.getColumnIndex(COL_EAN)));
            produto.setAtivo(cursor.getString(cursor.getColumnIndex(COL_ATIVO)));
            produto.setEmpresa(cursor.getString(cursor.getColumnIndex(COL_EMPRESA)));
            produto.setEstoque(cursor.getInt(cursor.getColumnIndex(COL_ESTOQUE)));
            produto.setFilo(cursor.getString(cursor.getColumnIndex(COL_FILO)));

            // The six price groups are copied in the same column order as getContract, which makes
            // a missing triple easy to spot by comparing the two.
            produto.setTabelaNR(cursor.getString(cursor.getColumnIndex(COL_TABELANR)));
            produto.setPrazoNR1(cursor.getString(cursor.getColumnIndex(COL_PRAZONR1)));
            produto.setPrecoNR1(cursor.getDouble(cursor.getColumnIndex(COL_PRECONR1)));
            produto.setQuantidadeNR1(cursor.getInt(cursor.getColumnIndex(COL_QUANTNR1)));
            produto.setPrazoNR2(cursor.getString(cursor.getColumnIndex(COL_PRAZONR2)));
            produto.setPrecoNR2(cursor.getDouble(cursor.getColumnIndex(COL_PRECONR2)));
            produto.setQuantidadeNR2(cursor.getInt(cursor.getColumnIndex(COL_QUANTNR2)));
            produto.setPrazoNR3(cursor.getString(cursor.getColumnIndex(COL_PRAZONR3)));
            produto.setPrecoNR3(cursor.getDouble(cursor.getColumnIndex(COL_PRECONR3)));
            produto.setQuantidadeNR3(cursor.getInt(cursor.getColumnIndex(COL_QUANTNR3)));
            produto.setPrazoNR4(cursor.getString(cursor.getColumnIndex(COL_PRAZONR4)));
            produto.setPrecoNR4(cursor.getDouble(cursor.getColumnIndex(COL_PRECONR4)));
            produto.setQuantidadeNR4(cursor.getInt(cursor.getColumnIndex(COL_QUANTNR4)));

            // Group 50 onward repeats the NR pattern. Only the group number in each column name
            // changes.
            produto.setTabela50(cursor.getString(cursor.getColumnIndex(COL_TABELA50)));
            produto.setPrazo501(cursor.getString(cursor.getColumnIndex(COL_PRAZO501)));
            produto.setPreco501(cursor.getDouble(cursor.getColumnIndex(COL_PRECO501)));
            produto.setQuantidade501(cursor.getInt(cursor.getColumnIndex(COL_QUANT501)));
            produto.setPrazo502(cursor.getString(cursor.getColumnIndex(COL_PRAZO502)));
            produto.setPreco502(cursor.getDouble(cursor.getColumnIndex(COL_PRECO502)));
            produto.setQuantidade502(cursor.getInt(cursor.getColumnIndex(COL_QUANT502)));
            produto.setPrazo503(cursor.getString(cursor.getColumnIndex(COL_PRAZO503)));
            produto.setPreco503(cursor.getDouble(cursor.getColumnIndex(COL_PRECO503)));
            produto.setQuantidade503(cursor.getInt(cursor.getColumnIndex(COL_QUANT503)));
            produto.setPrazo504(cursor.getString(cursor.getColumnIndex(COL_PRAZO504)));
            produto.setPreco504(cursor.getDouble(cursor.getColumnIndex(COL_PRECO504)));
            produto.setQuantidade504(cursor.getInt(cursor.getColumnIndex(COL_QUANT504)));

            produto.setTabela60(cursor.getString(cursor.getColumnIndex(COL_TABELA60)));
            produto.setPrazo601(cursor.getString(cursor.getColumnIndex(COL_PRAZO601)));
            produto.setPreco601(cursor.getDouble(cursor.getColumnIndex(COL_PRECO601)));
            produto.setQuantidade601(cursor.getInt(cursor.getColumnIndex(COL_QUANT601)));
            produto.setPrazo602(cursor.getString(cursor.getColumnIndex(COL_PRAZO602)));
            produto.setPreco602(cursor.getDouble(cursor.getColumnIndex(COL_PRECO602)));
            produto.setQuantidade602(cursor.getInt(cursor.getColumnIndex(COL_QUANT602)));
            produto.setPrazo603(cursor.getString(cursor.getColumnIndex(COL_PRAZO603)));
            produto.setPreco603(cursor.getDouble(cursor.getColumnIndex(COL_PRECO603)));
            produto.setQuantidade603(cursor.getInt(cursor.getColumnIndex(COL_QUANT603)));
            produto.setPrazo604(cursor.getString(cursor.getColumnIndex(COL_PRAZO604)));
            produto.setPreco604(cursor.getDouble(cursor.getColumnIndex(COL_PRECO604)));
            produto.setQuantidade604(cursor.getInt(cursor.getColumnIndex(COL_QUANT604)));

            produto.setTabela70(cursor.getString(cursor.getColumnIndex(COL_TABELA70)));
            produto.setPrazo701(cursor.getString(cursor.getColumnIndex(COL_PRAZO701)));
            produto.setPreco701(cursor.getDouble(cursor.getColumnIndex(COL_PRECO701)));
            produto.setQuantidade701(cursor.getInt(cursor.getColumnIndex(COL_QUANT701)));
            produto.setPrazo702(cursor.getString(cursor.getColumnIndex(COL_PRAZO702)));
            produto.setPreco702(cursor.getDouble(cursor.getColumnIndex(COL_PRECO702)));
            produto.setQuantidade702(cursor.getInt(cursor.getColumnIndex(COL_QUANT702)));
            produto.setPrazo703(cursor.getString(cursor.getColumnIndex(COL_PRAZO703)));
            produto.setPreco703(cursor.getDouble(cursor.getColumnIndex(COL_PRECO703)));
            produto.setQuantidade703(cursor.getInt(cursor.getColumnIndex(COL_QUANT703)));
            produto.setPrazo704(cursor.getString(cursor.getColumnIndex(COL_PRAZO704)));
            produto.setPreco704(cursor.getDouble(cursor.getColumnIndex(COL_PRECO704)));
            produto.setQuantidade704(cursor.getInt(cursor.getColumnIndex(COL_QUANT704)));

            produto.setTabela80(cursor.getString(cursor.getColumnIndex(COL_TABELA80)));
            produto.setPrazo801(cursor.getString(cursor.getColumnIndex(COL_PRAZO801)));
            produto.setPreco801(cursor.getDouble(cursor.getColumnIndex(COL_PRECO801)));
            produto.setQuantidade801(cursor.getInt(cursor.getColumnIndex(COL_QUANT801)));
            produto.setPrazo802(cursor.getString(cursor.getColumnIndex(COL_PRAZO802)));
            produto.setPreco802(cursor.getDouble(cursor.getColumnIndex(COL_PRECO802)));
            produto.setQuantidade802(cursor.getInt(cursor.getColumnIndex(COL_QUANT802)));
            produto.setPrazo803(cursor.getString(cursor.getColumnIndex(COL_PRAZO803)));
            produto.setPreco803(cursor.getDouble(cursor.getColumnIndex(COL_PRECO803)));
            produto.setQuantidade803(cursor.getInt(cursor.getColumnIndex(COL_QUANT803)));
            produto.setPrazo804(cursor.getString(cursor.getColumnIndex(COL_PRAZO804)));
            produto.setPreco804(cursor.getDouble(cursor.getColumnIndex(COL_PRECO804)));
            produto.setQuantidade804(cursor.getInt(cursor.getColumnIndex(COL_QUANT804)));

            produto.setTabela90(cursor.getString(cursor.getColumnIndex(COL_TABELA90)));
            produto.setPrazo901(cursor.getString(cursor.getColumnIndex(COL_PRAZO901)));
            produto.setPreco901(cursor.getDouble(cursor.getColumnIndex(COL_PRECO901)));
            produto.setQuantidade901(cursor.getInt(cursor.getColumnIndex(COL_QUANT901)));
            produto.setPrazo902(cursor.getString(cursor.getColumnIndex(COL_PRAZO902)));
            produto.setPreco902(cursor.getDouble(cursor.getColumnIndex(COL_PRECO902)));
            produto.setQuantidade902(cursor.getInt(cursor.getColumnIndex(COL_QUANT902)));
            produto.setPrazo903(cursor.getString(cursor.getColumnIndex(COL_PRAZO903)));
            produto.setPreco903(cursor.getDouble(cursor.getColumnIndex(COL_PRECO903)));
            produto.setQuantidade903(cursor.getInt(cursor.getColumnIndex(COL_QUANT903)));
            produto.setPrazo904(cursor.getString(cursor.getColumnIndex(COL_PRAZO904)));
            produto.setPreco904(cursor.getDouble(cursor.getColumnIndex(COL_PRECO904)));
            produto.setQuantidade904(cursor.getInt(cursor.getColumnIndex(COL_QUANT904)));

            // The trailing columns, indicado, id50 to id90, novidades, flags and desconto, come
            // after the price groups here, as they do in the schema.
            produto.setIndicado(cursor.getString(cursor.getColumnIndex(COL_INDICADO)));
            produto.setId50(cursor.getInt(cursor.getColumnIndex(COL_ID50)));
            produto.setId60(cursor.getInt(cursor.getColumnIndex(COL_ID60)));
            produto.setId70(cursor.getInt(cursor.getColumnIndex(COL_ID70)));
            produto.setId80(cursor.getInt(cursor.getColumnIndex(COL_ID80)));
            produto.setId90(cursor.getInt(cursor.getColumnIndex(COL_ID90)));
            produto.setNovidades(cursor.getInt(cursor.getColumnIndex(COL_NOVOS)));
            produto.setFlags(cursor.getString(cursor.getColumnIndex(COL_FLAGS)));
            produto.setDesconto(cursor.getInt(cursor.getColumnIndex(COL_DESCON)));
            // The sync date is set last from the value parsed at the top of the loop.
            produto.setSyncDate(sync_date);
        }

        // The cursor is closed whether or not a row was found, before the result is returned.
        cursor.close();
        return produto;
    }

    /**
     * Writes every field of produto as a new row and returns the value from SQLiteDatabase.insert:
     * the new row id, or -1 if the insert fails. A failure happens, for example, when a getter for
     * a NOT NULL column returns null. insert does not check for an existing (empresa, id) row;
     * insertOrUpdate does that.
     */
    public long insert(ViewProdutoAtacado produto) {

        String table = ProdutoDAO.TABLE;
        // With a non-empty ContentValues, as here, the null-column hack is never used.
        String nullColumnHack = null;

        // Keys are the column constants, so a field missing here is left to the column default,
        // and a NOT NULL column with no default makes the insert fail.
        ContentValues values = new ContentValues();

        // The puts follow the schema order, but ContentValues matches by name, so the order has no
        // effect on the result.
        values.put(COL_ID, produto.getId());
        values.put(COL_CLASSE, produto.getClasse());
        values.put(COL_FABRICANTE, produto.getFabricante());
        values.put(COL_DESCRICAO, produto.getDescricao());
        values.put(COL_UNIDADE, produto.getUnidade());
        values.put(COL_EMBALAGEM, produto.getEmbalagem());
        values.put(COL_EAN, produto.getEan());
        values.put(COL_ATIVO, produto.getAtivo());
        values.put(COL_EMPRESA, produto.getEmpresa());
        values.put(COL_ESTOQUE, produto.getEstoque());
        values.put(COL_FILO, produto.getFilo());
        values.put(COL_TABELANR, produto.getTabelaNR());
        values.put(COL_PRAZONR1, produto.getPrazoNR1());
        values.put(COL_PRECONR1, produto.getPrecoNR1());
        values.put(COL_QUANTNR1, produto.getQuantidadeNR1());
        values.put(COL_PRAZONR2, produto.getPrazoNR2());
        values.put(COL_PRECONR2, produto.getPrecoNR2());
        values.put(COL_QUANTNR2, produto.getQuantidadeNR2());
        values.put(COL_PRAZONR3, produto.getPrazoNR3());
        values.put(COL_PRECONR3, produto.getPrecoNR3());
        values.put(COL_QUANTNR3, produto.getQuantidadeNR3());
        values.put(COL_PRAZONR4, produto.getPrazoNR4());
        values.put(COL_PRECONR4, produto.getPrecoNR4());
        values.put(COL_QUANTNR4, produto.getQuantidadeNR4());
        values.put(COL_TABELA50, produto.getTabela50());
        values.put(COL_PRAZO501, produto.getPrazo501());
        values.put(COL_PRECO501, produto.getPreco501());
        values.put(COL_QUANT501, produto.getQuantidade501());
        values.put(COL_PRAZO502, produto.getPrazo502());
        values.put(COL_PRECO502, produto.getPreco502());
        values.put(COL_QUANT502, produto.getQuantidade502());
        values.put(COL_PRAZO503, produto.getPrazo503());
        values.put(COL_PRECO503, produto.getPreco503());
        values.put(COL_QUANT503, produto.getQuantidade503());
        values.put(COL_PRAZO504, produto.getPrazo504());
        values.put(COL_PRECO504, produto.getPreco504());
        values.put(COL_QUANT504, produto.getQuantidade504());
        values.put(COL_TABELA60, produto.getTabela60());
        values.put(COL_PRAZO601, produto.getPrazo601());
        values.put(COL_PRECO601, produto.getPreco601());
        values.put(COL_QUANT601, produto.getQuantidade601());
        values.put(COL_PRAZO602, produto.getPrazo602());
        values.put(COL_PRECO602, produto.getPreco602());
        values.put(COL_QUANT602, produto.getQuantidade602());
        values.put(COL_PRAZO603, produto.getPrazo603());
        values.put(COL_PRECO603, produto.getPreco603());
        values.put(COL_QUANT603, produto.getQuantidade603());
        values.put(COL_PRAZO604, produto.getPrazo604());
        values.put(COL_PRECO604, produto.getPreco604());
        values.put(COL_QUANT604, produto.getQuantidade604());
        values.put(COL_TABELA70, produto.getTabela70());
        values.put(COL_PRAZO701, produto.getPrazo701());
        values.put(COL_PRECO701, produto.getPreco701());
        values.put(COL_QUANT701, produto.getQuantidade701());
        values.put(COL_PRAZO702, produto.getPrazo702());
        values.put(COL_PRECO702, produto.getPreco702());
        values.put(COL_QUANT702, produto.getQuantidade702());
        values.put(COL_PRAZO703, produto.getPrazo703());
        values.put(COL_PRECO703, produto.getPreco703());
        values.put(COL_QUANT703, produto.getQuantidade703());
        values.put(COL_PRAZO704, produto.getPrazo704());
        values.put(COL_PRECO704, produto.getPreco704());
        values.put(COL_QUANT704, produto.getQuantidade704());
        values.put(COL_TABELA80, produto.getTabela80());
        values.put(COL_PRAZO801, produto.getPrazo801());
        values.put(COL_PRECO801, produto.getPreco801());
        values.put(COL_QUANT801, produto.getQuantidade801());
        values.put(COL_PRAZO802, produto.getPrazo802());
        values.put(COL_PRECO802, produto.getPreco802());
        values.put(COL_QUANT802, produto.getQuantidade802());
        values.put(COL_PRAZO803, produto.getPrazo803());
        values.put(COL_PRECO803, produto.getPreco803());
        values.put(COL_QUANT803, produto.getQuantidade803());
        values.put(COL_PRAZO804, produto.getPrazo804());
        values.put(COL_PRECO804, produto.getPreco804());
        values.put(COL_QUANT804, produto.getQuantidade804());
        values.put(COL_TABELA90, produto.getTabela90());
        values.put(COL_PRAZO901, produto.getPrazo901());
        values.put(COL_PRECO901, produto.getPreco901());
        values.put(COL_QUANT901, produto.getQuantidade901());
        values.put(COL_PRAZO902, produto.getPrazo902());
        values.put(COL_PRECO902, produto.getPreco902());
        values.put(COL_QUANT902, produto.getQuantidade902());
        values.put(COL_PRAZO903, produto.getPrazo903());
        values.put(COL_PRECO903, produto.getPreco903());
        values.put(COL_QUANT903, produto.getQuantidade903());
        values.put(COL_PRAZO904, produto.getPrazo904());
        values.put(COL_PRECO904, produto.getPreco904());
        values.put(COL_QUANT904, produto.getQuantidade904());
        values.put(COL_INDICADO, produto.getIndicado());
        values.put(COL_ID50, produto.getId50());
        values.put(COL_ID60, produto.getId60());
        values.put(COL_ID70, produto.getId70());
        values.put(COL_ID80, produto.getId80());
        values.put(COL_ID90, produto.getId90());
        values.put(COL_NOVOS, produto.getNovidades());
        values.put(COL_FLAGS, produto.getFlags());
        values.put(COL_DESCON, produto.getDesconto());
        // The date is stored as yyyy-MM-dd text. find and cursorToList parse it back with the same
        // pattern.
        values.put(COL_SYNC_DATE, Util.dateFormat("yyyy-MM-dd", produto.getSyncDate()));

        // Each call requests the writable database anew from the helper.
        return helper.getWritableDatabase().insert(table, nullColumnHack, values);
    }

    /**
     * Overwrites every column of the row keyed by produto's empresa and id, and returns the number
     * of rows changed. That number is 0 when no such row exists, and more than one if duplicates
     * share the key.
     */
    public long update(ViewProdutoAtacado produto) {

        ContentValues values = new ContentValues();

        // id and empresa are written too, but they equal the WHERE values, so the key of the
        // matched row stays the same.
        values.put(COL_ID, produto.getId());
        values.put(COL_CLASSE, produto.getClasse());
        values.put(COL_FABRICANTE, produto.getFabricante());
        values.put(COL_DESCRICAO, produto.getDescricao());
        values.put(COL_UNIDADE, produto.getUnidade());
        values.put(COL_EMBALAGEM, produto.getEmbalagem());
        values.put(COL_EAN, produto.getEan());
        values.put(COL_ATIVO, produto.getAtivo());
        values.put(COL_EMPRESA, produto.getEmpresa());
        values.put(COL_ESTOQUE, produto.getEstoque());
        values.put(COL_FILO, produto.getFilo());
        values.put(COL_TABELANR, produto.getTabelaNR());
        values.put(COL_PRAZONR1, produto.getPrazoNR1());
        values.put(COL_PRECONR1, produto.getPrecoNR1());
        values.put(COL_QUANTNR1, produto.getQuantidadeNR1());
        values.put(COL_PRAZONR2, produto.getPrazoNR2());
        values.put(COL_PRECONR2, produto.getPrecoNR2());
        values.put(COL_QUANTNR2, produto.getQuantidadeNR2());
        values.put(COL_PRAZONR3, produto.getPrazoNR3());
        values.put(COL_PRECONR3, produto.getPrecoNR3());
        values.put(COL_QUANTNR3, produto.getQuantidadeNR3());
        values.put(COL_PRAZONR4, produto.getPrazoNR4());
        values.put(COL_PRECONR4, produto.getPrecoNR4());
        values.put(COL_QUANTNR4, produto.getQuantidadeNR4());
        values.put(COL_TABELA50, produto.getTabela50());
        values.put(COL_PRAZO501, produto.getPrazo501());
        values.put(COL_PRECO501, produto.getPreco501());
        values.put(COL_QUANT501, produto.getQuantidade501());
        values.put(COL_PRAZO502, produto.getPrazo502());
        values.put(COL_PRECO502, produto.getPreco502());
        values.put(COL_QUANT502, produto.getQuantidade502());
        values.put(COL_PRAZO503, produto.getPrazo503());
        values.put(COL_PRECO503, produto.getPreco503());
        values.put(COL_QUANT503, produto.getQuantidade503());
        values.put(COL_PRAZO504, produto.getPrazo504());
        values.put(COL_PRECO504, produto.getPreco504());
        values.put(COL_QUANT504, produto.getQuantidade504());
        values.put(COL_TABELA60, produto.getTabela60());
        values.put(COL_PRAZO601, produto.getPrazo601());
        values.put(COL_PRECO601, produto.getPreco601());
        values.put(COL_QUANT601, produto.getQuantidade601());
        values.put(COL_PRAZO602, produto.getPrazo602());
        values.put(COL_PRECO602, produto.getPreco602());
        values.put(COL_QUANT602, produto.getQuantidade602());
        values.put(COL_PRAZO603, produto.getPrazo603());
        values.put(COL_PRECO603, produto.getPreco603());
        values.put(COL_QUANT603, produto.getQuantidade603());
        values.put(COL_PRAZO604, produto.getPrazo604());
        values.put(COL_PRECO604, produto.getPreco604());
        values.put(COL_QUANT604, produto.getQuantidade604());
        values.put(COL_TABELA70, produto.getTabela70());
        values.put(COL_PRAZO701, produto.getPrazo701());
        values.put(COL_PRECO701, produto.getPreco701());
        values.put(COL_QUANT701, produto.getQuantidade701());
        values.put(COL_PRAZO702, produto.getPrazo702());
        values.put(COL_PRECO702, produto.getPreco702());
        values.put(COL_QUANT702, produto.getQuantidade702());
        values.put(COL_PRAZO703, produto.getPrazo703());
        values.put(COL_PRECO703, produto.getPreco703());
        values.put(COL_QUANT703, produto.getQuantidade703());
        values.put(COL_PRAZO704, produto.getPrazo704());
        values.put(COL_PRECO704, produto.getPreco704());
        values.put(COL_QUANT704, produto.getQuantidade704());
        values.put(COL_TABELA80, produto.getTabela80());
        values.put(COL_PRAZO801, produto.getPrazo801());
        values.put(COL_PRECO801, produto.getPreco801());
        values.put(COL_QUANT801, produto.getQuantidade801());
        values.put(COL_PRAZO802, produto.getPrazo802());
        values.put(COL_PRECO802, produto.getPreco802());
        values.put(COL_QUANT802, produto.getQuantidade802());
        values.put(COL_PRAZO803, produto.getPrazo803());
        values.put(COL_PRECO803, produto.getPreco803());
        values.put(COL_QUANT803, produto.getQuantidade803());
        values.put(COL_PRAZO804, produto.getPrazo804());
        values.put(COL_PRECO804, produto.getPreco804());
        values.put(COL_QUANT804, produto.getQuantidade804());
        values.put(COL_TABELA90, produto.getTabela90());
        values.put(COL_PRAZO901, produto.getPrazo901());
        values.put(COL_PRECO901, produto.getPreco901());
        values.put(COL_QUANT901, produto.getQuantidade901());
        values.put(COL_PRAZO902, produto.getPrazo902());
        values.put(COL_PRECO902, produto.getPreco902());
        values.put(COL_QUANT902, produto.getQuantidade902());
        values.put(COL_PRAZO903, produto.getPrazo903());
        values.put(COL_PRECO903, produto.getPreco903());
        values.put(COL_QUANT903, produto.getQuantidade903());
        values.put(COL_PRAZO904, produto.getPrazo904());
        values.put(COL_PRECO904, produto.getPreco904());
        values.put(COL_QUANT904, produto.getQuantidade904());
        values.put(COL_INDICADO, produto.getIndicado());
        values.put(COL_ID50, produto.getId50());
        values.put(COL_ID60, produto.getId60());
        values.put(COL_ID70, produto.getId70());
        values.put(COL_ID80, produto.getId80());
        values.put(COL_ID90, produto.getId90());
        values.put(COL_NOVOS, produto.getNovidades());
        values.put(COL_FLAGS, produto.getFlags());
        values.put(COL_DESCON, produto.getDesconto());
        // Uses the same date pattern as insert, so rows written by either method read back alike.
        values.put(COL_SYNC_DATE, Util.dateFormat("yyyy-MM-dd", produto.getSyncDate()));

        String table = ProdutoDAO.TABLE;
        // The key is the pair, not id alone, so the same product id can exist once per company.
        String whereClause = " " + COL_EMPRESA + " = ? AND " + COL_ID + " = ? ";
        String[] whereArgs = {produto.getEmpresa(), String.valueOf(produto.getId())};

        // SQLiteDatabase.update returns an int count, widened here to long to match insert's
        // return type.
        return helper.getWritableDatabase().update(table, values, whereClause, whereArgs);
    }

    /**
     * Reports whether any row already has produto's empresa and id. insertOrUpdate relies on this
     * to avoid inserting a second row for the same pair.
     */
    public boolean exists(ViewProdutoAtacado produto) {
        // The statement terminator sits inside the selection text because the format string below
        // has no trailing semicolon.
        String selection = " " + COL_EMPRESA + " = ? AND " + COL_ID + " = ?;";
        String[] whereArgs = {produto.getEmpresa(), String.valueOf(produto.getId())};
        // Only the id column is selected, since the cursor's row count is the sole result that
        // matters.
        String sql = "SELECT %s FROM %s WHERE %s ";
        sql = String.format(sql, COL_ID, ProdutoDAO.TABLE, selection);

        Cursor cursor = helper.getReadableDatabase().rawQuery(sql, whereArgs);
        // The null check guards the count call; any row at all means the pair is present.
        boolean exists = (cursor != null && cursor.getCount() > 0);
        // The cursor is closed before returning, so exists leaves nothing open.
        cursor.close();
        return exists;
    }

    /**
     * The return value differs by branch: a row count when the product existed (normally 1) or the
     * new row id when it did not (for example 42), and -1 on a failed insert. Callers therefore
     * cannot tell from the number alone which path ran.
     */
    public long insertOrUpdate(ViewProdutoAtacado produto) {
        // The check and the following write are separate statements, each requesting its own
        // database object from the helper.
        if (this.exists(produto)) {
            return this.update(produto);
        } else {
            return this.insert(produto);
        }
    }

    /**
     * Deletes no rows. It zeroes the four preco columns of groups 50 and 70 on rows whose
     * first-tier quant exceeds the stock, which then makes those rows fail the matching "50.000"
     * or "70.000" case of findPromocoes.
     */
    public void deletePromo() {
        ContentValues values = new ContentValues();
        // ContentValues holds only the four columns to zero, so every other column of the matched
        // rows is left as it was.
        values.put(COL_PRECO501, 0);
        values.put(COL_PRECO502, 0);
        values.put(COL_PRECO503, 0);
        values.put(COL_PRECO504, 0);
        // Compares two columns of the same row, so no arguments are bound. For example, quant501 =
        // 12 with estoque = 10 and preco501 = 4.5 is zeroed, while quant501 = 8 is left alone. The
        // preco501 > 0 test skips rows that are already zero.
        String whereClause = COL_QUANT501 + " > " + COL_ESTOQUE + " AND " + COL_PRECO501 + " > 0";
        String[] whereArgs = null;
        helper.getWritableDatabase().update(TABLE, values, whereClause, whereArgs);

        // Clearing is required because without it the 50-group zeros would also be written to
        // every row that matches the 70-group condition.
        values.clear();
        values.put(COL_PRECO701, 0);
        values.put(COL_PRECO702, 0);
        values.put(COL_PRECO703, 0);
        values.put(COL_PRECO704, 0);
        // The same rule applied to group 70, keyed on quant701 and preco701. Groups 60, 80 and 90
        // are not touched by this method.
        whereClause = COL_QUANT701 + " > " + COL_ESTOQUE + " AND " + COL_PRECO701 + " > 0";
        whereArgs = null;
        helper.getWritableDatabase().update(ProdutoDAO.TABLE, values, whereClause, whereArgs);
    }

    /**
     * Empties the whole table while keeping its schema, so getContract is not needed again
     * afterwards.
     */
    public long deleteAll() {
        // A null where clause makes SQLiteDatabase.delete remove every row.
        String whereClause = null;
        String[] whereArgs = null;
        // The count reported by delete is returned to the caller unchanged.
        return helper.getWritableDatabase().delete(ProdutoDAO.TABLE, whereClause, whereArgs);
    }

    /**
     * Turns every remaining cursor row into a new ViewProdutoAtacado and then closes the cursor.
     * An empty cursor gives an empty list, never null. The cursor must include every column read
     * below, which the "*" selects in list and findPromocoes guarantee.
     */
    private List<ViewProdutoAtacado> cursorToList(Cursor cursor) {

        // Rows are added in cursor order, so the list keeps the ORDER BY of the calling query.
        List<ViewProdutoAtacado> dados = new ArrayList<>();

        // moveToNext starts before the first row, so the loop body runs exactly once per row and
        // not at all for an empty result.
        while (cursor.moveToNext()) {
            ViewProdutoAtacado produto = new ViewProdutoAtacado();
            // Parsed with the same yyyy-MM-dd pattern that insert and update write, passing new
            // Date() as the third argument, exactly as find does.
            Date sync_date = Util.parseDate("yyyy-MM-dd", cursor.getString(cursor
                    .getColumnIndex(COL_SYNC_DATE)), new Date());

            // Column-by-column copy identical to find. Both must change together when the table
            // gains or loses a column.
            produto.setId(cursor.getInt(cursor.getColumnIndex(COL_ID)));
            produto.setClasse(cursor.getString(cursor.getColumnIndex(COL_CLASSE)));
            produto.setFabricante(cursor.getString(cursor.getColumnIndex(COL_FABRICANTE)));
            produto.setDescricao(cursor.getString(cursor.getColumnIndex(COL_DESCRICAO)));
            produto.setUnidade(cursor.getString(cursor.getColumnIndex(COL_UNIDADE)));
            produto.setEmbalagem(cursor.getInt(cursor.getColumnIndex(COL_EMBALAGEM)));
            produto.setEan(cursor.getString(cursor.getColumnIndex(COL_EAN)));
            produto.setAtivo(cursor.getString(cursor.getColumnIndex(COL_ATIVO)));
            produto.setEmpresa(cursor.getString(cursor.getColumnIndex(COL_EMPRESA)));
            produto.setEstoque(cursor.getInt(cursor.getColumnIndex(COL_ESTOQUE)));
            produto.setFilo(cursor.getString(cursor.getColumnIndex(COL_FILO)));

            produto.setTabelaNR(cursor.getString(cursor.getColumnIndex(COL_TABELANR)));
            produto.setPrazoNR1(cursor.getString(cursor.getColumnIndex(COL_PRAZONR1)));
            produto.setPrecoNR1(cursor.getDouble(cursor.getColumnIndex(COL_PRECONR1)));
            produto.setQuantidadeNR1(cursor.getInt(cursor.getColumnIndex(COL_QUANTNR1)));
            produto.setPrazoNR2(cursor.getString(cursor.getColumnIndex(COL_PRAZONR2)));
            produto.setPrecoNR2(cursor.getDouble(cursor.getColumnIndex(COL_PRECONR2)));
            produto.setQuantidadeNR2(cursor.getInt(cursor.getColumnIndex(COL_QUANTNR2)));
            produto.setPrazoNR3(cursor.getString(cursor.getColumnIndex(COL_PRAZONR3)));
            produto.setPrecoNR3(cursor.getDouble(cursor.getColumnIndex(COL_PRECONR3)));
            produto.setQuantidadeNR3(cursor.getInt(cursor.getColumnIndex(COL_QUANTNR3)));
            produto.setPrazoNR4(cursor.getString(cursor.getColumnIndex(COL_PRAZONR4)));
            produto.setPrecoNR4(cursor.getDouble(cursor.getColumnIndex(COL_PRECONR4)));
            produto.setQuantidadeNR4(cursor.getInt(cursor.getColumnIndex(COL_QUANTNR4)));

            produto.setTabela50(cursor.getString(cursor.getColumnIndex(COL_TABELA50)));
            produto.setPrazo501(cursor.getString(cursor.getColumnIndex(COL_PRAZO501)));
            produto.setPreco501(cursor.getDouble(cursor.getColumnIndex(COL_PRECO501)));
            produto.setQuantidade501(cursor.getInt(cursor.getColumnIndex(COL_QUANT501)));
            produto.setPrazo502(cursor.getString(cursor.getColumnIndex(COL_PRAZO502)));
            produto.setPreco502(cursor.getDouble(cursor.getColumnIndex(COL_PRECO502)));
            produto.setQuantidade502(cursor.getInt(cursor.getColumnIndex(COL_QUANT502)));
            produto.setPrazo503(cursor.getString(cursor.getColumnIndex(COL_PRAZO503)));
            produto.setPreco503(cursor.getDouble(cursor.getColumnIndex(COL_PRECO503)));
            produto.setQuantidade503(cursor.getInt(cursor.getColumnIndex(COL_QUANT503)));
            produto.setPrazo504(cursor.getString(cursor.getColumnIndex(COL_PRAZO504)));
            produto.setPreco504(cursor.getDouble(cursor.getColumnIndex(COL_PRECO504)));
            produto.setQuantidade504(cursor.getInt(cursor.getColumnIndex(COL_QUANT504)));

            produto.setTabela60(cursor.getString(cursor.getColumnIndex(COL_TABELA60)));
            produto.setPrazo601(cursor.getString(cursor.getColumnIndex(COL_PRAZO601)));
            produto.setPreco601(cursor.getDouble(cursor.getColumnIndex(COL_PRECO601)));
            produto.setQuantidade601(cursor.getInt(cursor.getColumnIndex(COL_QUANT601)));
            produto.setPrazo602(cursor.getString(cursor.getColumnIndex(COL_PRAZO602)));
            produto.setPreco602(cursor.getDouble(cursor.getColumnIndex(COL_PRECO602)));
            produto.setQuantidade602(cursor.getInt(cursor.getColumnIndex(COL_QUANT602)));
            produto.setPrazo603(cursor.getString(cursor.getColumnIndex(COL_PRAZO603)));
            produto.setPreco603(cursor.getDouble(cursor.getColumnIndex(COL_PRECO603)));
            produto.setQuantidade603(cursor.getInt(cursor.getColumnIndex(COL_QUANT603)));
            produto.setPrazo604(cursor.getString(cursor.getColumnIndex(COL_PRAZO604)));
            produto.setPreco604(cursor.getDouble(cursor.getColumnIndex(COL_PRECO604)));
            produto.setQuantidade604(cursor.getInt(cursor.getColumnIndex(COL_QUANT604)));

            produto.setTabela70(cursor.getString(cursor.getColumnIndex(COL_TABELA70)));
            produto.setPrazo701(cursor.getString(cursor.getColumnIndex(COL_PRAZO701)));
            produto.setPreco701(cursor.getDouble(cursor.getColumnIndex(COL_PRECO701)));
            produto.setQuantidade701(cursor.getInt(cursor.getColumnIndex(COL_QUANT701)));
            produto.setPrazo702(cursor.getString(cursor.getColumnIndex(COL_PRAZO702)));
            produto.setPreco702(cursor.getDouble(cursor.getColumnIndex(COL_PRECO702)));
            produto.setQuantidade702(cursor.getInt(cursor.getColumnIndex(COL_QUANT702)));
            produto.setPrazo703(cursor.getString(cursor.getColumnIndex(COL_PRAZO703)));
            produto.setPreco703(cursor.getDouble(cursor.getColumnIndex(COL_PRECO703)));
            produto.setQuantidade703(cursor.getInt(cursor.getColumnIndex(COL_QUANT703)));
            produto.setPrazo704(cursor.getString(cursor.getColumnIndex(COL_PRAZO704)));
            produto.setPreco704(cursor.getDouble(cursor.getColumnIndex(COL_PRECO704)));
            produto.setQuantidade704(cursor.getInt(cursor.getColumnIndex(COL_QUANT704)));

            produto.setTabela80(cursor.getString(cursor.getColumnIndex(COL_TABELA80)));
            produto.setPrazo801(cursor.getString(cursor.getColumnIndex(COL_PRAZO801)));
            produto.setPreco801(cursor.getDouble(cursor.getColumnIndex(COL_PRECO801)));
            produto.setQuantidade801(cursor.getInt(cursor.getColumnIndex(COL_QUANT801)));
            produto.setPrazo802(cursor.getString(cursor.getColumnIndex(COL_PRAZO802)));
            produto.setPreco802(cursor.getDouble(cursor.getColumnIndex(COL_PRECO802)));
            produto.setQuantidade802(cursor.getInt(cursor.getColumnIndex(COL_QUANT802)));
            produto.setPrazo803(cursor.getString(cursor.getColumnIndex(COL_PRAZO803)));
            produto.setPreco803(cursor.getDouble(cursor.getColumnIndex(COL_PRECO803)));
            produto.setQuantidade803(cursor.getInt(cursor.getColumnIndex(COL_QUANT803)));
            produto.setPrazo804(cursor.getString(cursor.getColumnIndex(COL_PRAZO804)));
            produto.setPreco804(cursor.getDouble(cursor.getColumnIndex(COL_PRECO804)));
            produto.setQuantidade804(cursor.getInt(cursor.getColumnIndex(COL_QUANT804)));

            produto.setTabela90(cursor.getString(cursor.getColumnIndex(COL_TABELA90)));
            produto.setPrazo901(cursor.getString(cursor.getColumnIndex(COL_PRAZO901)));
            produto.setPreco901(cursor.getDouble(cursor.getColumnIndex(COL_PRECO901)));
            produto.setQuantidade901(cursor.getInt(cursor.getColumnIndex(COL_QUANT901)));
            produto.setPrazo902(cursor.getString(cursor.getColumnIndex(COL_PRAZO902)));
            produto.setPreco902(cursor.getDouble(cursor.getColumnIndex(COL_PRECO902)));
            produto.setQuantidade902(cursor.getInt(cursor.getColumnIndex(COL_QUANT902)));
            produto.setPrazo903(cursor.getString(cursor.getColumnIndex(COL_PRAZO903)));
            produto.setPreco903(cursor.getDouble(cursor.getColumnIndex(COL_PRECO903)));
            produto.setQuantidade903(cursor.getInt(cursor.getColumnIndex(COL_QUANT903)));
            produto.setPrazo904(cursor.getString(cursor.getColumnIndex(COL_PRAZO904)));
            produto.setPreco904(cursor.getDouble(cursor.getColumnIndex(COL_PRECO904)));
            produto.setQuantidade904(cursor.getInt(cursor.getColumnIndex(COL_QUANT904)));

            produto.setIndicado(cursor.getString(cursor.getColumnIndex(COL_INDICADO)));
            produto.setId50(cursor.getInt(cursor.getColumnIndex(COL_ID50)));
            produto.setId60(cursor.getInt(cursor.getColumnIndex(COL_ID60)));
            produto.setId70(cursor.getInt(cursor.getColumnIndex(COL_ID70)));
            produto.setId80(cursor.getInt(cursor.getColumnIndex(COL_ID80)));
            produto.setId90(cursor.getInt(cursor.getColumnIndex(COL_ID90)));
            produto.setNovidades(cursor.getInt(cursor.getColumnIndex(COL_NOVOS)));
            produto.setFlags(cursor.getString(cursor.getColumnIndex(COL_FLAGS)));
            produto.setDesconto(cursor.getInt(cursor.getColumnIndex(COL_DESCON)));
            produto.setSyncDate(sync_date);

            // A fresh object is created on each pass, so list entries never share state.
            dados.add(produto);
        }

        // The cursor is closed only after the loop has finished reading it. Closing it earlier
        // would make the remaining reads fail.
        cursor.close();

        return dados;
    }

    /**
     * Builds the CREATE TABLE statement from the column constants and needs no database or
     * instance. Every column read by find and cursorToList and written by insert and update is
     * declared here.
     */
    public static String getContract() {
        StringBuilder sql = new StringBuilder();
        // Most columns are NOT NULL. The only nullable ones are ean, filo, novidades, flags,
        // desconto and sync_date. No primary key or unique constraint is declared, so uniqueness
        // of (empresa, id) depends on writers going through insertOrUpdate. sync_date gets the
        // type name SYNC_DATE, which SQLite's affinity rules treat as NUMERIC, and the yyyy-MM-dd
        // text written by insert is not a plain number, so it is stored as text.
        sql.append("CREATE TABLE ").append(TABLE).append(" (")
                .append(COL_ID).append(" INTEGER NOT NULL, ")
                .append(COL_CLASSE).append(" VARCHAR(40) NOT NULL, ")
                .append(COL_FABRICANTE).append(" VARCHAR(100) NOT NULL, ")
                .append(COL_DESCRICAO).append(" VARCHAR(100) NOT NULL, ")
                .append(COL_UNIDADE).append(" VARCHAR(2) NOT NULL, ")
                .append(COL_EMBALAGEM).append(" INTEGER NOT NULL, ")
                .append(COL_EAN).append(" VARCHAR(20), ")
                .append(COL_ATIVO).append(" VARCHAR(1) NOT NULL, ")
                .append(COL_EMPRESA).append(" VARCHAR(20) NOT NULL, ")
                .append(COL_ESTOQUE).append(" INTEGER NOT NULL, ")
                .append(COL_TABELANR).append(" VARCHAR(20) NOT NULL, ")
                .append(COL_PRAZONR1).append(" VARCHAR(20) NOT NULL, ")
                .append(COL_PRECONR1).append(" DOUBLE PRECISION NOT NULL, ")
                .append(COL_QUANTNR1).append(" INTEGER NOT NULL, ")
                .append(COL_PRAZONR2).append(" VARCHAR(20) NOT NULL, ")
                .append(COL_PRECONR2).append(" DOUBLE PRECISION NOT NULL, ")
                .append(COL_QUANTNR2).append(" INTEGER NOT NULL, ")
                .append(COL_PRAZONR3).append(" VARCHAR(20) NOT NULL, ")
                .append(COL_PRECONR3).append(" DOUBLE PRECISION NOT NULL, ")
                .append(COL_QUANTNR3).append(" INTEGER NOT NULL, ")
                .append(COL_PRAZONR4).append(" VARCHAR(20) NOT NULL, ")
                .append(COL_PRECONR4).append(" DOUBLE PRECISION NOT NULL, ")
                .append(COL_QUANTNR4).append(" INTEGER NOT NULL, ")
                .append(COL_TABELA50).append(" VARCHAR(20) NOT NULL, ")
                .append(COL_PRAZO501).append(" VARCHAR(20) NOT NULL, ")
                .append(COL_PRECO501).append(" DOUBLE PRECISION NOT NULL, ")
                .append(COL_QUANT501).append(" INTEGER NOT NULL, ")
                .append(COL_PRAZO502).append(" VARCHAR(20) NOT NULL, ")
                .append(COL_PRECO502).append(" DOUBLE PRECISION NOT NULL, ")
                .append(COL_QUANT502).append(" INTEGER NOT NULL, ")
                .append(COL_PRAZO503).append(" VARCHAR(20) NOT NULL, ")
                .append(COL_PRECO503).append(" DOUBLE PRECISION NOT NULL, ")
                .append(COL_QUANT503).append(" INTEGER NOT NULL, ")
                .append(COL_PRAZO504).append(" VARCHAR(20) NOT NULL, ")
                .append(COL_PRECO504).append(" DOUBLE PRECISION NOT NULL, ")
                .append(COL_QUANT504).append(" INTEGER NOT NULL, ")
                .append(COL_TABELA60).append(" VARCHAR(20) NOT NULL, ")
                .append(COL_PRAZO601).append(" VARCHAR(20) NOT NULL, ")
                .append(COL_PRECO601).append(" DOUBLE PRECISION NOT NULL, ")
                .append(COL_QUANT601).append(" INTEGER NOT NULL, ")
                .append(COL_PRAZO602).append(" VARCHAR(20) NOT NULL, ")
                .append(COL_PRECO602).append(" DOUBLE PRECISION NOT NULL, ")
                .append(COL_QUANT602).append(" INTEGER NOT NULL, ")
                .append(COL_PRAZO603).append(" VARCHAR(20) NOT NULL, ")
                .append(COL_PRECO603).append(" DOUBLE PRECISION NOT NULL, ")
                .append(COL_QUANT603).append(" INTEGER NOT NULL, ")
                .append(COL_PRAZO604).append(" VARCHAR(20) NOT NULL, ")
                .append(COL_PRECO604).append(" DOUBLE PRECISION NOT NULL, ")
                .append(COL_QUANT604).append(" INTEGER NOT NULL, ")
                .append(COL_TABELA70).append(" VARCHAR(20) NOT NULL, ")
                .append(COL_PRAZO701).append(" VARCHAR(20) NOT NULL, ")
                .append(COL_PRECO701).append(" DOUBLE PRECISION NOT NULL, ")
                .append(COL_QUANT701).append(" INTEGER NOT NULL, ")
                .append(COL_PRAZO702).append(" VARCHAR(20) NOT NULL, ")
                .append(COL_PRECO702).append(" DOUBLE PRECISION NOT NULL, ")
                .append(COL_QUANT702).append(" INTEGER NOT NULL, ")
                .append(COL_PRAZO703).append(" VARCHAR(20) NOT NULL, ")
                .append(COL_PRECO703).append(" DOUBLE PRECISION NOT NULL, ")
                .append(COL_QUANT703).append(" INTEGER NOT NULL, ")
                .append(COL_PRAZO704).append(" VARCHAR(20) NOT NULL, ")
                .append(COL_PRECO704).append(" DOUBLE PRECISION NOT NULL, ")
                .append(COL_QUANT704).append(" INTEGER NOT NULL, ")
                .append(COL_TABELA80).append(" VARCHAR(20) NOT NULL, ")
                .append(COL_PRAZO801).append(" VARCHAR(20) NOT NULL, ")
                .append(COL_PRECO801).append(" DOUBLE PRECISION NOT NULL, ")
                .append(COL_QUANT801).append(" INTEGER NOT NULL, ")
                .append(COL_PRAZO802).append(" VARCHAR(20) NOT NULL, ")
                .append(COL_PRECO802).append(" DOUBLE PRECISION NOT NULL, ")
                .append(COL_QUANT802).append(" INTEGER NOT NULL, ")
                .append(COL_PRAZO803).append(" VARCHAR(20) NOT NULL, ")
                .append(COL_PRECO803).append(" DOUBLE PRECISION NOT NULL, ")
                .append(COL_QUANT803).append(" INTEGER NOT NULL, ")
                .append(COL_PRAZO804).append(" VARCHAR(20) NOT NULL, ")
                .append(COL_PRECO804).append(" DOUBLE PRECISION NOT NULL, ")
                .append(COL_QUANT804).append(" INTEGER NOT NULL, ")
                .append(COL_TABELA90).append(" VARCHAR(20) NOT NULL, ")
                .append(COL_PRAZO901).append(" VARCHAR(20) NOT NULL, ")
                .append(COL_PRECO901).append(" DOUBLE PRECISION NOT NULL, ")
                .append(COL_QUANT901).append(" INTEGER NOT NULL, ")
                .append(COL_PRAZO902).append(" VARCHAR(20) NOT NULL, ")
                .append(COL_PRECO902).append(" DOUBLE PRECISION NOT NULL, ")
                .append(COL_QUANT902).append(" INTEGER NOT NULL, ")
                .append(COL_PRAZO903).append(" VARCHAR(20) NOT NULL, ")
                .append(COL_PRECO903).append(" DOUBLE PRECISION NOT NULL, ")
                .append(COL_QUANT903).append(" INTEGER NOT NULL, ")
                .append(COL_PRAZO904).append(" VARCHAR(20) NOT NULL, ")
                .append(COL_PRECO904).append(" DOUBLE PRECISION NOT NULL, ")
                .append(COL_QUANT904).append(" INTEGER NOT NULL, ")
                .append(COL_INDICADO).append(" VARCHAR(1) NOT NULL, ")
                .append(COL_FILO).append(" VARCHAR(1), ")
                .append(COL_ID50).append(" INTEGER NOT NULL, ")
                .append(COL_ID60).append(" INTEGER NOT NULL, ")
                .append(COL_ID70).append(" INTEGER NOT NULL, ")
                .append(COL_ID80).append(" INTEGER NOT NULL, ")
                .append(COL_ID90).append(" INTEGER NOT NULL, ")
                .append(COL_NOVOS).append(" INTEGER, ")
                .append(COL_FLAGS).append(" TEXT, ")
                .append(COL_DESCON).append(" DOUBLE PRECISION, ")
                .append(COL_SYNC_DATE).append(" ").append("SYNC_DATE")
                .append(" )").append(";");

        // The returned text ends with " );" and is ready to run as a single statement.
        return sql.toString();
    }

}
