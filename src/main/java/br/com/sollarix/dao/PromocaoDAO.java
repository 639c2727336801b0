/*
 * Keeps promotions, each a numeric code and a description, in the promocao table, which
 * DatabaseHelper creates both in onCreate and in its version-3 upgrade. update and delete find
 * rows by codigo. insertOrUpdate replaces a promotion by deleting every row with its code and
 * inserting it again, unlike the exists-then-update pattern of the other DAOs here.
 */
package br.com.sollarix.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import br.com.sollarix.model.Promocao;

import java.util.ArrayList;
import java.util.List;

public class PromocaoDAO {

    public static final String TABLE = "promocao";
    private static final String COLUMN_ID = "id";
    private static final String COLUMN_CODE = "codigo";
    private static final String COLUMN_DESCRIPTION = "descricao";

    private final DatabaseHelper helper;

    public PromocaoDAO(DatabaseHelper helper) {
        this.helper = helper;
    }

    /**
     * Returns all rows in table order as new Promocao objects, or an empty list when the table is
     * empty.
     */
    public List<Promocao> list() {

        String sql = String.format(DatabaseHelper.STATEMENT_SELECT,
                "*", TABLE + ";");

        SQLiteDatabase db = helper.getReadableDatabase();

        Cursor cursor = db.rawQuery(sql, null);

        List<Promocao> promocoes = new ArrayList<>();

        while (cursor.moveToNext()) {

            Promocao promocao = new Promocao();

            promocao.setId(cursor.getInt(cursor.getColumnIndex(COLUMN_ID)));
            promocao.setCodigo(cursor.getInt(cursor.getColumnIndex(COLUMN_CODE)));
            promocao.setDescricao(cursor.getString(cursor.getColumnIndex(COLUMN_DESCRIPTION)));

            promocoes.add(promocao);
        }

        cursor.close();

        return promocoes;
    }

    public long insert(Promocao promocao) {

        ContentValues values = new ContentValues();

        values.put(COLUMN_CODE, promocao.getCodigo());
        values.put(COLUMN_DESCRIPTION, promocao.getDescricao());

        SQLiteDatabase db = helper.getWritableDatabase();

        return db.insert(TABLE, null, values);
    }

    /**
     * Matches every row with the promotion's code and sets codigo to that same value, so only
     * descricao changes; returns the number of rows updated.
     */
    public long update(Promocao promocao) {

        ContentValues values = new ContentValues();

        values.put(COLUMN_CODE, promocao.getCodigo());
        values.put(COLUMN_DESCRIPTION, promocao.getDescricao());

        SQLiteDatabase db = helper.getWritableDatabase();

        String whereClause = " " + COLUMN_CODE + " = ? ";
        String[] whereArgs = {String.valueOf(promocao.getCodigo())};

        return db.update(TABLE, values, whereClause, whereArgs);
    }

    public long deleteAll() {

        SQLiteDatabase db = helper.getWritableDatabase();

        return db.delete(TABLE, null, null);
    }

    /**
     * Removes all rows that share the code and returns how many were removed, 0 when none were.
     */
    public long delete(Promocao promocao) {

        String whereClause = " " + COLUMN_CODE + " = ? ";
        String[] whereArgs = {String.valueOf(promocao.getCodigo())};

        SQLiteDatabase db = helper.getWritableDatabase();

        return db.delete(TABLE, whereClause, whereArgs);
    }

    /**
     * The delete count is ignored, so a new code goes straight to insert. The rewritten row gets a
     * fresh id: with AUTOINCREMENT, code 7 stored under id 3, with 5 as the highest id ever used,
     * comes back as id 6. Returns that id, or -1 on failure.
     */
    public long insertOrUpdate(Promocao promocao) {

        //exclui a promoção caso ela exista e reescreve no banco de dados
        delete(promocao);

        return insert(promocao);
    }

    public static String getContract() {

        return "CREATE TABLE " + TABLE + " (" +
                COLUMN_ID + " INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, " +
                COLUMN_CODE + " INTEGER NOT NULL, " +
                COLUMN_DESCRIPTION + " VARCHAR(50) NOT NULL " +
                "); ";
    }
}
