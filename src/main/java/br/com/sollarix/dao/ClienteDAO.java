/*
 * Reads and writes the local client table, which holds one row per client keyed in practice by the
 * cpfcnpj value, and marks which rows still need sending through the atualizar flag. The two
 * filtered reads join the charge table owned by CobrancaDAO and add up, per client, the value of
 * its 'C' charges whose valor exceeds original, returning that total as cobranca. listaParaEnviar
 * collects rows flagged SINCRONIZAR or with id 0, and updateSended later clears every SINCRONIZAR
 * flag back to SINCRONIZADO. insertOrUpdate replaces a client by deleting on cpfcnpj and then
 * inserting, and getContract supplies the table DDL these queries rely on.
 */
package br.com.sollarix.dao;

import android.content.ContentValues;
import android.database.Cursor;

import br.com.sollarix.model.ViewCliente;
import br.com.sollarix.util.Util;

import java.util.ArrayList;
import java.util.List;

/**
 * Every method asks the shared helper for a readable or writable database on each call, so the
 * class keeps no state of its own besides that helper.
 */
public class ClienteDAO {

    /**
     * Also used as the client side of the join from the charge table, so renaming it changes both
     * the DDL from getContract and every query here.
     */
    public static final String TABLE = "viewcliente";

    /**
     * Values of the atualizar column. updateSended turns SINCRONIZAR rows into SINCRONIZADO.
     */
    public static final int SINCRONIZADO = 0;
    public static final int SINCRONIZAR = 1;

    private static final String COLUMN_ID = "id";
    private static final String COLUMN_NOME = "nome";
    private static final String COLUMN_FANTASIA = "fantasia";
    private static final String COLUMN_CONTATO = "contato";
    private static final String COLUMN_PROPRIETARIO = "proprietario";
    private static final String COLUMN_LOGRADOURO = "logradouro";
    private static final String COLUMN_BAIRRO = "bairro";
    private static final String COLUMN_CIDADE = "cidade";
    private static final String COLUMN_CEP = "cep";
    private static final String COLUMN_UF = "uf";
    private static final String COLUMN_NUMERO = "numero";
    private static final String COLUMN_COMPLEMENTO = "complemento";
    private static final String COLUMN_EMAIL = "email";
    private static final String COLUMN_TELEFONE = "telefone";
    private static final String COLUMN_CPF_CNPJ = "cpfcnpj";
    private static final String COLUMN_IE = "ie";
    private static final String COLUMN_ATIVO = "ativo";
    private static final String COLUMN_EMPRESA = "empresa";
    private static final String COLUMN_ATUALIZAR = "atualizar";
    private static final String COLUMN_PAGAMENTO = "pagamento";
    /**
     * In list and find this name is the alias of the computed sum, and c.cobranca is not selected,
     * so the cursor column read as cobranca there is the join total rather than the stored value.
     */
    private static final String COLUMN_COBRANCA = "cobranca";
    private static final String COLUMN_CREDITO = "credito";
    private static final String COLUMN_FILIAL = "filial";

    private final DatabaseHelper helper;

    public ClienteDAO(DatabaseHelper helper) {
        this.helper = helper;
    }

    /**
     * Builds a WHERE clause with one condition per filter, binds the values as arguments, and maps
     * every result row to a ViewCliente ordered by nome. An empty or null uf or cidade does not
     * remove the condition but turns it into an inequality, so the query still has a placeholder
     * for it.
     */
    public List<ViewCliente> list(String uf, String cidade, String cpfcnpj) {
        Cursor cursor;
        StringBuilder where = new StringBuilder();
        // filter values are bound as query arguments
        List<String> args = new ArrayList<>();

        // For uf "SP" this adds " c.uf = ? AND " with argument "SP"; for null it adds " c.uf <> ?
        // AND " with argument "null", and for "" the argument is "".
        if(uf != null && !uf.isEmpty()) {
            where.append(" c." + COLUMN_UF).append(" = ?").append(" AND ");
            args.add(uf);
        }else {
            where.append(" c." + COLUMN_UF).append(" <> ?").append(" AND ");
            args.add(String.valueOf(uf));
        }
        // Same pattern as uf, so after this step the clause always ends in " AND " and the
        // argument list holds exactly two values.
        if(cidade != null && !cidade.isEmpty()) {
            where.append(" c.").append(COLUMN_CIDADE).append(" = ?").append(" AND ");
            args.add(cidade);
        }else {
            where.append(" c.").append(COLUMN_CIDADE).append(" <> ?").append(" AND ");
            args.add(String.valueOf(cidade));
        }
        // With a cpfcnpj the third condition ends the clause. Without one, the 5 trailing
        // characters " AND " lose their first four, so "... c.cidade = ? AND " becomes "...
        // c.cidade = ? " with the final space kept.
        if(cpfcnpj != null && !cpfcnpj.isEmpty()) {
            where.append(" c.").append(COLUMN_CPF_CNPJ).append(" = ?");
            args.add(cpfcnpj);
        }else {
            // drop the trailing " AND"
            where = where.delete(where.length() - 5, where.length() - 1);
        }

        // The LEFT JOIN keeps clients that have no matching charge, and GROUP BY folds the joined
        // rows back to one row per client so sum(r.valor) is per client. For example, two charges
        // for the same cpfcnpj with valor 120 and 80, both above original and opcao 'C', give
        // cobranca 200.
        String sql  = String.format("SELECT c." + COLUMN_ID + ", c." + COLUMN_NOME + ", c." + COLUMN_FANTASIA + ", c." + COLUMN_CONTATO + "," +
                " c."+COLUMN_PROPRIETARIO + ", c." + COLUMN_LOGRADOURO + ", c." + COLUMN_BAIRRO + ", c." + COLUMN_CIDADE + ", c." + COLUMN_CEP + "," +
                " c." + COLUMN_UF + ", c." + COLUMN_NUMERO + ", c." + COLUMN_COMPLEMENTO + ", c." + COLUMN_EMAIL + "," +
                " c." + COLUMN_TELEFONE + ", c." + COLUMN_CPF_CNPJ + ", c." + COLUMN_IE + ", c." + COLUMN_ATIVO + "," +
                " c." + COLUMN_EMPRESA + ", c." + COLUMN_ATUALIZAR + ", c." + COLUMN_PAGAMENTO + "," +
                " c." + COLUMN_CREDITO + ", c." + COLUMN_FILIAL + ", sum(r.valor) AS " + COLUMN_COBRANCA +
                " FROM %s c LEFT JOIN %s r ON (r." + COLUMN_CPF_CNPJ + " = c." + COLUMN_CPF_CNPJ + " AND r.valor > r.original AND r.opcao = 'C')" +
                " WHERE %s" +
                " GROUP BY c." + COLUMN_ID + ", c." + COLUMN_NOME + ", c." + COLUMN_FANTASIA + ", c." + COLUMN_CONTATO + "," +
                " c." + COLUMN_LOGRADOURO + ", c." + COLUMN_BAIRRO + ", c." + COLUMN_CIDADE + ", c." + COLUMN_CEP + "," +
                " c." + COLUMN_UF + ", c." + COLUMN_NUMERO + ", c." + COLUMN_COMPLEMENTO + ", c." + COLUMN_EMAIL + "," +
                " c." + COLUMN_TELEFONE + ", c." + COLUMN_CPF_CNPJ + ", c." + COLUMN_IE + ", c." + COLUMN_ATIVO + "," +
                " c." + COLUMN_EMPRESA + ", c." + COLUMN_ATUALIZAR + ", c." + COLUMN_PAGAMENTO + "," +
                " c." + COLUMN_CREDITO + ", c." + COLUMN_FILIAL +
                " ORDER BY c." + COLUMN_NOME + ";",TABLE, CobrancaDAO.TABLE, where) ;

        // The argument array has two or three entries, matching the placeholders added above one
        // for one.
        cursor = helper.getReadableDatabase().rawQuery(sql, args.toArray(new String[0]));

        List<ViewCliente> allClientes = new ArrayList<>();

        // Columns are looked up by name on each row, so the select list above must keep every name
        // read here, including the cobranca alias.
        while (cursor.moveToNext()){
            ViewCliente viewCliente = new ViewCliente();

            viewCliente.setId(cursor.getInt(cursor.getColumnIndex(COLUMN_ID)));
            viewCliente.setNome(cursor.getString(cursor.getColumnIndex(COLUMN_NOME)));
            viewCliente.setFantasia(cursor.getString(cursor.getColumnIndex(COLUMN_FANTASIA)));
            viewCliente.setCpfcnpj(cursor.getString(cursor.getColumnIndex(COLUMN_CPF_CNPJ)));
            viewCliente.setIe(cursor.getString(cursor.getColumnIndex(COLUMN_IE)));
            viewCliente.setEmpresa(cursor.getString(cursor.getColumnIndex(COLUMN_EMPRESA)));
            viewCliente.setCidade(cursor.getString(cursor.getColumnIndex(COLUMN_CIDADE)));
            viewCliente.setUF(cursor.getString(cursor.getColumnIndex(COLUMN_UF)));
            viewCliente.setBairro(cursor.getString(cursor.getColumnIndex(COLUMN_BAIRRO)));
            viewCliente.setLogradouro(cursor.getString(cursor.getColumnIndex(COLUMN_LOGRADOURO)));
            viewCliente.setNumero(cursor.getString(cursor.getColumnIndex(COLUMN_NUMERO)));
            viewCliente.setCep(cursor.getString(cursor.getColumnIndex(COLUMN_CEP)));
            viewCliente.setComplemento(cursor.getString(cursor.getColumnIndex(COLUMN_COMPLEMENTO)));
            viewCliente.setContato(cursor.getString(cursor.getColumnIndex(COLUMN_CONTATO)));
            viewCliente.setProprietario(cursor.getString(cursor.getColumnIndex(COLUMN_PROPRIETARIO)));
            viewCliente.setTelefone(cursor.getString(cursor.getColumnIndex(COLUMN_TELEFONE)));
            viewCliente.setEmail(cursor.getString(cursor.getColumnIndex(COLUMN_EMAIL)));
            viewCliente.setCobranca(cursor.getDouble(cursor.getColumnIndex(COLUMN_COBRANCA)));
            viewCliente.setCredito(cursor.getDouble(cursor.getColumnIndex(COLUMN_CREDITO)));
            viewCliente.setFilial(cursor.getString(cursor.getColumnIndex(COLUMN_FILIAL)));
            viewCliente.setPagamento(cursor.getString(cursor.getColumnIndex(COLUMN_PAGAMENTO)));
            viewCliente.setAtivo(cursor.getString(cursor.getColumnIndex(COLUMN_ATIVO)));
            viewCliente.setAtualizar(cursor.getInt(cursor.getColumnIndex(COLUMN_ATUALIZAR)));
            allClientes.add(viewCliente);
        }

        // The cursor is closed only after the loop, so an exception while mapping would leave it
        // open.
        cursor.close();
        return allClientes;
    }

    /**
     * Runs the same aggregate query as list but filtered only by id, returning null when no row
     * matches.
     */
    public ViewCliente find(int id) {
        Cursor cursor;
        ViewCliente viewCliente = null;
        // The id is bound as its decimal string, for example 42 becomes "42".
        String where = " c." + COLUMN_ID + " = ?";
        String[] arg = {String.valueOf(id)};

        String sql  = String.format("SELECT c." + COLUMN_ID + ", c." + COLUMN_NOME + ", c." + COLUMN_FANTASIA + ", c." + COLUMN_CONTATO + "," +
                " c."+COLUMN_PROPRIETARIO + ", c." + COLUMN_LOGRADOURO + ", c." + COLUMN_BAIRRO + ", c." + COLUMN_CIDADE + ", c." + COLUMN_CEP + "," +
                " c." + COLUMN_UF + ", c." + COLUMN_NUMERO + ", c." + COLUMN_COMPLEMENTO + ", c." + COLUMN_EMAIL + "," +
                " c." + COLUMN_TELEFONE + ", c." + COLUMN_CPF_CNPJ + ", c." + COLUMN_IE + ", c." + COLUMN_ATIVO + "," +
                " c." + COLUMN_EMPRESA + ", c." + COLUMN_ATUALIZAR + ", c." + COLUMN_PAGAMENTO + "," +
                " c." + COLUMN_CREDITO + ", c." + COLUMN_FILIAL + ", sum(r.valor) AS " + COLUMN_COBRANCA +
                " FROM %s c LEFT JOIN %s r ON (r." + COLUMN_CPF_CNPJ + " = c." + COLUMN_CPF_CNPJ + " AND r.valor > r.original AND r.opcao = 'C')" +
                " WHERE %s" +
                " GROUP BY c." + COLUMN_ID + ", c." + COLUMN_NOME + ", c." + COLUMN_FANTASIA + ", c." + COLUMN_CONTATO + "," +
                " c." + COLUMN_LOGRADOURO + ", c." + COLUMN_BAIRRO + ", c." + COLUMN_CIDADE + ", c." + COLUMN_CEP + "," +
                " c." + COLUMN_UF + ", c." + COLUMN_NUMERO + ", c." + COLUMN_COMPLEMENTO + ", c." + COLUMN_EMAIL + "," +
                " c." + COLUMN_TELEFONE + ", c." + COLUMN_CPF_CNPJ + ", c." + COLUMN_IE + ", c." + COLUMN_ATIVO + "," +
                " c." + COLUMN_EMPRESA + ", c." + COLUMN_ATUALIZAR + ", c." + COLUMN_PAGAMENTO + "," +
                " c." + COLUMN_CREDITO + ", c." + COLUMN_FILIAL +
                " ORDER BY c." + COLUMN_NOME + ";",TABLE, CobrancaDAO.TABLE, where) ;

        cursor = helper.getReadableDatabase().rawQuery(sql, arg);

        // Each pass builds a new object, so if several rows share the id the one returned is the
        // last in nome order.
        while (cursor.moveToNext()){
            viewCliente = new ViewCliente();

            viewCliente.setId(cursor.getInt(cursor.getColumnIndex(COLUMN_ID)));
            viewCliente.setNome(cursor.getString(cursor.getColumnIndex(COLUMN_NOME)));
            viewCliente.setFantasia(cursor.getString(cursor.getColumnIndex(COLUMN_FANTASIA)));
            viewCliente.setCpfcnpj(cursor.getString(cursor.getColumnIndex(COLUMN_CPF_CNPJ)));
            viewCliente.setIe(cursor.getString(cursor.getColumnIndex(COLUMN_IE)));
            viewCliente.setEmpresa(cursor.getString(cursor.getColumnIndex(COLUMN_EMPRESA)));
            viewCliente.setCidade(cursor.getString(cursor.getColumnIndex(COLUMN_CIDADE)));
            viewCliente.setUF(cursor.getString(cursor.getColumnIndex(COLUMN_UF)));
            viewCliente.setBairro(cursor.getString(cursor.getColumnIndex(COLUMN_BAIRRO)));
            viewCliente.setLogradouro(cursor.getString(cursor.getColumnIndex(COLUMN_LOGRADOURO)));
            viewCliente.setNumero(cursor.getString(cursor.getColumnIndex(COLUMN_NUMERO)));
            viewCliente.setCep(cursor.getString(cursor.getColumnIndex(COLUMN_CEP)));
            viewCliente.setComplemento(cursor.getString(cursor.getColumnIndex(COLUMN_COMPLEMENTO)));
            viewCliente.setContato(cursor.getString(cursor.getColumnIndex(COLUMN_CONTATO)));
            viewCliente.setProprietario(cursor.getString(cursor.getColumnIndex(COLUMN_PROPRIETARIO)));
            viewCliente.setTelefone(cursor.getString(cursor.getColumnIndex(COLUMN_TELEFONE)));
            viewCliente.setEmail(cursor.getString(cursor.getColumnIndex(COLUMN_EMAIL)));
            viewCliente.setCobranca(cursor.getDouble(cursor.getColumnIndex(COLUMN_COBRANCA)));
            viewCliente.setCredito(cursor.getDouble(cursor.getColumnIndex(COLUMN_CREDITO)));
            viewCliente.setFilial(cursor.getString(cursor.getColumnIndex(COLUMN_FILIAL)));
            viewCliente.setPagamento(cursor.getString(cursor.getColumnIndex(COLUMN_PAGAMENTO)));
            viewCliente.setAtivo(cursor.getString(cursor.getColumnIndex(COLUMN_ATIVO)));
            viewCliente.setAtualizar(cursor.getInt(cursor.getColumnIndex(COLUMN_ATUALIZAR)));
        }
        cursor.close();
        return viewCliente;
    }

    /**
     * Returns the rows that still have to be sent, read straight from the client table without the
     * charge join.
     */
    public List<ViewCliente> listaParaEnviar() {

        String table = TABLE;
        String columns = "*";

        // Apart from the "= null" term, this matches rows whose id is 0, the column default, or
        // whose atualizar equals SINCRONIZAR, that is 1.
        String where = (
                COLUMN_ID + " = null OR " +
                        COLUMN_ID + " = 0 OR " +
                        COLUMN_ATUALIZAR + " = " + SINCRONIZAR
        );

        String sql  = String.format("SELECT %s FROM %s WHERE %s ",columns, table, where);

        sql += ";";

        // No placeholders are used here, so the argument array is null.
        Cursor cursor = helper.getReadableDatabase().rawQuery(sql, null);

        List<ViewCliente> allClientes = new ArrayList<>();

        while (cursor.moveToNext()){
            ViewCliente viewCliente = new ViewCliente();

            viewCliente.setId(cursor.getInt(cursor.getColumnIndex(COLUMN_ID)));
            viewCliente.setNome(cursor.getString(cursor.getColumnIndex(COLUMN_NOME)));
            viewCliente.setFantasia(cursor.getString(cursor.getColumnIndex(COLUMN_FANTASIA)));
            viewCliente.setCpfcnpj(cursor.getString(cursor.getColumnIndex(COLUMN_CPF_CNPJ)));
            viewCliente.setIe(cursor.getString(cursor.getColumnIndex(COLUMN_IE)));
            viewCliente.setEmpresa(cursor.getString(cursor.getColumnIndex(COLUMN_EMPRESA)));
            viewCliente.setCidade(cursor.getString(cursor.getColumnIndex(COLUMN_CIDADE)));
            viewCliente.setUF(cursor.getString(cursor.getColumnIndex(COLUMN_UF)));
            viewCliente.setBairro(cursor.getString(cursor.getColumnIndex(COLUMN_BAIRRO)));
            viewCliente.setLogradouro(cursor.getString(cursor.getColumnIndex(COLUMN_LOGRADOURO)));
            viewCliente.setNumero(cursor.getString(cursor.getColumnIndex(COLUMN_NUMERO)));
            viewCliente.setCep(cursor.getString(cursor.getColumnIndex(COLUMN_CEP)));
            viewCliente.setComplemento(cursor.getString(cursor.getColumnIndex(COLUMN_COMPLEMENTO)));
            viewCliente.setContato(cursor.getString(cursor.getColumnIndex(COLUMN_CONTATO)));
            viewCliente.setProprietario(cursor.getString(cursor.getColumnIndex(COLUMN_PROPRIETARIO)));
            viewCliente.setTelefone(cursor.getString(cursor.getColumnIndex(COLUMN_TELEFONE)));
            viewCliente.setEmail(cursor.getString(cursor.getColumnIndex(COLUMN_EMAIL)));
            // Without the join there is no computed total, so cobranca and credito are set to 0
            // instead of being read from the table.
            viewCliente.setCobranca(0);
            viewCliente.setCredito(0);
            viewCliente.setFilial(cursor.getString(cursor.getColumnIndex(COLUMN_FILIAL)));
            viewCliente.setPagamento(cursor.getString(cursor.getColumnIndex(COLUMN_PAGAMENTO)));
            viewCliente.setAtivo(cursor.getString(cursor.getColumnIndex(COLUMN_ATIVO)));
            viewCliente.setAtualizar(cursor.getInt(cursor.getColumnIndex(COLUMN_ATUALIZAR)));
            allClientes.add(viewCliente);
        }
        cursor.close();
        return allClientes;
    }

    /**
     * Reports whether at least one row has the given cpfcnpj, returning only the row count check
     * and closing the cursor.
     */
    public boolean exists(String cpfcnpj) {
        Cursor cursor;

        String table = TABLE;
        String columns = COLUMN_ID;


        // The semicolon sits inside the condition, so the final text is "SELECT id FROM
        // viewcliente WHERE cpfcnpj = ?; ".
        String where = COLUMN_CPF_CNPJ + " = ?;";

        String sql  = String.format("SELECT %s FROM %s WHERE %s ",columns, table, where);

        String[] arg = { cpfcnpj };
        cursor = helper.getReadableDatabase().rawQuery(sql, arg);

        boolean encontrada = (cursor != null && cursor.getCount() > 0);

        cursor.close();
        return encontrada;
    }

    /**
     * Writes every column of the object, id included, since the id column has a default but no
     * autoincrement. SQLiteDatabase.insert returns the new row id, or -1 when a constraint such as
     * a NOT NULL column rejects the row.
     */
    public long insert(ViewCliente viewCliente) {
        ContentValues values = new ContentValues();

        values.put(COLUMN_ID, viewCliente.getId());
        values.put(COLUMN_EMPRESA, viewCliente.getEmpresa());
        // These descriptive text fields pass through Util.setValidString before storage; update
        // writes the same fields without it.
        values.put(COLUMN_NOME, Util.setValidString(viewCliente.getNome()));
        values.put(COLUMN_FANTASIA, Util.setValidString(viewCliente.getFantasia()));
        values.put(COLUMN_CONTATO, Util.setValidString(viewCliente.getContato()));
        values.put(COLUMN_PROPRIETARIO, Util.setValidString(viewCliente.getProprietario()));
        values.put(COLUMN_LOGRADOURO, Util.setValidString(viewCliente.getLogradouro()));
        values.put(COLUMN_BAIRRO, Util.setValidString(viewCliente.getBairro()));
        values.put(COLUMN_CIDADE, Util.setValidString(viewCliente.getCidade()));
        values.put(COLUMN_CEP, viewCliente.getCep());
        values.put(COLUMN_UF, viewCliente.getUF());
        values.put(COLUMN_NUMERO, viewCliente.getNumero());
        values.put(COLUMN_COMPLEMENTO, Util.setValidString(viewCliente.getComplemento()));
        values.put(COLUMN_EMAIL, viewCliente.getEmail());
        values.put(COLUMN_TELEFONE, viewCliente.getTelefone());
        values.put(COLUMN_CPF_CNPJ, viewCliente.getCpfcnpj());
        values.put(COLUMN_IE, viewCliente.getIe());
        values.put(COLUMN_ATIVO, viewCliente.getAtivo());
        values.put(COLUMN_ATUALIZAR, viewCliente.getAtualizar());
        values.put(COLUMN_PAGAMENTO, viewCliente.getPagamento());
        values.put(COLUMN_COBRANCA, viewCliente.getCobranca());
        values.put(COLUMN_CREDITO, viewCliente.getCredito());
        values.put(COLUMN_FILIAL, viewCliente.getFilial());

        return helper.getWritableDatabase().insert(TABLE, null, values);
    }

    /**
     * Rewrites the row with the object's id and returns how many rows changed, which is 0 when no
     * row has that id.
     */
    public long update(ViewCliente viewCliente) {

        ContentValues values = new ContentValues();

        // pagamento, cobranca and credito are not put here, so an update leaves those stored
        // values as they were.
        values.put(COLUMN_EMPRESA, viewCliente.getEmpresa());
        values.put(COLUMN_NOME, viewCliente.getNome());
        values.put(COLUMN_FANTASIA, viewCliente.getFantasia());
        values.put(COLUMN_CONTATO, viewCliente.getContato());
        values.put(COLUMN_PROPRIETARIO, viewCliente.getProprietario());
        values.put(COLUMN_LOGRADOURO, viewCliente.getLogradouro());
        values.put(COLUMN_BAIRRO, viewCliente.getBairro());
        values.put(COLUMN_CIDADE, viewCliente.getCidade());
        values.put(COLUMN_CEP, viewCliente.getCep());
        values.put(COLUMN_UF, viewCliente.getUF());
        values.put(COLUMN_NUMERO, viewCliente.getNumero());
        values.put(COLUMN_COMPLEMENTO, viewCliente.getComplemento());
        values.put(COLUMN_EMAIL, viewCliente.getEmail());
        values.put(COLUMN_TELEFONE, viewCliente.getTelefone());
        values.put(COLUMN_CPF_CNPJ, viewCliente.getCpfcnpj());
        values.put(COLUMN_IE, viewCliente.getIe());
        values.put(COLUMN_ATIVO, viewCliente.getAtivo());
        values.put(COLUMN_FILIAL, viewCliente.getFilial());
        values.put(COLUMN_ATUALIZAR, viewCliente.getAtualizar());

        String where = COLUMN_ID + " = ?";
        String[] args = { String.valueOf(viewCliente.getId()) };

        return helper.getWritableDatabase().update(TABLE, values, where, args);
    }

    /**
     * Removes every row with that cpfcnpj and returns the number removed.
     */
    public long delete(String cpfcnpj) {
        String where = COLUMN_CPF_CNPJ + " = ? ";
        String[] args = { cpfcnpj };

        return helper.getWritableDatabase().delete(TABLE, where, args);
    }

    /**
     * Replaces by cpfcnpj rather than id: all rows for that document are deleted first, so the
     * insert never leaves a duplicate for it, and the result is the insert's row id or -1.
     */
    public long insertOrUpdate(ViewCliente viewCliente) {
        delete(viewCliente.getCpfcnpj());
        return insert(viewCliente);
    }

    /**
     * Flips every row flagged SINCRONIZAR to SINCRONIZADO and returns the count, so it should run
     * only after the rows from listaParaEnviar were sent, or edits made in between are cleared
     * too.
     */
    public long updateSended() {
        ContentValues values = new ContentValues();

        values.put(COLUMN_ATUALIZAR, SINCRONIZADO);

        String where = COLUMN_ATUALIZAR + " = ?";
        String[] args = { String.valueOf(SINCRONIZAR)};

        return helper.getWritableDatabase().update(TABLE, values, where, args);

    }

    /**
     * Empties the whole table and returns the number of rows deleted.
     */
    public long deleteAll() {
        return helper.getWritableDatabase().delete(TABLE,null, null);
    }

    /**
     * DDL for the client table: id defaults to 0 with no primary key, ativo defaults to 'S', and
     * nome, logradouro, bairro, cidade, cep, uf, telefone and cpfcnpj are NOT NULL, so inserts
     * lacking any of them fail.
     */
    public static String getContract() {
        return "CREATE TABLE "  + TABLE + " (" +
                COLUMN_ID      + " INTEGER NOT NULL DEFAULT 0, " +
                COLUMN_NOME  + " VARCHAR(100) NOT NULL, " +
                COLUMN_FANTASIA  + " VARCHAR(100), " +
                COLUMN_CONTATO  + " VARCHAR(20), " +
                COLUMN_PROPRIETARIO  + " VARCHAR(100), " +
                COLUMN_LOGRADOURO  + " VARCHAR(100) NOT NULL, " +
                COLUMN_BAIRRO + " VARCHAR(30) NOT NULL, " +
                COLUMN_CIDADE  + " VARCHAR(30) NOT NULL, " +
                COLUMN_CEP  + " VARCHAR(10) NOT NULL, " +
                COLUMN_UF  + " VARCHAR(2) NOT NULL, " +
                COLUMN_NUMERO  + " VARCHAR(10), " +
                COLUMN_COMPLEMENTO  + " VARCHAR(100), " +
                COLUMN_EMAIL  + " VARCHAR(100)," +
                COLUMN_TELEFONE  + " VARCHAR(15) NOT NULL, " +
                COLUMN_CPF_CNPJ  + " VARCHAR(14) NOT NULL, " +
                COLUMN_IE  + " VARCHAR(20), " +
                COLUMN_ATIVO + " VARCHAR(1) NOT NULL DEFAULT 'S', " +
                COLUMN_EMPRESA + " VARCHAR(20), " +
                COLUMN_ATUALIZAR + " INTEGER, " +
                COLUMN_PAGAMENTO + " TEXT, " +
                COLUMN_COBRANCA + " DOUBLE PRECISION, " +
                COLUMN_CREDITO + " DOUBLE PRECISION, " +
                COLUMN_FILIAL + " VARCHAR(3) "+
                "); ";
    }
}
