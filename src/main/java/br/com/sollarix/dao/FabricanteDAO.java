/*
 * Builds a manufacturer list from the product rows in viewproduto rather than from a table of its
 * own. find groups in-stock products by the fabricante column, optionally limited to one
 * enterprise, and maps each group to a Fabricante.
 */
package br.com.sollarix.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import br.com.sollarix.model.Fabricante;

import java.util.ArrayList;
import java.util.List;

public class FabricanteDAO {

    public static final String TABLE = "viewproduto";
    private static final String COLUMN_ID = "id";
    private static final String COLUMN_DESCRIPTION = "descricao";
    private static final String COLUMN_AMMOUNT = "quantidade";

    private final DatabaseHelper helper;

    public FabricanteDAO(DatabaseHelper helper) {
        this.helper = helper;
    }

    /**
     * Each group's id is the largest product id in it, and quantidade counts the group's product
     * rows with estoque above zero, not stock units. For example, "01" filters on empresa = '01',
     * while "01,02" returns manufacturers from all enterprises. A null enterprise throws at
     * contains.
     */
    public List<Fabricante> find(String enterprise) {

        String columns = "max(" + COLUMN_ID + ") as " + COLUMN_ID + ", fabricante as " +
                COLUMN_DESCRIPTION + ", COUNT(" + COLUMN_ID + ") as " + COLUMN_AMMOUNT;

        String sql;
        String[] options = null;

        // uma lista de empresas separada por vírgula dispensa o filtro por empresa
        if (enterprise.contains(",")) {

            sql = String.format(DatabaseHelper.STATEMENT_SELECT_WHERE, columns, TABLE, "estoque > 0");

        } else {

            sql = String.format(DatabaseHelper.STATEMENT_SELECT_WHERE, columns, TABLE,
                    "estoque > 0  AND empresa = ?");
            options = new String[]{enterprise};
        }

        sql += " " + String.format(DatabaseHelper.STATEMENT_GROUP_BY, "fabricante") + ";";

        SQLiteDatabase db = helper.getReadableDatabase();

        Cursor cursor = db.rawQuery(sql, options);

        List<Fabricante> fabricantes = new ArrayList<>();

        while (cursor.moveToNext()) {

            Fabricante fabricante = new Fabricante();

            fabricante.setId(cursor.getInt(cursor.getColumnIndex(COLUMN_ID)));
            fabricante.setDescricao(cursor.getString(cursor.getColumnIndex(COLUMN_DESCRIPTION)));
            fabricante.setQuantidade(cursor.getInt(cursor.getColumnIndex(COLUMN_AMMOUNT)));

            fabricantes.add(fabricante);
        }

        cursor.close();

        return fabricantes;
    }
}
