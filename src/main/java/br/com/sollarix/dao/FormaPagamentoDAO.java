/*
 * Stores payment methods in the formapagamento table: name, document type, maximum installments,
 * days, trade, minimum value and required-entry flag. This class changes rows only through insert
 * and deleteAll, with no per-row update or lookup, while list returns all rows and getCount counts
 * them. The entradaobrigatoria column is both part of getContract and added by DatabaseHelper's
 * version-2 upgrade, so list can read it on new and upgraded databases alike.
 */
package br.com.sollarix.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import br.com.sollarix.model.FormaPagamento;

import java.util.ArrayList;
import java.util.List;

public class FormaPagamentoDAO {

    public static final String TABLE = "formapagamento";
    private static final String COLUMN_ID = "id";
    private static final String COLUMN_NAME = "nome";
    private static final String COLUMN_DOCUMENT = "documento";
    private static final String COLUMN_MAX_PORTION = "maxparcela";
    private static final String COLUMN_DAYS = "dias";
    private static final String COLUMN_TRADE = "comercio";
    private static final String COLUMN_MIN_VALUE = "valorminimo";
    private static final String COLUMN_REQUIRED_ENTRY = "entradaobrigatoria";
    private static final String COLUMN_COUNT = "recordcount";

    private final DatabaseHelper helper;

    public FormaPagamentoDAO(DatabaseHelper helper) {
        this.helper = helper;
    }

    /**
     * Returns every row in table order, each mapped onto a new FormaPagamento; an empty table
     * gives an empty list. comercio and entradaobrigatoria may be NULL in the schema, and
     * getString returns NULL as null.
     */
    public List<FormaPagamento> list() {

        String sql = String.format(DatabaseHelper.STATEMENT_SELECT, "*", TABLE) + ";";

        SQLiteDatabase db = helper.getReadableDatabase();

        Cursor cursor = db.rawQuery(sql, null);

        List<FormaPagamento> pagamentos = new ArrayList<>();

        while (cursor.moveToNext()) {

            FormaPagamento pagamento = new FormaPagamento();

            pagamento.setId(cursor.getInt(cursor.getColumnIndex(COLUMN_ID)));
            pagamento.setNome(cursor.getString(cursor.getColumnIndex(COLUMN_NAME)));
            pagamento.setDocumento(cursor.getString(cursor.getColumnIndex(COLUMN_DOCUMENT)));
            pagamento.setMaxParcela(cursor.getInt(cursor.getColumnIndex(COLUMN_MAX_PORTION)));
            pagamento.setDias(cursor.getInt(cursor.getColumnIndex(COLUMN_DAYS)));
            pagamento.setComercio(cursor.getString(cursor.getColumnIndex(COLUMN_TRADE)));
            pagamento.setValorMinimo(cursor.getDouble(cursor.getColumnIndex(COLUMN_MIN_VALUE)));
            pagamento.setEntradaObrigatoria(cursor.getString(cursor.getColumnIndex(COLUMN_REQUIRED_ENTRY)));

            pagamentos.add(pagamento);
        }

        cursor.close();

        return pagamentos;
    }

    /**
     * id is left to AUTOINCREMENT; returns the new row id, or -1 if the insert fails, as it would
     * when nome or documento is null against their NOT NULL columns.
     */
    public long insert(FormaPagamento pagamento) {

        ContentValues values = new ContentValues();

        values.put(COLUMN_NAME, pagamento.getNome());
        values.put(COLUMN_DOCUMENT, pagamento.getDocumento());
        values.put(COLUMN_MAX_PORTION, pagamento.getMaxParcela());
        values.put(COLUMN_DAYS, pagamento.getDias());
        values.put(COLUMN_TRADE, pagamento.getComercio());
        values.put(COLUMN_MIN_VALUE, pagamento.getValorMinimo());
        values.put(COLUMN_REQUIRED_ENTRY, pagamento.getEntradaObrigatoria());

        SQLiteDatabase db = helper.getWritableDatabase();

        return db.insert(TABLE, null, values);
    }

    /**
     * A null WHERE clause removes every row; the return value is the number of rows deleted.
     */
    public long deleteAll() {

        SQLiteDatabase db = helper.getWritableDatabase();

        return db.delete(TABLE, null, null);
    }

    /**
     * One aggregate row comes back, so the loop reads it once; an empty table gives 0.
     */
    public int getCount() {

        String sql = String.format(DatabaseHelper.STATEMENT_SELECT, "COUNT(" + COLUMN_ID + ") AS " + COLUMN_COUNT + " ", TABLE) + ";";

        SQLiteDatabase db = helper.getReadableDatabase();

        Cursor cursor = db.rawQuery(sql, null);

        int count = 0;

        while (cursor.moveToNext()) {
            count = cursor.getInt(cursor.getColumnIndex(COLUMN_COUNT));
        }

        cursor.close();

        return count;
    }

    /**
     * valorminimo is declared DOUBLE PRECISION, which SQLite stores with REAL affinity, and list
     * reads it back with getDouble.
     */
    public static String getContract() {

        return "CREATE TABLE " + TABLE + " (" +
                COLUMN_ID + " INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, " +
                COLUMN_NAME + " VARCHAR(20) NOT NULL, " +
                COLUMN_DOCUMENT + " VARCHAR(2) NOT NULL, " +
                COLUMN_MAX_PORTION + " INTEGER NOT NULL, " +
                COLUMN_DAYS + " INTEGER NOT NULL, " +
                COLUMN_TRADE + " VARCHAR(10), " +
                COLUMN_MIN_VALUE + " DOUBLE PRECISION NOT NULL, " +
                COLUMN_REQUIRED_ENTRY + " VARCHAR(1) " +
                ");";
    }
}
