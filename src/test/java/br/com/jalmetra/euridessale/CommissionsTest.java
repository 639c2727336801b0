/*
 * Opens the commissions screen from the drawer under the pt-BR locale and checks its dated rows,
 * the formatted total with its colour, and what a tapped row starts. It uses OrdersTest's static
 * helpers (open, waitAdapter, row, text, pickRange, tapRow) through the static import. Its class
 * hooks turn on real spinner selection for these tests and restore the default afterwards. A new
 * range gives the list a new adapter, so each read passes waitAdapter the previous adapter, null
 * at first, and waits for the next one.
 */
package br.com.jalmetra.euridessale;

import static br.com.jalmetra.euridessale.OrdersTest.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import br.com.sollarix.adapter.ComissaoAdapter;
import br.com.sollarix.model.ViewCliente;
import br.com.sollarix.util.Util;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.Date;

/** Commissions (nav_commissions), in pt-BR like OrdersTest, whose helpers these are. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "pt-rBR")
public class CommissionsTest {

    @BeforeClass
    public static void realSpinnerSelection() {
        // Delegating keeps this class and OrdersTest setting and clearing the same property.
        OrdersTest.realSpinnerSelection();
    }

    @AfterClass
    public static void defaultSpinnerSelection() {
        OrdersTest.defaultSpinnerSelection();
    }

    @Test
    public void commissionsOfTodayAndOfARangeWithTheirTotal() throws Exception {
        MainActivity main = AppFlow.main(AppFlow.login()).get();
        ComissaoActivity commissions = open(main, R.id.nav_commissions, ComissaoActivity.class);
        RecyclerView list = commissions.findViewById(R.id.view_commission);
        TextView total = commissions.findViewById(R.id.txt_total_commission);
        assertEquals(commissions.getString(R.string.title_activity_commission),
                ((Toolbar) commissions.findViewById(R.id.toolbar_commission)).getTitle().toString());

        // Today has a refund of -37.08 and a gain of 40.12, so the total is 40.12 - 37.08 = 3.04.
        ComissaoAdapter today = waitAdapter(list, null);
        assertEquals(2, today.getItemCount());
        View refund = row(list, 0);
        assertEquals(Util.dateFormat("dd/MM/yyyy", new Date()), text(refund, R.id.txt_date_comission_view));
        assertEquals("ESTORNO COMISSAO NF 000451/1 VENCIDA", text(refund, R.id.txt_history_comission_view));
        assertEquals("-R$ 37,08", text(refund, R.id.txt_value_commission_view));
        assertEquals("R$ 40,12", text(row(list, 1), R.id.txt_value_commission_view));
        assertEquals("R$ 3,04", total.getText().toString());

        // The range picked from the toolbar's date action with 35 and 0 gives five entries
        // totalling 272.00.
        pickRange(commissions, R.id.action_date_commission_list, 35, 0);
        ComissaoAdapter range = waitAdapter(list, today);
        assertEquals(5, range.getItemCount());
        assertEquals("R$ 272,00", total.getText().toString());
    }

    /** Only a negative entry with a customer opens billings; a total of zero is not shown as a gain. */
    @Test
    public void negativeEntryOfACustomerOpensItsBillings() throws Exception {
        MainActivity main = AppFlow.loginAndSync().get();
        ComissaoActivity commissions = open(main, R.id.nav_commissions, ComissaoActivity.class);
        RecyclerView list = commissions.findViewById(R.id.view_commission);
        TextView total = commissions.findViewById(R.id.txt_total_commission);
        ComissaoAdapter today = waitAdapter(list, null);
        // A positive total is drawn in colorPrimary, and the zero total at the end turns
        // colorAccent.
        assertEquals(ContextCompat.getColor(commissions, R.color.colorPrimary), total.getCurrentTextColor());

        // Earlier starts are cleared so that the null check below sees only what the tap on the
        // gain started.
        shadowOf(commissions).clearNextStartedActivities();
        tapRow(list, 1);
        // Idling lets any start posted by the tap happen before it is checked.
        ShadowLooper.idleMainLooper();
        assertNull("a gain opens nothing", shadowOf(commissions).getNextStartedActivity());

        tapRow(list, 0);
        Intent billings = AppFlow.nextStarted(commissions, CobrancaActivity.class);
        // The negative row's customer travels to the billings screen as a serializable extra.
        ViewCliente customer = (ViewCliente) billings.getSerializableExtra("CUSTOMER");
        assertEquals("77888999000181", customer.getCpfcnpj());
        assertEquals("MOTO PECAS RECIFE LTDA", customer.getNome());
        assertEquals("PE", customer.getUF());
        assertEquals("RECIFE", customer.getCidade());
        // The billings screen is built from that very intent, so it lists only this customer's
        // billings.
        CobrancaActivity cobranca = Robolectric.buildActivity(CobrancaActivity.class, billings).setup().get();
        TextView billingTotal = cobranca.findViewById(R.id.txt_total_billings);
        AppFlow.waitUntil("the billings", () -> billingTotal.getText().length() > 0);
        // The customer's two open billings only: 1.236,00 + 1.200,00.
        assertEquals("R$ 2.436,00", billingTotal.getText().toString());
        assertEquals("MOTO PECAS RECIFE LTDA",
                ((Toolbar) cobranca.findViewById(R.id.toolbar_billings_list)).getSubtitle().toString());

        // The range picked with 100 and 90 gives a zero total, shown without a sign.
        pickRange(commissions, R.id.action_date_commission_list, 100, 90);
        waitAdapter(list, today);
        assertEquals("R$ 0,00", total.getText().toString());
        assertEquals(ContextCompat.getColor(commissions, R.color.colorAccent), total.getCurrentTextColor());
    }
}
