/*
 * Stores shopping-cart lines in the SQLite table carrinhocompras and moves them through a status
 * lifecycle: rows are inserted open (ABERTO), fecharCarrinho closes every open row under one
 * shared token (FECHADO), listaParaEnviar reads closed rows for sending and updateSended marks
 * them ENVIADO, while open() reverts a closed token back to open. Every method opens its database
 * through the shared DatabaseHelper, so the class keeps no state of its own. The static builders
 * return the table schema and triggers that keep viewproduto.estoque and viewcliente.atualizar in
 * step with inserts, updates and deletes here, so stock moves as a side effect of the plain row
 * operations once those triggers are installed.
 */
package br.com.sollarix.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import br.com.jalmetra.euridessale.ValidacaoVenda;
import br.com.sollarix.libs.Digest;
import br.com.sollarix.model.CarrinhoCompra;
import br.com.sollarix.model.ViewProdutoAtacado;
import br.com.sollarix.types.StatusCarrinho;
import br.com.sollarix.util.Util;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class CarrinhoCompraDAO {

    /**
     * Table name used by every insert, update and delete here and spliced into the schema and
     * trigger SQL, so renaming it means changing getContract and the raw queries that spell
     * carrinhocompras literally.
     */
    public static final String TABLE = "carrinhocompras";
    private static final String COLUMN_ID = "id";
    /**
     * Not a table column: the alias given to the SUM results in getSaldoCPF, getSaldoGeral and
     * getQuantidadeVendidaPorCliente, which read it back by this name.
     */
    private static final String COLUMN_SALDO = "saldo";
    /**
     * Not a table column: the alias of COUNT(id) in getCount, which must match the string built
     * there.
     */
    private static final String COLUMN_COUNT = "recordcount";
    private static final String COLUMN_STATUS = "status";
    private static final String COLUMN_TIME = "hora";
    private static final String COLUMN_TOKEN = "token";
    private static final String COLUMN_USER = "usuario";
    private static final String COLUMN_VALUE = "valor";
    private static final String COLUMN_AMMOUNT = "quantidade";
    private static final String COLUMN_PRODUCT = "produto";
    private static final String COLUMN_PAYMENT = "prazo";
    private static final String COLUMN_CODE = "cpfcnpj";
    private static final String COLUMN_SALESMAN = "representante";
    private static final String COLUMN_DATE = "data";
    private static final String COLUMN_ENTERPRISE = "empresa";
    private static final String COLUMN_OBSERVATION = "observacao";
    private static final String COLUMN_PAYMENT_STR = "pagamento";
    private static final String COLUMN_TOTAL_TO_SEND = "total";
    private static final String COLUMN_TRADE = "comercio";
    private static final String COLUMN_TABLEID = "tabelaid";
    private static final String COLUMN_ORIGINAL_VALUE = "valororiginal";
    private static final String COLUMN_INTEGRATION = "integracao";
    private static final String COLUMN_DESC_PRODUCT = "descproduto";

    /**
     * Trigger names are public so the code that installs or drops the triggers can refer to the
     * same names the builder methods below embed in their CREATE statements.
     */
    public static final String INSERT_STOCK_TRIGGER = "t_atualizar_estoque_insert";
    public static final String UPDATE_STOCK_TRIGGER = "t_atualizar_estoque_update";
    public static final String DELETE_STOCK_TRIGGER = "t_atualizar_estoque_delete";
    public static final String UPDATE_CUSTOMER_TRIGGER = "t_marca_atualizacao_cliente";

    /**
     * Shared helper that hands out the readable and writable database; this class never closes the
     * database itself, only its cursors.
     */
    private final DatabaseHelper helper;

    public CarrinhoCompraDAO(DatabaseHelper helper) {
        this.helper = helper;
    }

    /**
     * Adds one open cart line; data, hora and status are not set here, so they come from the
     * column defaults in getContract. Returns the new row id from SQLiteDatabase.insert, which is
     * -1 when the insert fails. With the insert trigger in place, a row with valor > 0 lowers
     * viewproduto.estoque by its quantidade.
     */
    public long insert(CarrinhoCompra carrinhoCompra, String descProduto) {

        ContentValues values = new ContentValues();
        // A fresh id per line, stored upper-cased below in integracao, so each inserted line
        // carries its own integration key.
        String integracao = Digest.getUniqueId();

        values.put(COLUMN_ENTERPRISE, carrinhoCompra.getEmpresa());
        // cpfcnpj is stored as digits only; the length checks in getSaldoCPF and updatePerc count
        // characters of this stripped value.
        values.put(COLUMN_CODE, Util.getOnlyNumber(carrinhoCompra.getCpfCnpj()));
        values.put(COLUMN_USER, carrinhoCompra.getUsuario());
        values.put(COLUMN_PRODUCT, carrinhoCompra.getProdutoId());
        values.put(COLUMN_DESC_PRODUCT, descProduto);
        values.put(COLUMN_PAYMENT, carrinhoCompra.getPrazo());
        values.put(COLUMN_AMMOUNT, carrinhoCompra.getQuantidade());
        values.put(COLUMN_VALUE, carrinhoCompra.getValor());
        values.put(COLUMN_SALESMAN, carrinhoCompra.getRepresentanteId());
        values.put(COLUMN_TABLEID, carrinhoCompra.getTabelaId());
        values.put(COLUMN_TRADE, carrinhoCompra.getComercio());
        values.put(COLUMN_INTEGRATION, integracao.toUpperCase());
        values.put(COLUMN_ORIGINAL_VALUE, carrinhoCompra.getValorOriginal());

        SQLiteDatabase db = helper.getWritableDatabase();

        return db.insert(TABLE, null, values);
    }

    /**
     * Inserts a line received from elsewhere directly with status ENVIADO, skipping the open and
     * closed states, so it counts in the sent-only queries (quantities per client, lastPrice,
     * deleteOld) at once. The date comes from the object, the time is the moment of insertion, and
     * descproduto is set to "-" because no product description is passed in.
     */
    public long sincronizar(CarrinhoCompra carrinhoCompra) {

        ContentValues values = new ContentValues();

        values.put(COLUMN_DATE, Util.dateFormat("yyyy-MM-dd", carrinhoCompra.getData()));
        values.put(COLUMN_TIME, Util.dateFormat("HH:mm:ss", new Date()));
        values.put(COLUMN_CODE, Util.getOnlyNumber(carrinhoCompra.getCpfCnpj()));
        values.put(COLUMN_SALESMAN, carrinhoCompra.getRepresentanteId());
        values.put(COLUMN_STATUS, StatusCarrinho.ENVIADO.toString() );
        values.put(COLUMN_USER, carrinhoCompra.getUsuario());
        values.put(COLUMN_PRODUCT, carrinhoCompra.getProdutoId());
        values.put(COLUMN_DESC_PRODUCT, "-");
        values.put(COLUMN_PAYMENT, carrinhoCompra.getPrazo());
        values.put(COLUMN_AMMOUNT, carrinhoCompra.getQuantidade());
        values.put(COLUMN_VALUE, carrinhoCompra.getValor());
        values.put(COLUMN_TOKEN, carrinhoCompra.getToken());
        values.put(COLUMN_OBSERVATION, carrinhoCompra.getObservacao());
        values.put(COLUMN_PAYMENT_STR, carrinhoCompra.getPagamento());
        // getEmpresa() is dereferenced here, so a null empresa throws instead of inserting.
        values.put(COLUMN_ENTERPRISE, carrinhoCompra.getEmpresa().toUpperCase());
        values.put(COLUMN_TRADE, carrinhoCompra.getComercio());
        values.put(COLUMN_TABLEID, carrinhoCompra.getTabelaId());
        values.put(COLUMN_INTEGRATION, carrinhoCompra.getIntegracao());
        values.put(COLUMN_ORIGINAL_VALUE, carrinhoCompra.getValorOriginal());

        SQLiteDatabase db = helper.getWritableDatabase();

        return db.insert(TABLE, null, values);
    }

    /**
     * Finds the open line for one company, user, salesman, product, price table and payment term,
     * ignoring lines whose valor is 0 or below. The arguments in selectionArgs must stay in the
     * same order as the placeholders in the WHERE clause, status being sixth and prazo seventh.
     * Returns null when nothing matches.
     */
    public CarrinhoCompra get(String empresa, String usuario, int representanteId, int produtoId, int tabelaId, int prazo) {

        SQLiteDatabase db = helper.getReadableDatabase();

        String[] selectionArgs = new String[]{
            empresa,
            usuario,
            String.valueOf(representanteId),
            String.valueOf(produtoId),
            String.valueOf(tabelaId),
            StatusCarrinho.ABERTO.toString(),
            String.valueOf(prazo)
        };

        String sql = "SELECT id, " +
            "data, " +
            "hora, " +
            "cpfcnpj, " +
            "representante, " +
            "status, " +
            "usuario, " +
            "produto, " +
            "prazo, " +
            "quantidade, " +
            "valor, " +
            "valororiginal, " +
            "token, " +
            "observacao, " +
            "pagamento, " +
            "empresa, " +
            "comercio, " +
            "tabelaid, " +
            "valororiginal, " +
            "integracao " +
            "FROM carrinhocompras " +
            "WHERE empresa = ? AND usuario = ? AND representante = ? AND " +
            "      produto = ? AND tabelaid = ? AND status = ? AND " +
            "      prazo = ? AND valor > 0;";

        Cursor c = db.rawQuery(sql, selectionArgs);

        CarrinhoCompra carrinhoCompra = null;
        // If several rows match, each iteration replaces the object, so the last row the cursor
        // yields is the one returned.
        while (c.moveToNext()) {

            // When the stored date cannot be parsed, Util.parseDate is given the current date as
            // its fallback.
            Date data = Util.parseDate(
                "yyyy-MM-dd",
                c.getString(c.getColumnIndex(COLUMN_DATE)),
                new Date()
            );

            carrinhoCompra = new CarrinhoCompra();
            carrinhoCompra.setId(c.getInt(c.getColumnIndex(COLUMN_ID)));
            carrinhoCompra.setEmpresa(c.getString(c.getColumnIndex(COLUMN_ENTERPRISE)));
            carrinhoCompra.setToken(c.getString(c.getColumnIndex(COLUMN_TOKEN)));
            carrinhoCompra.setCpfCnpj(c.getString(c.getColumnIndex(COLUMN_CODE)));
            carrinhoCompra.setUsuario(c.getString(c.getColumnIndex(COLUMN_USER)));
            carrinhoCompra.setData(data);
            carrinhoCompra.setStatus(c.getString(c.getColumnIndex(COLUMN_STATUS)));
            carrinhoCompra.setProdutoId(c.getInt(c.getColumnIndex(COLUMN_PRODUCT)));
            carrinhoCompra.setPrazo(c.getInt(c.getColumnIndex(COLUMN_PAYMENT)));
            carrinhoCompra.setQuantidade(c.getInt(c.getColumnIndex(COLUMN_AMMOUNT)));
            carrinhoCompra.setValor(c.getDouble(c.getColumnIndex(COLUMN_VALUE)));
            carrinhoCompra.setRepresentanteId(c.getInt(c.getColumnIndex(COLUMN_SALESMAN)));
            carrinhoCompra.setObservacao(c.getString(c.getColumnIndex(COLUMN_OBSERVATION)));
            carrinhoCompra.setPagamento(c.getString(c.getColumnIndex(COLUMN_PAYMENT_STR)));
            carrinhoCompra.setTabelaId(c.getInt(c.getColumnIndex(COLUMN_TABLEID)));
            carrinhoCompra.setComercio(c.getString(c.getColumnIndex(COLUMN_TRADE)));
            carrinhoCompra.setIntegracao(c.getString(c.getColumnIndex(COLUMN_INTEGRATION)));
            carrinhoCompra.setValorOriginal(c.getDouble(c.getColumnIndex(COLUMN_ORIGINAL_VALUE)));
        }

        c.close();

        return carrinhoCompra;
    }

    /**
     * Loads one line by primary key, in any status; returns null when the id does not exist.
     */
    public CarrinhoCompra get(int id) {

        SQLiteDatabase db = helper.getReadableDatabase();

        String[] selectionArgs = new String[]{
            String.valueOf(id)
        };

        String sql = "SELECT id, " +
            "data, " +
            "hora, " +
            "cpfcnpj, " +
            "representante, " +
            "status, " +
            "usuario, " +
            "produto, " +
            "prazo, " +
            "quantidade, " +
            "valor, " +
            "valororiginal, " +
            "token, " +
            "observacao, " +
            "pagamento, " +
            "empresa, " +
            "comercio, " +
            "tabelaid, " +
            "valororiginal, " +
            "integracao " +
            "FROM carrinhocompras " +
            "WHERE id = ?;";

        Cursor c = db.rawQuery(sql, selectionArgs);

        CarrinhoCompra carrinhoCompra = null;
        while (c.moveToNext()) {

            Date data = Util.parseDate(
                "yyyy-MM-dd",
                c.getString(c.getColumnIndex(COLUMN_DATE)),
                new Date()
            );

            carrinhoCompra = new CarrinhoCompra();
            carrinhoCompra.setId(c.getInt(c.getColumnIndex(COLUMN_ID)));
            carrinhoCompra.setEmpresa(c.getString(c.getColumnIndex(COLUMN_ENTERPRISE)));
            carrinhoCompra.setToken(c.getString(c.getColumnIndex(COLUMN_TOKEN)));
            carrinhoCompra.setCpfCnpj(c.getString(c.getColumnIndex(COLUMN_CODE)));
            carrinhoCompra.setUsuario(c.getString(c.getColumnIndex(COLUMN_USER)));
            carrinhoCompra.setData(data);
            carrinhoCompra.setStatus(c.getString(c.getColumnIndex(COLUMN_STATUS)));
            carrinhoCompra.setProdutoId(c.getInt(c.getColumnIndex(COLUMN_PRODUCT)));
            carrinhoCompra.setPrazo(c.getInt(c.getColumnIndex(COLUMN_PAYMENT)));
            carrinhoCompra.setQuantidade(c.getInt(c.getColumnIndex(COLUMN_AMMOUNT)));
            carrinhoCompra.setValor(c.getDouble(c.getColumnIndex(COLUMN_VALUE)));
            carrinhoCompra.setRepresentanteId(c.getInt(c.getColumnIndex(COLUMN_SALESMAN)));
            carrinhoCompra.setObservacao(c.getString(c.getColumnIndex(COLUMN_OBSERVATION)));
            carrinhoCompra.setPagamento(c.getString(c.getColumnIndex(COLUMN_PAYMENT_STR)));
            carrinhoCompra.setTabelaId(c.getInt(c.getColumnIndex(COLUMN_TABLEID)));
            carrinhoCompra.setComercio(c.getString(c.getColumnIndex(COLUMN_TRADE)));
            carrinhoCompra.setIntegracao(c.getString(c.getColumnIndex(COLUMN_INTEGRATION)));
            carrinhoCompra.setValorOriginal(c.getDouble(c.getColumnIndex(COLUMN_ORIGINAL_VALUE)));
        }

        c.close();

        return carrinhoCompra;
    }

    /**
     * Returns the observation of the open lines, or an empty string when no line is open.
     * fecharCarrinho writes the same observation to every open row, but if open rows differ the
     * DISTINCT rows are walked and the last one read wins.
     */
    public String getObservacaoCarrinhoAberto() {

        SQLiteDatabase db = helper.getReadableDatabase();
        String observacao = "";

        String[] selectionArgs = new String[]{
            StatusCarrinho.ABERTO.toString()
        };

        String sql = "SELECT DISTINCT observacao FROM carrinhocompras WHERE status = ?;";

        Cursor c = db.rawQuery(sql, selectionArgs);

        while (c.moveToNext()) {
            observacao = c.getString(c.getColumnIndex(COLUMN_OBSERVATION));
        }

        c.close();

        return observacao;
    }

    /**
     * Deletes every row regardless of status and returns the number removed. Each deleted row with
     * valor > 0 fires the delete trigger, which adds its quantidade back to viewproduto.estoque.
     */
    public long deleteToSync() {

        SQLiteDatabase db = helper.getWritableDatabase();

        return db.delete(TABLE, null, null);
    }

    /**
     * Despite the name, only open rows are removed, which empties the current cart while closed
     * and sent rows stay; the delete trigger returns their stock.
     */
    public long deleteAll() {

        String selection = COLUMN_STATUS + "=?";
        String[] selectionArgs = {StatusCarrinho.ABERTO.toString()};
        SQLiteDatabase db = helper.getWritableDatabase();

        return db.delete(TABLE, selection, selectionArgs);
    }

    /**
     * Removes one line by id in any status; the delete trigger restores its stock when valor > 0.
     */
    public long delete(int id) {

        String selection = COLUMN_ID + "=?";
        String[] selectionArgs = {String.valueOf(id)};
        SQLiteDatabase db = helper.getWritableDatabase();

        return db.delete(TABLE, selection, selectionArgs);
    }

    /**
     * Changes the quantity of one line, but only if its valor is above 0, so zero-valued lines
     * keep their quantity. The update-of-quantidade trigger moves stock by the difference, e.g.
     * going from 5 to 3 adds 2 back to estoque. Returns the number of rows changed, 0 or 1.
     */
    public long updateAmmount(int quantidade, long id) {

        ContentValues values = new ContentValues();
        values.put(COLUMN_AMMOUNT, quantidade);

        String selection = "valor > 0 AND " + COLUMN_ID + " = ?";
        String[] selectionArgs = {String.valueOf(id)};

        SQLiteDatabase db = helper.getWritableDatabase();

        return db.update(TABLE, values, selection, selectionArgs);
    }

    /**
     * Same guard as updateAmmount (valor > 0) but also replaces the unit value; the stock trigger
     * fires because quantidade is in the SET list even if the number is unchanged, in which case
     * the difference is 0.
     */
    public long updateQuantidadeValor(int quantidade, double valor, long id) {

        String[] selectionArgs = new String[]{
            String.valueOf(id)
        };

        ContentValues values = new ContentValues();
        values.put(COLUMN_AMMOUNT, quantidade);
        values.put(COLUMN_VALUE, valor);

        String selection = "valor > 0 AND " + COLUMN_ID + " = ?";

        SQLiteDatabase db = helper.getWritableDatabase();
        return db.update(TABLE, values, selection, selectionArgs);
    }

    /**
     * Looks up the list price for a product by choosing a price band from tabelaId and a column
     * from prazo 1 to 4. The bands are consecutive ranges bounded by the ValidacaoVenda
     * thresholds, checked in ascending order; only one range can hold a given tabelaId. For
     * example, a tabelaId below PROMO_50_VALUE with prazo 2 returns getPrecoNR2(). A prazo outside
     * 1 to 4 matches no branch and yields 0, as does a product that ProdutoDAO.find does not
     * return.
     */
    private double getValorOriginal(String empresa, int produtoId, int tabelaId, int prazo) {

        ProdutoDAO produtoDAO = new ProdutoDAO(helper);

        ViewProdutoAtacado produto = produtoDAO.find(produtoId, empresa);

        if (produto == null) {
            return 0;
        }

        double valorOriginal = 0;

        if (tabelaId < ValidacaoVenda.PROMO_50_VALUE) {
            if (prazo == 1) {
                valorOriginal = produto.getPrecoNR1();
            } else if (prazo == 2) {
                valorOriginal = produto.getPrecoNR2();
            } else if (prazo == 3) {
                valorOriginal = produto.getPrecoNR3();
            } else if (prazo == 4) {
                valorOriginal = produto.getPrecoNR4();
            }
        }

        if (tabelaId >= ValidacaoVenda.PROMO_50_VALUE && tabelaId < ValidacaoVenda.PROMO_60_VALUE) {
            if (prazo == 1) {
                valorOriginal = produto.getPreco501();
            } else if (prazo == 2) {
                valorOriginal = produto.getPreco502();
            } else if (prazo == 3) {
                valorOriginal = produto.getPreco503();
            } else if (prazo == 4) {
                valorOriginal = produto.getPreco504();
            }
        }

        if (tabelaId >= ValidacaoVenda.PROMO_60_VALUE && tabelaId < ValidacaoVenda.PROMO_70_VALUE) {
            if (prazo == 1) {
                valorOriginal = produto.getPreco601();
            } else if (prazo == 2) {
                valorOriginal = produto.getPreco602();
            } else if (prazo == 3) {
                valorOriginal = produto.getPreco603();
            } else if (prazo == 4) {
                valorOriginal = produto.getPreco604();
            }
        }

        if (tabelaId >= ValidacaoVenda.PROMO_70_VALUE && tabelaId < ValidacaoVenda.PROMO_80_VALUE) {
            if (prazo == 1) {
                valorOriginal = produto.getPreco701();
            } else if (prazo == 2) {
                valorOriginal = produto.getPreco702();
            } else if (prazo == 3) {
                valorOriginal = produto.getPreco703();
            } else if (prazo == 4) {
                valorOriginal = produto.getPreco704();
            }
        }

        if (tabelaId >= ValidacaoVenda.PROMO_80_VALUE && tabelaId < ValidacaoVenda.PROMO_90_VALUE) {
            if (prazo == 1) {
                valorOriginal = produto.getPreco801();
            } else if (prazo == 2) {
                valorOriginal = produto.getPreco802();
            } else if (prazo == 3) {
                valorOriginal = produto.getPreco803();
            } else if (prazo == 4) {
                valorOriginal = produto.getPreco804();
            }
        }

        // The top band has no upper bound, so any tabelaId at or above PROMO_90_VALUE uses the 90
        // price columns.
        if (tabelaId >= ValidacaoVenda.PROMO_90_VALUE) {
            if (prazo == 1) {
                valorOriginal = produto.getPreco901();
            } else if (prazo == 2) {
                valorOriginal = produto.getPreco902();
            } else if (prazo == 3) {
                valorOriginal = produto.getPreco903();
            } else if (prazo == 4) {
                valorOriginal = produto.getPreco904();
            }
        }

        return valorOriginal;
    }

    /**
     * Sets a new payment term on every open line and recomputes each line's original price for it,
     * returning the total number of rows updated. When prazoNegociado is true, the price is looked
     * up for prazo itself; otherwise it is looked up for prazo - 1, so prazo 1 without negotiation
     * asks for term 0 and stores an original value of 0. The unit valor is only touched in the
     * negotiated case, by the two rules below.
     */
    public long atualizarPrazo(int prazo, boolean prazoNegociado) {

        SQLiteDatabase db = helper.getReadableDatabase();

        String sql = "SELECT id, empresa, produto, tabelaid, valor, prazo " +
            "FROM carrinhocompras WHERE status = 'ABERTO'";

        // Reads through a read cursor while issuing updates through the writable database for each
        // row; the rows selected are fixed by the status filter, and each update re-checks status
        // so a row no longer open is not changed.
        Cursor c = db.rawQuery(sql, null);

        long resultado = 0;

        while (c.moveToNext()) {

            int carrinhoId = c.getInt(c.getColumnIndex(COLUMN_ID));
            String empresa = c.getString(c.getColumnIndex(COLUMN_ENTERPRISE));
            int produtoId = c.getInt(c.getColumnIndex(COLUMN_PRODUCT));
            int tabelaId = c.getInt(c.getColumnIndex(COLUMN_TABLEID));
            double valor = c.getDouble(c.getColumnIndex(COLUMN_VALUE));
            int prazoAtual = c.getInt(c.getColumnIndex(COLUMN_PAYMENT));
            double valorOriginal;

            if (prazoNegociado) {
                valorOriginal = getValorOriginal(empresa, produtoId, tabelaId, prazo);
            } else {
                valorOriginal = getValorOriginal(empresa, produtoId, tabelaId, prazo - 1);
            }

            ContentValues values = new ContentValues();
            values.put(COLUMN_PAYMENT, prazo);
            values.put(COLUMN_ORIGINAL_VALUE, valorOriginal);

            // Moving to a longer term: valor is raised to the new list price only when that price
            // is higher. Example: prazoAtual 2, prazo 3, valor 10, valorOriginal 12 stores 12;
            // with valorOriginal 9 the 10 is kept.
            if (prazoNegociado) {
                if (prazo > prazoAtual && valorOriginal > valor) {
                    values.put(COLUMN_VALUE, valorOriginal);
                }
            }

            // Moving to a shorter term: valor is always reset to the new list price, whether
            // higher or lower; an unchanged term leaves valor as it was.
            if (prazoNegociado) {
                if (prazo < prazoAtual) {
                    values.put(COLUMN_VALUE, valorOriginal);
                }
            }

            String selection = COLUMN_ID + " = ? AND " + COLUMN_STATUS + " = ?";
            String[] selectionArgs = {
                String.valueOf(carrinhoId),
                StatusCarrinho.ABERTO.toString()
            };

            resultado += helper.getWritableDatabase().update(TABLE, values, selection, selectionArgs);
        }

        c.close();

        return resultado;
    }

    /**
     * Sums quantidade times valor for the current calendar month over rows whose stored cpfcnpj
     * has exactly 11 characters, for one company and in any status. Months are compared as
     * year+month strings, so the same month of another year does not count. Returns 0.0 when no
     * row is read.
     */
    public double getSaldoCPF(String empresa) {

        SQLiteDatabase db = helper.getReadableDatabase();

        String sql = "SELECT SUM(quantidade * valor) AS saldo " +
            "FROM carrinhocompras " +
            "WHERE strftime('%Y%m', data) = strftime('%Y%m', CURRENT_DATE) " +
            "AND LENGTH(cpfcnpj) = 11 " +
            "AND empresa = ?";

        String[] selectionArgs = {
            empresa
        };

        Cursor c = db.rawQuery(sql, selectionArgs);

        double saldo = 0.0;

        while (c.moveToNext()) {
            saldo = c.getDouble(c.getColumnIndex(COLUMN_SALDO));
        }

        c.close();

        return saldo;
    }

    /**
     * Totals the quantity already sent to one client from the date produced by
     * Util.getDateSpan(sincronismo) onward; data is compared as text, which orders correctly for
     * the yyyy-MM-dd values written by this class. The argument order follows the three
     * placeholders: status, cpfcnpj, date.
     */
    public int getQuantidadeVendidaPorCliente(String cpfCnpj, int sincronismo) {

        SQLiteDatabase db = helper.getReadableDatabase();

        String sql = "SELECT SUM(quantidade) AS saldo " +
            "FROM carrinhocompras " +
            "WHERE status = ? AND cpfcnpj = ? AND data >= ?";

        String dataSincronismo = Util.getDateSpan(sincronismo);

        String[] selectionArgs = {
            StatusCarrinho.ENVIADO.toString(),
            cpfCnpj,
            dataSincronismo
        };

        Cursor c = db.rawQuery(sql, selectionArgs);

        int quantidade = 0;
        while (c.moveToNext()) {
            quantidade = c.getInt(c.getColumnIndex(COLUMN_SALDO));
        }

        c.close();

        return quantidade;
    }

    /**
     * Like getSaldoCPF but for all clients of a company, and only for rows dated from the 15th of
     * the current month on: a row from the 14th is left out, one from the 15th is included.
     */
    public double getSaldoGeral(String empresa) {

        SQLiteDatabase db = helper.getReadableDatabase();

        String sql = "SELECT SUM(quantidade * valor) AS saldo " +
            "FROM carrinhocompras " +
            "WHERE strftime('%Y%m', data) = strftime('%Y%m', CURRENT_DATE) " +
            "AND CAST(strftime('%d', data) AS INT) >= 15 " +
            "AND empresa = ?";

        String[] selectionArgs = {
            empresa
        };

        Cursor c = db.rawQuery(sql, selectionArgs);

        double saldo = 0.0;

        while (c.moveToNext()) {
            saldo = c.getDouble(c.getColumnIndex(COLUMN_SALDO));
        }

        c.close();

        return saldo;
    }

    /**
     * Overwrites only the stored list price of one line, with no valor guard and no trigger effect
     * because quantidade is not changed.
     */
    public long updateOriginalValue(double valorOriginal, long id) {

        ContentValues values = new ContentValues();
        values.put(COLUMN_ORIGINAL_VALUE, valorOriginal);

        String selection = COLUMN_ID + " = ?";
        String[] selectionArgs = {String.valueOf(id)};

        SQLiteDatabase db = helper.getWritableDatabase();

        return db.update(TABLE, values, selection, selectionArgs);
    }

    /**
     * Multiplies both valor and valororiginal by perc on open rows whose cpfcnpj is null or not 11
     * characters long, so a perc of 1.1 turns a valor of 10 into 11 and 0.9 turns it into 9. The
     * statement is run with execSQL, so no row count is returned. Applying it twice compounds the
     * factor.
     */
    public void updatePerc(double perc) {

        ContentValues values = new ContentValues();

        String valor = "valor = valor * " + String.valueOf(perc) + ", " +
            "valororiginal = valororiginal * " + String.valueOf(perc);

        String where = "(status = 'ABERTO') " +
            "AND (cpfcnpj IS NULL OR LENGTH(cpfcnpj) <> 11);";

        String sql = String.format(
            "UPDATE %s SET %s WHERE %s ", TABLE, valor, where
        );

        SQLiteDatabase db = helper.getWritableDatabase();
        db.execSQL(sql);
    }

    /**
     * Closes the current cart: every open row gets the same observation, payment text, digits-only
     * cpfcnpj, trade value and one shared token, and turns FECHADO. The token is a unique id
     * hashed together with company and cpfCnpj; if hashing throws, the raw unique id is kept, so a
     * token is always set. Because cpfcnpj is in the update, the customer trigger flags the
     * matching viewcliente rows for update. Returns the number of lines closed.
     */
    public long fecharCarrinho(String observacao, String pagamento, String empresa, String cpfCnpj, String comercio) {

        ContentValues values = new ContentValues();
        String token = Digest.getUniqueId();

        try {
            token = Digest.getHash128(token + empresa + cpfCnpj);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        values.put(COLUMN_OBSERVATION, observacao);
        values.put(COLUMN_PAYMENT_STR, pagamento);
        values.put(COLUMN_CODE, Util.getOnlyNumber(cpfCnpj));
        values.put(COLUMN_STATUS, StatusCarrinho.FECHADO.toString());
        values.put(COLUMN_TOKEN, token);
        values.put(COLUMN_TRADE, comercio);

        String selection = COLUMN_STATUS + " = ?";
        String[] selectionArgs = {StatusCarrinho.ABERTO.toString()};

        SQLiteDatabase db = helper.getWritableDatabase();

        return db.update(TABLE, values, selection, selectionArgs);
    }

    /**
     * Reads closed lines for sending, optionally narrowed to a comma-separated list of tokens that
     * is inserted into the SQL as given, so each token must already be quoted as an SQL literal. A
     * null or empty list returns every closed line. Each object is completed with fixed fields
     * that are not stored in the table (saltos 0, filo "CG", frete 0.0, separado "N").
     */
    public List<CarrinhoCompra> listaParaEnviar(String tokensSeparadosPorVirgula) {

        SQLiteDatabase db = helper.getReadableDatabase();

        String sql = "SELECT id, " +
            "data, " +
            "hora, " +
            "cpfcnpj, " +
            "representante, " +
            "status, " +
            "usuario, " +
            "produto, " +
            "prazo, " +
            "quantidade, " +
            "valor, " +
            "token, " +
            "observacao, " +
            "pagamento, " +
            "empresa, " +
            "comercio, " +
            "tabelaid, " +
            "valororiginal, " +
            "integracao " +
            "FROM carrinhocompras " +
            "WHERE status = ? ";

        if (tokensSeparadosPorVirgula != null && !tokensSeparadosPorVirgula.isEmpty()) {
            sql += "AND token IN (" + tokensSeparadosPorVirgula + ");";
        } else {
            sql += ";";
        }

        String[] selectionArgs = new String[]{
            StatusCarrinho.FECHADO.toString()
        };

        Cursor c = db.rawQuery(sql, selectionArgs);

        List<CarrinhoCompra> carrinhoCompraList = new ArrayList<>();
        while (c.moveToNext()) {

            Date data = Util.parseDate(
                "yyyy-MM-dd",
                c.getString(c.getColumnIndex(COLUMN_DATE)),
                new Date()
            );

            CarrinhoCompra carrinhoCompra = new CarrinhoCompra();
            carrinhoCompra.setId(c.getInt(c.getColumnIndex(COLUMN_ID)));
            carrinhoCompra.setEmpresa(c.getString(c.getColumnIndex(COLUMN_ENTERPRISE)));
            carrinhoCompra.setToken(c.getString(c.getColumnIndex(COLUMN_TOKEN)));
            carrinhoCompra.setCpfCnpj(c.getString(c.getColumnIndex(COLUMN_CODE)));
            carrinhoCompra.setUsuario(c.getString(c.getColumnIndex(COLUMN_USER)));
            carrinhoCompra.setData(data);
            carrinhoCompra.setStatus(c.getString(c.getColumnIndex(COLUMN_STATUS)));
            carrinhoCompra.setProdutoId(c.getInt(c.getColumnIndex(COLUMN_PRODUCT)));
            carrinhoCompra.setPrazo(c.getInt(c.getColumnIndex(COLUMN_PAYMENT)));
            carrinhoCompra.setQuantidade(c.getInt(c.getColumnIndex(COLUMN_AMMOUNT)));
            carrinhoCompra.setValor(c.getDouble(c.getColumnIndex(COLUMN_VALUE)));
            carrinhoCompra.setRepresentanteId(c.getInt(c.getColumnIndex(COLUMN_SALESMAN)));
            carrinhoCompra.setObservacao(c.getString(c.getColumnIndex(COLUMN_OBSERVATION)));
            carrinhoCompra.setPagamento(c.getString(c.getColumnIndex(COLUMN_PAYMENT_STR)));
            carrinhoCompra.setTabelaId(c.getInt(c.getColumnIndex(COLUMN_TABLEID)));
            carrinhoCompra.setComercio(c.getString(c.getColumnIndex(COLUMN_TRADE)));
            carrinhoCompra.setIntegracao(c.getString(c.getColumnIndex(COLUMN_INTEGRATION)));
            carrinhoCompra.setValorOriginal(c.getDouble(c.getColumnIndex(COLUMN_ORIGINAL_VALUE)));

            carrinhoCompra.setSaltos(0);
            carrinhoCompra.setFilo("CG");
            carrinhoCompra.setFrete(0.0);
            carrinhoCompra.setSeparado("N");

            carrinhoCompraList.add(carrinhoCompra);
        }

        c.close();

        return carrinhoCompraList;
    }

    /**
     * Marks closed lines as sent, either all of them or only those whose token is in the
     * comma-separated list, which follows the same quoting rule as listaParaEnviar. Calling it
     * with the same list used there moves exactly the lines that were read. Returns the number of
     * rows changed.
     */
    public int updateSended(String tokensSeparadosPorVirgula) {

        ContentValues values = new ContentValues();
        values.put(COLUMN_STATUS, StatusCarrinho.ENVIADO.toString());

        String selection = COLUMN_STATUS + " = ?";
        String[] selectionArgs = {StatusCarrinho.FECHADO.toString()};

        SQLiteDatabase db = helper.getWritableDatabase();

        if (tokensSeparadosPorVirgula != null && !tokensSeparadosPorVirgula.isEmpty()) {
            selection += " AND token in (" + tokensSeparadosPorVirgula + ")";
        }

        return db.update(TABLE, values, selection, selectionArgs);
    }

    /**
     * Reopens a closed cart by its token: the rows go back to ABERTO and lose the token, so a
     * later fecharCarrinho gives them a new one. Rows already sent are not affected. Returns the
     * number of rows reopened.
     */
    public int open(String token) {

        ContentValues values = new ContentValues();
        values.putNull(COLUMN_TOKEN);
        values.put(COLUMN_STATUS, StatusCarrinho.ABERTO.toString());

        String selection = COLUMN_STATUS + " = ? AND " + COLUMN_TOKEN + " = ?";

        String[] selectionArgs = {
            StatusCarrinho.FECHADO.toString(),
            token
        };

        SQLiteDatabase db = helper.getWritableDatabase();

        return db.update(TABLE, values, selection, selectionArgs);
    }

    /**
     * Purges sent lines dated before the cutoff computed by Util.getDateSpan(-360); open and
     * closed lines are kept however old. Each removed row with valor > 0 fires the delete trigger
     * and adds its quantity back to viewproduto.estoque.
     */
    public int deleteOld() {

        int dias = 360;
        String dataDeletarAte = Util.getDateSpan(-1 * dias);

        String where = " " + COLUMN_STATUS + " = ? AND " + COLUMN_DATE + " < ?";
        String[] whereArgs = {
            StatusCarrinho.ENVIADO.toString(),
            dataDeletarAte
        };

        SQLiteDatabase db = helper.getWritableDatabase();

        return db.delete(TABLE, where, whereArgs);
    }

    /**
     * Returns the most recent sent line for a client and product, ordered by date only, so lines
     * from the same day are not ordered by time; null when the client never bought the product.
     */
    public CarrinhoCompra lastPrice(String cpfCnpj, int produtoId) {

        String[] selectionArgs = new String[]{
            cpfCnpj,
            String.valueOf(produtoId),
            StatusCarrinho.ENVIADO.toString()
        };

        String sql = "SELECT id, " +
            "data, " +
            "hora, " +
            "cpfcnpj, " +
            "representante, " +
            "status, " +
            "usuario, " +
            "produto, " +
            "prazo, " +
            "quantidade, " +
            "valor, " +
            "token, " +
            "observacao, " +
            "pagamento, " +
            "empresa, " +
            "comercio, " +
            "tabelaid, " +
            "valororiginal, " +
            "integracao " +
            "FROM carrinhocompras " +
            "WHERE cpfcnpj = ? AND produto = ? AND status = ? ORDER BY data DESC LIMIT 1;";

        SQLiteDatabase db = helper.getReadableDatabase();
        Cursor c = db.rawQuery(sql, selectionArgs);

        CarrinhoCompra carrinhoCompra = null;
        while (c.moveToNext()) {

            Date data = Util.parseDate(
                "yyyy-MM-dd",
                c.getString(c.getColumnIndex(COLUMN_DATE)),
                new Date()
            );

            carrinhoCompra = new CarrinhoCompra();
            carrinhoCompra.setId(c.getInt(c.getColumnIndex(COLUMN_ID)));
            carrinhoCompra.setEmpresa(c.getString(c.getColumnIndex(COLUMN_ENTERPRISE)));
            carrinhoCompra.setToken(c.getString(c.getColumnIndex(COLUMN_TOKEN)));
            carrinhoCompra.setCpfCnpj(c.getString(c.getColumnIndex(COLUMN_CODE)));
            carrinhoCompra.setUsuario(c.getString(c.getColumnIndex(COLUMN_USER)));
            carrinhoCompra.setData(data);
            carrinhoCompra.setStatus(c.getString(c.getColumnIndex(COLUMN_STATUS)));
            carrinhoCompra.setProdutoId(c.getInt(c.getColumnIndex(COLUMN_PRODUCT)));
            carrinhoCompra.setPrazo(c.getInt(c.getColumnIndex(COLUMN_PAYMENT)));
            carrinhoCompra.setQuantidade(c.getInt(c.getColumnIndex(COLUMN_AMMOUNT)));
            carrinhoCompra.setValor(c.getDouble(c.getColumnIndex(COLUMN_VALUE)));
            carrinhoCompra.setRepresentanteId(c.getInt(c.getColumnIndex(COLUMN_SALESMAN)));
            carrinhoCompra.setObservacao(c.getString(c.getColumnIndex(COLUMN_OBSERVATION)));
            carrinhoCompra.setPagamento(c.getString(c.getColumnIndex(COLUMN_PAYMENT_STR)));
            carrinhoCompra.setTabelaId(c.getInt(c.getColumnIndex(COLUMN_TABLEID)));
            carrinhoCompra.setComercio(c.getString(c.getColumnIndex(COLUMN_TRADE)));
            carrinhoCompra.setIntegracao(c.getString(c.getColumnIndex(COLUMN_INTEGRATION)));
            carrinhoCompra.setValorOriginal(c.getDouble(c.getColumnIndex(COLUMN_ORIGINAL_VALUE)));
        }

        c.close();

        return carrinhoCompra;
    }

    /**
     * Counts every row in the table, in any status; the alias must match COLUMN_COUNT for the
     * value to be read.
     */
    public int getCount() {

        String sql = String.format("SELECT %s FROM %s ", "COUNT(id) AS recordcount ", TABLE) + ";";

        SQLiteDatabase db = helper.getReadableDatabase();
        Cursor c = db.rawQuery(sql, null);

        int qtd = 0;
        while (c.moveToNext()) {
            qtd = c.getInt(c.getColumnIndex(COLUMN_COUNT));
        }

        c.close();

        return qtd;
    }

    /**
     * Builds the trigger that, on delete, adds the removed quantity back to the product stock of
     * the same company; rows with valor of 0 or below never touched stock on insert, so they are
     * skipped here too.
     */
    public static String deleteStockTrigger() {

        return "CREATE TRIGGER "
            + DELETE_STOCK_TRIGGER
            + " DELETE ON "
            + TABLE + " BEGIN "
            + "     UPDATE viewproduto "
            + "     SET estoque = estoque + old.quantidade "
            + "     WHERE "
            + "         (empresa = old.empresa) AND (id = old.produto) AND (old.valor > 0); "
            + "END;";
    }

    /**
     * Builds the table schema. data and hora default to the local date and time of insertion and
     * status has a default, which is what insert relies on when it leaves those columns out.
     */
    public static String getContract() {

        return "CREATE TABLE carrinhocompras ("
            + "id  INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, "
            + "data DATE NOT NULL DEFAULT (DATE ('now', 'localtime')), "
            + "hora TIME NOT NULL DEFAULT (TIME ('now', 'localtime')), "
            + "cpfcnpj VARCHAR(14), "
            + "representante INTEGER NOT NULL,"
            + "status VARCHAR(10) NOT NULL DEFAULT ABERTO,"
            + "usuario VARCHAR(30) NOT NULL,"
            + "produto INTEGER NOT NULL,"
            + "prazo INTEGER NOT NULL,"
            + "quantidade INTEGER NOT NULL,"
            + "valor DOUBLE PRECISION NOT NULL,"
            + "token VARCHAR(32),"
            + "observacao TEXT,"
            + "pagamento VARCHAR(200),"
            + "empresa VARCHAR(20) NOT NULL,"
            + "comercio VARCHAR(10),"
            + "tabelaid INTEGER NOT NULL,"
            + "valororiginal DOUBLE PRECISION,"
            + "integracao TEXT, descproduto VARCHAR(100) );";
    }

    /**
     * Builds the trigger that subtracts a new line's quantity from viewproduto.estoque for the
     * same company and product, only when its valor is above 0; the delete and update triggers use
     * the same condition so the stock adjustments cancel out.
     */
    public static String insertStockTrigger() {

        return "CREATE TRIGGER IF NOT EXISTS "
            + INSERT_STOCK_TRIGGER
            + " INSERT ON "
            + TABLE + " BEGIN "
            + "     UPDATE viewproduto "
            + "     SET estoque = estoque - new.quantidade "
            + "     WHERE (empresa = new.empresa) AND (id = new.produto) AND (new.valor > 0); "
            + "END;";
    }

    /**
     * Builds the trigger that, after cpfcnpj is written on a row, sets atualizar = 1 on
     * viewcliente rows with the new cpfcnpj; it fires even when the value written is the same as
     * before.
     */
    public static String updateCustomerTrigger() {

        return "CREATE TRIGGER " + UPDATE_CUSTOMER_TRIGGER
            + " AFTER UPDATE OF cpfcnpj ON " + TABLE
            + " FOR EACH ROW BEGIN "
            + "     UPDATE viewcliente "
            + "     SET atualizar = 1 "
            + "     WHERE "
            + "         cpfcnpj = NEW.cpfcnpj; "
            + "END;";
    }

    /**
     * Builds the trigger that, when quantidade changes, moves the difference into stock: old 5 and
     * new 3 adds 2, old 3 and new 5 removes 2. It tests the old row's valor, so a line whose valor
     * was already 0 or below leaves stock alone.
     */
    public static String updateStockTrigger() {

        return "CREATE TRIGGER " + UPDATE_STOCK_TRIGGER
            + " UPDATE OF quantidade ON " + TABLE
            + " BEGIN "
            + "     UPDATE viewproduto "
            + "     SET estoque = estoque + (old.quantidade - new.quantidade) "
            + "     WHERE "
            + "         (empresa = old.empresa) AND (id = old.produto) AND (old.valor > 0); "
            + "END;";
    }
}
