/*
 * Summarises the open shopping cart into one TotalCarrinhoCompra with a single aggregate query
 * over carrinhocompras rows whose status is 'ABERTO'. Each line adds quantidade times valor to
 * total and quantidade times valororiginal to base. The same amount is also split into price-table
 * buckets by tabelaid range, and into p1 to p4 by prazo. Defaults are filled in first, so callers
 * always get an object, never null.
 */
package br.com.sollarix.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import br.com.sollarix.model.TotalCarrinhoCompra;
import br.com.sollarix.types.TipoComercio;

public class TotalCarrinhoCompraDAO {
    private static final String COLUMN_ID = "id";
    private static final String COLUMN_CODE = "cpfcnpj";
    private static final String COLUMN_USER = "usuario";
    private static final String COLUMN_TRADE = "comercio";
    private static final String COLUMN_TOTAL = "total";
    private static final String COLUMN_P1 = "p1";
    private static final String COLUMN_P2 = "p2";
    private static final String COLUMN_P3 = "p3";
    private static final String COLUMN_P4 = "p4";
    private static final String COLUMN_P50 = "p50";
    private static final String COLUMN_P60 = "p60";
    private static final String COLUMN_P70 = "p70";
    private static final String COLUMN_P80 = "p80";
    private static final String COLUMN_P90 = "p90";
    private static final String COLUMN_PNR = "pnr";
    private static final String COLUMN_BASE = "base";
    public static final String TABLE = "carrinhocompras";

    private final DatabaseHelper helper;

    public TotalCarrinhoCompraDAO(DatabaseHelper helper) {
        this.helper = helper;
    }

    /**
     * The query groups by usuario and comercio and reports MAX(id) as id. Example: a line with
     * quantidade 2, valor 10, valororiginal 12, tabelaid 6500000 and prazo 2 adds 20 to total, 24
     * to base, 20 to p60 and 20 to p2, and nothing to pnr or any other bucket.
     */
    public TotalCarrinhoCompra get() {
        String query = "SELECT MAX(c.id) AS id, c.usuario, c.comercio, ";
        query += "SUM(c.quantidade * c.valor) AS total, ";
        query += "SUM(c.quantidade * c.valororiginal) AS base, ";
        // pnr takes tabelaid below 5000000, and p50 to p90 take the ranges 5000000–5999999 up to
        // 9000000–9999999. A tabelaid of 10000000 or more counts in total but in no bucket, and
        // p1–p4 only catch prazo values 1 to 4, so neither set of buckets need add up to total.
        query += "SUM(CASE WHEN c.tabelaid < 5000000 THEN c.quantidade * c.valor ELSE 0 END) AS pnr, ";
        query += "SUM(CASE WHEN c.tabelaid BETWEEN 5000000 AND 5999999 THEN c.quantidade * c.valor ELSE 0 END) AS p50, ";
        query += "SUM(CASE WHEN c.tabelaid BETWEEN 6000000 AND 6999999 THEN c.quantidade * c.valor ELSE 0 END) AS p60, ";
        query += "SUM(CASE WHEN c.tabelaid BETWEEN 7000000 AND 7999999 THEN c.quantidade * c.valor ELSE 0 END) AS p70, ";
        query += "SUM(CASE WHEN c.tabelaid BETWEEN 8000000 AND 8999999 THEN c.quantidade * c.valor ELSE 0 END) AS p80, ";
        query += "SUM(CASE WHEN c.tabelaid BETWEEN 9000000 AND 9999999 THEN c.quantidade * c.valor ELSE 0 END) AS p90, ";
        query += "SUM(CASE WHEN c.prazo = 1 THEN c.quantidade * c.valor ELSE 0 END) AS p1, ";
        query += "SUM(CASE WHEN c.prazo = 2 THEN c.quantidade * c.valor ELSE 0 END) AS p2, ";
        query += "SUM(CASE WHEN c.prazo = 3 THEN c.quantidade * c.valor ELSE 0 END) AS p3, ";
        query += "SUM(CASE WHEN c.prazo = 4 THEN c.quantidade * c.valor ELSE 0 END) AS p4 ";
        query += "FROM carrinhocompras c ";
        query += "WHERE c.status = 'ABERTO' ";
        query += "GROUP BY c.usuario, c.comercio;";

        SQLiteDatabase db = helper.getReadableDatabase();
        Cursor cursor = db.rawQuery(query, null);

        // These defaults are what the caller sees when no open line exists: id 0, "-" for document
        // and user, ATACADO as the trade type and 0 for every sum.
        TotalCarrinhoCompra totalCarrinhoCompra = new TotalCarrinhoCompra();
        totalCarrinhoCompra.setId(0);
        totalCarrinhoCompra.setCpfCnpj("-");
        totalCarrinhoCompra.setUsuario("-");
        totalCarrinhoCompra.setComercio(TipoComercio.ATACADO.toString());
        totalCarrinhoCompra.setTotal(0.00);
        totalCarrinhoCompra.setBase(0.00);
        totalCarrinhoCompra.setPNR(0.00);
        totalCarrinhoCompra.setP50(0.00);
        totalCarrinhoCompra.setP60(0.00);
        totalCarrinhoCompra.setP70(0.00);
        totalCarrinhoCompra.setP80(0.00);
        totalCarrinhoCompra.setP90(0.00);
        totalCarrinhoCompra.setP1(0.00);
        totalCarrinhoCompra.setP2(0.00);
        totalCarrinhoCompra.setP3(0.00);
        totalCarrinhoCompra.setP4(0.00);

        // Each group overwrites the same object, so when open lines exist for more than one
        // usuario/comercio pair, only the last row returned is kept. cpfcnpj is not selected by
        // the query and always stays "-".
        while (cursor.moveToNext()) {
            totalCarrinhoCompra.setId(cursor.getInt(cursor.getColumnIndex(COLUMN_ID)));
            totalCarrinhoCompra.setCpfCnpj("-");
            totalCarrinhoCompra.setUsuario(cursor.getString(cursor.getColumnIndex(COLUMN_USER)));
            totalCarrinhoCompra.setComercio(cursor.getString(cursor.getColumnIndex(COLUMN_TRADE)));
            totalCarrinhoCompra.setTotal(cursor.getDouble(cursor.getColumnIndex(COLUMN_TOTAL)));
            totalCarrinhoCompra.setBase(cursor.getDouble(cursor.getColumnIndex(COLUMN_BASE)));
            totalCarrinhoCompra.setPNR(cursor.getDouble(cursor.getColumnIndex(COLUMN_PNR)));
            totalCarrinhoCompra.setP50(cursor.getDouble(cursor.getColumnIndex(COLUMN_P50)));
            totalCarrinhoCompra.setP60(cursor.getDouble(cursor.getColumnIndex(COLUMN_P60)));
            totalCarrinhoCompra.setP70(cursor.getDouble(cursor.getColumnIndex(COLUMN_P70)));
            totalCarrinhoCompra.setP80(cursor.getDouble(cursor.getColumnIndex(COLUMN_P80)));
            totalCarrinhoCompra.setP90(cursor.getDouble(cursor.getColumnIndex(COLUMN_P90)));
            totalCarrinhoCompra.setP1(cursor.getDouble(cursor.getColumnIndex(COLUMN_P1)));
            totalCarrinhoCompra.setP2(cursor.getDouble(cursor.getColumnIndex(COLUMN_P2)));
            totalCarrinhoCompra.setP3(cursor.getDouble(cursor.getColumnIndex(COLUMN_P3)));
            totalCarrinhoCompra.setP4(cursor.getDouble(cursor.getColumnIndex(COLUMN_P4)));
        }

        cursor.close();
        return totalCarrinhoCompra;
    }
}
