/*
 * Works through DB and its cart DAO on the application's database, with no server involved.
 * Products are inserted with a stock, and cart lines are added, changed, closed and reopened.
 * Stock, totals and the send list are checked after each step. item builds a wholesale line for
 * user JOAO, and estoque reads the stock of product 1001001 in one store.
 */
package br.com.sollarix.dao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.Date;
import java.util.List;

import br.com.sollarix.model.CarrinhoCompra;
import br.com.sollarix.model.CarrinhoCompraSelecaoSpinnerItem;
import br.com.sollarix.model.TotalCarrinhoCompra;
import br.com.sollarix.repository.DB;
import br.com.sollarix.types.TipoComercio;

/**
 * Cart rules on the app's own schema: the stock triggers, the open cart's totals, closing and
 * reopening a cart.
 */
@RunWith(RobolectricTestRunner.class)
public class CarrinhoCompraDAOTest {

    @Test
    public void cartLinesMoveTheStockOfTheirOwnStore() throws Exception {
        DB db = new DB(RuntimeEnvironment.getApplication());
        db.getProduct().insert(ProdutoDAOTest.produto(1001001, "JALMETRA", "PNEU", 100));
        db.getProduct().insert(ProdutoDAOTest.produto(1001001, "CAMPINA", "PNEU", 50));
        CarrinhoCompraDAO cart = db.getShopCart();

        // Ten units from JALMETRA: 100 − 10 = 90, while CAMPINA's row for the same product keeps
        // 50.
        long id = cart.insert(item("JALMETRA", 1001001, 1001001, 1, 10, 5.0, 5.0), "PNEU");
        assertEquals(90, estoque(db, "JALMETRA"));
        assertEquals(50, estoque(db, "CAMPINA"));
        // Setting the quantity to 25 applies only the difference of 15 more: 90 − 15 = 75.
        cart.updateAmmount(25, id);
        assertEquals(75, estoque(db, "JALMETRA"));
        // a line with no value (a gift) does not take stock
        cart.insert(item("JALMETRA", 1001001, 1001001, 1, 3, 0.0, 0.0), "PNEU");
        assertEquals(75, estoque(db, "JALMETRA"));
        // Deleting the 25-unit line returns those units, 75 + 25 = 100; the gift line never took
        // any.
        cart.delete((int) id);
        assertEquals(100, estoque(db, "JALMETRA"));
        db.close();
    }

    @Test
    public void totalsSumOnlyTheOpenCartByTableAndTerm() {
        DB db = new DB(RuntimeEnvironment.getApplication());
        CarrinhoCompraDAO cart = db.getShopCart();
        // Open lines: 2 × 10 = 20 (base 2 × 12 = 24), 3 × 5 = 15 (base 15) and 1 × 30 = 30 (base
        // 40), which makes a total of 65 and a base of 79.
        cart.insert(item("JALMETRA", 1001001, 1001001, 1, 2, 10.0, 12.0), "A");
        cart.insert(item("JALMETRA", 1001002, 5001002, 2, 3, 5.0, 5.0), "B");
        cart.insert(item("CAMPINA", 1001003, 7001003, 2, 1, 30.0, 40.0), "C");
        CarrinhoCompra sent = item("JALMETRA", 1001004, 1001004, 1, 100, 100.0, 100.0);
        sent.setData(new Date());
        // A line stored through sincronizar is not part of the open cart, so its 100 × 100 stays
        // out of every total.
        cart.sincronizar(sent);

        TotalCarrinhoCompra t = db.getTotalShopCart().get();
        assertEquals(65.0, t.getTotal(), 0.001);
        assertEquals(79.0, t.getBase(), 0.001);
        // Here the lines group by price table: 1001001 gives PNR 20, 5001002 gives P50 15 and
        // 7001003 gives P70 30.
        assertEquals(20.0, t.getPNR(), 0.001);
        assertEquals(15.0, t.getP50(), 0.001);
        assertEquals(30.0, t.getP70(), 0.001);
        assertEquals(0.0, t.getP60() + t.getP80() + t.getP90(), 0.001);
        // By term, prazo 1 holds 20 and prazo 2 holds 15 + 30 = 45.
        assertEquals(20.0, t.getP1(), 0.001);
        assertEquals(45.0, t.getP2(), 0.001);

        // Closing empties the open cart, CAMPINA's line included.
        cart.fecharCarrinho("", "30/60/BL", "JALMETRA", "112.223.330-00", TipoComercio.ATACADO.toString());
        assertEquals(0.0, db.getTotalShopCart().get().getTotal(), 0.001);
        db.close();
    }

    @Test
    public void closingJoinsEveryOpenLineUnderOneTokenAndOpenGivesItBack() {
        DB db = new DB(RuntimeEnvironment.getApplication());
        CarrinhoCompraDAO cart = db.getShopCart();
        cart.insert(item("JALMETRA", 1001001, 1001001, 2, 2, 10.0, 10.0), "A");
        cart.insert(item("CAMPINA", 1001002, 1001002, 2, 1, 30.0, 30.0), "B");

        // Returns the number of lines closed; both stores' lines go under one token.
        assertEquals(2, cart.fecharCarrinho("OBS", "30/60/BL", "JALMETRA", "11.222.333/0001-81",
                TipoComercio.ATACADO.toString()));
        List<CarrinhoCompraSelecaoSpinnerItem> toSend = db.getShopCartMaster().listToSend();
        assertEquals(1, toSend.size());
        CarrinhoCompraSelecaoSpinnerItem closed = toSend.get(0);
        // The stored document keeps the digits only.
        assertEquals("11222333000181", closed.getCpfcnpj());
        assertEquals("30/60/BL", closed.getPagamento());
        // 2 × 10 + 1 × 30 = 50.
        assertEquals(50.0, closed.getTotal(), 0.001);
        assertNotNull(closed.getToken());
        // The stores come joined by " | " in no fixed order, so they are sorted before comparing.
        String[] stores = closed.getEmpresa().split(" \\| ");
        Arrays.sort(stores);
        assertEquals(Arrays.asList("CAMPINA", "JALMETRA"), Arrays.asList(stores));
        // listaParaEnviar takes tokens already wrapped in single quotes.
        assertEquals(2, cart.listaParaEnviar("'" + closed.getToken() + "'").size());

        // Reopening returns both lines, empties the send list and restores the open total of 50.
        assertEquals(2, cart.open(closed.getToken()));
        assertEquals(0, db.getShopCartMaster().listToSend().size());
        assertEquals(50.0, db.getTotalShopCart().get().getTotal(), 0.001);
        db.close();
    }

    private static CarrinhoCompra item(String empresa, int produto, int tabelaId, int prazo,
                                       int quantidade, double valor, double valorOriginal) {
        CarrinhoCompra c = new CarrinhoCompra();
        c.setEmpresa(empresa);
        c.setUsuario("JOAO");
        c.setRepresentanteId(101);
        c.setComercio(TipoComercio.ATACADO.toString());
        c.setProdutoId(produto);
        c.setTabelaId(tabelaId);
        c.setPrazo(prazo);
        c.setQuantidade(quantidade);
        c.setValor(valor);
        c.setValorOriginal(valorOriginal);
        return c;
    }

    private static int estoque(DB db, String empresa) {
        return db.getProduct().find(1001001, empresa).getEstoque();
    }
}
