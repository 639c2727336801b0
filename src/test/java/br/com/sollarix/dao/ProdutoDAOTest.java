/*
 * Runs ProdutoDAO and DatabaseHelper against a real SQLite database under Robolectric. The tests
 * cover product search by company, words and seven-digit id, the stock-based clearing of the
 * table-50 and table-70 promotion prices, and the upgrade of a version-1 database. The first two
 * tests open DB on the application context and close it when done. The static helpers fill every
 * text and Integer field of a product so inserts go through, give it promotion tables, and reduce
 * DAO results to ordered id lists for comparison.
 */
package br.com.sollarix.dao;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import br.com.sollarix.model.Promocao;
import br.com.sollarix.model.ViewProdutoAtacado;
import br.com.sollarix.repository.DB;

/**
 * Product search and promotion rules of ProdutoDAO, on the app's own schema.
 */
@RunWith(RobolectricTestRunner.class)
public class ProdutoDAOTest {

    @Test
    public void searchNeedsEveryWordSevenDigitsAreAnIdAndOnlyStockCounts() throws Exception {
        DB db = new DB(RuntimeEnvironment.getApplication());
        ProdutoDAO dao = db.getProduct();
        // Three JALMETRA products and one CAMPINA product; 1001003 has stock 0, so no search below
        // may return it, and 1001004 is the only ARO 29.
        dao.insert(produto(1001001, "JALMETRA", "PNEU BICICLETA ARO 26", 5));
        dao.insert(produto(1001002, "JALMETRA", "CAMARA BICICLETA ARO 26", 5));
        dao.insert(produto(1001003, "JALMETRA", "PNEU MOTO ARO 18", 0));
        dao.insert(produto(1001004, "CAMPINA", "PNEU BICICLETA ARO 29", 5));

        // words in any order and any case; the company is upper-cased; no stock, no row
        assertEquals(Arrays.asList(1001001), ids(dao.list("jalmetra", "aro pneu", null, null, null, null)));
        // Both descriptions hold BICICLETA and 26; the expected order, CAMARA before PNEU, follows
        // ascending description, and assertEquals on lists fails on any other order.
        assertEquals(Arrays.asList(1001002, 1001001), ids(dao.list("JALMETRA", "bicicleta 26", null, null, null, null)));
        // Only 1001004 holds both words, but it belongs to CAMPINA, so a JALMETRA search returns
        // nothing.
        assertEquals(Arrays.asList(), ids(dao.list("JALMETRA", "pneu 29", null, null, null, null)));
        // exactly seven digits select the id, even though no description holds them
        assertEquals(Arrays.asList(1001002), ids(dao.list("JALMETRA", "1001002", null, null, null, null)));
        // 1001003 exists under JALMETRA but has stock 0, so even the id lookup drops it.
        assertEquals(Arrays.asList(), ids(dao.list("JALMETRA", "1001003", null, null, null, null)));
        // a comma means every store
        assertEquals(Arrays.asList(1001001, 1001004), ids(dao.list("JALMETRA,CAMPINA", "pneu bicicleta", null, null, null, null)));
        db.close();
    }

    @Test
    public void deletePromoZeroesOnlyTheTableWhoseQuantityExceedsStock() throws Exception {
        DB db = new DB(RuntimeEnvironment.getApplication());
        ProdutoDAO dao = db.getProduct();
        ViewProdutoAtacado only50 = produto(2001001, "JALMETRA", "SO TABELA 50", 4);
        // Stock is 4: table 50 asks for quantity 10, above stock, while table 70 asks for 1;
        // only70 below is the mirror case.
        promo(only50, 10, 1);
        ViewProdutoAtacado only70 = produto(2001002, "JALMETRA", "SO TABELA 70", 4);
        promo(only70, 1, 10);
        dao.insert(only50);
        dao.insert(only70);

        dao.deletePromo();

        ViewProdutoAtacado a = dao.find(2001001, "JALMETRA");
        ViewProdutoAtacado b = dao.find(2001002, "JALMETRA");
        // Slots 1 and 4 held 10 + 40 = 50 before deletePromo, so 0 shows table 50 was cleared
        // here, while 20 + 50 = 70 shows table 70 untouched.
        assertEquals(0, a.getPreco501() + a.getPreco504(), 0.001);
        assertEquals(70, a.getPreco701() + a.getPreco704(), 0.001);
        // a product matching only the table-70 condition keeps its table-50 prices
        assertEquals(50, b.getPreco501() + b.getPreco504(), 0.001);
        assertEquals(0, b.getPreco701() + b.getPreco704(), 0.001);
        // The description "50.000" returns only the product that still has table-50 prices, and
        // "70.000" only the one with table-70 prices.
        assertEquals(Arrays.asList(2001002), ids(dao.findPromocoes("JALMETRA", promocao("50.000"))));
        assertEquals(Arrays.asList(2001001), ids(dao.findPromocoes("JALMETRA", promocao("70.000"))));
        db.close();
    }

    @Test
    public void anInstallOnVersionOneGetsTheColumnsOfVersionsTwoAndThree() {
        Context context = RuntimeEnvironment.getApplication();
        // Writes the file DatabaseHelper uses, with bare tables and user_version 1, so the helper
        // finds an existing version-1 database and takes its upgrade path instead of onCreate.
        SQLiteDatabase old = context.openOrCreateDatabase(DatabaseHelper.DATABASE, 0, null);
        for (String table : new String[]{ProdutoDAO.TABLE, ClienteDAO.TABLE, FormaPagamentoDAO.TABLE}) {
            old.execSQL("CREATE TABLE " + table + " (id INTEGER)");
        }
        old.setVersion(1);
        old.close();

        DatabaseHelper helper = new DatabaseHelper(context);
        // No assertion is needed: rawQuery throws when either column is missing, and that fails
        // the test.
        Cursor c = helper.getWritableDatabase().rawQuery("SELECT sync_date, flags FROM viewproduto", null);
        c.close();
        helper.close();
    }

    /** A product row: every NOT NULL text column "-" and every count 0, then what the test names. */
    static ViewProdutoAtacado produto(int id, String empresa, String descricao, int estoque) throws Exception {
        ViewProdutoAtacado p = new ViewProdutoAtacado();
        // getDeclaredFields covers only fields declared in ViewProdutoAtacado itself; static
        // fields are skipped so class-level values are never written.
        for (Field f : ViewProdutoAtacado.class.getDeclaredFields()) {
            if (Modifier.isStatic(f.getModifiers())) {
                continue;
            }
            f.setAccessible(true);
            if (f.getType() == String.class) {
                f.set(p, "-");
            } else if (f.getType() == Integer.class) {
                f.set(p, 0);
            }
        }
        // The named fields are set after the loop, so they replace the "-" and 0 it wrote.
        p.setId(id);
        p.setEmpresa(empresa);
        p.setDescricao(descricao);
        p.setEstoque(estoque);
        return p;
    }

    /** Table-50 prices 10..25 (sum of slots 1 and 4 = 50), table-70 prices 20..50 (sum 70). */
    private static void promo(ViewProdutoAtacado p, int quant501, int quant701) {
        p.setQuantidade501(quant501);
        p.setPreco501(10);
        p.setPreco502(15);
        p.setPreco503(20);
        p.setPreco504(40);
        p.setQuantidade701(quant701);
        p.setPreco701(20);
        p.setPreco702(30);
        p.setPreco703(40);
        p.setPreco704(50);
    }

    private static Promocao promocao(String descricao) {
        Promocao promocao = new Promocao();
        promocao.setDescricao(descricao);
        return promocao;
    }

    /**
     * Keeps the DAO's order, so the assertions check order as well as membership.
     */
    private static List<Integer> ids(List<ViewProdutoAtacado> produtos) {
        List<Integer> ids = new ArrayList<>();
        for (ViewProdutoAtacado p : produtos) {
            ids.add(p.getId());
        }
        return ids;
    }
}
