/*
 * Drives the product detail screen through the real UI of a logged-in, synced main screen, then
 * checks what the main screen and the stored cart show afterwards. Each test starts from
 * AppFlow.loginAndSync and opens a detail with openDetail (search, then tap a row). It fills and
 * submits the detail with buy, and hands the detail's result back to the main screen with returnTo
 * before reading totals or the cart lines stored in the database. The helpers keep no state of
 * their own, but their order matters: openDetail before buy, and buy before returnTo.
 */
package br.com.jalmetra.euridessale;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import br.com.sollarix.model.CarrinhoCompraItem;
import br.com.sollarix.repository.DB;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.text.DecimalFormat;
import java.time.Duration;
import java.util.List;

/**
 * Adding a product to the open cart from its detail screen, opened from the main
 * screen's product list as a user does. Stub data (JALMETRA): 1001001 costs 39,90 (NR), stock
 * 240; 2002001 stock 48. Price rows: 0 NR/A VISTA (prazo 1), 1 NR/30 DIAS (prazo 2),
 * 4 TABELA 70/A VISTA (min 6), 8 TABELA 80/A VISTA (max 60).
 */
@RunWith(RobolectricTestRunner.class)
public class AddToCartTest {

    /**
     * Adapter positions in the detail screen's price list (view_prices), tapped by buy; the class
     * comment gives what sits at each position.
     */
    static final int ROW_NR1 = 0;
    static final int ROW_NR2 = 1;
    static final int ROW_701 = 4;
    static final int ROW_801 = 8;

    /** A phone creates the manifest's providers at start, Robolectric does not; Picasso needs its own. */
    @Before
    public void startProviders() {
        AppFlow.startPicasso();
    }

    /**
     * The bottom bar stays hidden while the cart is empty and appears once a line exists: 10 units
     * at 39,90 give 399,00, shown both in that bar and beside the drawer's cart item.
     */
    @Test
    public void addedProductShowsInTheMainScreenTotals() throws Exception {
        MainActivity main = AppFlow.loginAndSync().get();
        assertEquals(View.GONE, main.findViewById(R.id.lay_bottom_main).getVisibility());

        DetalheProdutoActivity detail = openDetail(main, "1001001");
        assertEquals("Produto adicionado ao carrinho", buy(detail, ROW_NR1, "10", null));
        returnTo(main, detail);
        assertNoLaterResult(detail);

        assertEquals(View.VISIBLE, main.findViewById(R.id.lay_bottom_main).getVisibility());
        assertEquals(money(main, 399.0), text(main, R.id.txt_total_main));
        assertEquals(money(main, 399.0), drawerTotal(main));
    }

    /**
     * Each rejected attempt leaves the cart empty. The min, max and stock checks also reset the
     * quantity field to the limit: 3 under a minimum of 6 becomes 6, 100 over a maximum of 60
     * becomes 60, and 55 over a stock of 48 becomes 48.
     */
    @Test
    public void eachCheckStopsTheSaleWithItsMessage() throws Exception {
        MainActivity main = AppFlow.loginAndSync().get();
        DetalheProdutoActivity detail = openDetail(main, "1001001");

        assertEquals(main.getString(R.string.quantidade_minima_requerida), buy(detail, ROW_701, "3", null));
        assertEquals("6", text(detail, R.id.edit_ammount_detail));
        assertEquals(main.getString(R.string.quantidade_maxima_ultrapassada), buy(detail, ROW_801, "100", null));
        assertEquals("60", text(detail, R.id.edit_ammount_detail));
        // A typed value of 0 is refused. The next call passes -1, so no row is tapped and ROW_NR1
        // stays selected; the value 100 is then checked against that row and refused.
        assertEquals(main.getString(R.string.zero_value_error), buy(detail, ROW_NR1, "1", "0"));
        assertEquals(main.getString(R.string.limit_hit_error), buy(detail, -1, "1", "100"));
        assertEquals(0, openLines(main).size());

        // With ROW_NR1 still selected and the value typed back to the list price, the sale goes
        // through, leaving the one line the later count expects.
        assertEquals("Produto adicionado ao carrinho", buy(detail, -1, "1", "39.90"));
        returnTo(main, detail);

        detail = openDetail(main, "2002001");
        assertEquals(main.getString(R.string.quantidade_ultrapassou_estoque), buy(detail, ROW_801, "55", null));
        assertEquals("48", text(detail, R.id.edit_ammount_detail));
        // The cart already holds a line with term 1 from ROW_NR1, so a row with term 2 is refused
        // with the message formatted with 1, and the line count stays 1.
        assertEquals(String.format(main.getString(R.string.prazo_diferentes), 1), buy(detail, ROW_NR2, "1", null));
        assertEquals(1, openLines(main).size());
    }

    /**
     * Buying the same product on the same price row twice adds the quantities (2 + 3 = 5) into one
     * cart line instead of a second one.
     */
    @Test
    public void sameProductTableAndTermGoesToTheSameLine() throws Exception {
        MainActivity main = AppFlow.loginAndSync().get();
        addToCart(main, "1001001", ROW_NR1, "2", null);
        addToCart(main, "1001001", ROW_NR1, "3", null);

        List<CarrinhoCompraItem> lines = openLines(main);
        assertEquals(1, lines.size());
        assertEquals(5, (int) lines.get(0).getQuantidade());

        // Another table of the same product and term is a line of its own.
        addToCart(main, "1001001", ROW_701, "6", null);
        assertEquals(2, openLines(main).size());
    }

    // ---- helpers, also used by OpenCartTest ----

    /** Searches the product on the main screen and taps its row, as a user opens the detail. */
    static DetalheProdutoActivity openDetail(MainActivity main, String produto) {
        Toolbar toolbar = main.findViewById(R.id.toolbar_main);
        SearchView searchView = (SearchView) toolbar.getMenu().findItem(R.id.action_search).getActionView();
        searchView.setQuery(produto, true);
        tapRow(main.findViewById(R.id.view_data), 0);
        Intent intent = AppFlow.nextStarted(main, DetalheProdutoActivity.class);
        return Robolectric.buildActivity(DetalheProdutoActivity.class, intent).setup().get();
    }

    /**
     * Taps a price row (unless row < 0), types the quantity and, if given, the value, taps buy and
     * returns the message shown.
     */
    static String buy(DetalheProdutoActivity detail, int row, String quantidade, String valor) {
        if (row >= 0) {
            tapRow(detail.findViewById(R.id.view_prices), row);
        }
        ((EditText) detail.findViewById(R.id.edit_ammount_detail)).setText(quantidade);
        if (valor != null) {
            ((EditText) detail.findViewById(R.id.edit_value_detail)).setText(valor);
        }
        detail.findViewById(R.id.btn_buy).performClick();
        return AppFlow.snackbar(detail);
    }

    /** Waits until a screen closes itself and hands its result to the screen that started it. */
    static void returnTo(Activity caller, Activity screen) {
        AppFlow.waitUntil("the screen to close", screen::isFinishing);
        shadowOf(caller).receiveResult(screen.getIntent(), shadowOf(screen).getResultCode(),
                shadowOf(screen).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The screen's closing timer ran once: after it closed, no result is set again. */
    static void assertNoLaterResult(Activity screen) throws InterruptedException {
        // RESULT_CANCELED is set first as a marker: if the timer fired again during the sleep and
        // set a result, the code read back would differ.
        screen.setResult(Activity.RESULT_CANCELED);
        // Sleeps in real time for twice the app's timer interval, read from resources and taken as
        // milliseconds, so a repeating timer would get at least one more turn.
        Thread.sleep(2 * Integer.parseInt(screen.getString(R.string.timer_interval)));
        assertEquals(Activity.RESULT_CANCELED, shadowOf(screen).getResultCode());
    }

    /**
     * Fails the test unless the sale succeeds, then returns the result so the next openDetail
     * starts from an updated main screen.
     */
    static void addToCart(MainActivity main, String produto, int row, String quantidade, String valor) {
        DetalheProdutoActivity detail = openDetail(main, produto);
        assertEquals("Produto adicionado ao carrinho", buy(detail, row, quantidade, valor));
        returnTo(main, detail);
    }

    /**
     * Reads through a fresh DB opened on the activity and closed before returning, so counts
     * reflect what was stored, not what any screen shows.
     */
    static List<CarrinhoCompraItem> openLines(Activity activity) {
        DB db = new DB(activity);
        List<CarrinhoCompraItem> lines = db.getShopCartItems().list(null);
        db.close();
        return lines;
    }

    /** Taps a list row as a finger does: down and up in the row's middle. */
    static void tapRow(RecyclerView list, int position) {
        // Scrolling and then letting the looper run 50 ms makes the RecyclerView bind the row;
        // findViewHolderForAdapterPosition gives no holder for a row that is not laid out.
        list.scrollToPosition(position);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        View row = list.findViewHolderForAdapterPosition(position).itemView;
        // The tap lands in the row's centre in the list's coordinates; a row at top 120 with
        // height 80 is tapped at y 160.
        float x = row.getLeft() + row.getWidth() / 2f;
        float y = row.getTop() + row.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        // The up event follows the down by 50 ms, well under the long-press timeout, so it counts
        // as a tap; the final idle runs the click the touch posts.
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The cart total the drawer shows beside its cart item. */
    static String drawerTotal(MainActivity main) {
        android.support.design.widget.NavigationView nav = main.findViewById(R.id.nav_bar_view);
        // The total lives in the cart item's action view, not in the menu item's title.
        View actionView = nav.getMenu().findItem(R.id.nav_shop_cart).getActionView();
        return ((TextView) actionView.findViewById(R.id.txt_total_shopcart_drawer)).getText().toString();
    }

    /**
     * Uses the app's own currency pattern, so the expected text matches the screen without
     * hard-coding separators or the currency sign.
     */
    static String money(Activity activity, double value) {
        return new DecimalFormat(activity.getString(R.string.currency_format)).format(value);
    }
}
