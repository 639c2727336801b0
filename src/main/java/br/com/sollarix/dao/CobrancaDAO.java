/*
 * Stores the charge rows that ClienteDAO joins by cpfcnpj to total each client's charges. A charge
 * is identified by the combination of cpfcnpj, empresa, documento and vencimento, and update,
 * delete and insertOrUpdate all match on those four values, while id is assigned by the database.
 * list filters on uf, cidade and opcao every time and on cpfcnpj only when one is given. The opcao
 * column also splits the table into groups that deleteAll(opcao) can clear separately.
 */
package br.com.sollarix.dao;

import android.content.ContentValues;
import android.database.Cursor;

import br.com.sollarix.model.ViewCobranca;

import java.util.ArrayList;
import java.util.List;

public class CobrancaDAO {

    /**
     * ClienteDAO joins against this name, so it is shared by both classes.
     */
    public static final String TABLE = "viewcobranca";

    private static final String COLUMN_ID = "id";
    private static final String COLUMN_CODE = "cpfcnpj";
    private static final String COLUMN_CUSTOMER = "cliente";
    private static final String COLUMN_CITY = "cidade";
    private static final String COLUMN_UF = "uf";
    private static final String COLUMN_ENTERPRISE = "empresa";
    private static final String COLUMN_DOCUMENT = "documento";
    private static final String COLUMN_TYPE = "tipo";
    private static final String COLUMN_EXPIRATION = "vencimento";
    private static final String COLUMN_VALUE = "valor";
    private static final String COLUMN_ORIGINAL = "original";
    private static final String COLUMN_PAYED = "pago";
    private static final String COLUMN_DAYS = "dias";
    private static final String COLUMN_SALESMAN = "representante";
    private static final String COLUMN_OPTION = "opcao";

    private final DatabaseHelper helper;

    public CobrancaDAO(DatabaseHelper helper) {
        this.helper = helper;
    }

    /**
     * Returns every charge matching the filters, with uf, cidade and opcao always compared for
     * equality, so callers must pass all three.
     */
    public List<ViewCobranca> list(String uf, String cidade, String cpfcnpj, String opcao) {
        StringBuilder where = new StringBuilder();
        // filter values are bound as query arguments
        List<String> args = new ArrayList<>();

            where.append(" " + COLUMN_UF).append(" = ?").append(" AND ");
            // The value is bound through String.valueOf, so a null uf is compared to the text
            // "null" and matches nothing real.
            args.add(String.valueOf(uf));

            where.append(" " + COLUMN_CITY).append(" = ?").append(" AND ");
            args.add(String.valueOf(cidade));

            where.append(" " + COLUMN_OPTION).append(" = ?").append(" AND ");
            args.add(String.valueOf(opcao));

        // As in ClienteDAO, the absent cpfcnpj case trims " AND " to " ", turning "... opcao = ?
        // AND " into "... opcao = ? " and leaving three arguments.
        if (cpfcnpj != null && !cpfcnpj.isEmpty()) {
            where.append(" " + COLUMN_CODE).append(" = ?");
            args.add(cpfcnpj);
        } else {
            // drop the trailing " AND"
            where = where.delete(where.length() - 5, where.length() - 1);
        }

        String sql = String.format("SELECT %s FROM %s WHERE %s ", "*", TABLE, where);
        sql += ";";

        Cursor cursor = helper.getReadableDatabase().rawQuery(sql, args.toArray(new String[0]));

        List<ViewCobranca> allCobrancas = new ArrayList<>();

        while (cursor.moveToNext()) {

            ViewCobranca viewCobranca = new ViewCobranca();

            // Columns are read by name, so the mapping relies on the select list "*" returning
            // every name in getContract.
            viewCobranca.setId(cursor.getInt(cursor.getColumnIndex(COLUMN_ID)));
            viewCobranca.setCliente(cursor.getString(cursor.getColumnIndex(COLUMN_CUSTOMER)));
            viewCobranca.setCpfcnpj(cursor.getString(cursor.getColumnIndex(COLUMN_CODE)));
            viewCobranca.setCidade(cursor.getString(cursor.getColumnIndex(COLUMN_CITY)));
            viewCobranca.setUF(cursor.getString(cursor.getColumnIndex(COLUMN_UF)));
            viewCobranca.setEmpresa(cursor.getString(cursor.getColumnIndex(COLUMN_ENTERPRISE)));
            viewCobranca.setDocumento(cursor.getString(cursor.getColumnIndex(COLUMN_DOCUMENT)));
            viewCobranca.setTipo(cursor.getString(cursor.getColumnIndex(COLUMN_TYPE)));
            viewCobranca.setVencimento(cursor.getString(cursor.getColumnIndex(COLUMN_EXPIRATION)));
            viewCobranca.setValor(cursor.getDouble(cursor.getColumnIndex(COLUMN_VALUE)));
            viewCobranca.setOriginal(cursor.getDouble(cursor.getColumnIndex(COLUMN_ORIGINAL)));
            viewCobranca.setPago(cursor.getDouble(cursor.getColumnIndex(COLUMN_PAYED)));
            viewCobranca.setDias(cursor.getInt(cursor.getColumnIndex(COLUMN_DAYS)));
            viewCobranca.setRepresentante(cursor.getString(cursor.getColumnIndex(COLUMN_SALESMAN)));
            viewCobranca.setOpcao(cursor.getString(cursor.getColumnIndex(COLUMN_OPTION)));
            allCobrancas.add(viewCobranca);
        }

        cursor.close();
        return allCobrancas;
    }

    /**
     * id is left out so the AUTOINCREMENT column assigns it; the return value is that row id, or
     * -1 on failure.
     */
    public long insert(ViewCobranca viewCobranca) {

        ContentValues values = new ContentValues();

        values.put(COLUMN_CODE, viewCobranca.getCpfcnpj());
        values.put(COLUMN_CUSTOMER, viewCobranca.getCliente());
        values.put(COLUMN_CITY, viewCobranca.getCidade());
        values.put(COLUMN_UF, viewCobranca.getUF());
        values.put(COLUMN_ENTERPRISE, viewCobranca.getEmpresa());
        values.put(COLUMN_DOCUMENT, viewCobranca.getDocumento());
        values.put(COLUMN_TYPE, viewCobranca.getTipo());
        values.put(COLUMN_EXPIRATION, viewCobranca.getVencimento());
        values.put(COLUMN_VALUE, viewCobranca.getValor());
        values.put(COLUMN_ORIGINAL, viewCobranca.getOriginal());
        values.put(COLUMN_PAYED, viewCobranca.getPago());
        values.put(COLUMN_DAYS, viewCobranca.getDias());
        values.put(COLUMN_SALESMAN, viewCobranca.getRepresentante());
        values.put(COLUMN_OPTION, viewCobranca.getOpcao());

        return helper.getWritableDatabase().insert(TABLE, null, values);
    }

    public long update(ViewCobranca viewCobranca) {
        ContentValues values = new ContentValues();

        values.put(COLUMN_CODE, viewCobranca.getCpfcnpj());
        values.put(COLUMN_CUSTOMER, viewCobranca.getCliente());
        values.put(COLUMN_CITY, viewCobranca.getCidade());
        values.put(COLUMN_UF, viewCobranca.getUF());
        values.put(COLUMN_ENTERPRISE, viewCobranca.getEmpresa());
        values.put(COLUMN_DOCUMENT, viewCobranca.getDocumento());
        values.put(COLUMN_TYPE, viewCobranca.getTipo());
        values.put(COLUMN_EXPIRATION, viewCobranca.getVencimento());
        values.put(COLUMN_VALUE, viewCobranca.getValor());
        values.put(COLUMN_ORIGINAL, viewCobranca.getOriginal());
        values.put(COLUMN_PAYED, viewCobranca.getPago());
        values.put(COLUMN_DAYS, viewCobranca.getDias());
        values.put(COLUMN_SALESMAN, viewCobranca.getRepresentante());
        values.put(COLUMN_OPTION, viewCobranca.getOpcao());

        // The four-part key also appears in delete; both must stay in step so insertOrUpdate
        // removes the row it is about to replace.
        String where = (
                " " + COLUMN_CODE + " = ? AND " +
                        " " + COLUMN_ENTERPRISE + " = ? " +
                        "AND " + COLUMN_DOCUMENT + " = ? " +
                        "AND " + COLUMN_EXPIRATION + " = ? "
        );
        // The argument order must follow the placeholders: cpfcnpj, empresa, documento,
        // vencimento.
        String[] args = {viewCobranca.getCpfcnpj(), viewCobranca.getEmpresa(), viewCobranca.getDocumento(), viewCobranca.getVencimento()};

        return helper.getWritableDatabase().update(TABLE, values, where, args);
    }

    /**
     * Clears the table for every opcao and returns the number removed.
     */
    public long deleteAll() {
        return helper.getWritableDatabase().delete(TABLE, null, null);
    }

    /**
     * Clears only charges whose opcao matches the given value, leaving other groups in place.
     */
    public long deleteAll(String opcao) {
        String where = " " + COLUMN_OPTION + " = ?";
        String[] args = {opcao};
        return helper.getWritableDatabase().delete(TABLE, where, args);
    }

    public long delete(ViewCobranca viewCobranca) {
        String where = (
                " " + COLUMN_CODE + " = ? AND " +
                        " " + COLUMN_ENTERPRISE + " = ? " +
                        "AND " + COLUMN_DOCUMENT + " = ? " +
                        "AND " + COLUMN_EXPIRATION + " = ? "
        );

        String[] args = {viewCobranca.getCpfcnpj(), viewCobranca.getEmpresa(), viewCobranca.getDocumento(), viewCobranca.getVencimento()};

        return helper.getWritableDatabase().delete(TABLE, where, args);
    }

    /**
     * Deletes by the four-part key and inserts again, so the replacement gets a new id rather than
     * keeping the old one.
     */
    public long insertOrUpdate(ViewCobranca viewCobranca) {
        delete(viewCobranca);
        return insert(viewCobranca);
    }

    /**
     * DDL with an autoincrement id; vencimento, valor and documento are NOT NULL, while original,
     * pago and dias default to 0.
     */
    public static String getContract() {
        return "CREATE TABLE " + TABLE + " (" +
                COLUMN_ID      + " INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, " +
                COLUMN_CUSTOMER + " VARCHAR(100) NOT NULL, " +
                COLUMN_CODE + " VARCHAR(14) NOT NULL, " +
                COLUMN_CITY + " VARCHAR(30) NOT NULL, " +
                COLUMN_UF + " VARCHAR(2) NOT NULL, " +
                COLUMN_ENTERPRISE + " VARCHAR(20), " +
                COLUMN_DOCUMENT + " VARCHAR(20) NOT NULL, " +
                COLUMN_TYPE + " VARCHAR(2) NOT NULL, " +
                COLUMN_EXPIRATION + " DATE NOT NULL,"+
                COLUMN_VALUE + " DOUBLE PRECISION NOT NULL, " +
                COLUMN_ORIGINAL + " DOUBLE PRECISION NOT NULL DEFAULT 0, " +
                COLUMN_PAYED + " DOUBLE PRECISION NOT NULL DEFAULT 0, " +
                COLUMN_DAYS + " INTEGER NOT NULL DEFAULT 0, " +
                COLUMN_SALESMAN + " VARCHAR(50), " +
                COLUMN_OPTION + " VARCHAR(1) "+
                "); ";
    }
}
