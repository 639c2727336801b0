/*
 * Holds cities in the municipio table, each with a state code, city code, state abbreviation and
 * name, using codmunicipio as the logical key. insertOrUpdate calls exists and then update or
 * insert by that code, so one row per city code holds only as long as writes go through it, since
 * the schema has no unique constraint. list returns one state at a time, and names pass through
 * Util.setValidString before they are written.
 */
package br.com.sollarix.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import br.com.sollarix.model.Municipio;
import br.com.sollarix.util.Util;

import java.util.ArrayList;
import java.util.List;

public class MunicipioDAO {

    public static final String TABLE = "municipio";
    private static final String COLUMN_ID = "id";
    private static final String COLUMN_CODUF = "coduf";
    private static final String COLUMN_CODCITY = "codmunicipio";
    private static final String COLUMN_UF = "uf";
    private static final String COLUMN_CITY = "municipio";
    private static final String COLUMN_COUNT = "recordcount";

    private final DatabaseHelper helper;

    public MunicipioDAO(DatabaseHelper helper) {
        this.helper = helper;
    }

    /**
     * String.valueOf turns a null uf into the text "null", so the query then matches only rows
     * whose uf is literally that text and otherwise returns an empty list.
     */
    public List<Municipio> list(String uf) {

        String sql = String.format(DatabaseHelper.STATEMENT_SELECT_WHERE, "*", TABLE, "uf=?") + ";";

        SQLiteDatabase db = helper.getReadableDatabase();

        String[] options = {String.valueOf(uf)};

        Cursor cursor = db.rawQuery(sql, options);

        List<Municipio> municipios = new ArrayList<>();

        while (cursor.moveToNext()) {

            Municipio municipio = new Municipio();

            municipio.setId(cursor.getInt(cursor.getColumnIndex(COLUMN_ID)));
            municipio.setCodUF(cursor.getInt(cursor.getColumnIndex(COLUMN_CODUF)));
            municipio.setCodMunicipio(cursor.getInt(cursor.getColumnIndex(COLUMN_CODCITY)));
            municipio.setUF(cursor.getString(cursor.getColumnIndex(COLUMN_UF)));
            municipio.setNome(cursor.getString(cursor.getColumnIndex(COLUMN_CITY)));

            municipios.add(municipio);
        }

        cursor.close();

        return municipios;
    }

    /**
     * Returns the new row id, or -1 if a NOT NULL column such as uf receives null.
     */
    public long insert(Municipio municipio) {

        ContentValues values = new ContentValues();

        values.put(COLUMN_CODUF, municipio.getCodUF());
        values.put(COLUMN_CODCITY, municipio.getCodMunicipio());
        values.put(COLUMN_UF, municipio.getUF());
        values.put(COLUMN_CITY, Util.setValidString(municipio.getNome()));

        SQLiteDatabase db = helper.getWritableDatabase();

        return db.insert(TABLE, null, values);
    }

    /**
     * Matches on codmunicipio and rewrites all four data columns, so a city can change its state
     * or name but not its code; returns the count of rows updated, including any duplicates of
     * that code.
     */
    public long update(Municipio municipio) {

        ContentValues values = new ContentValues();

        values.put(COLUMN_CODUF, municipio.getCodUF());
        values.put(COLUMN_CODCITY, municipio.getCodMunicipio());
        values.put(COLUMN_UF, municipio.getUF());
        values.put(COLUMN_CITY, Util.setValidString(municipio.getNome()));

        SQLiteDatabase db = helper.getWritableDatabase();

        String whereClause = " " + COLUMN_CODCITY + " = ? ";
        String[] whereArgs = {String.valueOf(municipio.getCodMunicipio())};

        return db.update(TABLE, values, whereClause, whereArgs);
    }

    /**
     * The code is bound as text, but the INTEGER affinity of codmunicipio converts it before the
     * comparison, so "123" matches a stored integer 123.
     */
    public boolean exists(Municipio municipio) {

        String sql = String.format(DatabaseHelper.STATEMENT_SELECT_WHERE, COLUMN_ID, TABLE,
                " " + COLUMN_CODCITY + " = ?;");

        String[] options = {String.valueOf(municipio.getCodMunicipio())};

        SQLiteDatabase db = helper.getReadableDatabase();

        Cursor cursor = db.rawQuery(sql, options);

        boolean exists = cursor != null && cursor.getCount() > 0;

        cursor.close();

        return exists;
    }

    /**
     * Returns either the updated-row count (for example 1) or the new row id, so callers cannot
     * tell the two paths apart by the value alone.
     */
    public long insertOrUpdate(Municipio municipio) {

        if (exists(municipio)) {
            return update(municipio);
        } else {
            return insert(municipio);
        }
    }

    /**
     * The single COUNT row gives 0 on an empty table.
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

    public static String getContract() {

        return "CREATE TABLE " + TABLE + " (" +
                COLUMN_ID + " INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, " +
                COLUMN_CODUF + " INTEGER NOT NULL, " +
                COLUMN_CODCITY + " INTEGER NOT NULL, " +
                COLUMN_UF + " VARCHAR(2) NOT NULL, " +
                COLUMN_CITY + " VARCHAR(50) NOT NULL" +
                ");";
    }
}
