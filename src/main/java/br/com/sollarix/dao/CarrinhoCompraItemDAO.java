/*
 * Reads shopping cart line items from the carrinhocompras table into CarrinhoCompraItem objects
 * through the helper's readable database. Line totals are computed in SQL. Each row is mapped by
 * column name, so the select aliases must keep matching the column constants.
 */
package br.com.sollarix.dao;

import android.database.Cursor;

import br.com.sollarix.model.CarrinhoCompraItem;

import java.util.ArrayList;
import java.util.List;

public class CarrinhoCompraItemDAO {

    private static final String COLUMN_ID = "id";
    private static final String COLUMN_ENTERPRISE = "empresa";
    private static final String COLUMN_PRODUCT = "produto";
    private static final String COLUMN_DESC_PRODUCT = "descproduto";
    private static final String COLUMN_PAYMENT = "prazo";
    private static final String COLUMN_AMMOUNT = "quantidade";
    private static final String COLUMN_VALUE = "valor";
    private static final String COLUMN_TOTAL = "total";
    private static final String COLUMN_VALUE_ORIGINAL = "valororiginal";
    private static final String COLUMN_BASE = "base";
    private static final String COLUMN_TABLEID = "tabelaid";
    private static final String COLUMN_PAYMENT_STR = "pagamento";
    private static final String COLUMN_STATUS = "status";

    /**
     * Supplies the database; this class only reads from it.
     */
    private final DatabaseHelper helper;

    public CarrinhoCompraItemDAO(final DatabaseHelper helper) {
        this.helper = helper;
    }

    /**
     * With a non-empty token, returns every line of that cart whatever its status; with a null or
     * empty token, returns the ABERTO lines of all carts.
     */
    public List<CarrinhoCompraItem> list(String token) {
        final String query;
        final String[] args;
        if (token != null && !token.isEmpty()) {
            // Totals are computed per row by SQLite: quantity 3 at valor 10.50 gives total 31.50,
            // and base uses valororiginal the same way.
            query = "SELECT c.id, c.empresa, c.produto, c.descproduto, c.prazo, " +
                    "c.quantidade, c.valor, c.valororiginal, " +
                    "(c.quantidade * c.valor) AS total, (c.quantidade * c.valororiginal) AS base, " +
                    "c.tabelaid, c.pagamento, c.status " +
                    "FROM carrinhocompras c " +
                    "WHERE c.token = ?;";
            args = new String[]{token};
        } else {
            query = "SELECT c.id, c.empresa, c.produto, c.descproduto, c.prazo, " +
                    "c.quantidade, c.valor, c.valororiginal, " +
                    "(c.quantidade * c.valor) AS total, (c.quantidade * c.valororiginal) AS base, " +
                    "c.tabelaid, c.pagamento, c.status " +
                    "FROM carrinhocompras c " +
                    "WHERE " +
                    "c.status = 'ABERTO'" +
                    ";";
            args = null;
        }

        // The token is bound as a parameter rather than spliced into the SQL; the open-cart query
        // has no placeholders, hence null args.
        Cursor cursor = helper.getReadableDatabase().rawQuery(query, args);

        List<CarrinhoCompraItem> items = new ArrayList<>();
        while (cursor.moveToNext()) {
            String descproduto = cursor.getString(cursor.getColumnIndex(COLUMN_DESC_PRODUCT));
            // Rows with a null or empty description fall back to the product code, so product 417
            // becomes PRODUTO: 417.
            if (descproduto == null || descproduto.isEmpty()) {
                descproduto = "PRODUTO: " + cursor.getInt(cursor.getColumnIndex(COLUMN_PRODUCT));
            }

            CarrinhoCompraItem item = new CarrinhoCompraItem();
            item.setId(cursor.getInt(cursor.getColumnIndex(COLUMN_ID)));
            item.setEmpresa(cursor.getString(cursor.getColumnIndex(COLUMN_ENTERPRISE)));
            item.setProduto(cursor.getInt(cursor.getColumnIndex(COLUMN_PRODUCT)));
            item.setDescricao(descproduto);
            item.setPrazo(cursor.getInt(cursor.getColumnIndex(COLUMN_PAYMENT)));
            item.setQuantidade(cursor.getInt(cursor.getColumnIndex(COLUMN_AMMOUNT)));
            item.setValor(cursor.getDouble(cursor.getColumnIndex(COLUMN_VALUE)));
            item.setValorOriginal(cursor.getDouble(cursor.getColumnIndex(COLUMN_VALUE_ORIGINAL)));
            item.setTotal(cursor.getDouble(cursor.getColumnIndex(COLUMN_TOTAL)));
            item.setBase(cursor.getDouble(cursor.getColumnIndex(COLUMN_BASE)));
            item.setPagamento(cursor.getString(cursor.getColumnIndex(COLUMN_PAYMENT_STR)));
            item.setStatus(cursor.getString(cursor.getColumnIndex(COLUMN_STATUS)));
            // Columns are fetched by name, so the order of the setters and of the selected columns
            // does not matter.
            item.setTabelaId(cursor.getInt(cursor.getColumnIndex(COLUMN_TABLEID)));
            items.add(item);
        }
        cursor.close();

        return items;
    }
}
