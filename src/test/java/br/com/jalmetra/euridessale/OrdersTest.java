/*
 * Exercises the order list and order items screens, plus the failure paths shared by the three
 * online screens, in pt-BR so amounts read as 1.337,20. Tests move through the app as a user
 * would: the drawer opens a screen and waitAdapter waits for the list's next adapter. The toolbar
 * menu drives searches and the date-range dialog, and tapRow sends real touch events so the list's
 * gesture listener starts the next screen, whose intent AppFlow.nextStarted hands back. The
 * package-level helpers are shared with FaltasTest and CommissionsTest, and they pick toolbar and
 * list ids from the activity's type.
 */
package br.com.jalmetra.euridessale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.os.SystemClock;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CalendarView;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import br.com.sollarix.adapter.PedidoAdapter;
import br.com.sollarix.adapter.PedidoItemAdapter;
import br.com.sollarix.model.ViewPedido;


import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

/**
 * Orders (nav_orders) and their items; the server errors and the missing connection of the three
 * online screens. In pt-BR: the app formats money ("R$ #,##0.00") in the device's locale.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "pt-rBR")
public class OrdersTest {

    private static final String REAL_SPINNER = "robolectric.useRealSpinnerSelection";

    /** Spinner.setSelection reports the choice after layout, as on a phone, not at once. */
    @BeforeClass
    public static void realSpinnerSelection() {
        System.setProperty(REAL_SPINNER, "true");
    }

    @AfterClass
    public static void defaultSpinnerSelection() {
        // Cleared so test classes that run later in the same JVM get Robolectric's default spinner
        // behaviour.
        System.clearProperty(REAL_SPINNER);
    }

    @Test
    public void ordersOfTodayAndOfARangeWithSearchAndTotals() throws Exception {
        MainActivity main = AppFlow.main(AppFlow.login()).get();
        PedidoActivity orders = open(main, R.id.nav_orders, PedidoActivity.class);
        RecyclerView list = orders.findViewById(R.id.view_order_list);
        TextView total = orders.findViewById(R.id.txt_total_comission_order_list);

        // On opening, the list shows today's orders, and only 50001 is dated today.
        PedidoAdapter today = waitAdapter(list, null);
        assertEquals("[50001]", ids(today.getFiltered()));
        // 40,12 is 3 % of 1.337,20 (40,116), rounded.
        assertEquals("TOTAL: 1.337,20 | COMISSÃO: 40,12 | MÉDIA: 3,00 %", total.getText().toString());

        // From 3 days ago up to today; confirming the range puts a new adapter on the list, so the
        // next wait takes today's adapter as the old one.
        pickRange(orders, R.id.action_date_order_list, 3, 0);
        PedidoAdapter range = waitAdapter(list, today);
        // The range lists newest first and keeps the deleted 50004 as a row. The footer below is
        // 1.337,20 + 2.675,20 = 4.012,40, and 120,38 is the sum of the two rounded commissions
        // 40,12 + 80,26, not 3 % of 4.012,40 (120,37).
        assertEquals("[50004, 50002, 50001]", ids(range.getFiltered()));
        // The deleted order 50004 (R$ 648,00) counts neither in the total nor in the commission.
        assertEquals("TOTAL: 4.012,40 | COMISSÃO: 120,38 | MÉDIA: 3,00 %", total.getText().toString());

        search(orders, R.id.action_search_order_list, "moto");
        // The search filters the same adapter in place, so its count is polled instead of waiting
        // for a new adapter; the footer then follows the filtered row only.
        AppFlow.waitUntil("the search", () -> range.getItemCount() == 1);
        assertEquals("PED.: 50002 - MOTO PECAS RECIFE LTDA", text(row(list, 0), R.id.txt_customer_order_list));
        assertEquals("TOTAL: 2.675,20 | COMISSÃO: 80,26 | MÉDIA: 3,00 %", total.getText().toString());

        // The tap opens the row shown while searching, not the first order of the whole list.
        tapRow(list, 0);
        // The extras come from 50002, the row found by the search: its number and the same
        // 2.675,20 the footer shows.
        Intent items = AppFlow.nextStarted(orders, PedidoItemActivity.class);
        assertEquals(50002, items.getIntExtra("ORDER_NUMBER", 0));
        assertEquals(2675.2, items.getDoubleExtra("TOTAL_ORDER", 0), 0.001);
    }

    @Test
    public void orderItemsShowPicturesSearchAndTotal() throws Exception {
        // Picasso must be set up before the items screen loads its pictures.
        AppFlow.startPicasso();
        MainActivity main = AppFlow.main(AppFlow.login()).get();
        // The items intent comes from tapping the first row of today's orders, 50001.
        PedidoItemActivity items = Robolectric.buildActivity(PedidoItemActivity.class, firstRowIntent(
                open(main, R.id.nav_orders, PedidoActivity.class), PedidoItemActivity.class)).setup().get();

        Toolbar toolbar = items.findViewById(R.id.toolbar_order_items);
        assertEquals("PED.  Nº: 50001", toolbar.getTitle().toString());
        assertEquals("MERCADINHO BOA VISTA LTDA", toolbar.getSubtitle().toString());
        View screen = items.getWindow().getDecorView();
        // The header total matches 50001's total in the order list.
        assertEquals("R$ 1.337,20", text(screen, R.id.txt_total_order_items));
        assertEquals("30/60/BL", text(screen, R.id.txt_payment_order_items));

        RecyclerView view = items.findViewById(R.id.view_order_items);
        PedidoItemAdapter adapter = waitAdapter(view, null);
        assertEquals(2, adapter.getItemCount());
        View first = row(view, 0);
        assertEquals("COD.: 1001001", text(first, R.id.txt_product_order_items_cell));
        assertEquals("R$ 822,00", text(first, R.id.txt_total_order_items_cell));
        // The first row's picture has to arrive and be decoded before the search changes the rows.
        waitForPicture(view.findViewHolderForAdapterPosition(0).itemView
                .findViewById(R.id.img_product_order_items_cell));

        search(items, R.id.action_search_order_items, "camara");
        AppFlow.waitUntil("the search", () -> adapter.getItemCount() == 1);
        assertEquals("CAMARA DE AR ARO 26 BICO GROSSO", adapter.getFiltered().get(0).getDescricao());
    }

    /** Each status lights its steps; a deleted order fails them all, shows why and earns nothing. */
    @Test
    public void statusIconsObservationsAndCommissionOfEachOrder() throws Exception {
        MainActivity main = AppFlow.main(AppFlow.login()).get();
        PedidoActivity orders = open(main, R.id.nav_orders, PedidoActivity.class);
        RecyclerView list = orders.findViewById(R.id.view_order_list);
        PedidoAdapter today = waitAdapter(list, null);
        // 35 days back to today brings in all four orders, newest first, so rows 0 to 3 are 50005,
        // 50004, 50002 and 50001.
        pickRange(orders, R.id.action_date_order_list, 35, 0);
        PedidoAdapter all = waitAdapter(list, today);
        assertEquals("[50005, 50004, 50002, 50001]", ids(all.getFiltered()));

        // c, p and f are the complete, progress and fail icons, given per step in the order
        // analysis, picking, load, delivery.
        int c = R.drawable.ic_action_status_complete;
        int p = R.drawable.ic_action_status_progress;
        int f = R.drawable.ic_action_status_fail;
        View deleted = row(list, 1);
        assertStatus(row(list, 0), "", c, c, c, p);
        // Row 1 is 50004, the deleted order.
        assertStatus(deleted, "PEDIDO CANCELADO PELO CLIENTE", f, f, f, f);
        assertEquals("R$ 0,00 | 0,00 %", text(deleted, R.id.txt_commission_order_list));
        assertStatus(row(list, 2), "", c, c, c, c);
        // 80,26 is 3 % of 2.675,20 (80,256), rounded.
        assertEquals("R$ 80,26 | 3,00 %", text(row(list, 2), R.id.txt_commission_order_list));
        assertStatus(row(list, 3), "", p, p, p, p);

        // A printed order shows its observation only when it tells of a quantity cut ("QTD EXC").
        chooseStore(main, "CAMPINA");
        // The list is opened again after the store switch, so it loads that store's orders.
        PedidoActivity campina = open(main, R.id.nav_orders, PedidoActivity.class);
        RecyclerView campinaList = campina.findViewById(R.id.view_order_list);
        assertEquals("[50003]", ids(OrdersTest.<PedidoAdapter>waitAdapter(campinaList, null).getFiltered()));
        // Only the first step of this printed order is complete, and its quantity-cut note is
        // shown.
        assertStatus(row(campinaList, 0), "QTD EXC: 1001001 - 5 UN", c, p, p, p);
    }

    /** The UF and city spinners filter today's orders, the range keeps them, a new opening restores them. */
    @Test
    public void ufAndCityFilterTheOrdersAndAreRestored() throws Exception {
        MainActivity main = AppFlow.loginAndSync().get();
        PedidoActivity orders = open(main, R.id.nav_orders, PedidoActivity.class);
        RecyclerView list = orders.findViewById(R.id.view_order_list);
        TextView total = orders.findViewById(R.id.txt_total_comission_order_list);
        Spinner uf = orders.findViewById(R.id.spinner_uf_orders);
        Spinner city = orders.findViewById(R.id.spinner_city_orders);
        PedidoAdapter adapter = waitAdapter(list, null);
        // Position 2 is PE, as the restore check below shows; today's only order, 50001, is in PB,
        // so the list empties.
        uf.setSelection(2);
        adapter = waitAdapter(list, adapter);
        assertEquals("[]", ids(adapter.getFiltered()));
        // No order: no division by zero in the average.
        assertEquals("TOTAL: 0,00 | COMISSÃO: 0,00 | MÉDIA: 0,00 %", total.getText().toString());
        // Choosing PE fills the city spinner with PE's cities, with RECIFE at position 1.
        assertEquals("RECIFE", city.getItemAtPosition(1));

        city.setSelection(1);
        // Each spinner change and each range puts a new adapter on the list, so every wait takes
        // the previous adapter as the old one.
        adapter = waitAdapter(list, adapter);
        pickRange(orders, R.id.action_date_order_list, 35, 0);
        adapter = waitAdapter(list, adapter);
        // 50004 is in CARUARU and 50001 in PB: out of the filter.
        assertEquals("[50005, 50002]", ids(adapter.getFiltered()));
        // 3.965,20 less 50002's 2.675,20 leaves 1.290,00 for 50005; its 3 % commission of 38,70
        // plus 80,26 gives 118,96.
        assertEquals("TOTAL: 3.965,20 | COMISSÃO: 118,96 | MÉDIA: 3,00 %", total.getText().toString());

        // A fresh screen reads back the UF and city saved by the previous one.
        orders = open(main, R.id.nav_orders, PedidoActivity.class);
        list = orders.findViewById(R.id.view_order_list);
        uf = orders.findViewById(R.id.spinner_uf_orders);
        city = orders.findViewById(R.id.spinner_city_orders);
        adapter = waitAdapter(list, null);
        assertEquals("PE", uf.getSelectedItem());
        assertEquals("RECIFE", city.getSelectedItem());

        // The saved city RECIFE is not a city of PB: the list falls back to all of PB's cities.
        uf.setSelection(1);
        adapter = waitAdapter(list, adapter);
        // TODAS means no city filter, so every PB order shows.
        assertEquals("TODAS", city.getSelectedItem());
        assertEquals("[50001]", ids(adapter.getFiltered()));
    }

    /** A store the server does not know: each online screen shows the server's own message. */
    @Test
    public void serverErrorShowsTheServersMessageOnEachScreen() throws Exception {
        MainActivity main = AppFlow.main(AppFlow.login()).get();
        String message = "EMPRESA DESCONHECIDA: LOJA9";

        // The items screens get the store from their list: their intents come from a real tap.
        Intent[] intents = {
                AppFlow.openFromDrawer(main, R.id.nav_orders, PedidoActivity.class),
                firstRowIntent(open(main, R.id.nav_orders, PedidoActivity.class), PedidoItemActivity.class),
                AppFlow.openFromDrawer(main, R.id.nav_faltas, FaltaActivity.class),
                firstRowIntent(open(main, R.id.nav_faltas, FaltaActivity.class), FaltaItemActivity.class),
                AppFlow.openFromDrawer(main, R.id.nav_commissions, ComissaoActivity.class)};
        for (Intent intent : intents) {
            // The store extra is overwritten after each intent is built, so every screen asks the
            // server for LOJA9 whatever store it was given.
            intent.putExtra("ENTERPRISE", "LOJA9");
            // The class comes from the intent's component, so one loop builds each of the five
            // screens.
            Class<? extends Activity> screen = Class.forName(intent.getComponent().getClassName())
                    .asSubclass(Activity.class);
            Activity activity = Robolectric.buildActivity(screen, intent).setup().get();
            // The snackbar appears once the server has answered; the assertion message names the
            // screen that failed.
            AppFlow.waitUntil("the error on " + screen.getSimpleName(), () -> AppFlow.snackbar(activity) != null);
            assertEquals(screen.getSimpleName(), message, AppFlow.snackbar(activity));
        }
    }

    @Test
    public void withoutConnectionTheMainScreenSaysNoConnection() throws Exception {
        MainActivity main = AppFlow.main(AppFlow.login()).get();
        ConnectivityManager cm = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network reads as no connection.
        shadowOf(cm).setActiveNetworkInfo(null);
        // Clears earlier starts so the null check below sees only what these drawer taps start.
        shadowOf(main).clearNextStartedActivities();

        for (int item : new int[]{R.id.nav_orders, R.id.nav_faltas, R.id.nav_commissions}) {
            android.support.design.widget.NavigationView nav = main.findViewById(R.id.nav_bar_view);
            // The item is handed straight to the activity's listener; no screen may start, and the
            // snackbar must say there is no connection.
            main.onNavigationItemSelected(nav.getMenu().findItem(item));
            AppFlow.waitUntil("the message", () -> AppFlow.snackbar(main) != null);
            assertEquals(main.getString(R.string.no_connection), AppFlow.snackbar(main));
            assertNull(shadowOf(main).getNextStartedActivity());
        }
    }

    private static void assertStatus(View row, String note, int... icons) {
        // The step images in the order analysis, picking, load, delivery; icons gives one drawable
        // resource per step, in the same order.
        int[] ids = {R.id.img_status_analize_order_list, R.id.img_status_picking_order_list,
                R.id.img_status_load_order_list, R.id.img_status_delivery_order_list};
        for (int i = 0; i < ids.length; i++) {
            Drawable icon = ((ImageView) row.findViewById(ids[i])).getDrawable();
            // getCreatedFromResId tells which resource the drawable was loaded from; the failure
            // message names the row's customer and the step index.
            assertEquals(text(row, R.id.txt_customer_order_list) + " step " + i,
                    icons[i], shadowOf(icon).getCreatedFromResId());
        }
        assertEquals(note, text(row, R.id.txt_status_observation_order_list));
    }

    private static String ids(List<ViewPedido> orders) {
        // List.toString turns the ids into text such as "[50004, 50002]", or "[]" when the list is
        // empty, which the tests compare as strings.
        return orders.stream().map(o -> String.valueOf(o.getId())).collect(Collectors.toList()).toString();
    }

    // ---- helpers shared with FaltasTest and CommissionsTest

    static <T extends Activity> T open(MainActivity main, int navItem, Class<T> screen) {
        // Builds the screen from the intent the drawer item starts and runs it through create,
        // start and resume.
        return Robolectric.buildActivity(screen, AppFlow.openFromDrawer(main, navItem, screen)).setup().get();
    }

    static void chooseStore(MainActivity main, String store) {
        android.support.design.widget.NavigationView nav = main.findViewById(R.id.nav_bar_view);
        // The drawer item at index 8 is taken as the store group; its submenu is searched by
        // title, and the match is selected as a tap on it would be.
        MenuItem stores = nav.getMenu().getItem(8);
        for (int i = 0; i < stores.getSubMenu().size(); i++) {
            if (store.equals(stores.getSubMenu().getItem(i).getTitle().toString())) {
                main.onNavigationItemSelected(stores.getSubMenu().getItem(i));
                return;
            }
        }
        // Reached only when no title matched, so a misspelt store fails the test here.
        throw new AssertionError("no store " + store);
    }

    /** Taps the first row of a list screen once loaded; returns the intent of the screen it starts. */
    static Intent firstRowIntent(Activity screen, Class<?> next) {
        // Only the order list is told apart; any other screen is taken to be a falta list.
        RecyclerView list = screen instanceof PedidoActivity ? screen.findViewById(R.id.view_order_list)
                : screen.findViewById(R.id.view_falta_list);
        waitAdapter(list, null);
        tapRow(list, 0);
        return AppFlow.nextStarted(screen, next);
    }

    /** Waits until the list gets an adapter other than the old one. */
    @SuppressWarnings("unchecked")
    static <T extends RecyclerView.Adapter<?>> T waitAdapter(RecyclerView list, RecyclerView.Adapter<?> old) {
        // Compares by identity: screens put a new adapter on each load, so waiting for one other
        // than old waits for that load, and with null any adapter ends the wait.
        AppFlow.waitUntil("the list", () -> list.getAdapter() != null && list.getAdapter() != old);
        // Unchecked cast to the type the caller expects, so a wrong type only fails where the
        // caller uses it.
        return (T) list.getAdapter();
    }

    /** The row at the position as the list shows it, bound apart so any position can be read. */
    @SuppressWarnings("unchecked")
    static View row(RecyclerView list, int position) {
        RecyclerView.Adapter<RecyclerView.ViewHolder> adapter =
                (RecyclerView.Adapter<RecyclerView.ViewHolder>) list.getAdapter();
        // A fresh holder is created and bound outside the list's layout, so any position can be
        // read whether or not it is on screen.
        RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(position));
        adapter.bindViewHolder(holder, position);
        return holder.itemView;
    }

    static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /** A finger's tap on the row at the position (RecyclerItemClickListener reads gestures). */
    static void tapRow(RecyclerView list, int position) {
        // The layout manager only holds views for laid-out positions, so this waits for the row
        // first.
        AppFlow.waitUntil("the row on screen",
                () -> list.getLayoutManager().findViewByPosition(position) != null);
        View row = list.getLayoutManager().findViewByPosition(position);
        // The row's centre in the RecyclerView's own coordinates, since a child's left and top are
        // relative to its parent.
        float x = row.getLeft() + row.getWidth() / 2f;
        float y = row.getTop() + row.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        // DOWN, then UP 20 ms later at the same point, reaches the list's touch listeners as a
        // quick tap, which performClick on the row would not.
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 20, MotionEvent.ACTION_UP, x, y, 0));
    }

    static void search(Activity activity, int menuItem, String query) {
        // The toolbar menu is inflated after the screen starts, so the item may not exist yet.
        AppFlow.waitUntil("the menu", () -> menuItem(activity, menuItem) != null);
        ((SearchView) menuItem(activity, menuItem).getActionView()).setQuery(query, false);
    }

    /** Taps the calendar item, picks the days in AlertCalendarUtil's dialog, then OK. */
    static void pickRange(Activity activity, int menuItem, int fromDaysAgo, int toDaysAgo) throws Exception {
        AppFlow.waitUntil("the menu", () -> menuItem(activity, menuItem) != null);
        // Forgets earlier dialogs so the wait below ends only on the calendar dialog this tap
        // opens.
        ShadowDialog.reset();
        ((Toolbar) activity.findViewById(toolbarOf(activity))).getMenu().performIdentifierAction(menuItem, 0);
        AppFlow.waitUntil("the calendar", () -> ShadowDialog.getLatestDialog() != null);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // 0 days ago is today; the start and end calendars take the two ends of the range.
        pickDay(dialog.findViewById(R.id.calendar_data_inicial), fromDaysAgo);
        pickDay(dialog.findViewById(R.id.calendar_data_final), toDaysAgo);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /** What a touch on a day of the CalendarView reports to its OnDateChangeListener. */
    private static void pickDay(CalendarView calendar, int daysAgo) throws Exception {
        // Calendar.add rolls over months and years, so 35 days back lands in the right earlier
        // month, and Calendar.MONTH is 0-based, as OnDateChangeListener expects.
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_MONTH, -daysAgo);
        // The listener is read from the CalendarView's delegate by reflection and called directly,
        // as a touch on a day would call it.
        Field delegate = CalendarView.class.getDeclaredField("mDelegate");
        delegate.setAccessible(true);
        Object material = delegate.get(calendar);
        Field listener = material.getClass().getDeclaredField("mOnDateChangeListener");
        listener.setAccessible(true);
        ((CalendarView.OnDateChangeListener) listener.get(material)).onSelectedDayChange(calendar,
                day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
    }

    private static MenuItem menuItem(Activity activity, int id) {
        return ((Toolbar) activity.findViewById(toolbarOf(activity))).getMenu().findItem(id);
    }

    private static int toolbarOf(Activity activity) {
        if (activity instanceof PedidoActivity) return R.id.toolbar_orders_list;
        if (activity instanceof PedidoItemActivity) return R.id.toolbar_order_items;
        if (activity instanceof FaltaActivity) return R.id.toolbar_faltas_list;
        if (activity instanceof FaltaItemActivity) return R.id.toolbar_falta_items;
        // Any other activity is taken to be the commission screen.
        return R.id.toolbar_commission;
    }

    /** Waits for Picasso to put the picture the server serves (240 px) in the row's image. */
    static void waitForPicture(ImageView image) {
        // Picasso's dispatcher batches its results with a delay: the clock has to move.
        AppFlow.waitUntil("the picture", () -> {
            // Each poll advances the main looper's clock by 100 ms, so messages posted with a
            // delay get to run.
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            return image.getDrawable() != null;
        });
        assertEquals(240, ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth());
    }
}
