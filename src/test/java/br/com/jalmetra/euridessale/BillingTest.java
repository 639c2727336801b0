/*
 * Checks the billing list opened from the drawer of a synced main screen: its UF and city
 * spinners, the listed documents, the total, the row markers, and how search and tabs change them.
 * openBilling builds CobrancaActivity from the intent the drawer starts and idles the looper so
 * the spinners and the list have loaded. documents and total then read the adapter's filtered list
 * and the total text. Spinner selection, spinner items and row access come from CustomerTest,
 * which also switches spinner handling for the whole class in the class hooks.
 */
package br.com.jalmetra.euridessale;

import static br.com.jalmetra.euridessale.CustomerTest.items;
import static br.com.jalmetra.euridessale.CustomerTest.row;
import static br.com.jalmetra.euridessale.CustomerTest.select;
import static br.com.jalmetra.euridessale.CustomerTest.text;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Spinner;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import br.com.sollarix.adapter.CobrancaAdapter;
import br.com.sollarix.dao.DatabaseHelper;
import br.com.sollarix.model.ViewCobranca;
import br.com.sollarix.repository.DB;
import br.com.sollarix.util.Util;

/** The billing screen (CobrancaActivity) from the main screen's drawer. */
@RunWith(RobolectricTestRunner.class)
public class BillingTest {

    /**
     * The handling set here applies to every test in the class; spinnersBack restores it after the
     * last one.
     */
    @BeforeClass
    public static void spinnersAsOnADevice() {
        CustomerTest.spinnersAsOnADevice();
    }

    @AfterClass
    public static void spinnersBack() {
        CustomerTest.spinnersBack();
    }

    @Test
    public void listsBillingsByTabUfCityAndSearchWithTheirTotal() throws Exception {
        // total keeps digits only, so 85850 is the shown amount without its separators or currency
        // sign.
        CobrancaActivity billing = openBilling(AppFlow.loginAndSync().get());
        Spinner uf = billing.findViewById(R.id.spinner_uf_billings);
        Spinner city = billing.findViewById(R.id.spinner_city_billings);
        assertEquals(Arrays.asList("PB", "PE"), items(uf));
        assertEquals(Arrays.asList("JOAO PESSOA", "CAMPINA GRANDE", "PATOS"), items(city));
        assertEquals(Arrays.asList("NF 000388/1"), documents(billing));
        assertEquals("85850", total(billing));

        // Changing the UF reloads the cities and selects RECIFE, whose two documents give the new
        // total of 243600.
        select(uf, "PE");
        assertEquals("RECIFE", city.getSelectedItem());
        assertEquals(Arrays.asList("NF 000451/1", "NF 000451/2"), documents(billing));
        assertEquals("243600", total(billing));
        RecyclerView rows = billing.findViewById(R.id.view_billing_list);
        // Row 0 shows the vertical bar and the original-value text, while row 1 hides the bar.
        View overdue = row(rows, 0);
        assertEquals(View.VISIBLE, overdue.findViewById(R.id.bar_vertical_billing_list).getVisibility());
        assertEquals(View.VISIBLE, overdue.findViewById(R.id.txt_original_billing_list).getVisibility());
        assertEquals(View.GONE, row(rows, 1).findViewById(R.id.bar_vertical_billing_list).getVisibility());

        // the total follows the search once the filter has published
        Toolbar toolbar = billing.findViewById(R.id.toolbar_billings_list);
        // The last argument hands CustomerTest.search the adapter's filtered list. A query
        // matching nothing leaves no document and a total whose digits are 000.
        CustomerTest.search(toolbar, R.id.action_search_billing_list, "nada", () -> adapter(billing).getFiltered());
        assertEquals(Arrays.asList(), documents(billing));
        assertEquals("000", total(billing));
        // A query matching both PE documents brings the total back to 243600, the same as before
        // searching.
        CustomerTest.search(toolbar, R.id.action_search_billing_list, "moto pecas", () -> adapter(billing).getFiltered());
        assertEquals("243600", total(billing));

        TabLayout tabs = billing.findViewById(R.id.tabs_billings);
        // The second tab, with PB and JOAO PESSOA picked again, lists one document whose row shows
        // 2 in its days field.
        tabs.getTabAt(1).select();
        select(uf, "PB");
        select(city, "JOAO PESSOA");
        assertEquals(Arrays.asList("NF 000301/1"), documents(billing));
        View paid = row(rows, 0);
        assertEquals("2", text(paid, R.id.txt_days_billing_list));
        assertEquals(View.VISIBLE, paid.findViewById(R.id.txt_days_billing_list).getVisibility());
    }

    @Test
    public void tabSwitchKeepsTheCustomerAndAUfWithoutCitiesListsNothing() throws Exception {
        MainActivity main = AppFlow.loginAndSync().get();
        // The CUSTOMER extra is added to the drawer's intent before the screen is built, so the
        // screen gets that customer from its start.
        Intent intent = AppFlow.openFromDrawer(main, R.id.nav_billing, CobrancaActivity.class).putExtra("CUSTOMER",
                new DB(main).getCustomer().list(null, null, "11222333000181").get(0));
        CobrancaActivity billing = Robolectric.buildActivity(CobrancaActivity.class, intent).setup().get();
        // Idling lets the screen's posted loading finish before a spinner is changed.
        ShadowLooper.idleMainLooper();
        select(billing.findViewById(R.id.spinner_uf_billings), "PE");
        ((TabLayout) billing.findViewById(R.id.tabs_billings)).getTabAt(1).select();
        // With the customer given, choosing PE and the second tab still lists only that customer's
        // one document.
        assertEquals(Arrays.asList("NF 000301/1"), documents(billing));

        // Deleting every PE row from municipio leaves PE as a UF without cities;
        // try-with-resources closes the helper.
        try (DatabaseHelper helper = new DatabaseHelper(main)) {
            helper.getWritableDatabase().execSQL("DELETE FROM municipio WHERE uf = 'PE'");
        }
        // A new billing screen reloads its spinners from the changed table.
        billing = openBilling(main);
        select(billing.findViewById(R.id.spinner_uf_billings), "PE");
        ((TabLayout) billing.findViewById(R.id.tabs_billings)).getTabAt(1).select();
        // With no city to select for PE, the list is empty.
        assertEquals(Arrays.asList(), documents(billing));
    }

    private static CobrancaActivity openBilling(MainActivity main) {
        CobrancaActivity billing = Robolectric.buildActivity(CobrancaActivity.class,
                AppFlow.openFromDrawer(main, R.id.nav_billing, CobrancaActivity.class)).setup().get();
        ShadowLooper.idleMainLooper();
        return billing;
    }

    private static String total(CobrancaActivity billing) {
        // Reads through the decor view, wherever the total sits in the window, and keeps only its
        // digits.
        return Util.getOnlyNumber(text(billing.getWindow().getDecorView(), R.id.txt_total_billings));
    }

    static CobrancaAdapter adapter(CobrancaActivity billing) {
        return (CobrancaAdapter) ((RecyclerView) billing.findViewById(R.id.view_billing_list)).getAdapter();
    }

    static List<String> documents(CobrancaActivity billing) {
        List<String> out = new ArrayList<>();
        // Reads the filtered list, not the full one, so search, tab and spinner filters show in
        // the result.
        for (ViewCobranca b : adapter(billing).getFiltered()) {
            out.add(b.getDocumento());
        }
        return out;
    }
}
