/*
 * Exercises the list of closed and sent carts, reached from the drawer once the current cart has
 * been closed. Data comes from FinishPurchaseTest's helpers, and the list is read through the
 * adapter's filtered carts by tokens. The test widens the date range with pickStartDate, filters
 * by customer with the toolbar search, then opens one cart's items and reopens it. Results are
 * passed back by hand with deliver, first from the items screen to the list, then from the list to
 * the main screen, so the main screen ends up on the reopened cart.
 */
package br.com.jalmetra.euridessale;

import static br.com.jalmetra.euridessale.FinishPurchaseTest.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.CalendarView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import br.com.sollarix.adapter.CarrinhoCompraMestreAdapter;
import br.com.sollarix.model.CarrinhoCompraMestre;
import br.com.sollarix.model.ViewCliente;
import br.com.sollarix.repository.DB;

/**
 * The carts list, opened from the main screen while the cart is empty: today's or a date range's
 * closed and sent carts, filtered by customer, opened, and a closed one reopened.
 */
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(qualifiers = FinishPurchaseTest.PHONE)
public class CartListTest {

    /** The cart of stubs/data.json sent three days before the day the server started. */
    private static final String SENT = "5F0C2A9E7B4D41C8A3E6D2B1F0A9C8E7";

    @Test
    public void cartListShowsFindsOpensAndReopensCarts() throws Exception {
        // The token of the cart just closed is what the list must show for today.
        MainActivity main = mainWithData();
        closeCart(main);
        String token = closedCart(new DB(main)).getToken();

        Intent listIntent = AppFlow.openFromDrawer(main, R.id.nav_shop_cart, CarrinhoCompraActivity.class);
        CarrinhoCompraActivity list = start(CarrinhoCompraActivity.class, listIntent);
        RecyclerView view = list.findViewById(R.id.view_shop_cart);
        List<String> today = tokens(view);
        // SENT is dated three days back, so today's range holds the new cart and leaves SENT out.
        assertTrue(today.contains(token));
        assertFalse(today.contains(SENT));
        // The footer must equal the sum of the filtered carts' totals, formatted with the app's
        // currency pattern.
        double total = 0;
        for (CarrinhoCompraMestre cart : ((CarrinhoCompraMestreAdapter) view.getAdapter()).getFiltered()) {
            total += cart.getTotal();
        }
        assertEquals(new DecimalFormat(list.getString(R.string.currency_format)).format(total),
                text(list, R.id.txt_total_shopcart_list));

        // A start ten days back covers SENT's date, three days back, so both carts show.
        pickStartDate(list, -10);
        assertTrue(tokens(view).contains(token));
        assertTrue(tokens(view).contains(SENT));

        Toolbar toolbar = list.findViewById(R.id.toolbar_shopcart);
        ((SearchView) toolbar.getMenu().findItem(R.id.action_search_shop_cart_master).getActionView())
                .setQuery("campinense", false);
        AppFlow.waitUntil("the customer filter", () -> !tokens(view).contains(SENT));
        assertTrue(tokens(view).contains(token));

        // The row is found by token, since filtering can move positions.
        tapRow(view, tokens(view).indexOf(token));
        Intent itemsIntent = AppFlow.nextStarted(list, CarrinhoCompraItemActivity.class);
        assertEquals(token, itemsIntent.getStringExtra("TOKEN"));
        assertEquals(CAMPINENSE, ((ViewCliente) itemsIntent.getSerializableExtra("CUSTOMER")).getCpfcnpj());
        CarrinhoCompraItemActivity items = start(CarrinhoCompraItemActivity.class, itemsIntent);
        View finish = items.findViewById(R.id.btn_finalize_purchase);
        // A closed cart opens with finishing disabled and its single line listed.
        assertFalse(finish.isEnabled());
        assertEquals(1, ((RecyclerView) items.findViewById(R.id.view_shop_cart_items)).getAdapter().getItemCount());

        Toolbar itemsToolbar = items.findViewById(R.id.toolbar_shopcart_items);
        // Reopening enables finishing and puts the cart's one line back in the open-cart table
        // read through DB.
        assertTrue(itemsToolbar.getMenu().findItem(R.id.action_open_shop_cart_items).isVisible());
        itemsToolbar.getMenu().performIdentifierAction(R.id.action_open_shop_cart_items, 0);
        assertEquals(items.getString(R.string.shopcart_opened), AppFlow.snackbar(items));
        assertTrue(finish.isEnabled());
        assertEquals(1, new DB(items).getShopCartItems().list(null).size());
        // A new term for the reopened cart: both flags go back through the list.
        itemsToolbar.getMenu().performIdentifierAction(R.id.action_payment3_shop_cart_items, 0);
        assertEquals(items.getString(R.string.shopcart_update_payment_success), AppFlow.snackbar(items));

        // Back closes the items screen. deliver passes its result to the list, whose own result
        // must then carry both flags for the main screen.
        items.onBackPressed();
        deliver(list, itemsIntent, items);
        for (String flag : new String[]{"OPEN_SHOPCART", "UPDATE_DATA"}) {
            assertTrue(flag, shadowOf(list).getResultIntent().getBooleanExtra(flag, false));
        }
        // Once the list's result reaches the main screen, it shows the bottom bar and the reopened
        // cart's customer as the toolbar subtitle.
        deliver(main, listIntent, list);
        assertEquals(View.VISIBLE, main.findViewById(R.id.lay_bottom_main).getVisibility());
        assertEquals("BICICLETARIA CAMPINENSE LTDA",
                String.valueOf(((Toolbar) main.findViewById(R.id.toolbar_main)).getSubtitle()));
    }

    private static List<String> tokens(RecyclerView view) {
        List<String> tokens = new ArrayList<>();
        for (CarrinhoCompraMestre cart : ((CarrinhoCompraMestreAdapter) view.getAdapter()).getFiltered()) {
            tokens.add(cart.getToken());
        }
        return tokens;
    }

    /**
     * Opens the date menu, picks a start day relative to today on the first calendar (as a tap on
     * a day does, through the calendar's listener) and presses OK; the end stays today.
     */
    private static void pickStartDate(CarrinhoCompraActivity list, int days) throws Exception {
        // Calling the listener stored in the calendar's delegate, found by reflection, sends the
        // dialog the same callback a tap on a day sends; setDate also moves the calendar to that
        // day.
        Toolbar toolbar = list.findViewById(R.id.toolbar_shopcart);
        toolbar.getMenu().performIdentifierAction(R.id.action_date_shop_cart_master, 0);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        CalendarView calendar = dialog.findViewById(R.id.calendar_data_inicial);
        // days is added to today's date, so -10 is ten days before today.
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_MONTH, days);
        calendar.setDate(day.getTimeInMillis());
        Object delegate = field(CalendarView.class, "mDelegate").get(calendar);
        Class<?> type = delegate.getClass();
        // Walks up from the delegate's concrete class until one declares mOnDateChangeListener,
        // matched through the text of its field list.
        while (!Arrays.asList(type.getDeclaredFields()).toString().contains("mOnDateChangeListener")) {
            type = type.getSuperclass();
        }
        ((CalendarView.OnDateChangeListener) field(type, "mOnDateChangeListener").get(delegate))
                .onSelectedDayChange(calendar, day.get(Calendar.YEAR), day.get(Calendar.MONTH),
                        day.get(Calendar.DAY_OF_MONTH));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling lets the list reload for the new range before the caller reads it.
        ShadowLooper.idleMainLooper();
    }

    private static Field field(Class<?> type, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        // setAccessible opens the framework's private field for reading.
        field.setAccessible(true);
        return field;
    }
}
