/*
 * Robolectric tests of closing a sale, from cart checks through the payment screen to SQLite, plus
 * static helpers that CartListTest and CartReportTest also use. Robolectric only records started
 * intents, so each helper builds the next screen from nextStarted's intent. deliver then waits for
 * that screen to finish and hands its result to the caller by hand. Calls must therefore follow
 * the app's order: choose a customer, buy, open the cart, finish, pick a payment form, close. The
 * cart, the closed cart and the current customer live in SQLite through DB and in the app's
 * Config, and they carry over between helper calls in one test.
 */
package br.com.jalmetra.euridessale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.support.design.widget.NavigationView;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.MotionEvent;
import android.view.SubMenu;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.text.DecimalFormat;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Predicate;

import br.com.sollarix.adapter.ClienteAdapter;
import br.com.sollarix.adapter.FormaPagamentoAdapter;
import br.com.sollarix.adapter.PrecoAdapter;
import br.com.sollarix.adapter.ProdutoAdapter;
import br.com.sollarix.model.CarrinhoCompraMestre;
import br.com.sollarix.model.EmpresaHelper;
import br.com.sollarix.model.TotalCarrinhoCompra;
import br.com.sollarix.model.ViewCliente;
import br.com.sollarix.repository.DB;

/**
 * Finishing a purchase: the cart screen's checks, then the payment screen as the cart starts it,
 * down to the closed cart in SQLite and the main screen without a customer.
 */
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(qualifiers = FinishPurchaseTest.PHONE)
public class FinishPurchaseTest {

    /** A common phone screen; Robolectric's default (320x470 dp) leaves the payment list no room. */
    static final String PHONE = "w360dp-h760dp";

    /**
     * The customer's CNPJ and the product ids that the synced data holds and the tests buy.
     */
    static final String CAMPINENSE = "44555666000181";
    static final int PNEU = 1001001;
    static final int PNEU_MOTO = 2002001;

    @Test
    public void finishPurchaseClosesTheCartAndClearsTheCustomer() throws Exception {
        MainActivity main = mainWithData();
        CarrinhoCompraItemActivity items = checkout(main);
        Intent formIntent = AppFlow.nextStarted(items, FormaPagamentoActivity.class);
        TotalCarrinhoCompra total = (TotalCarrinhoCompra) formIntent.getSerializableExtra("TOTAL_PURCHASE");
        // 25 units at 43.09 give the 1077.25 stored below. The intent also carries the maximum
        // number of payments and the customer chosen in checkout.
        assertEquals(25 * 43.09, total.getTotal(), 0.001);
        assertEquals(4, formIntent.getIntExtra("MAX_PAYMENT", 0));
        assertEquals(CAMPINENSE, ((ViewCliente) formIntent.getSerializableExtra("CUSTOMER")).getCpfcnpj());

        FormaPagamentoActivity form = start(FormaPagamentoActivity.class, formIntent);
        // BOLETO starts at 3 instalments, "30/60/90/BL". Minus goes to 2, "30/60/BL", and two
        // pluses end at 3 again, so 3 is the limit here.
        pickForm(form, "BOLETO");
        assertEquals("3", text(form, R.id.txt_ammount_portion_shopcart_payment_form));
        assertEquals("30/60/90/BL", text(form, R.id.txt_payment_shopcart_payment_form));
        form.findViewById(R.id.btn_minus_shopcart_payment_form).performClick();
        assertEquals("30/60/BL", text(form, R.id.txt_payment_shopcart_payment_form));
        form.findViewById(R.id.btn_plus_shopcart_payment_form).performClick();
        form.findViewById(R.id.btn_plus_shopcart_payment_form).performClick();
        assertEquals("3", text(form, R.id.txt_ammount_portion_shopcart_payment_form));
        ((EditText) form.findViewById(R.id.edit_payment_avg_payment_form)).setText("30-60-90");

        // The stored payment is "30/60/90/BL", the instalment text, although the average field was
        // typed with dashes.
        form.findViewById(R.id.btn_close_purchase).performClick();
        assertEquals(form.getString(R.string.shopcart_close_success), AppFlow.snackbar(form));
        // A closed cart cannot be closed again while the screen waits to finish.
        assertFalse(form.findViewById(R.id.btn_close_purchase).isEnabled());
        DB db = new DB(form);
        // Closing empties the cart items and leaves exactly one cart with status FECHADO, carrying
        // the customer and the total.
        assertTrue(db.getShopCartItems().list(null).isEmpty());
        CarrinhoCompraMestre closed = closedCart(db);
        assertEquals(CAMPINENSE, closed.getCpfcnpj());
        assertEquals("30/60/90/BL", closed.getPagamento());
        assertEquals(1077.25, closed.getTotal(), 0.001);

        // Results travel back one screen at a time: payment to cart, where CLOSE_PURCHASE is set,
        // then cart to main.
        deliver(items, formIntent, form);
        AddToCartTest.assertNoLaterResult(form);
        assertTrue(shadowOf(items).getResultIntent().getBooleanExtra("CLOSE_PURCHASE", false));
        deliver(main, items.getIntent(), items);
        assertEquals("", String.valueOf(((Toolbar) main.findViewById(R.id.toolbar_main)).getSubtitle()));
        // The app's own Config class in this package. The Robolectric annotation on the class is
        // spelled out in full so that this name does not clash with it.
        assertNull(new Config(main).getCustomer());
    }

    @Test
    public void cartChecksGuardThePaymentScreen() throws Exception {
        MainActivity main = mainWithData();
        // The customer is chosen from the drawer's list; then 60 PNEU are bought from table 80 at
        // term 1.
        chooseCustomer(main, AppFlow.openFromDrawer(main, R.id.nav_customers, ClienteActivity.class), CAMPINENSE);
        buy(main, PNEU, 80, 1, 60, null);
        CarrinhoCompraItemActivity items = openCart(main);
        items.findViewById(R.id.btn_finalize_purchase).performClick();
        // Table 80 alone: the promotions do not close.
        assertEquals(items.getString(R.string.error_double_sale), AppFlow.snackbar(items));
        assertNotStarted(items, FormaPagamentoActivity.class);

        // Switching store before the next purchase puts a second store into the cart.
        chooseStore(main, "CAMPINA");
        // Typing 140 as the value puts the line below its base price.
        buy(main, PNEU_MOTO, 0, 1, 15, "140");
        items = openCart(main);
        items.findViewById(R.id.btn_finalize_purchase).performClick();
        // Below the base price, which is checked before the promotions.
        assertEquals(items.getString(R.string.error_insuficient_salt), AppFlow.snackbar(items));
        assertNotStarted(items, FormaPagamentoActivity.class);

        // Buying the same line again at the list price replaces its value.
        buy(main, PNEU_MOTO, 0, 1, 1, null);
        items = openCart(main);
        Toolbar toolbar = items.findViewById(R.id.toolbar_shopcart_items);
        ((SearchView) toolbar.getMenu().findItem(R.id.action_search_shop_cart_items).getActionView())
                .setQuery("MOTO", false);
        RecyclerView view = items.findViewById(R.id.view_shop_cart_items);
        AppFlow.waitUntil("the search filter", () -> view.getAdapter().getItemCount() == 1);
        items.findViewById(R.id.btn_finalize_purchase).performClick();
        Intent formIntent = AppFlow.nextStarted(items, FormaPagamentoActivity.class);
        // Every store of the cart goes to the payment screen, not only the rows shown.
        Set<String> stores = new HashSet<>();
        // ENTERPRISES arrives as a Serializable, so this cast is unchecked.
        for (EmpresaHelper store : (List<EmpresaHelper>) formIntent.getSerializableExtra("ENTERPRISES")) {
            stores.add(store.getEnterprise());
        }
        assertEquals(new HashSet<>(Arrays.asList("JALMETRA", "CAMPINA")), stores);

        // A payment screen that answers RESULT_OK without data leaves the cart screen as it was.
        shadowOf(items).receiveResult(formIntent, Activity.RESULT_OK, null);
        assertFalse(items.isFinishing());
    }

    @Test
    public void paymentFormChecksRunInOrder() throws Exception {
        MainActivity main = mainWithData();
        // No customer is chosen here, so the close button reaches the missing-customer check
        // below.
        buy(main, PNEU, 0, 4, 25, null);
        CarrinhoCompraItemActivity items = openCart(main);
        items.findViewById(R.id.btn_finalize_purchase).performClick();
        FormaPagamentoActivity form = start(FormaPagamentoActivity.class,
                AppFlow.nextStarted(items, FormaPagamentoActivity.class));
        View close = form.findViewById(R.id.btn_close_purchase);

        // Each form is checked when it is picked: TRANSFERENCIA needs a manager and CHEQUE's
        // minimum is not met, and both disable close; BOLETO enables it again.
        pickForm(form, "TRANSFERENCIA");
        assertEquals(form.getString(R.string.forma_pagamento_gerente_requerido), AppFlow.snackbar(form));
        assertFalse(close.isEnabled());
        pickForm(form, "CHEQUE");
        // 1077.25 in three instalments is below CHEQUE's minimum of 500.
        assertEquals(String.format(form.getString(R.string.order_min_payment_form),
                new DecimalFormat("#,##0.00").format(500)), AppFlow.snackbar(form));
        assertFalse(close.isEnabled());
        pickForm(form, "BOLETO");
        assertTrue(close.isEnabled());

        EditText average = form.findViewById(R.id.edit_payment_avg_payment_form);
        // With a mean term above 60 and no customer, the missing-customer message wins, so the
        // customer is checked before the term.
        average.setText("30/60/95");
        close.performClick();
        assertEquals(form.getString(R.string.none_selected_customer), AppFlow.snackbar(form));

        // The customer can also be chosen from the payment screen. Its list is started from the
        // form, and the choice is delivered back to the form.
        form.findViewById(R.id.btn_customer_shopcart_payment_form).performClick();
        chooseCustomer(form, AppFlow.nextStarted(form, ClienteActivity.class), CAMPINENSE);
        assertEquals(CAMPINENSE, text(form, R.id.txt_customer_code_shopcart_payment_form));
        // The mean term of 30/60/95 is 62, of 30/60/92 is 61 (60.67 rounded): both above 60.
        for (String schedule : new String[]{"30/60/95", "30/60/92"}) {
            average.setText(schedule);
            close.performClick();
            assertEquals(form.getString(R.string.error_payment_out_avg), AppFlow.snackbar(form));
        }

        // The open cart went away meanwhile: closing finds nothing, says so and stays.
        average.setText("30/60/90");
        new DB(form).getShopCart().deleteAll();
        close.performClick();
        assertEquals(form.getString(R.string.shopcart_close_error), AppFlow.snackbar(form));
        assertTrue(close.isEnabled());
        // Waits for twice the closing timer's interval, read from a string resource as
        // milliseconds, then runs the main looper. A scheduled close would have fired by then.
        Thread.sleep(2 * Integer.parseInt(form.getString(R.string.timer_interval)));
        ShadowLooper.idleMainLooper();
        assertFalse(form.isFinishing());
        assertNull(shadowOf(form).getResultIntent());
    }

    // Helpers, also used by CartListTest and CartReportTest.

    /** Logs in, syncs, and hands the sync result back to the main screen, as the app does. */
    static MainActivity mainWithData() throws Exception {
        // Android creates the manifest's providers when the process starts; Robolectric only on
        // first use, and Picasso.get() needs its provider's context.
        AppFlow.startPicasso();
        MainActivity main = AppFlow.loginAndSync().get();
        // Hands back an OK result with an empty intent, as the sync screen would, and idles so
        // main handles it.
        shadowOf(main).receiveResult(new Intent(main, SyncActivity.class), Activity.RESULT_OK, new Intent());
        ShadowLooper.idleMainLooper();
        return main;
    }

    static <T extends Activity> T start(Class<T> type, Intent intent) {
        // setup() runs the activity through create, start and resume; idling then runs the work it
        // posted.
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        ShadowLooper.idleMainLooper();
        return activity;
    }

    /** Waits until the activity finishes, then hands its result to the caller that started it. */
    static void deliver(Activity caller, Intent started, Activity callee) {
        AppFlow.waitUntil(callee.getClass().getSimpleName() + " to finish", callee::isFinishing);
        shadowOf(caller).receiveResult(started, shadowOf(callee).getResultCode(), shadowOf(callee).getResultIntent());
        // Idling lets the caller act on the result before the test goes on.
        ShadowLooper.idleMainLooper();
    }

    static CarrinhoCompraItemActivity openCart(MainActivity main) {
        // The cart is opened from the drawer's shop-cart item and built from the recorded intent.
        return start(CarrinhoCompraItemActivity.class,
                AppFlow.openFromDrawer(main, R.id.nav_shop_cart, CarrinhoCompraItemActivity.class));
    }

    /** Chooses CAMPINENSE, buys 25 PNEU at 30/60/90 days, opens the cart and taps finish. */
    static CarrinhoCompraItemActivity checkout(MainActivity main) {
        chooseCustomer(main, AppFlow.openFromDrawer(main, R.id.nav_customers, ClienteActivity.class), CAMPINENSE);
        // Band 0, term 4, 25 units. Every caller relies on the 1077.25 total this gives.
        buy(main, PNEU, 0, 4, 25, null);
        CarrinhoCompraItemActivity items = openCart(main);
        items.findViewById(R.id.btn_finalize_purchase).performClick();
        return items;
    }

    /** Closes that cart by BOLETO, as a user does. */
    static void closeCart(MainActivity main) {
        CarrinhoCompraItemActivity items = checkout(main);
        Intent formIntent = AppFlow.nextStarted(items, FormaPagamentoActivity.class);
        FormaPagamentoActivity form = start(FormaPagamentoActivity.class, formIntent);
        pickForm(form, "BOLETO");
        form.findViewById(R.id.btn_close_purchase).performClick();
        // Both results are delivered, so main ends with the cart closed and no customer.
        deliver(items, formIntent, form);
        deliver(main, items.getIntent(), items);
    }

    /** Picks the store in the drawer's store submenu. */
    static void chooseStore(MainActivity main, String store) {
        NavigationView nav = main.findViewById(R.id.nav_bar_view);
        // Takes drawer menu item 8 as the store submenu. If no title matches, nothing is selected
        // and no failure is raised.
        SubMenu stores = nav.getMenu().getItem(8).getSubMenu();
        for (int i = 0; i < stores.size(); i++) {
            if (store.equals(stores.getItem(i).getTitle().toString())) {
                main.onNavigationItemSelected(stores.getItem(i));
            }
        }
        ShadowLooper.idleMainLooper();
    }

    /** The one closed (not yet sent) cart in SQLite, or null. */
    static CarrinhoCompraMestre closedCart(DB db) {
        CarrinhoCompraMestre found = null;
        // The date range is wide enough to cover every cart; the assertNull fails if two carts are
        // closed.
        for (CarrinhoCompraMestre cart : db.getShopCartMaster().list("2000-01-01", "2999-12-31")) {
            if (cart.getStatus().equals("FECHADO")) {
                assertNull("more than one closed cart", found);
                found = cart;
            }
        }
        return found;
    }

    /** Taps the customer row on the customer list the caller started, and returns the choice. */
    static void chooseCustomer(Activity caller, Intent started, String cpfcnpj) {
        ClienteActivity list = start(ClienteActivity.class, started);
        RecyclerView view = list.findViewById(R.id.view_customer_list);
        // The index comes from the filtered list so that it matches the rows on screen. A customer
        // that is not found gives -1, which tapRow rejects.
        tapRow(view, indexOf(((ClienteAdapter) view.getAdapter()).getFiltered(), c -> c.getCpfcnpj().equals(cpfcnpj)));
        deliver(caller, started, list);
    }

    /**
     * Opens the product from the main list, taps the price of the table band (0 = NR, 50, ... 90)
     * and term, types the quantity (and value, when given) and taps buy.
     */
    static void buy(MainActivity main, int product, int band, int prazo, int quantity, String value) {
        RecyclerView list = main.findViewById(R.id.view_data);
        // Finds the product in the main list and opens its detail screen.
        tapRow(list, indexOf(((ProdutoAdapter) list.getAdapter()).getFiltered(), p -> p.getId() == product));
        Intent intent = AppFlow.nextStarted(main, DetalheProdutoActivity.class);
        DetalheProdutoActivity detail = start(DetalheProdutoActivity.class, intent);
        RecyclerView prices = detail.findViewById(R.id.view_prices);
        // The table band comes from the table id: ids below 5000000 give band 0, others the id
        // divided by 100000. For example, 8012345 gives 80. A price must match both band and term.
        tapRow(prices, indexOf(((PrecoAdapter) prices.getAdapter()).getPrices(), p -> p.getPrazo() == prazo
                && (p.getTabelaId() < 5000000 ? 0 : p.getTabelaId() / 100000) == band));
        ((EditText) detail.findViewById(R.id.edit_ammount_detail)).setText(String.valueOf(quantity));
        // With no value given, the field keeps the price that was tapped.
        if (value != null) ((EditText) detail.findViewById(R.id.edit_value_detail)).setText(value);
        detail.findViewById(R.id.btn_buy).performClick();
        deliver(main, intent, detail);
    }

    static void pickForm(FormaPagamentoActivity form, String name) {
        RecyclerView view = form.findViewById(R.id.view_payments_shopcart_payment_form);
        // Picks the payment form by its name.
        tapRow(view, indexOf(((FormaPagamentoAdapter) view.getAdapter()).getPaymentForms(),
                f -> f.getNome().equals(name)));
    }

    static <T> int indexOf(List<T> rows, Predicate<T> wanted) {
        for (int i = 0; i < rows.size(); i++) {
            // Returns the first match, or -1 when none matches, including for an empty list.
            if (wanted.test(rows.get(i))) return i;
        }
        return -1;
    }

    /** A single tap in the middle of the row, as a finger does. */
    static void tapRow(RecyclerView view, int position) {
        assertTrue("no such row", position >= 0);
        // Scrolling and idling make sure the row has a view holder; without this,
        // findViewHolderForAdapterPosition can return null for rows off screen.
        view.scrollToPosition(position);
        ShadowLooper.idleMainLooper();
        View row = view.findViewHolderForAdapterPosition(position).itemView;
        // The row's left and top are relative to the RecyclerView, so the centre is in the
        // coordinates that dispatchTouchEvent expects.
        float x = row.getLeft() + row.getWidth() / 2f;
        float y = row.getTop() + row.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        // Down and up 20 ms apart with the same down time make a short tap rather than a long
        // press.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 20, MotionEvent.ACTION_UP, x, y, 0));
        ShadowLooper.idleMainLooper();
    }

    /** Fails if the screen was started (Robolectric keeps one queue of started screens). */
    static void assertNotStarted(Activity activity, Class<?> screen) {
        // Drains the whole queue, so intents started before the call are consumed as well and a
        // later nextStarted will not see them. Intents without a component never fail the check.
        for (Intent next; (next = shadowOf(activity).getNextStartedActivity()) != null; ) {
            assertFalse(screen.getSimpleName() + " started", next.getComponent() != null
                    && next.getComponent().getClassName().equals(screen.getName()));
        }
    }

    static String text(Activity activity, int id) {
        // Casts to TextView, so it also reads EditText fields, which extend TextView.
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

}
