/*
 * Keeps pairs of user name and enterprise tag, each with a one-letter retail flag, in the
 * viewUserEnterprise table. sincronizar turns a representative and an enterprise model into one
 * EmpresaHelper, calls exists to test whether its (usuario, empresa) pair is stored, and then
 * updates or inserts it. That pair therefore acts as the row's key, even though the schema
 * declares no unique constraint on it. Every method opens the database through the shared
 * DatabaseHelper and closes any cursor it reads.
 */
package br.com.sollarix.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import br.com.sollarix.model.EmpresaHelper;
import br.com.sollarix.model.UsuarioEmpresa;
import br.com.sollarix.model.UsuarioRepresentante;

import java.util.ArrayList;
import java.util.List;

public class EmpresaDAO {

    public static final String TABLE = "viewUserEnterprise";
    private static final String COLUMN_ID = "id";
    private static final String COLUMN_USERNAME = "usuario";
    private static final String COLUMN_ENTERPRISE = "empresa";
    private static final String COLUMN_RETAIL = "varejo";
    private static final String COLUMN_COUNT = "recordcount";

    private final DatabaseHelper helper;

    public EmpresaDAO(DatabaseHelper helper) {
        this.helper = helper;
    }

    /**
     * Reads every row in table order into new EmpresaHelper objects; an empty table gives an empty
     * list. Column indexes are looked up by name on each row.
     */
    public List<EmpresaHelper> list() {

        String sql = String.format(DatabaseHelper.STATEMENT_SELECT, "*", TABLE + ";");

        SQLiteDatabase db = helper.getReadableDatabase();

        Cursor cursor = db.rawQuery(sql, null);

        List<EmpresaHelper> enterprises = new ArrayList<>();

        while (cursor.moveToNext()) {

            EmpresaHelper enterprise = new EmpresaHelper();

            enterprise.setId(cursor.getInt(cursor.getColumnIndex(COLUMN_ID)));
            enterprise.setUser(cursor.getString(cursor.getColumnIndex(COLUMN_USERNAME)));
            enterprise.setEnterprise(cursor.getString(cursor.getColumnIndex(COLUMN_ENTERPRISE)));
            enterprise.setRetail(cursor.getString(cursor.getColumnIndex(COLUMN_RETAIL)));

            enterprises.add(enterprise);
        }

        cursor.close();

        return enterprises;
    }

    /**
     * The id column is left out so AUTOINCREMENT assigns it; returns that new row id, or -1 when
     * the insert fails, for example when a NOT NULL column receives null.
     */
    public long insert(EmpresaHelper enterprise) {

        ContentValues values = new ContentValues();

        values.put(COLUMN_USERNAME, enterprise.getUser());
        values.put(COLUMN_ENTERPRISE, enterprise.getEnterprise());
        values.put(COLUMN_RETAIL, enterprise.getRetail());

        SQLiteDatabase db = helper.getWritableDatabase();

        return db.insert(TABLE, null, values);
    }

    /**
     * Rewrites usuario and empresa with the same values the WHERE clause matched on, so in
     * practice only varejo changes; returns the number of rows updated, which includes every
     * duplicate of the pair.
     */
    public long update(EmpresaHelper enterprise) {

        ContentValues values = new ContentValues();

        values.put(COLUMN_USERNAME, enterprise.getUser());
        values.put(COLUMN_ENTERPRISE, enterprise.getEnterprise());
        values.put(COLUMN_RETAIL, enterprise.getRetail());

        SQLiteDatabase db = helper.getWritableDatabase();

        String whereClause = " " + COLUMN_USERNAME + " = ? AND " + COLUMN_ENTERPRISE + " = ? ";
        String[] whereArgs = {enterprise.getUser(), enterprise.getEnterprise()};

        return db.update(TABLE, values, whereClause, whereArgs);
    }

    public boolean exists(EmpresaHelper enterprise) {

        String sql = String.format(DatabaseHelper.STATEMENT_SELECT_WHERE, COLUMN_ID, TABLE,
                " " + COLUMN_USERNAME + " = ? AND " + COLUMN_ENTERPRISE + " = ?;");

        String[] options = {enterprise.getUser(), enterprise.getEnterprise()};

        SQLiteDatabase db = helper.getReadableDatabase();

        Cursor cursor = db.rawQuery(sql, options);

        // Zero matching rows yields false; only the row count is used, not the id values.
        boolean exists = cursor != null && cursor.getCount() > 0;

        cursor.close();

        return exists;
    }

    /**
     * Both model arguments and their getEmpresa and getUsuario results must be non-null. The
     * return value depends on the path taken: the updated-row count when the pair exists (for
     * example 1), or the new row id when it does not (for example 12 on a table whose highest id
     * so far was 11).
     */
    public long sincronizar(UsuarioRepresentante usuarioRepresentante, UsuarioEmpresa usuarioEmpresa) {

        EmpresaHelper empresaHelper = new EmpresaHelper();

        empresaHelper.setEnterprise(usuarioEmpresa.getEmpresa().getTag());
        empresaHelper.setUser(usuarioRepresentante.getUsuario().getNome());
        empresaHelper.setRetail(usuarioEmpresa.getEmpresa().getVarejo());

        if (exists(empresaHelper)) {
            return update(empresaHelper);
        } else {
            return insert(empresaHelper);
        }
    }

    public long deleteAll() {

        SQLiteDatabase db = helper.getWritableDatabase();

        return db.delete(TABLE, null, null);
    }

    /**
     * COUNT always returns exactly one row, with 0 for an empty table, so the loop runs once and
     * count keeps that value.
     */
    public int getCount() {

        String sql = String.format(DatabaseHelper.STATEMENT_SELECT, "COUNT(" + COLUMN_ID + ") AS " + COLUMN_COUNT, TABLE + ";");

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
                COLUMN_USERNAME + " VARCHAR(30) NOT NULL, " +
                COLUMN_ENTERPRISE + " VARCHAR(20) NOT NULL, " +
                COLUMN_RETAIL + " VARCHAR(1) NOT NULL" +
                ");";
    }
}
