/*
 * Robolectric tests for the faltas list and its item screen, run in the pt-BR locale so totals
 * read like "R$ 200,70". They use OrdersTest's statically imported helpers to open screens, wait
 * for adapters, pick dates, search and tap rows. The first test goes from the list to the intent
 * it starts for a falta's items. The second builds the item screen from the first row's intent and
 * checks its toolbar, rows, picture and search.
 */
package br.com.jalmetra.euridessale;

import static br.com.jalmetra.euridessale.OrdersTest.*;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;

import br.com.sollarix.adapter.FaltaAdapter;
import br.com.sollarix.adapter.FaltaItemAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Faltas (nav_faltas) and, on a tap, their missing items. Helpers are OrdersTest's. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "pt-rBR")
public class FaltasTest {

    @Test
    public void faltasOfTodayAndOfARangeWithSearch() throws Exception {
        // Logs in without a sync, unlike the customer and cart tests.
        MainActivity main = AppFlow.main(AppFlow.login()).get();
        // The store is chosen before the screen opens, and it comes back later as the ENTERPRISE
        // extra.
        chooseStore(main, "CAMPINA");
        FaltaActivity faltas = open(main, R.id.nav_faltas, FaltaActivity.class);
        RecyclerView list = faltas.findViewById(R.id.view_falta_list);

        FaltaAdapter today = waitAdapter(list, null);
        // Today's list is empty, so the one falta below comes from the date range alone.
        assertEquals(0, today.getItemCount());

        pickRange(faltas, R.id.action_date_falta_list, 2, 0);
        // The range's adapter is awaited with today's as the previous one. The searches below
        // filter this same adapter object in place, which is why its count is polled.
        FaltaAdapter range = waitAdapter(list, today);
        assertEquals(1, range.getItemCount());
        View row = row(list, 0);
        assertEquals("PED.: 70002 - BICICLETARIA CAMPINENSE LTDA", text(row, R.id.txt_customer_falta_list));
        assertEquals("R$ 200,70", text(row, R.id.txt_total_falta_list));

        // The lower-case query "campinense" matches the upper-case customer name, so the search
        // ignores case.
        search(faltas, R.id.action_search_falta_list, "jose");
        AppFlow.waitUntil("the search", () -> range.getItemCount() == 0);
        search(faltas, R.id.action_search_falta_list, "campinense");
        AppFlow.waitUntil("the search", () -> range.getItemCount() == 1);

        // The tapped row starts FaltaItemActivity with the order number, customer name and chosen
        // store as extras.
        tapRow(list, 0);
        Intent items = AppFlow.nextStarted(faltas, FaltaItemActivity.class);
        assertEquals(70002, items.getIntExtra("ORDER_NUMBER", 0));
        assertEquals("BICICLETARIA CAMPINENSE LTDA", items.getStringExtra("CUSTOMER_NAME"));
        assertEquals("CAMPINA", items.getStringExtra("ENTERPRISE"));
    }

    @Test
    public void faltaItemsShowPicturesAndSearch() throws Exception {
        // Picasso must be started before any screen loads a product picture.
        AppFlow.startPicasso();
        MainActivity main = AppFlow.main(AppFlow.login()).get();
        // No store is chosen here, so the first row is order 70001, not the 70002 of the range
        // test.
        FaltaItemActivity items = Robolectric.buildActivity(FaltaItemActivity.class, firstRowIntent(
                open(main, R.id.nav_faltas, FaltaActivity.class), FaltaItemActivity.class)).setup().get();

        Toolbar toolbar = items.findViewById(R.id.toolbar_falta_items);
        assertEquals("PED.  Nº: 70001", toolbar.getTitle().toString());
        assertEquals("MERCADINHO BOA VISTA LTDA", toolbar.getSubtitle().toString());

        RecyclerView view = items.findViewById(R.id.view_falta_items);
        FaltaItemAdapter adapter = waitAdapter(view, null);
        // Two missing items. The first row's code, description, formatted total and picture are
        // checked below.
        assertEquals(2, adapter.getItemCount());
        View first = row(view, 0);
        assertEquals("SELIM BICICLETA MTB GEL PRETO CICLOFORTE SELINS PRETO",
                text(first, R.id.txt_description_falta_items_cell));
        assertEquals("COD.: 1001004", text(first, R.id.txt_product_falta_items_cell));
        assertEquals("R$ 413,40", text(first, R.id.txt_total_falta_items_cell));
        waitForPicture(view.findViewHolderForAdapterPosition(0).itemView
                .findViewById(R.id.img_product_falta_items_cell));

        // The search also reads the maker, the type and the colour.
        search(items, R.id.action_search_falta_items, "transmissao");
        AppFlow.waitUntil("the search", () -> adapter.getItemCount() == 1);
        // The search kept 1001003 and dropped the first row's 1001004, although "transmissao"
        // appears in neither shown description.
        assertEquals("COD.: 1001003", text(row(view, 0), R.id.txt_product_falta_items_cell));
    }
}
