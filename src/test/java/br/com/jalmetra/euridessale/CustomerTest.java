/*
 * Drives the customer list opened from the main screen's drawer: filtering by the UF and city
 * spinners and by the toolbar search, the formatted fields of the rows, and how a tapped customer
 * becomes the sale's customer. A tap either finishes the list with RESULT_OK at once or first
 * opens the customer's billings. Each test hands every result back to its caller with
 * receiveResult, because Robolectric does not run started activities. The class hooks turn on real
 * spinner selection so listeners fire once the looper idles, which select relies on. The
 * package-visible helpers find rows, read texts and spinner items, and wait on filters.
 */
package br.com.jalmetra.euridessale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;


import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;
import java.util.function.Supplier;

import br.com.sollarix.adapter.ClienteAdapter;
import br.com.sollarix.model.CarrinhoCompra;
import br.com.sollarix.model.ViewCliente;
import br.com.sollarix.repository.DB;
import br.com.sollarix.util.Util;

/** The customer list (ClienteActivity) as the main screen opens it, and choosing the customer of the sale. */
@RunWith(RobolectricTestRunner.class)
public class CustomerTest {

    /** Spinners tell their listener after the next layout, as on a device (not inside setSelection). */
    @BeforeClass
    public static void spinnersAsOnADevice() {
        // Set before the class's first test so every spinner built here uses it, and cleared after
        // so other classes keep the default.
        System.setProperty("robolectric.useRealSpinnerSelection", "true");
    }

    @AfterClass
    public static void spinnersBack() {
        System.clearProperty("robolectric.useRealSpinnerSelection");
    }

    /** A phone creates the manifest's providers at start, Robolectric does not; Picasso needs its own. */
    @Before
    public void startPicasso() {
        AppFlow.startPicasso();
    }

    @Test
    public void listsCustomersByUfCityAndSearch() throws Exception {
        ClienteActivity list = openCustomers(AppFlow.loginAndSync().get());
        Spinner uf = list.findViewById(R.id.spinner_uf_customer);
        Spinner city = list.findViewById(R.id.spinner_city_customer);
        // TD heads the UF list and TODAS the city list before a UF is picked.
        assertEquals(Arrays.asList("TD", "PB", "PE"), items(uf));
        assertEquals(Arrays.asList("TODAS"), items(city));
        assertTrue(names(list).containsAll(Arrays.asList("JOSE CARLOS PEREIRA", "MOTO PECAS RECIFE LTDA")));

        select(uf, "PB");
        // Picking PB refills the city spinner with that UF's cities after TODAS.
        assertEquals(Arrays.asList("TODAS", "JOAO PESSOA", "CAMPINA GRANDE", "PATOS"), items(city));
        select(city, "CAMPINA GRANDE");
        for (ViewCliente c : adapter(list).getFiltered()) {
            assertEquals("CAMPINA GRANDE", c.getCidade());
        }
        RecyclerView rows = list.findViewById(R.id.view_customer_list);
        // Rows are found by the customer's index in the filtered list, then scrolled into view.
        View row = row(rows, names(list).indexOf("BICICLETARIA CAMPINENSE LTDA"));
        // A CNPJ's 14 digits are shown with the 00.000.000/0000-00 mask and a CPF's 11 with
        // 000.000.000-00.
        assertEquals("CPF/CNPJ: 44.555.666/0001-81", text(row, R.id.txt_code_customer_list));
        // The vertical bar marks open billings: GONE for a customer with history only and VISIBLE
        // for one with an open billing.
        assertEquals("history only", View.GONE, row.findViewById(R.id.bar_vertical_customer_list).getVisibility());
        row = row(rows, names(list).indexOf("JOSE CARLOS PEREIRA"));
        assertEquals("CPF/CNPJ: 987.654.321-00", text(row, R.id.txt_code_customer_list));
        assertEquals("58.400-000", text(row, R.id.txt_zipcode_customer_list));
        assertEquals("(83)98877-6655", text(row, R.id.txt_phone_customer_list));
        // Only the digits of the credit text are compared, so its currency format does not matter.
        assertEquals("150000", Util.getOnlyNumber(text(row, R.id.txt_credito_cliente_list)));
        assertEquals("open billing", View.VISIBLE, row.findViewById(R.id.bar_vertical_customer_list).getVisibility());

        // A piece of the name, a surname in another case and part of the CPF digits must each
        // narrow the list to the same single customer.
        for (String text : new String[]{"bike do", "Pereira", "987654"}) {
            search(list.findViewById(R.id.toolbar_customer_list), R.id.action_search_customer_list, text,
                    () -> adapter(list).getFiltered());
            assertEquals(text, Arrays.asList("JOSE CARLOS PEREIRA"), names(list));
        }
    }

    @Test
    public void selectsTheCustomerOfTheSale() throws Exception {
        MainActivity main = AppFlow.loginAndSync().get();
        Intent opened = AppFlow.openFromDrawer(main, R.id.nav_customers, ClienteActivity.class);
        // The list is built from the intent main started, so its result can be handed back to
        // main.
        ClienteActivity list = Robolectric.buildActivity(ClienteActivity.class, opened).setup().get();

        tapCustomer(list, "BICICLETARIA CAMPINENSE LTDA");
        assertTrue("no open billing: back at once", list.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(list).getResultCode());
        // Once the result is delivered by hand, main shows the customer as the toolbar subtitle
        // and in a snackbar.
        shadowOf(main).receiveResult(opened, Activity.RESULT_OK, shadowOf(list).getResultIntent());
        assertEquals("BICICLETARIA CAMPINENSE LTDA", subtitle(main));
        assertEquals("Cliente BICICLETARIA CAMPINENSE LTDA selecionado", AppFlow.snackbar(main));
    }

    @Test
    public void openBillingsComeFirstAndAStartedCartKeepsItsCustomer() throws Exception {
        MainActivity main = AppFlow.loginAndSync().get();
        Intent opened = AppFlow.openFromDrawer(main, R.id.nav_customers, ClienteActivity.class);
        ClienteActivity list = Robolectric.buildActivity(ClienteActivity.class, opened).setup().get();

        // This customer has an open billing, so the list stays open and starts the billings screen
        // first.
        tapCustomer(list, "MERCADINHO BOA VISTA LTDA");
        assertFalse(list.isFinishing());
        Intent billingIntent = AppFlow.nextStarted(list, CobrancaActivity.class);
        CobrancaActivity billing = Robolectric.buildActivity(CobrancaActivity.class, billingIntent).setup().get();
        ShadowLooper.idleMainLooper();
        assertEquals(Arrays.asList("NF 000388/1"), BillingTest.documents(billing));
        // Back on the billings screen sets its result, and passing that to the list makes the list
        // finish with the customer.
        billing.onBackPressed();
        shadowOf(list).receiveResult(billingIntent, shadowOf(billing).getResultCode(), shadowOf(billing).getResultIntent());
        assertTrue(list.isFinishing());
        shadowOf(main).receiveResult(opened, Activity.RESULT_OK, shadowOf(list).getResultIntent());
        assertEquals("MERCADINHO BOA VISTA LTDA", subtitle(main));

        // An item in the cart: the next start keeps the customer and refuses another one.
        CarrinhoCompra item = new CarrinhoCompra();
        item.setEmpresa("JALMETRA");
        item.setUsuario(AppFlow.USER);
        item.setRepresentanteId(101);
        item.setProdutoId(1001001);
        item.setTabelaId(1001001);
        item.setPrazo(2);
        item.setQuantidade(2);
        item.setValor(41.1);
        // A cart row inserted straight into the database makes the next main activity see a
        // started sale.
        new DB(main).getShopCart().insert(item, "PRODUTO");
        // A new main activity built from the same intent still shows the customer as subtitle.
        MainActivity again = AppFlow.main(main.getIntent()).get();
        assertEquals("MERCADINHO BOA VISTA LTDA", subtitle(again));
        Intent second = AppFlow.openFromDrawer(again, R.id.nav_customers, ClienteActivity.class);
        ClienteActivity other = Robolectric.buildActivity(ClienteActivity.class, second).setup().get();
        // The city is picked before the tap so that the row is looked up in the list narrowed to
        // that city.
        select(other.findViewById(R.id.spinner_city_customer), "CAMPINA GRANDE");
        tapCustomer(other, "BICICLETARIA CAMPINENSE LTDA");
        shadowOf(again).receiveResult(second, Activity.RESULT_OK, shadowOf(other).getResultIntent());
        // Main refuses the second customer with customer_already_selected and keeps the first.
        assertEquals(again.getString(R.string.customer_already_selected), AppFlow.snackbar(again));
        assertEquals("MERCADINHO BOA VISTA LTDA", subtitle(again));
    }

    @Test
    public void aCustomerWithAMissingFieldIsNotSelected() throws Exception {
        MainActivity main = AppFlow.loginAndSync().get();
        // Each entry maps a message id to the change that blanks one field, and LinkedHashMap
        // keeps insertion order, so the i-th message matches the i-th inserted customer.
        Map<Integer, Consumer<ViewCliente>> cases = new LinkedHashMap<>();
        // The blanks keep mask characters such as "./-", "-" and "()", so validation has to treat
        // those as empty.
        cases.put(R.string.cpf_cnpj_requerido, c -> c.setCpfcnpj("./-"));
        cases.put(R.string.nome_requerido, c -> c.setNome(""));
        cases.put(R.string.cidade_requerida, c -> c.setCidade(""));
        cases.put(R.string.uf_requerido, c -> c.setUF(""));
        cases.put(R.string.logradouro_requerido, c -> c.setLogradouro(""));
        cases.put(R.string.bairro_requerido, c -> c.setBairro(""));
        cases.put(R.string.cep_requerido, c -> c.setCep("-"));
        cases.put(R.string.contato_selecionado, c -> c.setContato(""));
        cases.put(R.string.telefone_selecionado, c -> c.setTelefone("()"));
        DB db = new DB(main);
        int i = 0;
        for (Consumer<ViewCliente> blank : cases.values()) {
            // Each case copies a stored customer, found by its CNPJ, and gives it its own name and
            // number before blanking a field.
            ViewCliente c = db.getCustomer().list(null, null, "44555666000181").get(0);
            c.setNome("AAA FALTA " + i);
            // The post-increment gives case 0 "AAA FALTA 0" and 52998224700 together, and case 1
            // then uses 1.
            c.setCpfcnpj("5299822470" + i++);
            blank.accept(c);
            db.getCustomer().insert(c);
        }

        ClienteActivity list = openCustomers(main);
        i = 0;
        for (int message : cases.keySet()) {
            List<ViewCliente> shown = adapter(list).getFiltered();
            for (int p = 0; p < shown.size(); p++) {
                // The name or the number may be the blanked field, so a row is matched by either.
                if (shown.get(p).getNome().equals("AAA FALTA " + i) || shown.get(p).getCpfcnpj().equals("5299822470" + i)) {
                    tap(list.findViewById(R.id.view_customer_list), p);
                    break;
                }
            }
            // Each tap must show its field's message and leave the list open.
            assertEquals("case " + i++, list.getString(message), AppFlow.snackbar(list));
            assertFalse(list.isFinishing());
        }
    }

    @Test
    public void optionsModeCallsMailsAndMessagesTheCustomer() throws Exception {
        MainActivity main = AppFlow.loginAndSync().get();
        // Telephony plus an activity from the com.whatsapp package that handles https VIEW intents
        // make all three buttons in the options row visible.
        shadowOf(main.getPackageManager()).setSystemFeature(PackageManager.FEATURE_TELEPHONY, true);
        ComponentName whatsApp = new ComponentName("com.whatsapp", "com.whatsapp.Conversation");
        shadowOf(main.getPackageManager()).addActivityIfNotPresent(whatsApp);
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("https");
        shadowOf(main.getPackageManager()).addIntentFilterForActivity(whatsApp, filter);

        ClienteActivity list = openCustomers(main);
        Toolbar toolbar = list.findViewById(R.id.toolbar_customer_list);
        search(toolbar, R.id.action_search_customer_list, "11222333000181", () -> adapter(list).getFiltered());
        // Options mode is turned on through the toolbar item's action.
        toolbar.getMenu().performIdentifierAction(R.id.action_options_customer_list, 0);
        View row = row(list.findViewById(R.id.view_customer_list), 0);
        for (int id : new int[]{R.id.btn_phone_call_customer_list, R.id.btn_email_customer_list, R.id.btn_whatsapp_customer_list}) {
            assertEquals(View.VISIBLE, row.findViewById(id).getVisibility());
        }

        row.findViewById(R.id.btn_phone_call_customer_list).performClick();
        Intent call = shadowOf(list).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, call.getAction());
        // The dial number is the stored phone's digits without the mask.
        assertEquals("tel:8332221100", call.getDataString());

        row.findViewById(R.id.btn_email_customer_list).performClick();
        // The email button starts a wrapper intent whose EXTRA_INTENT holds the SENDTO intent with
        // address and text.
        Intent mail = shadowOf(list).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("compras@boavista.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        assertEquals("Olá, MERCADINHO BOA VISTA!", mail.getStringExtra(Intent.EXTRA_TEXT));

        row.findViewById(R.id.btn_whatsapp_customer_list).performClick();
        Intent message = shadowOf(list).getNextStartedActivity();
        assertEquals("com.whatsapp", message.getPackage());
        // 55 is put before the same phone digits in the phone query parameter, and the greeting
        // goes in text.
        assertEquals("558332221100", message.getData().getQueryParameter("phone"));
        assertEquals("Olá, MERCADINHO BOA VISTA!", message.getData().getQueryParameter("text"));
    }

    // ------------------------------------------------------------------ helpers shared by T4's tests

    static ClienteActivity openCustomers(MainActivity main) {
        Intent intent = AppFlow.openFromDrawer(main, R.id.nav_customers, ClienteActivity.class);
        return Robolectric.buildActivity(ClienteActivity.class, intent).setup().get();
    }

    static ClienteAdapter adapter(ClienteActivity list) {
        return (ClienteAdapter) ((RecyclerView) list.findViewById(R.id.view_customer_list)).getAdapter();
    }

    static List<String> names(ClienteActivity list) {
        List<String> out = new ArrayList<>();
        for (ViewCliente c : adapter(list).getFiltered()) {
            out.add(c.getNome());
        }
        return out;
    }

    private static void tapCustomer(ClienteActivity list, String name) {
        tap(list.findViewById(R.id.view_customer_list), names(list).indexOf(name));
    }

    static List<String> items(Spinner spinner) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < spinner.getCount(); i++) {
            // Each item is compared through its toString, as the spinner shows it.
            out.add(spinner.getItemAtPosition(i).toString());
        }
        return out;
    }

    static void select(Spinner spinner, String item) {
        spinner.setSelection(items(spinner).indexOf(item));
        // With real selection on, the listener runs only when the looper idles, so the idle is
        // part of selecting.
        ShadowLooper.idleMainLooper();
    }

    /** Types into the toolbar's SearchView and waits until the filter has published a new list. */
    static void search(Toolbar toolbar, int itemId, String text, Supplier<Object> shown) {
        // The filter's output list object is kept, and a different object means the filter has
        // published.
        Object before = shown.get();
        MenuItem item = toolbar.getMenu().findItem(itemId);
        // The search item is expanded before typing, as when a user opens the search.
        item.expandActionView();
        ((SearchView) item.getActionView()).setQuery(text, false);
        AppFlow.waitUntil("the filter of " + text, () -> shown.get() != before);
    }

    /** The row a RecyclerView shows for the position, scrolled into view. */
    static View row(RecyclerView view, int position) {
        view.scrollToPosition(position);
        ShadowLooper.idleMainLooper();
        // findViewHolderForAdapterPosition finds only laid-out rows, hence the scroll and the idle
        // first.
        return view.findViewHolderForAdapterPosition(position).itemView;
    }

    /** A finger tap on the visible part of a row. */
    private static void tap(RecyclerView view, int position) {
        View row = row(view, position);
        float x = row.getLeft() + row.getWidth() / 2f;
        // y is the middle of the row's part inside the list, with the top clipped to 0 and the
        // bottom to the list's height. A row from -20 to 100 is tapped at y = 40.
        float y = (Math.max(row.getTop(), 0) + Math.min(row.getBottom(), view.getHeight())) / 2f;
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 40, MotionEvent.ACTION_UP, x, y, 0));
        // Idling lets the click the list posts run before the caller checks its effect.
        ShadowLooper.idleMainLooper();
    }

    static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private static String subtitle(MainActivity main) {
        // String.valueOf gives "null" for a missing subtitle instead of throwing.
        return String.valueOf(((Toolbar) main.findViewById(R.id.toolbar_main)).getSubtitle());
    }

}
