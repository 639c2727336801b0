/*
 * Drives the main screen through Robolectric and checks which product ids its list shows after
 * text, barcode and voice searches, offline and online, and after a row is tapped in the classes
 * and manufacturers tabs. Each test builds its own main activity through AppFlow and acts on real
 * views: the toolbar SearchView, the switches in drawer items, the floating buttons and the tab
 * rows. It then reads the result back from the adapter of view_data, whose class tells which tab
 * is showing. An online search installs a new adapter when it ends, so searchAndWait waits for
 * that swap, while offline results are read at once. Settings that change the search, such as all
 * stores or online mode, are set before the query is submitted.
 */
package br.com.jalmetra.euridessale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.speech.RecognizerIntent;
import android.support.design.widget.NavigationView;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.MotionEvent;
import android.view.View;

import br.com.sollarix.adapter.ClasseAdapter;
import br.com.sollarix.dao.DatabaseHelper;
import br.com.sollarix.adapter.FabricanteAdapter;
import br.com.sollarix.adapter.ProdutoAdapter;
import br.com.sollarix.model.Classe;
import br.com.sollarix.model.ViewCliente;
import br.com.sollarix.model.ViewProdutoAtacado;
import br.com.sollarix.repository.DB;
import br.com.sollarix.util.MessageUtil;


import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

/**
 * The main screen's catalogue: product search by text (offline and online), barcode and voice,
 * and the classes and manufacturers tabs, on the data of a sync with the stubs/ server.
 */
@RunWith(RobolectricTestRunner.class)
public class CatalogueTest {

    /** A phone creates the manifest's providers at start, Robolectric does not; Picasso needs its one. */
    @Before
    public void startPicasso() {
        AppFlow.startPicasso();
    }

    @Test
    public void textSearchOffline() throws Exception {
        // Without the online switch, these searches read only the data the sync stored.
        MainActivity main = AppFlow.loginAndSync().get();
        SearchView search = searchView(main);

        // The second argument submits the query, so the list is filtered now rather than as the
        // text is typed.
        search.setQuery("pneu cravo bicicleta", true);
        assertEquals(List.of(1001001), shownIds(main));
        // A number is matched as a product id, so 2002001 finds itself.
        search.setQuery("2002001", true);
        assertEquals(List.of(2002001), shownIds(main));
        // No match leaves an empty list and puts the zero-count message in the snackbar.
        search.setQuery("nada assim", true);
        assertEquals(List.of(), shownIds(main));
        assertEquals(main.getString(R.string.found_product_message_0), AppFlow.snackbar(main));
    }

    @Test
    public void textSearchOfflineKeepsStockAndStoreRulesAndCountsInTheMessage() throws Exception {
        MainActivity main = AppFlow.loginAndSync().get();
        SearchView search = searchView(main);

        // SELIM has no stock in JALMETRA, only in CAMPINA: seen once every store is shown.
        search.setQuery("selim", true);
        assertEquals(List.of(), shownIds(main));
        // The switch sits inside the drawer item's action view, and the query is submitted again
        // after the click so it runs with every store.
        drawerSwitch(main, R.id.nav_show_all_enterprises, R.id.sw_all).performClick();
        search.setQuery("selim", true);
        assertEquals(List.of(1001004), shownIds(main));
        // The message resource follows the count: _0 for none, _1 with 1 here, and _2 with the 4
        // hits of the next query.
        assertEquals(main.getString(R.string.found_product_message_1, 1), AppFlow.snackbar(main));
        search.setQuery("pneu", true);
        assertEquals(4, shownIds(main).size());
        assertEquals(main.getString(R.string.found_product_message_2, 4), AppFlow.snackbar(main));
    }

    @Test
    public void textAndBarcodeSearchOnlineAreAnsweredByTheServerAndStored() throws Exception {
        // Login without a sync, so product 3003001 is absent until the online search stores it.
        MainActivity main = AppFlow.main(AppFlow.login()).get();
        DB db = new DB(main);
        assertEquals(null, db.getProduct().find(3003001, "JALMETRA"));
        // From here on, searches go to the server.
        drawerSwitch(main, R.id.nav_online, R.id.sw_online).performClick();

        // The server's answer is seen as a new adapter on the list, which is what searchAndWait
        // waits for.
        searchAndWait(main, () -> searchView(main).setQuery("graxa", true));
        assertEquals(List.of(3003001), shownIds(main));
        assertNotNull("online result not stored", db.getProduct().find(3003001, "JALMETRA"));

        // startedBy clicks the barcode button and returns the scanner intent, and the code is then
        // fed back as if it had been read.
        Intent scanner = startedBy(main, R.id.fab_barcode, BarcodeReaderActivity.class);
        // The scanned code is searched online too, so this also waits for the adapter swap, and
        // the product it finds is stored.
        searchAndWait(main, () -> shadowOf(main).receiveResult(scanner, Activity.RESULT_OK,
                new Intent().putExtra("SCAN_RESULT", "7891001002000")));
        assertEquals(List.of(1001002), shownIds(main));
        assertNotNull(db.getProduct().find(1001002, "JALMETRA"));
    }

    @Test
    public void onlineResultsAreStoredWithoutTheCustomerIncrease() throws Exception {
        MainActivity main = AppFlow.main(AppFlow.login()).get();
        NavigationView nav = main.findViewById(R.id.nav_bar_view);
        // Selects item 1 of the submenu under the drawer's item 8 straight through the activity's
        // listener, so the menu order matters here.
        main.onNavigationItemSelected(nav.getMenu().getItem(8).getSubMenu().getItem(1));
        Intent clientes = AppFlow.openFromDrawer(main, R.id.nav_customers, ClienteActivity.class);
        ViewCliente cpf = new ViewCliente();
        cpf.setNome("JOSE CARLOS PEREIRA");
        cpf.setCpfcnpj("98765432100");
        cpf.setUF("PB");
        // Returning a customer with an 11-digit CPF from PB makes the static PERC_INCREASE 1.06,
        // as the next line asserts.
        shadowOf(main).receiveResult(clientes, Activity.RESULT_OK, new Intent().putExtra("CUSTOMER", cpf));
        assertEquals(1.06, ViewProdutoAtacado.PERC_INCREASE, 1e-9);

        drawerSwitch(main, R.id.nav_online, R.id.sw_online).performClick();
        searchAndWait(main, () -> searchView(main).setQuery("graxa", true));
        // The server's 18.50 read back with the CPF increase applied once.
        ViewProdutoAtacado stored = new DB(main).getProduct().find(3003001, "CAMPINA");
        // 18.50 × 1.06 = 19.61 within 0.001, so the stored price carries the increase exactly
        // once, neither twice nor missing.
        assertEquals(18.50 * 1.06, stored.getPrecoNR1(), 0.001);
    }

    @Test
    public void barcodeSearch() throws Exception {
        MainActivity main = AppFlow.loginAndSync().get();
        Intent scanner = startedBy(main, R.id.fab_barcode, BarcodeReaderActivity.class);
        // Offline, the scanned code is matched against the synced products straight away, with no
        // wait.
        shadowOf(main).receiveResult(scanner, Activity.RESULT_OK,
                new Intent().putExtra("SCAN_RESULT", "7892002003003"));
        assertEquals(List.of(2002003), shownIds(main));
    }

    @Test
    public void voiceSearch() throws Exception {
        MainActivity main = AppFlow.loginAndSync().get();
        // The microphone button may start other activities first, so queued starts are skipped
        // until the speech recogniser's action turns up, and listen is null if none did.
        main.findViewById(R.id.fab_microfone).performClick();
        ShadowActivity.IntentForResult listen = shadowOf(main).getNextStartedActivityForResult();
        while (listen != null && !RecognizerIntent.ACTION_RECOGNIZE_SPEECH.equals(listen.intent.getAction())) {
            listen = shadowOf(main).getNextStartedActivityForResult();
        }
        assertNotNull("the recogniser was not started", listen);
        assertEquals(MessageUtil.REQ_CODE_SPEECH_OUTPUT, listen.requestCode);

        // Two candidates come back, and only the first is searched: it shows 2002003 and is echoed
        // in the snackbar.
        ArrayList<String> heard = new ArrayList<>(List.of("oleo motor", "olho motor"));
        shadowOf(main).receiveResult(listen.intent, Activity.RESULT_OK,
                new Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS, heard));
        assertEquals(List.of(2002003), shownIds(main));
        assertEquals("oleo motor", AppFlow.snackbar(main));
    }

    @Test
    public void classesTabTogglesFiltersAndListsTheProductsOfAClass() throws Exception {
        MainActivity main = AppFlow.loginAndSync().get();
        TabLayout tabs = main.findViewById(R.id.tabs_main);
        // Tab 1 puts a ClasseAdapter on the list and shows the filo buttons.
        tabs.getTabAt(1).select();
        View bike = main.findViewById(R.id.btn_filo_bicicleta_main);
        View moto = main.findViewById(R.id.btn_filo_moto_main);
        assertEquals(View.VISIBLE, moto.getVisibility());
        assertEquals(7, classes(main).size());

        // One row per class and filo: bicycle (B) or motorcycle (M) rows, and those serving both (O).
        moto.performClick();
        // Each click toggles a filo, and the list follows the combined state. The three clicks
        // give four classes, then none, then four with LUBRIFICANTES twice. The names are sorted,
        // so only the rows count, not their order.
        assertEquals(List.of("CAMARAS", "LUBRIFICANTES", "PNEUS", "TRANSMISSAO"), classNames(main));
        bike.performClick();
        assertEquals(List.of(), classNames(main));
        moto.performClick();
        assertEquals(List.of("LUBRIFICANTES", "LUBRIFICANTES", "PNEUS", "TRANSMISSAO"), classNames(main));

        // With false the text only filters, and since the filter publishes later the test waits
        // for a single row.
        searchView(main).setQuery("transm", false);
        AppFlow.waitUntil("the class filter", () -> classes(main).size() == 1);
        // Tapping the class returns to tab 0 with that class's products.
        tapRow(main, 0);
        assertEquals(0, tabs.getSelectedTabPosition());
        assertEquals(List.of(1001003, 2002002), shownIds(main));
    }

    @Test
    public void manufacturersTabFiltersAndListsTheProductsOfAManufacturer() throws Exception {
        MainActivity main = AppFlow.loginAndSync().get();
        TabLayout tabs = main.findViewById(R.id.tabs_main);
        tabs.getTabAt(2).select();
        RecyclerView list = main.findViewById(R.id.view_data);
        FabricanteAdapter fabricantes = (FabricanteAdapter) list.getAdapter();
        // All four manufacturers show before any filter.
        assertEquals(4, fabricantes.getItemCount());

        // "moto" leaves one manufacturer, and tapping it returns to tab 0 with its two products.
        searchView(main).setQuery("moto", false);
        AppFlow.waitUntil("the manufacturer filter", () -> fabricantes.getItemCount() == 1);
        assertEquals("MOTOTEC", fabricantes.getFiltered().get(0).getDescricao());
        tapRow(main, 0);
        assertEquals(0, tabs.getSelectedTabPosition());
        assertEquals(List.of(2002001, 2002002), shownIds(main));
    }

    @Test
    public void aServerErrorOnAClassSearchFallsBackToThatClassOffline() throws Exception {
        MainActivity synced = AppFlow.loginAndSync().get();
        // A store the server does not know, searched with all stores: the server answers an error.
        try (DatabaseHelper helper = new DatabaseHelper(synced)) {
            // The extra store row is written straight to viewUserEnterprise, and
            // try-with-resources closes the helper before the new activity opens the database.
            helper.getWritableDatabase().execSQL(
                    "INSERT INTO viewUserEnterprise (usuario, empresa, varejo) VALUES ('JOAO', 'LOJA9', 'N')");
        }
        new Config(synced).setShowAllEnterprises(true);
        new Config(synced).setOnline(true);
        // A fresh main activity built from the first one's intent starts with the extra store, all
        // stores and online mode.
        MainActivity main = AppFlow.main(synced.getIntent()).get();
        ((TabLayout) main.findViewById(R.id.tabs_main)).getTabAt(1).select();
        // The first class's name is kept to check that every product shown afterwards belongs to
        // it.
        String classe = classes(main).get(0).getDescricao();

        // The server's error still ends in a new adapter, the offline list of that class, so
        // searchAndWait returns.
        searchAndWait(main, () -> tapRow(main, 0));
        List<ViewProdutoAtacado> shown = ((ProdutoAdapter) ((RecyclerView) main.findViewById(R.id.view_data))
                .getAdapter()).getFiltered();
        assertEquals(false, shown.isEmpty());
        assertEquals(List.of(classe), shown.stream().map(ViewProdutoAtacado::getClasse).distinct()
                .collect(Collectors.toList()));
    }

    private static SearchView searchView(MainActivity main) {
        // Idling the main looper first lets pending work, such as the toolbar menu's creation,
        // finish before the search item is looked up.
        ShadowLooper.idleMainLooper();
        Toolbar toolbar = main.findViewById(R.id.toolbar_main);
        return (SearchView) toolbar.getMenu().findItem(R.id.action_search).getActionView();
    }

    private static View drawerSwitch(MainActivity main, int item, int id) {
        NavigationView nav = main.findViewById(R.id.nav_bar_view);
        return nav.getMenu().findItem(item).getActionView().findViewById(id);
    }

    private static Intent startedBy(MainActivity main, int fab, Class<?> expected) {
        main.findViewById(fab).performClick();
        return AppFlow.nextStarted(main, expected);
    }

    /** Runs an online search and waits for the list it puts on the screen. */
    private static void searchAndWait(MainActivity main, Runnable search) {
        RecyclerView list = main.findViewById(R.id.view_data);
        // The adapter's identity is the signal: a finished search installs a new one, so comparing
        // with the old one shows when it has arrived.
        RecyclerView.Adapter<?> before = list.getAdapter();
        search.run();
        AppFlow.waitUntil("the server's answer", () -> list.getAdapter() != before);
    }

    private static List<Integer> shownIds(MainActivity main) {
        RecyclerView list = main.findViewById(R.id.view_data);
        // The cast holds only while tab 0's product list is showing, and getFiltered is the list
        // after the current filter.
        return ((ProdutoAdapter) list.getAdapter()).getFiltered().stream()
                .map(ViewProdutoAtacado::getId).collect(Collectors.toList());
    }

    private static List<Classe> classes(MainActivity main) {
        RecyclerView list = main.findViewById(R.id.view_data);
        return ((ClasseAdapter) list.getAdapter()).getFiltered();
    }

    private static List<String> classNames(MainActivity main) {
        // Sorted, so the asserts do not depend on the adapter's order.
        return classes(main).stream().map(Classe::getDescricao).sorted().collect(Collectors.toList());
    }

    /** Taps a row of the main list as a finger does (down and up on its middle). */
    private static void tapRow(MainActivity main, int position) {
        RecyclerView list = main.findViewById(R.id.view_data);
        // An explicit measure and layout at 480×800 px gives the rows real bounds before
        // findViewByPosition and the centre point read them.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        View row = list.getLayoutManager().findViewByPosition(position);
        float x = row.getX() + row.getWidth() / 2f;
        float y = row.getY() + row.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        // A down and an up at the same point 50 ms apart are handled by the list as a click on
        // that row.
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
    }
}
