/*
 * Reads and writes local user/salesman rows in the viewUserSalesman SQLite table through the
 * DatabaseHelper, and builds that table's CREATE statement in getContract. get and login find a
 * user by upper-cased name and by a password passed through Digest.getMD5. sincronizar copies a
 * UsuarioRepresentante received from elsewhere into a UsuarioHelper, then uses exists, update and
 * insert to update or add a row by name. The name column is the matching key for lookups and
 * updates; id is used only by delete.
 */
package br.com.sollarix.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import br.com.sollarix.libs.Digest;
import br.com.sollarix.model.UsuarioHelper;
import br.com.sollarix.model.UsuarioRepresentante;

import java.util.ArrayList;
import java.util.List;

public class RepresentanteDAO {
    public static final String TABLE = "viewUserSalesman";
    private static final String COLUMN_ID = "id";
    private static final String COLUMN_PERSON = "pessoa";
    private static final String COLUMN_NAME = "nome";
    private static final String COLUMN_PASSWORD = "senha";
    private static final String COLUMN_FUNCTION = "funcao";
    private static final String COLUMN_SALESMAN = "representante";
    private static final String COLUMN_ROUTE = "rota";
    private static final String COLUMN_GROUP = "filo";

    private final DatabaseHelper helper;

    public RepresentanteDAO(DatabaseHelper helper) {
        this.helper = helper;
    }

    /**
     * Returns every row whose name and password both match, mapped column by column into a
     * UsuarioHelper; an empty list means no match. SELECT * guarantees every column read below is
     * present in the cursor.
     */
    public List<UsuarioHelper> get(String login, String senha) {
        String query = "SELECT %s FROM %s WHERE %s ";
        String where = COLUMN_NAME + " = ? AND " + COLUMN_PASSWORD + " = ?";
        query = String.format(query, "*", TABLE, where);
        query += ";";

        // The login is trimmed and upper-cased because insert and update store and match names
        // upper-cased, so " ana " becomes "ANA". The password is compared against Digest.getMD5 of
        // the input, so the stored senha must already hold that form of the password.
        String nome = login.trim().toUpperCase();
        senha = Digest.getMD5(senha);
        String[] parametros = new String[]{nome, senha};
        SQLiteDatabase db = helper.getReadableDatabase();
        Cursor cursor = db.rawQuery(query, parametros);

        List<UsuarioHelper> usuarios = new ArrayList<>();
        while (cursor.moveToNext()) {
            UsuarioHelper representante = new UsuarioHelper();

            representante.setId(cursor.getInt(cursor.getColumnIndex(COLUMN_ID)));
            representante.setPessoa(cursor.getString(cursor.getColumnIndex(COLUMN_PERSON)));
            representante.setNome(cursor.getString(cursor.getColumnIndex(COLUMN_NAME)));
            representante.setSenha(cursor.getString(cursor.getColumnIndex(COLUMN_PASSWORD)));
            representante.setFuncao(cursor.getString(cursor.getColumnIndex(COLUMN_FUNCTION)));
            representante.setRepresentante(cursor.getInt(cursor.getColumnIndex(COLUMN_SALESMAN)));
            representante.setRota(cursor.getString(cursor.getColumnIndex(COLUMN_ROUTE)));
            representante.setFilo(cursor.getString(cursor.getColumnIndex(COLUMN_GROUP)));

            usuarios.add(representante);
        }

        cursor.close();
        return usuarios;
    }

    /**
     * Returns the first matching user, or null when none matches; if several rows share the name
     * and password, the rest are ignored.
     */
    public UsuarioHelper login(String login, String senha) {
        List<UsuarioHelper> usuarios = this.get(login, senha);
        if (usuarios == null || usuarios.size() == 0) return null;
        return usuarios.get(0);
    }

    /**
     * Adds a new row and returns the rowid from SQLiteDatabase.insert, which is -1 on failure,
     * such as a null in a NOT NULL column. The password is stored exactly as given, with no digest
     * applied here. id is left out so that AUTOINCREMENT assigns it.
     */
    public long insert(UsuarioHelper usuario) {
        ContentValues values = new ContentValues();
        values.put(COLUMN_PERSON, usuario.getPessoa());
        values.put(COLUMN_NAME, usuario.getNome().toUpperCase());
        values.put(COLUMN_PASSWORD, usuario.getSenha());
        values.put(COLUMN_FUNCTION, usuario.getFuncao());
        values.put(COLUMN_SALESMAN, usuario.getRepresentante());
        values.put(COLUMN_ROUTE, usuario.getRota());
        values.put(COLUMN_GROUP, usuario.getFilo());

        SQLiteDatabase db = helper.getWritableDatabase();
        return db.insert(TABLE, null, values);
    }

    /**
     * Overwrites every field except name and id on all rows whose name equals the upper-cased
     * name. Returns the number of rows changed; zero means no row had that name.
     */
    public long update(UsuarioHelper usuario) {
        ContentValues values = new ContentValues();
        values.put(COLUMN_PERSON, usuario.getPessoa());
        values.put(COLUMN_PASSWORD, usuario.getSenha());
        values.put(COLUMN_FUNCTION, usuario.getFuncao());
        values.put(COLUMN_SALESMAN, usuario.getRepresentante());
        values.put(COLUMN_ROUTE, usuario.getRota());
        values.put(COLUMN_GROUP, usuario.getFilo());

        String params[] = {usuario.getNome().toUpperCase()};

        SQLiteDatabase db = helper.getWritableDatabase();
        return db.update(TABLE, values, COLUMN_NAME + " = ?", params);
    }

    /**
     * Tells whether at least one row has the upper-cased name, using the row count of a query that
     * selects only id.
     */
    public boolean exists(UsuarioHelper usuario) {
        String query = "SELECT %s FROM %s WHERE %s ";
        String where = COLUMN_NAME + " = ?;";
        query = String.format(query, COLUMN_ID, TABLE, where);

        String[] parametros = new String[]{usuario.getNome().toUpperCase()};
        SQLiteDatabase db = helper.getReadableDatabase();
        Cursor cursor = db.rawQuery(query, parametros);

        boolean exists = (cursor != null && cursor.getCount() > 0);
        cursor.close();
        return exists;
    }

    /**
     * Maps the server object into a local UsuarioHelper, taking function and person as their nome
     * strings. It then updates the existing row with that name or inserts a new one. The returned
     * object never has its id set here, and the insert or update result is discarded. getUsuario,
     * getFuncao and getPessoa must not return null.
     */
    public UsuarioHelper sincronizar(UsuarioRepresentante representanteServer) {
        UsuarioHelper representante = new UsuarioHelper();
        representante.setFuncao(representanteServer.getUsuario().getFuncao().getNome());
        representante.setRepresentante(representanteServer.getRepresentante());
        representante.setFilo(representanteServer.getFilo());
        representante.setNome(representanteServer.getUsuario().getNome());
        representante.setSenha(representanteServer.getUsuario().getSenha());
        representante.setPessoa(representanteServer.getUsuario().getPessoa().getNome());
        representante.setRota(representanteServer.getRota());

        if (exists(representante)) {
            this.update(representante);
        } else {
            this.insert(representante);
        }

        return representante;
    }

    /**
     * Removes the row with the given id and returns how many rows were deleted: 0 or 1, since id
     * is the primary key.
     */
    public long delete(int id) {
        String parts[] = new String[]{String.valueOf(id)};
        SQLiteDatabase db = helper.getWritableDatabase();
        return db.delete(TABLE, "id=?", parts);
    }

    /**
     * A null where clause deletes every row; the return value is the number of rows removed.
     */
    public long deleteAll() {
        SQLiteDatabase db = helper.getWritableDatabase();
        return db.delete(TABLE, null, null);
    }

    /**
     * Builds the CREATE TABLE statement for this table. senha, rota and filo are the only nullable
     * columns. The string must stay consistent with the column constants the queries above use.
     */
    public static String getContract() {
        StringBuilder query = new StringBuilder();
        query.append("CREATE TABLE ").append(TABLE).append(" ");
        query.append("(");
        query.append(COLUMN_ID).append(" INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, ");
        query.append(COLUMN_PERSON).append(" VARCHAR(100) NOT NULL, ");
        query.append(COLUMN_NAME).append(" VARCHAR(100) NOT NULL, ");
        query.append(COLUMN_PASSWORD).append(" VARCHAR(50), ");
        query.append(COLUMN_FUNCTION).append(" VARCHAR(30) NOT NULL, ");
        query.append(COLUMN_SALESMAN).append(" INTEGER NOT NULL, ");
        query.append(COLUMN_ROUTE).append(" VARCHAR(50), ");
        query.append(COLUMN_GROUP).append(" VARCHAR(1)");
        query.append(");");
        return query.toString();
    }
}
