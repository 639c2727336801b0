/*
 * Exercises the main screen after a login and a full sync: promotion filters, the manufacturers
 * tab, the product detail and its price rows, store choice and drawer switches, the exit dialog,
 * the profile photo and location updates. Most tests start from syncedMain and act through the
 * drawer, spinner or list. They call ShadowLooper.idleMainLooper so posted work finishes before
 * views, the DB or Config are read. Several tests rebuild MainActivity from the same intent to
 * prove that a setting survives a restart. Location tests install FixedGeocoder, whose static
 * answer each test sets before it simulates a fix.
 */
package br.com.jalmetra.euridessale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.design.widget.NavigationView;
import android.support.design.widget.TabLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.SubMenu;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import br.com.sollarix.adapter.FabricanteAdapter;
import br.com.sollarix.adapter.ProdutoAdapter;
import br.com.sollarix.model.Fabricante;
import br.com.sollarix.model.ViewCliente;
import br.com.sollarix.model.ViewProdutoAtacado;
import br.com.sollarix.repository.DB;

import com.google.firebase.database.FirebaseDatabase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * The main screen's promotion lists, product detail, store choice and switches, about and exit,
 * profile photo and location, driven after a login and a full sync.
 */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    /**
     * The document of the synced customer. It is used to pick that customer, to read the last
     * price from the cart history and to check the customer kept on exit.
     */
    private static final String CUSTOMER_DOC = "11222333000181";

    /** Android creates the manifest's providers at start; Robolectric does not, and Picasso needs its one. */
    @Before
    public void createProviders() {
        AppFlow.startPicasso();
    }

    @Test
    public void promotionSpinnerListsEachPromotionsProducts() throws Exception {
        MainActivity main = syncedMain();
        chooseStore(main, "JALMETRA");

        // Ids are sorted before comparing, so the order of the list does not matter.
        assertEquals(Arrays.asList(1001001, 1001003, 2002001), promote(main, "INDICADOS"));
        // Each band needs all four prices of its table: the oil has no table 50, the kit no table 90.
        assertEquals(Arrays.asList(1001001, 1001002, 1001003, 2002001, 2002002, 3003001), promote(main, "50.000"));
        assertEquals(Arrays.asList(1001001, 1001002, 1001003, 2002001, 2002003, 3003001), promote(main, "90.000"));
        assertEquals(Arrays.asList(1001001, 2002001), promote(main, "QUEIMA DE ESTOQUE"));
        assertEquals(Collections.singletonList(1001003), promote(main, "LANCAMENTOS"));

        // Turning hints off in the drawer stores false in Config and empties the recommended
        // promotion list.
        drawer(main, R.id.nav_hints);
        assertFalse(new Config(main).isHints());
        assertEquals(Collections.emptyList(), promote(main, "INDICADOS"));
    }

    @Test
    public void manufacturersTabFollowsTheChosenStore() throws Exception {
        MainActivity main = syncedMain();
        chooseStore(main, "JALMETRA");
        TabLayout tabs = main.findViewById(R.id.tabs_main);
        // Tab 2 lists manufacturers. Each entry is read as name plus count, so the two stores are
        // compared by both.
        tabs.getTabAt(2).select();
        List<String> jalmetra = manufacturers(main);

        chooseStore(main, "CAMPINA");
        // The tab is left and selected again so the manufacturers list is shown anew after the
        // store change.
        tabs.getTabAt(0).select();
        tabs.getTabAt(2).select();
        List<String> campina = manufacturers(main);
        assertFalse(campina.equals(jalmetra));
        // The counter text is the number of manufacturers listed followed by " item(ns)".
        assertEquals(campina.size() + " item(ns)", text(main, R.id.txt_quantidade_itens_main));
    }

    @Test
    public void tappedProductOpensItsDetail() throws Exception {
        MainActivity main = syncedMain();
        chooseStore(main, "JALMETRA");
        ViewCliente cliente = chooseCustomer(main);

        // The main screen starts the detail for a result with request code 307. The intent carries
        // the product, the chosen customer, the user and the cart total.
        ShadowActivity.IntentForResult started = tapProduct(main, 1001001);
        assertEquals(307, started.requestCode);
        Intent intent = started.intent;
        assertEquals(DetalheProdutoActivity.class.getName(), intent.getComponent().getClassName());
        ViewProdutoAtacado produto = (ViewProdutoAtacado) intent.getSerializableExtra("PRODUCT");
        assertEquals(cliente.getNome(), ((ViewCliente) intent.getSerializableExtra("CUSTOMER")).getNome());
        assertTrue(intent.hasExtra("USER") && intent.hasExtra("TOTAL_PURCHASE"));

        // The detail is built from that same intent, as the system would start it.
        DetalheProdutoActivity detail = Robolectric.buildActivity(DetalheProdutoActivity.class, intent).setup().get();
        DecimalFormat money = new DecimalFormat(detail.getString(R.string.currency_format));
        assertEquals("COD.: 1001001", text(detail, R.id.txt_id_detail));
        assertEquals("EST.: 240", text(detail, R.id.txt_stock_detail));
        // Four terms for each of the tables NR, 70, 80, 60, 50 and 90.
        assertEquals(24, ((RecyclerView) detail.findViewById(R.id.view_prices)).getAdapter().getItemCount());
        // On opening, the first row is selected: table NR, cash term, price 39.90. The value box
        // shows the same price with a dot.
        assertEquals("SELEÇÃO: NR | " + money.format(39.90) + " | A VISTA", text(detail, R.id.txt_selected_table_detail));
        assertEquals("39.90", text(detail, R.id.edit_value_detail));
        // The expected last price is read from the cart history for this customer and product.
        double last = new DB(detail).getShopCart().lastPrice(CUSTOMER_DOC, 1001001).getValor();
        assertEquals("ANT.: " + money.format(last), text(detail, R.id.txt_last_price_detail));
        assertEquals("", text(detail, R.id.txt_promotions_detail));

        // A new row sets its minimum (table 70 asks 6) and minimum x price;
        // tapping it again adds one step.
        RecyclerView prices = detail.findViewById(R.id.view_prices);
        // Rows 0 to 3 are the NR terms, so row 4 is the first term of table 70. Picking it sets
        // the quantity to that table's minimum, 6, the total to 6 × price, and the value box to
        // the price with two decimals.
        tapRow(prices, 4);
        assertEquals("6", text(detail, R.id.edit_ammount_detail));
        assertEquals(brl(6 * produto.getPreco701()), text(detail, R.id.txt_total_detail));
        assertEquals(String.format(Locale.US, "%.2f", produto.getPreco701()), text(detail, R.id.edit_value_detail));
        // Tapping the already chosen row again adds one step, so 6 becomes 7.
        tapRow(prices, 4);
        assertEquals("7", text(detail, R.id.edit_ammount_detail));
        // Minus stops at the row's minimum, plus at the stock.
        detail.findViewById(R.id.btn_minus_detail).performClick();
        // From 7, the first minus gives 6 and the second stays at 6, the row's minimum.
        detail.findViewById(R.id.btn_minus_detail).performClick();
        assertEquals("6", text(detail, R.id.edit_ammount_detail));
        ((TextView) detail.findViewById(R.id.edit_ammount_detail)).setText("240");
        // With 240 typed, plus leaves it at 240, the stock, and the total follows as 240 × price.
        detail.findViewById(R.id.btn_plus_detail).performClick();
        assertEquals("240", text(detail, R.id.edit_ammount_detail));
        assertEquals(brl(240 * produto.getPreco701()), text(detail, R.id.txt_total_detail));

        // The product image opens the image screen, which gets the product under the key PRODUTO,
        // not PRODUCT.
        detail.findViewById(R.id.img_product_buy).performClick();
        Intent image = AppFlow.nextStarted(detail, ImagemProdutoActivity.class);
        assertEquals(1001001, (int) ((ViewProdutoAtacado) image.getSerializableExtra("PRODUTO")).getId());
    }

    @Test
    public void cartTotalsReachTheDetailAndKeepTheCustomerOnExit() throws Exception {
        MainActivity main = syncedMain();
        chooseStore(main, "JALMETRA");
        chooseCustomer(main);

        ShadowActivity.IntentForResult started = tapProduct(main, 1001001);
        DetalheProdutoActivity detail = Robolectric.buildActivity(DetalheProdutoActivity.class, started.intent).setup().get();
        double preco70 = ((ViewProdutoAtacado) started.intent.getSerializableExtra("PRODUCT")).getPreco701();
        tapRow(detail.findViewById(R.id.view_prices), 4);
        // The buy button finishes the detail. Its result code and intent are then handed to the
        // main screen by hand, as the system would do, and the bottom bar shows the cart.
        detail.findViewById(R.id.btn_buy).performClick();
        AppFlow.waitUntil("the detail to close", detail::isFinishing);
        shadowOf(main).receiveResult(started.intent, shadowOf(detail).getResultCode(), shadowOf(detail).getResultIntent());
        assertEquals(View.VISIBLE, main.findViewById(R.id.lay_bottom_main).getVisibility());

        DetalheProdutoActivity again = Robolectric.buildActivity(DetalheProdutoActivity.class,
                tapProduct(main, 1001001).intent).setup().get();
        // Reopening the same product shows the table-70 promotion line with the cart's value, 6 ×
        // the table-70 price, in the double format.
        String p70 = new DecimalFormat(main.getString(R.string.double_format)).format(6 * preco70);
        assertEquals("| 70: " + p70 + " | ", text(again, R.id.txt_promotions_detail));

        // With items in the cart, leaving keeps the customer for the next start.
        main.onBackPressed();
        // With items in the cart, confirming the exit leaves the customer saved in Config.
        exitDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(main.isFinishing());
        assertEquals(CUSTOMER_DOC, new Config(main).getCustomer().getCpfcnpj());
    }

    @Test
    public void chosenStoreAndSwitchesPersistAcrossRestarts() throws Exception {
        MainActivity main = syncedMain();
        chooseStore(main, "CAMPINA");

        assertEquals("VENDA | CAMPINA", title(main));
        // The chosen store is also stored in Config as the default.
        assertEquals("CAMPINA", new Config(main).getDefaultEmpresa());
        // The chain is not sold in CAMPINA.
        assertEquals(Arrays.asList(1001001, 2002001), shownProducts(main));

        // With two stores the show-all switch is enabled. After it is clicked, going home lists
        // both stores' rows, so a product sold in both appears twice.
        CompoundButton all = drawerSwitch(main, R.id.nav_show_all_enterprises, R.id.sw_all);
        assertTrue(all.isEnabled());
        all.performClick();
        drawer(main, R.id.nav_home);
        // Both stores' rows.
        assertEquals(Arrays.asList(1001001, 1001001, 1001003, 2002001, 2002001), sorted(shownProducts(main)));

        // Audio, hints and online are each toggled once. The restart below expects audio and hints
        // off and online on.
        drawerSwitch(main, R.id.nav_audio, R.id.sw_audio).performClick();
        drawerSwitch(main, R.id.nav_hints, R.id.sw_hints).performClick();
        drawerSwitch(main, R.id.nav_online, R.id.sw_online).performClick();

        // A new MainActivity from the same intent reads every setting back, as a restart would.
        MainActivity restarted = AppFlow.main(main.getIntent()).get();
        assertEquals("VENDA | CAMPINA", title(restarted));
        assertTrue(drawerSwitch(restarted, R.id.nav_show_all_enterprises, R.id.sw_all).isChecked());
        assertFalse(drawerSwitch(restarted, R.id.nav_audio, R.id.sw_audio).isChecked());
        assertFalse(drawerSwitch(restarted, R.id.nav_hints, R.id.sw_hints).isChecked());
        assertTrue(drawerSwitch(restarted, R.id.nav_online, R.id.sw_online).isChecked());
    }

    @Test
    public void singleStoreDisablesShowAllAndReplacesAStoreNotHeld() throws Exception {
        // This user sells from a single store.
        LoginActivity login = AppFlow.typeLogin("PEDRO", "5678");
        Intent fromLogin = AppFlow.nextStarted(login, MainActivity.class);
        // A store chosen earlier on this device that PEDRO does not sell from.
        new Config(login).setDefaultEmpresa("CAMPINA");
        MainActivity main = AppFlow.main(fromLogin).get();

        SubMenu stores = ((NavigationView) main.findViewById(R.id.nav_bar_view)).getMenu().getItem(8).getSubMenu();
        assertEquals(1, stores.size());
        assertEquals("VENDA | JALMETRA", title(main));
        // With one store, show-all is disabled.
        assertFalse(drawerSwitch(main, R.id.nav_show_all_enterprises, R.id.sw_all).isEnabled());
    }

    @Test
    public void aboutShowsTheYearAndBackAsksBeforeLeaving() throws Exception {
        MainActivity main = syncedMain();
        drawer(main, R.id.nav_about);
        // The about message is formatted with the current year.
        int year = Calendar.getInstance().get(Calendar.YEAR);
        assertEquals(String.format(main.getString(R.string.about_message), year), AppFlow.snackbar(main));

        // A customer is chosen, but the cart stays empty.
        chooseCustomer(main);
        main.onBackPressed();
        AlertDialog dialog = exitDialog();
        assertEquals(main.getString(R.string.question_exit_application),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        assertEquals("SIM", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        assertEquals("NÃO", dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
        // The negative button closes the dialog without leaving the screen.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(main.isFinishing());

        main.onBackPressed();
        exitDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(main.isFinishing());
        // The cart is empty, so the customer is not kept for the next start.
        assertNull(new Config(main).getCustomer());
    }

    @Test
    public void profilePhotoTakenWithTheCameraShowsInTheDrawer() throws Exception {
        MainActivity main = syncedMain();
        // Before any photo is taken, the header image is not the test shot.
        assertFalse(isTheShot(headerPhoto(main)));

        shadowOf(main).clickMenuItem(R.id.action_image_profile);
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        // The profile action starts the photo screen for request code 207, and that screen is
        // built from the same intent.
        assertEquals(207, started.requestCode);
        FotoPerfilActivity foto = Robolectric.buildActivity(FotoPerfilActivity.class, started.intent).setup().get();

        // Saving with nothing picked shows a snackbar and leaves the screen open.
        foto.findViewById(R.id.btn_save_foto_perfil).performClick();
        assertEquals(foto.getString(R.string.foto_perfil_none_selected), AppFlow.snackbar(foto));
        assertFalse(foto.isFinishing());

        // The camera permission is granted first, so the camera button can start the capture
        // intent.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        foto.findViewById(R.id.btn_camera_foto_perfil).performClick();
        ShadowActivity.IntentForResult camera = shadowOf(foto).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        // A 40x30 red bitmap comes back in the data extra, where a capture intent returns its
        // thumbnail.
        Bitmap shot = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        shot.eraseColor(Color.RED);
        shadowOf(foto).receiveResult(camera.intent, Activity.RESULT_OK, new Intent().putExtra("data", shot));
        foto.findViewById(R.id.btn_save_foto_perfil).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(foto).getResultCode());
        assertTrue(foto.isFinishing());

        // The main screen gets RESULT_OK with no data. Its header then shows the shot, and so does
        // a freshly built main screen, so the photo was stored.
        shadowOf(main).receiveResult(started.intent, Activity.RESULT_OK, null);
        assertTrue(isTheShot(headerPhoto(main)));
        assertTrue(isTheShot(headerPhoto(AppFlow.main(main.getIntent()).get())));
    }

    @Test
    @org.robolectric.annotation.Config(shadows = MainScreenTest.FixedGeocoder.class)
    public void locationUpdateIsSentAndSetsStateAndCity() throws Exception {
        LocationManager gps = enableGps();
        MainActivity main = syncedMain();
        // The location node is cleared first, so the value read after the fix comes from this
        // update.
        FirebaseDatabase.getInstance().getReference("representante/localizacao/JOAO").setValue(null);

        // The geocoder gives the full state name and an accented city. Config is expected to hold
        // the two-letter code PB and the city as JOAO PESSOA, upper case and without accents.
        FixedGeocoder.answer = Collections.singletonList(address("Paraíba", "João Pessoa"));
        shadowOf(gps).simulateLocation(location(-7.1195, -34.8450));
        ShadowLooper.idleMainLooper();

        @SuppressWarnings("unchecked")
        Map<String, Object> sent = (Map<String, Object>) FirebaseDatabase.getInstance()
                .getReference("representante/localizacao/JOAO").getValue();
        assertEquals(-7.1195, (Double) sent.get("latitude"), 1e-9);
        assertEquals(-34.8450, (Double) sent.get("longitude"), 1e-9);
        String today = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
        // The date field must begin with today's date in yyyy-MM-dd form.
        assertTrue(sent.get("data").toString(), sent.get("data").toString().startsWith(today));
        Config config = new Config(main);
        assertEquals("PB", config.getDefaultUF());
        assertEquals("JOAO PESSOA", config.getDefaultCity());
    }

    @Test
    @org.robolectric.annotation.Config(shadows = MainScreenTest.FixedGeocoder.class)
    public void addressDecidesWhichStateAndCityAreSaved() throws Exception {
        LocationManager gps = enableGps();
        MainActivity main = syncedMain();
        Config config = new Config(main);

        // A state name carrying the prefix "Estado de" must still map to PE.
        FixedGeocoder.answer = Collections.singletonList(address("Estado de Pernambuco", "Recife"));
        shadowOf(gps).simulateLocation(location(-8.05, -34.90));
        ShadowLooper.idleMainLooper();
        assertEquals("PE", config.getDefaultUF());

        // An unknown state keeps the saved UF while the city follows the address.
        ShadowLooper.idleMainLooper(2, TimeUnit.MINUTES);
        FixedGeocoder.answer = Collections.singletonList(address("Texas", "Austin"));
        shadowOf(gps).simulateLocation(location(30.27, -97.74));
        ShadowLooper.idleMainLooper();
        // An address from an unknown state leaves the saved UF at PE but still replaces the city.
        assertEquals("PE", config.getDefaultUF());
        assertEquals("AUSTIN", config.getDefaultCity());

        // No address at all changes neither, though the location is still sent.
        ShadowLooper.idleMainLooper(2, TimeUnit.MINUTES);
        // An empty geocoder answer leaves the city alone, while the latitude child shows the fix
        // was still sent.
        FixedGeocoder.answer = Collections.emptyList();
        shadowOf(gps).simulateLocation(location(-7.23, -35.88));
        ShadowLooper.idleMainLooper();
        assertEquals("AUSTIN", config.getDefaultCity());
        assertEquals(-7.23, (Double) FirebaseDatabase.getInstance()
                .getReference("representante/localizacao/JOAO/latitude").getValue(), 1e-9);
    }

    @Test
    public void gpsTurnedOffIsTold() throws Exception {
        LocationManager gps = enableGps();
        MainActivity main = syncedMain();
        // Turning the GPS provider off after the screen is up must bring the gps_disabled snackbar
        // once the looper runs.
        shadowOf(gps).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        ShadowLooper.idleMainLooper();
        assertEquals(main.getString(R.string.gps_disabled), AppFlow.snackbar(main));
    }

    @Test
    public void withoutAnyStoreTheClassAndManufacturerTabsOpen() throws Exception {
        Intent fromLogin = AppFlow.login();
        DB db = new DB(RuntimeEnvironment.getApplication());
        db.getEnterprise().deleteAll();
        db.close();
        MainActivity main = AppFlow.main(fromLogin).get();
        TabLayout tabs = main.findViewById(R.id.tabs_main);
        // With no stores, opening the class tab and then the manufacturers tab must not fail, and
        // the snackbar reports that no store is registered.
        tabs.getTabAt(1).select();
        tabs.getTabAt(2).select();
        assertEquals(main.getString(R.string.nenhuma_empresa_cadastrada), AppFlow.snackbar(main));
    }

    /** Geocoder answering every reverse lookup with the addresses a test sets. */
    @Implements(Geocoder.class)
    public static class FixedGeocoder {
        /**
         * Static so that a test can set it before the shadowed geocoder is used. It starts empty,
         * and a copy is returned on each lookup.
         */
        static List<Address> answer = Collections.emptyList();

        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            return new ArrayList<>(answer);
        }
    }

    // ---- helpers

    /** Logs in, syncs, and hands the sync screen's result back as the app does. */
    private static MainActivity syncedMain() throws Exception {
        // The sync screen's result is handed back by hand with RESULT_OK and an empty intent. The
        // looper then runs so the work it posts has finished.
        MainActivity main = AppFlow.loginAndSync().get();
        shadowOf(main).receiveResult(new Intent(main, SyncActivity.class), Activity.RESULT_OK, new Intent());
        ShadowLooper.idleMainLooper();
        return main;
    }

    /** The switch in a drawer item's action view, found as the app finds it. */
    private static CompoundButton drawerSwitch(MainActivity main, int itemId, int switchId) {
        NavigationView nav = main.findViewById(R.id.nav_bar_view);
        // Each switch lives inside its menu item's action view.
        return nav.getMenu().findItem(itemId).getActionView().findViewById(switchId);
    }

    /** Location permission granted and GPS on, before the main screen asks for updates. */
    private static LocationManager enableGps() {
        Context app = RuntimeEnvironment.getApplication();
        // Permissions, location and the GPS provider are all enabled before syncedMain builds the
        // screen, so it can request updates.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager gps = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(gps).setLocationEnabled(true);
        shadowOf(gps).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        return gps;
    }

    private static Location location(double latitude, double longitude) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        // The wall time and elapsed realtime are set to now so the fix looks current.
        location.setTime(System.currentTimeMillis());
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        return location;
    }

    private static Address address(String state, String city) {
        // Only the state (admin area) and the city (locality) are filled in, under a pt-BR locale.
        Address address = new Address(new Locale("pt", "BR"));
        address.setAdminArea(state);
        address.setLocality(city);
        return address;
    }

    private static Drawable headerPhoto(MainActivity main) {
        NavigationView nav = main.findViewById(R.id.nav_bar_view);
        return ((ImageView) nav.getHeaderView(0).findViewById(R.id.img_photo_profile)).getDrawable();
    }

    /** Whether the drawable is the 40x30 red camera picture (saved as JPEG, so nearly red). */
    private static boolean isTheShot(Drawable drawable) {
        // Any drawable that is not a bitmap cannot be the shot.
        if (!(drawable instanceof BitmapDrawable)) {
            return false;
        }
        Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
        // Only the centre pixel is tested, with loose red and green bounds, because the JPEG round
        // trip changes exact values.
        int centre = bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
        return bitmap.getWidth() == 40 && bitmap.getHeight() == 30
                && Color.red(centre) > 200 && Color.green(centre) < 60;
    }

    /** Chooses a spinner entry by its label and returns the ids of the products then listed. */
    private static List<Integer> promote(MainActivity main, String label) {
        Spinner spinner = main.findViewById(R.id.sp_promocoes);
        // The entry is matched by label text; a label that is not found fails the test.
        for (int i = 0; i < spinner.getCount(); i++) {
            if (label.equals(spinner.getItemAtPosition(i).toString())) {
                spinner.setSelection(i);
                // Idling lets the selection listener run before the list is read.
                ShadowLooper.idleMainLooper();
                return sorted(shownProducts(main));
            }
        }
        throw new AssertionError("no spinner entry " + label);
    }

    private static List<Integer> shownProducts(MainActivity main) {
        RecyclerView list = main.findViewById(R.id.view_data);
        List<Integer> ids = new ArrayList<>();
        // The adapter's filtered list is read, which is what is shown rather than all the data.
        for (ViewProdutoAtacado p : ((ProdutoAdapter) list.getAdapter()).getFiltered()) {
            ids.add(p.getId());
        }
        return ids;
    }

    private static List<String> manufacturers(MainActivity main) {
        RecyclerView list = main.findViewById(R.id.view_data);
        List<String> names = new ArrayList<>();
        for (Fabricante f : ((FabricanteAdapter) list.getAdapter()).getFiltered()) {
            names.add(f.getDescricao() + " " + f.getQuantidade());
        }
        return names;
    }

    private static List<Integer> sorted(List<Integer> ids) {
        // Sorts in place and returns the same list.
        Collections.sort(ids);
        return ids;
    }

    private static void drawer(MainActivity main, int itemId) {
        NavigationView nav = main.findViewById(R.id.nav_bar_view);
        main.onNavigationItemSelected(nav.getMenu().findItem(itemId));
        ShadowLooper.idleMainLooper();
    }

    private static void chooseStore(MainActivity main, String store) {
        NavigationView nav = main.findViewById(R.id.nav_bar_view);
        // The store is found by title in the submenu at drawer item 8; a missing store fails the
        // test.
        SubMenu stores = nav.getMenu().getItem(8).getSubMenu();
        for (int i = 0; i < stores.size(); i++) {
            MenuItem item = stores.getItem(i);
            if (store.contentEquals(item.getTitle())) {
                main.onNavigationItemSelected(item);
                ShadowLooper.idleMainLooper();
                return;
            }
        }
        throw new AssertionError("no store " + store);
    }

    /** Opens the customer list from the drawer and hands back the synced customer as chosen. */
    private static ViewCliente chooseCustomer(MainActivity main) {
        Intent list = AppFlow.openFromDrawer(main, R.id.nav_customers, ClienteActivity.class);
        // The customer is fetched from the synced DB by document and returned to the main screen
        // as the customer list's result.
        ViewCliente cliente = new DB(main).getCustomer().list(null, null, CUSTOMER_DOC).get(0);
        shadowOf(main).receiveResult(list, Activity.RESULT_OK, new Intent().putExtra("CUSTOMER", cliente));
        ShadowLooper.idleMainLooper();
        return cliente;
    }

    /** Taps the listed product with this id and returns what the main screen started. */
    private static ShadowActivity.IntentForResult tapProduct(MainActivity main, int id) {
        RecyclerView list = main.findViewById(R.id.view_data);
        int position = shownProducts(main).indexOf(id);
        assertTrue("product " + id + " not listed", position >= 0);
        tapRow(list, position);
        return shadowOf(main).getNextStartedActivityForResult();
    }

    /** A finger down and up in the middle of a RecyclerView row. */
    private static void tapRow(RecyclerView list, int position) {
        // Scrolling and idling lay the row out, so findViewByPosition can find it.
        list.scrollToPosition(position);
        ShadowLooper.idleMainLooper();
        View row = list.getLayoutManager().findViewByPosition(position);
        float x = row.getLeft() + row.getWidth() / 2f;
        float y = row.getTop() + row.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        // A down and an up 20 ms apart at the row's centre make a short tap on that row.
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 20, MotionEvent.ACTION_UP, x, y, 0));
        ShadowLooper.idleMainLooper();
    }

    private static AlertDialog exitDialog() {
        // Idles first so a dialog posted by the back press exists before the latest dialog is
        // taken.
        ShadowLooper.idleMainLooper();
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static String title(MainActivity main) {
        return ((Toolbar) main.findViewById(R.id.toolbar_main)).getTitle().toString();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The detail screen's money: comma decimals and dot grouping whatever the locale. */
    private static String brl(double value) {
        // The German locale gives dot grouping and comma decimals, so 1234.5 becomes "R$
        // 1.234,50".
        return String.format(Locale.GERMANY, "R$ %,.2f", value);
    }
}
