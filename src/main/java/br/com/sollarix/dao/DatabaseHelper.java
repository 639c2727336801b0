/*
 * Opens the app's single SQLite database and builds or migrates its schema, taking each table
 * definition from a DAO's static getContract method and the customer and stock triggers from
 * CarrinhoCompraDAO. The format templates are shared with the DAOs, which fill their %s slots with
 * column lists, table names and WHERE clauses through String.format, while values are passed
 * separately as ? arguments. SQLiteOpenHelper compares the stored version with VERSION on first
 * access to decide whether onCreate or onUpgrade runs.
 */
package br.com.sollarix.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DatabaseHelper extends SQLiteOpenHelper {

    /**
     * Templates that end in a space let callers append a semicolon or a GROUP BY clause directly,
     * as FabricanteDAO does with STATEMENT_SELECT_WHERE.
     */
    public static final String STATEMENT_UPDATE = "UPDATE %s SET %s WHERE %s ";
    public static final String STATEMENT_SELECT_WHERE = "SELECT %s FROM %s WHERE %s ";
    public static final String STATEMENT_SELECT_WHERE_ORDER = "SELECT %s FROM %s WHERE %s ORDER BY %s";
    public static final String STATEMENT_SELECT = "SELECT %s FROM %s ";
    public static final String STATEMENT_GROUP_BY = "GROUP BY %s";
    private static final String STATEMENT_DROP_TABLE = "DROP TABLE IF EXISTS %s";
    public static final String STATEMENT_DROP_TRIGGER = "DROP TRIGGER IF EXISTS %s";
    public static final String STATEMENT_ALTER_TABLE = "ALTER TABLE %s ADD %s";

    public static final String DATABASE = "com.sollarix.euridessale.db";
    /**
     * Raising this makes SQLiteOpenHelper call onUpgrade with the new number as newVersion; a
     * value such as 4 would land in the final else branch and rebuild every table unless a
     * matching branch is added.
     */
    private static final int VERSION = 3;

    public DatabaseHelper(Context context) {
        super(context, DATABASE, null, VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {

        // Every table is created before any trigger, because SQLite only accepts a trigger on a
        // table that already exists.
        db.execSQL(RepresentanteDAO.getContract());
        db.execSQL(EmpresaDAO.getContract());
        db.execSQL(MunicipioDAO.getContract());
        db.execSQL(ClienteDAO.getContract());
        db.execSQL(ProdutoDAO.getContract());
        db.execSQL(CarrinhoCompraDAO.getContract());
        db.execSQL(FormaPagamentoDAO.getContract());
        db.execSQL(CobrancaDAO.getContract());
        db.execSQL(PromocaoDAO.getContract());

        //TRIGGERS DE ATUALIZAÇÃO DO CLIENTE E DO ESTOQUE
        db.execSQL(CarrinhoCompraDAO.updateCustomerTrigger());
        db.execSQL(CarrinhoCompraDAO.insertStockTrigger());
        db.execSQL(CarrinhoCompraDAO.updateStockTrigger());
        db.execSQL(CarrinhoCompraDAO.deleteStockTrigger());
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        // The branch is picked by newVersion; the version-3 branch first runs the version-2 one
        // for an install still on version 1.
        if (newVersion == 2) {
            db.execSQL(String.format(STATEMENT_ALTER_TABLE, "viewproduto", "sync_date DATE"));
            db.execSQL(String.format(STATEMENT_ALTER_TABLE, "viewcliente", "filial VARCHAR(3)"));
            db.execSQL(String.format(STATEMENT_ALTER_TABLE, FormaPagamentoDAO.TABLE, "entradaobrigatoria VARCHAR(1)"));

        } else if (newVersion == 3) {
            // Tracing an install on version 1: the recursive call adds sync_date, filial and
            // entradaobrigatoria, then this branch adds flags and creates the promocao table; an
            // install on version 2 gets only these last two steps.
            if (oldVersion < 2) onUpgrade(db, oldVersion, 2);
            db.execSQL(String.format(STATEMENT_ALTER_TABLE, "viewproduto", "flags TEXT"));
            db.execSQL(PromocaoDAO.getContract());

        } else {

            // Reached for any newVersion other than 2 or 3; it discards every stored row in the
            // listed tables, along with the triggers, and then rebuilds the full schema through
            // onCreate.
            db.execSQL(String.format(STATEMENT_DROP_TABLE, "viewUserSalesman"));
            db.execSQL(String.format(STATEMENT_DROP_TABLE, EmpresaDAO.TABLE));
            db.execSQL(String.format(STATEMENT_DROP_TABLE, MunicipioDAO.TABLE));
            db.execSQL(String.format(STATEMENT_DROP_TABLE, "viewcliente"));
            db.execSQL(String.format(STATEMENT_DROP_TABLE, "viewproduto"));
            db.execSQL(String.format(STATEMENT_DROP_TABLE, "carrinhocompras"));
            db.execSQL(String.format(STATEMENT_DROP_TABLE, FormaPagamentoDAO.TABLE));
            db.execSQL(String.format(STATEMENT_DROP_TABLE, "viewcobranca"));
            db.execSQL(String.format(STATEMENT_DROP_TABLE, PromocaoDAO.TABLE));

            //APAGAR TRIGGERS antes de recria-las
            db.execSQL(String.format(STATEMENT_DROP_TRIGGER, "t_marca_atualizacao_cliente"));
            db.execSQL(String.format(STATEMENT_DROP_TRIGGER, "t_atualizar_estoque_insert"));
            db.execSQL(String.format(STATEMENT_DROP_TRIGGER, "t_atualizar_estoque_update"));
            db.execSQL(String.format(STATEMENT_DROP_TRIGGER, "t_atualizar_estoque_delete"));

            onCreate(db);
        }
    }
}
