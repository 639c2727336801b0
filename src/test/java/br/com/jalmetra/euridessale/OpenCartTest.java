/*
 * Drives the open-cart screen end to end under Robolectric. Each test logs in and syncs, then
 * fills the cart through AddToCartTest's product-detail helpers, as a user would. It then opens
 * the cart from the drawer, acts on row cells, the toolbar menu and confirmation dialogs, and
 * checks both the stored open lines and the labels shown. The private helpers find a cell by
 * scrolling the RecyclerView to its row and letting the main looper run. Every action that posts
 * work idles the main looper before anything is read back, so assertions see the screen after its
 * updates.
 */
package br.com.jalmetra.euridessale;

import static br.com.jalmetra.euridessale.AddToCartTest.ROW_701;
import static br.com.jalmetra.euridessale.AddToCartTest.ROW_801;
import static br.com.jalmetra.euridessale.AddToCartTest.ROW_NR1;
import static br.com.jalmetra.euridessale.AddToCartTest.addToCart;
import static br.com.jalmetra.euridessale.AddToCartTest.assertNoLaterResult;
import static br.com.jalmetra.euridessale.AddToCartTest.buy;
import static br.com.jalmetra.euridessale.AddToCartTest.money;
import static br.com.jalmetra.euridessale.AddToCartTest.openLines;
import static br.com.jalmetra.euridessale.AddToCartTest.returnTo;
import static br.com.jalmetra.euridessale.AddToCartTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.View;
import android.widget.TextView;

import br.com.sollarix.adapter.CarrinhoCompraItemAdapter;
import br.com.sollarix.model.CarrinhoCompraItem;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.List;

/**
 * The open cart (CarrinhoCompraItemActivity) opened from the main screen's drawer
 * while the cart has a total. Lines are put in through the product detail, as a user does (see
 * AddToCartTest for the stub prices: 1001001 NR 39,90 / NR 30/60/90 43,09; 1001002 NR 12,50 /
 * NR 30/60/90 13,50; 2002001 stock 48).
 */
@RunWith(RobolectricTestRunner.class)
public class OpenCartTest {

    /**
     * Runs before every test so Picasso is set up before any screen that may load pictures is
     * built.
     */
    @Before
    public void startProviders() {
        AppFlow.startPicasso();
    }

    @Test
    public void openCartShowsItsLinesTotalsAndSalt() throws Exception {
        MainActivity main = AppFlow.loginAndSync().get();
        addToCart(main, "1001001", ROW_NR1, "10", "35.00");   // below the table price
        addToCart(main, "1001002", ROW_NR1, "20", null);
        CarrinhoCompraItemActivity cart = openCart(main);

        assertEquals(2, adapter(cart).getItemCount());
        // 30 is the sum of the two quantities, 10 + 20.
        assertEquals("30 itens", text(cart, R.id.txt_items_count));
        // 600,00 is 350,00 + 250,00 as charged; 649,00 is the same quantities at table prices
        // (399,00 + 250,00), so the salt shown is −49,00.
        assertEquals(money(cart, 600.0), text(cart, R.id.txt_total_shop_cart_items));
        assertEquals(money(cart, 600.0 - 649.0), text(cart, R.id.txt_salt_shop_cart_items));
        // An open cart has no payment form yet.
        assertEquals(cart.getString(R.string.tag_no_payment_form), text(cart, R.id.txt_payment_shop_cart_items));
        // The line sold below its table price is painted in the warning colour.
        assertEquals(ContextCompat.getColor(cart, R.color.colorAccent), valueColor(cart, 0));
        // The line kept at its table price uses the normal value colour.
        assertEquals(ContextCompat.getColor(cart, R.color.colorValueDark), valueColor(cart, 1));
    }

    @Test
    public void plusAndMinusStayWithinThePriceRowAndTheStock() throws Exception {
        MainActivity main = AppFlow.loginAndSync().get();
        addToCart(main, "1001001", ROW_701, "6", null);    // minimum 6
        addToCart(main, "1001001", ROW_801, "60", null);   // maximum 60
        addToCart(main, "2002001", ROW_801, "48", null);   // the whole stock
        CarrinhoCompraItemActivity cart = openCart(main);

        click(cart, 0, R.id.btn_minus_shopcart_items_cell);
        click(cart, 0, R.id.btn_plus_shopcart_items_cell);
        click(cart, 1, R.id.btn_plus_shopcart_items_cell);
        click(cart, 2, R.id.btn_plus_shopcart_items_cell);
        click(cart, 2, R.id.btn_minus_shopcart_items_cell);
        click(cart, 2, R.id.btn_plus_shopcart_items_cell);

        List<CarrinhoCompraItem> lines = openLines(cart);
        assertEquals(7, (int) lines.get(0).getQuantidade());
        assertEquals(60, (int) lines.get(1).getQuantidade());
        assertEquals(48, (int) lines.get(2).getQuantidade());
        // The cell label must follow the stored quantity after both the refused and the accepted
        // clicks.
        assertEquals("48", cellText(cart, 2, R.id.txt_ammount_shopcart_items_cell));
        // The expected total is summed from the stored line totals, so the header must agree with
        // the model whatever prices the rows apply.
        double total = 0;
        for (CarrinhoCompraItem line : lines) {
            total += line.getTotal();
        }
        assertEquals(money(cart, total), text(cart, R.id.txt_total_shop_cart_items));
    }

    @Test
    public void editingALineThroughTheDetailReplacesItsQuantity() throws Exception {
        MainActivity main = AppFlow.loginAndSync().get();
        addToCart(main, "1001001", ROW_NR1, "10", null);
        CarrinhoCompraItemActivity cart = openCart(main);

        // The edit button starts the product detail with the line itself in CARRINHO_ITEM; the
        // detail then shows its update button and the line's quantity.
        click(cart, 0, R.id.btn_editar_shopcart_items_cell);
        Intent intent = AppFlow.nextStarted(cart, DetalheProdutoActivity.class);
        assertNotNull(intent.getSerializableExtra("CARRINHO_ITEM"));
        DetalheProdutoActivity detail = Robolectric.buildActivity(DetalheProdutoActivity.class, intent).setup().get();
        assertEquals(cart.getString(R.string.title_update), text(detail, R.id.btn_buy));
        assertEquals("10", text(detail, R.id.edit_ammount_detail));
        // 399,00 is the line's 10 × 39,90.
        assertEquals("R$ 399,00", text(detail, R.id.txt_total_detail));
        // The detail answers with the update message rather than adding a second line, which the
        // size check below confirms.
        assertEquals(cart.getString(R.string.success_carrinho_atualizado), buy(detail, -1, "25", null));
        returnTo(cart, detail);
        assertNoLaterResult(detail);

        List<CarrinhoCompraItem> lines = openLines(cart);
        assertEquals(1, lines.size());
        assertEquals(25, (int) lines.get(0).getQuantidade());
        assertEquals("25", cellText(cart, 0, R.id.txt_ammount_shopcart_items_cell));
        // 25 × 39,90 = 997,50, so the quantity was replaced, not added to the 10 already there (35
        // would give 1.396,50).
        assertEquals(money(cart, 25 * 39.90), text(cart, R.id.txt_total_shop_cart_items));
    }

    @Test
    public void deletingUnderAFilterRemovesTheLineShownThenDeleteAllEmptiesTheCart() throws Exception {
        MainActivity main = AppFlow.loginAndSync().get();
        addToCart(main, "1001001", ROW_NR1, "10", null);   // PNEU ..., 399,00
        addToCart(main, "1001002", ROW_NR1, "20", null);   // CAMARA ..., 250,00
        CarrinhoCompraItemActivity cart = openCart(main);

        // The row shown first under the filter is the second line of the cart.
        SearchView search = (SearchView) menu(cart).findItem(R.id.action_search_shop_cart_items).getActionView();
        // setQuery without submitting; the adapter filters on the text change, and the wait below
        // polls until one row is left.
        search.setQuery("camara", false);
        AppFlow.waitUntil("the filter", () -> adapter(cart).getItemCount() == 1);
        // Position 0 of the filtered adapter is 1001002, the cart's second line; deleting by that
        // position must not remove 1001001.
        click(cart, 0, R.id.btn_delete_shopcart_items_cell);
        confirm();
        assertEquals(cart.getString(R.string.shopcart_items_remove_one_success), AppFlow.snackbar(cart));

        List<CarrinhoCompraItem> lines = openLines(cart);
        assertEquals(1, lines.size());
        // Both the stored lines and the adapter's item list keep only 1001001.
        assertEquals(1001001, (int) lines.get(0).getProduto());
        assertEquals(1, adapter(cart).getItems().size());
        assertEquals(1001001, (int) adapter(cart).getItems().get(0).getProduto());
        // 399,00 is what remains: 10 × 39,90 of 1001001.
        assertEquals(money(cart, 399.0), text(cart, R.id.txt_total_shop_cart_items));

        // Delete-all is triggered through the toolbar menu and asks for confirmation with the same
        // kind of dialog.
        menu(cart).performIdentifierAction(R.id.action_delete_all_shop_cart_items, 0);
        confirm();
        assertEquals(cart.getString(R.string.shopcart_items_remove_success), AppFlow.snackbar(cart));
        returnTo(main, cart);
        assertTrue(shadowOf(cart).getResultIntent().getBooleanExtra("DELETE_PURCHASE", false));
        // It also carries the refresh asked for when the first line was deleted.
        assertTrue(shadowOf(cart).getResultIntent().getBooleanExtra("UPDATE_DATA", false));
        assertNoLaterResult(cart);
        assertEquals(0, openLines(main).size());
        assertEquals(View.GONE, main.findViewById(R.id.lay_bottom_main).getVisibility());
        assertEquals(money(main, 0), text(main, R.id.txt_total_main));
    }

    @Test
    public void paymentTermOfTheWholeCartChangesFromATotalOf1000() throws Exception {
        MainActivity main = AppFlow.loginAndSync().get();
        addToCart(main, "1001001", ROW_NR1, "20", null);   // 798,00
        addToCart(main, "1001002", ROW_NR1, "16", null);   // 200,00
        CarrinhoCompraItemActivity cart = openCart(main);
        Menu menu = menu(cart);

        // At 798,00 + 200,00 = 998,00, only the third term item is offered.
        assertTrue(menu.findItem(R.id.action_payment3_shop_cart_items).isVisible());
        assertFalse(menu.findItem(R.id.action_payment4_shop_cart_items).isVisible());
        assertFalse(menu.findItem(R.id.action_payment_change_price_shop_cart_items).isVisible());
        click(cart, 1, R.id.btn_plus_shopcart_items_cell);   // 1.010,50
        assertTrue(menu.findItem(R.id.action_payment4_shop_cart_items).isVisible());
        assertTrue(menu.findItem(R.id.action_payment_change_price_shop_cart_items).isVisible());

        // Change-price runs before the term item; afterwards the lines carry the NR 30/60/90
        // values 43,09 and 13,50 instead of the NR values they were added at.
        menu.performIdentifierAction(R.id.action_payment_change_price_shop_cart_items, 0);
        menu.performIdentifierAction(R.id.action_payment4_shop_cart_items, 0);
        assertEquals(cart.getString(R.string.shopcart_update_payment_success), AppFlow.snackbar(cart));

        List<CarrinhoCompraItem> lines = openLines(cart);
        assertEquals(4, (int) lines.get(0).getPrazo());
        assertEquals(4, (int) lines.get(1).getPrazo());
        assertEquals(43.09, lines.get(0).getValor(), 0.001);
        assertEquals(13.50, lines.get(1).getValor(), 0.001);
        assertEquals("PRAZO: 4", cellText(cart, 0, R.id.txt_payment_shopcart_items_cell));
        // 20 × 43,09 + 17 × 13,50 = 861,80 + 229,50 = 1.091,30.
        assertEquals(money(cart, 20 * 43.09 + 17 * 13.50), text(cart, R.id.txt_total_shop_cart_items));
        // The cart's result asks the main screen to refresh its data after the repricing.
        assertTrue(shadowOf(cart).getResultIntent().getBooleanExtra("UPDATE_DATA", false));
    }

    /** Opens the cart from the drawer as the main screen does with a total above zero. */
    private static CarrinhoCompraItemActivity openCart(MainActivity main) {
        // openFromDrawer returns the intent the drawer item starts; the cart is built from it and
        // run through create, start and resume.
        Intent intent = AppFlow.openFromDrawer(main, R.id.nav_shop_cart, CarrinhoCompraItemActivity.class);
        CarrinhoCompraItemActivity cart = Robolectric.buildActivity(CarrinhoCompraItemActivity.class, intent)
                .setup().get();
        // Lets whatever the cart posted while starting run before the caller reads the screen.
        shadowOf(Looper.getMainLooper()).idle();
        return cart;
    }

    private static Menu menu(CarrinhoCompraItemActivity cart) {
        // The cart's actions live on its own toolbar's menu, so items are found and triggered
        // there rather than through the activity's options menu.
        return ((Toolbar) cart.findViewById(R.id.toolbar_shopcart_items)).getMenu();
    }

    private static CarrinhoCompraItemAdapter adapter(CarrinhoCompraItemActivity cart) {
        return (CarrinhoCompraItemAdapter) list(cart).getAdapter();
    }

    private static RecyclerView list(CarrinhoCompraItemActivity cart) {
        return cart.findViewById(R.id.view_shop_cart_items);
    }

    private static View cell(CarrinhoCompraItemActivity cart, int position, int id) {
        // Scrolling and then giving the main looper 50 ms lets the RecyclerView lay the row out;
        // findViewHolderForAdapterPosition only finds attached holders, so this relies on the row
        // being on screen after the scroll.
        list(cart).scrollToPosition(position);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        return list(cart).findViewHolderForAdapterPosition(position).itemView.findViewById(id);
    }

    private static void click(CarrinhoCompraItemActivity cart, int position, int id) {
        cell(cart, position, id).performClick();
        // Runs whatever the click posted to the main looper before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String cellText(CarrinhoCompraItemActivity cart, int position, int id) {
        return ((TextView) cell(cart, position, id)).getText().toString();
    }

    /**
     * getCurrentTextColor gives the colour in force, which the test compares with
     * ContextCompat.getColor of a resource.
     */
    private static int valueColor(CarrinhoCompraItemActivity cart, int position) {
        return ((TextView) cell(cart, position, R.id.txt_value_shopcart_items_cell)).getCurrentTextColor();
    }

    /** Answers "Sim" on the confirmation dialog shown last. */
    private static void confirm() {
        // getLatestDialog returns the most recently shown dialog, which here is the confirmation
        // the delete button or menu item just opened.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
