/*
 * Builds cart header summaries from the line-item table carrinhocompras, collapsing each cart's
 * rows into one header and joining customer data from viewcliente. list and listToSend run the
 * same grouped query and differ in the status filter and date range. For each header, both call
 * getEnterprises, which issues a second query by token to join that cart's company names.
 * listToSend returns spinner items that start unselected.
 */
package br.com.sollarix.dao;

import android.database.Cursor;

import br.com.sollarix.model.CarrinhoCompraMestre;
import br.com.sollarix.model.CarrinhoCompraSelecaoSpinnerItem;
import br.com.sollarix.types.StatusCarrinho;

import java.util.ArrayList;
import java.util.List;

public class CarrinhoCompraMestreDAO {

    /**
     * These names must match the column aliases of the grouped queries, since every value is read
     * by column name.
     */
    private static final String COLUMN_ID = "id";
    private static final String COLUMN_ENTERPRISE = "empresa";
    private static final String COLUMN_CODE = "cpfcnpj";
    private static final String COLUMN_CUSTOMER = "cliente";
    private static final String COLUMN_CITY = "cidade";
    private static final String COLUMN_UF = "uf";
    private static final String COLUMN_USER = "usuario";
    private static final String COLUMN_DATE = "data";
    private static final String COLUMN_TOKEN = "token";
    private static final String COLUMN_STATUS = "status";
    private static final String COLUMN_TOTAL = "total";
    private static final String COLUMN_BASE = "base";
    private static final String COLUMN_EMAIL = "email";
    private static final String COLUMN_TRADE = "comercio";
    private static final String COLUMN_PAYMENT_STR = "pagamento";
    private static final String COLUMN_OBSERVATION = "observacao";
    private static final String COLUMN_SALESMAN = "representante";

    private final DatabaseHelper helper;

    public CarrinhoCompraMestreDAO(final DatabaseHelper helper) {
        this.helper = helper;
    }

    /**
     * Joins the distinct companies of one cart with " | " and strips the trailing separator:
     * companies A and B build "A | B | " and return "A | B".
     */
    private String getEnterprises(final String token) {
        final String query =
                "SELECT DISTINCT empresa FROM carrinhocompras WHERE token = ?;";

        final String[] args = {token};

        final Cursor cursor = helper.getReadableDatabase().rawQuery(query, args);

        StringBuilder emp = new StringBuilder();
        while (cursor.moveToNext()) {
            final String empresa = cursor.getString(cursor.getColumnIndex(COLUMN_ENTERPRISE));
            // Skips a name already joined as a whole, not as part of a longer name.
            if (("| " + emp).indexOf("| " + empresa + " | ") < 0) {
                emp.append(empresa).append(" | ");
            }
        }
        cursor.close();
        return emp.delete(emp.length() - 3, emp.length()).toString();
    }

    public List<CarrinhoCompraMestre> list(final String dataInicial, final String dataFinal) {
        final String query =
                "SELECT MAX(c.id) AS id, c.token, c.cpfcnpj, p.nome AS cliente, p.uf, p.cidade, " +
                        "c.usuario, c.status, c.representante, c.observacao, c.pagamento, c.comercio, " +
                        "p.email, MAX(c.data) AS data, SUM(c.quantidade * c.valor) AS total, " +
                        "SUM(c.quantidade * c.valororiginal) AS base " +
                        "FROM carrinhocompras c " +
                        "LEFT JOIN viewcliente p ON (p.cpfcnpj = c.cpfcnpj) " +
                        "WHERE status <> ? AND data between ? AND ? " +
                        "GROUP BY c.token, c.cpfcnpj, p.nome, p.uf, " +
                        "         p.cidade, c.usuario, c.status," +
                        "c.representante, " +
                        "         c.observacao, c.pagamento, c.comercio, p.email " +
                        "ORDER BY c.data, c.hora, p.uf, p.cidade, c.token;";

        // Excludes open carts and keeps those whose data lies between the two bounds, inclusive as
        // with SQL BETWEEN. The bounds are compared against the stored values, so they must share
        // the data column's format.
        final String[] args = {StatusCarrinho.ABERTO.toString(), dataInicial, dataFinal};

        final Cursor cursor = helper.getReadableDatabase().rawQuery(query, args);

        List<CarrinhoCompraMestre> carrinhos = new ArrayList<>();
        while (cursor.moveToNext()) {
            CarrinhoCompraMestre item = new CarrinhoCompraMestre();
            item.setId(cursor.getInt(cursor.getColumnIndex(COLUMN_ID)));
            // Runs one extra query per cart to build the company list from the token.
            item.setEmpresa(getEnterprises(cursor.getString(cursor.getColumnIndex(COLUMN_TOKEN))));
            item.setCpfcnpj(cursor.getString(cursor.getColumnIndex(COLUMN_CODE)));
            item.setCliente(cursor.getString(cursor.getColumnIndex(COLUMN_CUSTOMER)));
            item.setCidade(cursor.getString(cursor.getColumnIndex(COLUMN_CITY)));
            item.setUF(cursor.getString(cursor.getColumnIndex(COLUMN_UF)));
            item.setUsuario(cursor.getString(cursor.getColumnIndex(COLUMN_USER)));
            item.setData(cursor.getString(cursor.getColumnIndex(COLUMN_DATE)));
            item.setToken(cursor.getString(cursor.getColumnIndex(COLUMN_TOKEN)));
            item.setStatus(cursor.getString(cursor.getColumnIndex(COLUMN_STATUS)));
            item.setTotal(cursor.getDouble(cursor.getColumnIndex(COLUMN_TOTAL)));
            item.setBase(cursor.getDouble(cursor.getColumnIndex(COLUMN_BASE)));
            item.setEmail(cursor.getString(cursor.getColumnIndex(COLUMN_EMAIL)));
            item.setRepresentante(cursor.getInt(cursor.getColumnIndex(COLUMN_SALESMAN)));
            item.setObservacao(cursor.getString(cursor.getColumnIndex(COLUMN_OBSERVATION)));
            item.setPagamento(cursor.getString(cursor.getColumnIndex(COLUMN_PAYMENT_STR)));
            item.setComercio(cursor.getString(cursor.getColumnIndex(COLUMN_TRADE)));
            carrinhos.add(item);
        }
        // The grouped cursor is closed after its loop; getEnterprises closes its own cursor before
        // returning.
        cursor.close();
        return carrinhos;
    }

    /**
     * Same grouping as list, but only for FECHADO carts and without a date range.
     */
    public List<CarrinhoCompraSelecaoSpinnerItem> listToSend() {
        final String query =
                "SELECT MAX(c.id) AS id, c.token, c.cpfcnpj, p.nome AS cliente, p.uf, p.cidade, " +
                        "c.usuario, c.status, c.representante, c.observacao, c.pagamento, c.comercio, " +
                        "p.email, MAX(c.data) AS data, SUM(c.quantidade * c.valor) AS total, " +
                        "SUM(c.quantidade * c.valororiginal) AS base " +
                        "FROM carrinhocompras c " +
                        "LEFT JOIN viewcliente p ON (p.cpfcnpj = c.cpfcnpj) " +
                        "WHERE status = ? " +
                        "GROUP BY c.token, c.cpfcnpj, p.nome, p.uf, " +
                        "         p.cidade, c.usuario, c.status," +
                        "c.representante, " +
                        "         c.observacao, c.pagamento, c.comercio, p.email " +
                        "ORDER BY c.data, c.hora, p.uf, p.cidade, c.token;";

        final String[] args = {StatusCarrinho.FECHADO.toString()};

        final Cursor cursor = helper.getReadableDatabase().rawQuery(query, args);

        List<CarrinhoCompraSelecaoSpinnerItem> carrinhos = new ArrayList<>();
        while (cursor.moveToNext()) {
            CarrinhoCompraSelecaoSpinnerItem item = new CarrinhoCompraSelecaoSpinnerItem();
            item.setId(cursor.getInt(cursor.getColumnIndex(COLUMN_ID)));
            item.setEmpresa(getEnterprises(cursor.getString(cursor.getColumnIndex(COLUMN_TOKEN))));
            item.setCpfcnpj(cursor.getString(cursor.getColumnIndex(COLUMN_CODE)));
            item.setCliente(cursor.getString(cursor.getColumnIndex(COLUMN_CUSTOMER)));
            item.setCidade(cursor.getString(cursor.getColumnIndex(COLUMN_CITY)));
            item.setUF(cursor.getString(cursor.getColumnIndex(COLUMN_UF)));
            item.setUsuario(cursor.getString(cursor.getColumnIndex(COLUMN_USER)));
            item.setData(cursor.getString(cursor.getColumnIndex(COLUMN_DATE)));
            item.setToken(cursor.getString(cursor.getColumnIndex(COLUMN_TOKEN)));
            item.setStatus(cursor.getString(cursor.getColumnIndex(COLUMN_STATUS)));
            item.setTotal(cursor.getDouble(cursor.getColumnIndex(COLUMN_TOTAL)));
            item.setBase(cursor.getDouble(cursor.getColumnIndex(COLUMN_BASE)));
            item.setEmail(cursor.getString(cursor.getColumnIndex(COLUMN_EMAIL)));
            item.setRepresentante(cursor.getInt(cursor.getColumnIndex(COLUMN_SALESMAN)));
            item.setObservacao(cursor.getString(cursor.getColumnIndex(COLUMN_OBSERVATION)));
            item.setPagamento(cursor.getString(cursor.getColumnIndex(COLUMN_PAYMENT_STR)));
            item.setComercio(cursor.getString(cursor.getColumnIndex(COLUMN_TRADE)));
            // Every entry starts unselected.
            item.setSelected(false);
            carrinhos.add(item);
        }
        cursor.close();
        return carrinhos;
    }
}
