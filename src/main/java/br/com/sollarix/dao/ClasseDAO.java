/*
 * Lists in-stock product classes from the viewproduto view, optionally limited to one company, and
 * counts products per class and filo.
 */
package br.com.sollarix.dao;

import android.database.Cursor;

import br.com.sollarix.model.Classe;

import java.util.ArrayList;
import java.util.List;

public class ClasseDAO {

    private static final String COLUMN_ID = "id";
    private static final String COLUMN_DESCRIPTION = "descricao";
    private static final String COLUMN_AMMOUNT = "quantidade";
    private static final String COLUMN_GROUP = "filo";
    public static final String TABLE = "viewproduto";

    private final DatabaseHelper helper;

    public ClasseDAO(final DatabaseHelper helper) {
        this.helper = helper;
    }

    /**
     * Returns an empty list without touching the database when both flags are false.
     */
    public List<Classe> find(String empresa, boolean barras, boolean acoes) {
        List<Classe> classes = new ArrayList<>();

        if (!barras && !acoes) {
            return classes;
        }
        String query;
        // QUANDO BARRA
        if (barras && !acoes) {
            // Each flag combination excludes one filo value: bars only excludes M, actions only
            // excludes B, and both excludes T. Every branch keeps only products with stock above
            // zero.
            query = "SELECT max(id) as id, classe as descricao, COUNT(id) as quantidade, filo FROM viewproduto " +
                    "WHERE estoque > 0  AND filo <> 'M' ";
            // QUANDO AÇÃO
        } else if (acoes && !barras) {
            query = "SELECT max(id) as id, classe as descricao, COUNT(id) as quantidade, filo FROM viewproduto " +
                    "WHERE estoque > 0  AND filo <> 'B' ";
            // CARREGA BARRAS E AÇÕES
        } else {
            query = "SELECT max(id) as id, classe as descricao, COUNT(id) as quantidade, filo FROM viewproduto " +
                    "WHERE estoque > 0  AND filo <> 'T' ";
        }

        String[] args = null;
        // A comma anywhere in empresa skips the company filter entirely, so classes of all
        // companies are listed.
        if (!empresa.contains(",")) {
            query += " AND empresa = ?";
            args = new String[]{empresa};
        }

        // Groups by class and filo, so a class present under two filo values appears twice; id is
        // its highest product id and quantidade its product count.
        query += " GROUP BY classe, filo;";

        final Cursor cursor = helper.getReadableDatabase().rawQuery(query, args);

        while (cursor.moveToNext()) {
            Classe classe = new Classe();
            classe.setId(cursor.getInt(cursor.getColumnIndex(COLUMN_ID)));
            classe.setDescricao(cursor.getString(cursor.getColumnIndex(COLUMN_DESCRIPTION)));
            classe.setQuantidade(cursor.getInt(cursor.getColumnIndex(COLUMN_AMMOUNT)));
            classe.setFilo(cursor.getString(cursor.getColumnIndex(COLUMN_GROUP)));
            classes.add(classe);
        }
        cursor.close();
        return classes;
    }


}
