/*
 * Robolectric tests that drive the customer form the way a user does and then check what it
 * stored. Each test logs in, syncs and opens the customer list, taps + and builds
 * EditarClienteActivity itself from the intent the list recorded. It types into the fields key by
 * key, saves through the toolbar and hands the form's result back to the list. The tests then read
 * the outcome from the list, from SQLite through DB, or from the stub server over HTTP. The
 * spinner setup and restore run once around the whole class.
 */
package br.com.jalmetra.euridessale;

import static br.com.jalmetra.euridessale.CustomerTest.names;
import static br.com.jalmetra.euridessale.CustomerTest.openCustomers;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v7.widget.Toolbar;
import android.widget.EditText;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.InputStream;
import java.net.URL;
import java.util.Arrays;
import java.util.Random;
import java.util.Scanner;

import br.com.sollarix.model.ViewCliente;
import br.com.sollarix.repository.DB;
import br.com.sollarix.tasks.JSONTask;
import br.com.sollarix.tasks.RegistroTask;

/**
 * The customer form (EditarClienteActivity) from the customer list, and the sending of what it
 * saved. New customers get a fresh CPF each run and live in RN, outside the users' routes, so
 * other tests sharing the server do not list them.
 */
@RunWith(RobolectricTestRunner.class)
public class EditCustomerTest {

    /**
     * The required fields in the order the form reports them empty. fill and the refusal test
     * index their value arrays by these same positions, so a field added here needs a value at the
     * same place in both arrays.
     */
    private static final int[] REQUIRED = {R.id.edit_code_customer, R.id.edit_name_customer,
            R.id.edit_address_customer, R.id.edit_block_customer, R.id.edit_city_customer,
            R.id.edit_zipcode_customer, R.id.edit_uf_customer, R.id.edit_phone_customer};

    /**
     * Delegates to CustomerTest, so this class and CustomerTest use the same spinner setup.
     */
    @BeforeClass
    public static void spinnersAsOnADevice() {
        CustomerTest.spinnersAsOnADevice();
    }

    /**
     * Undoes spinnersAsOnADevice once all tests of the class have run.
     */
    @AfterClass
    public static void spinnersBack() {
        CustomerTest.spinnersBack();
    }

    @Test
    public void createsACustomer() throws Exception {
        ClienteActivity list = openCustomers(AppFlow.loginAndSync().get());
        // A fresh CPF that no earlier run has used, so the lookup by CPF below returns this
        // customer and no other.
        String cpf = newCpf();
        Intent form = create(list);
        EditarClienteActivity edit = Robolectric.buildActivity(EditarClienteActivity.class, form).setup().get();
        // The phone is typed as bare digits, and the saved value below is also bare digits,
        // although the form shows it through a mask such as "(84)98877-6655".
        fill(edit, cpf, "84988776655");
        saveAndReturn(list, form, edit);
        // The closing timer runs once: no later result reaches the closed form.
        AddToCartTest.assertNoLaterResult(edit);
        // The list shows just the new customer, with the name in upper case although it was typed
        // as "Cliente Novo …".
        assertEquals(Arrays.asList("CLIENTE NOVO " + cpf), names(list));
        ViewCliente saved = new DB(list).getCustomer().list(null, null, cpf).get(0);
        assertEquals("RUA DAS FLORES", saved.getLogradouro());
        assertEquals("novo@cliente.example", saved.getEmail());
        assertEquals("84988776655", saved.getTelefone());
        assertEquals(1, saved.getAtualizar());
    }

    @Test
    public void refusesMissingFieldsWrongDocumentsAndKnownCustomers() throws Exception {
        ClienteActivity list = openCustomers(AppFlow.loginAndSync().get());
        EditarClienteActivity edit = Robolectric.buildActivity(EditarClienteActivity.class, create(list))
                .setup().get();
        // Valid values in REQUIRED's order. The first is a CPF with correct check digits (see
        // newCpf's trace), so after the loop every required field is filled.
        String[] values = {"52998224725", "NOME", "RUA", "CENTRO", "NATAL", "59064000", "RN", "8432011000"};
        // Each pass saves while fields i and later are still empty, expects the required-field
        // error on field i, and then fills field i. The form must therefore flag the first empty
        // field in REQUIRED's order.
        for (int i = 0; i < REQUIRED.length; i++) {
            save(edit);
            EditText field = edit.findViewById(REQUIRED[i]);
            // getError returns a CharSequence that may be null. String.valueOf turns a missing
            // error into "null", so the assertion fails with a readable message instead of a
            // NullPointerException.
            assertEquals("field " + i, edit.getString(R.string.error_field_required), String.valueOf(field.getError()));
            type(field, values[i]);
        }
        EditText code = edit.findViewById(R.id.edit_code_customer);
        // wrong CPF and CNPJ check digits, 12 and 13 digits
        for (String wrong : new String[]{"52998224724", "11222333000182", "529982247251", "5299822472512"}) {
            type(code, wrong);
            save(edit);
            assertEquals(wrong, edit.getString(R.string.cpf_cnpj_invalido), String.valueOf(code.getError()));
        }
        // A CNPJ with correct check digits that the synced data already holds. It is refused with
        // a snackbar rather than a field error, and the form stays open.
        type(code, "11222333000181");
        save(edit);
        assertEquals(edit.getString(R.string.cliente_existe), AppFlow.snackbar(edit));
        assertFalse(edit.isFinishing());
    }

    @Test
    public void looksUpTheCnpjAndTheCep() throws Exception {
        ClienteActivity list = openCustomers(AppFlow.loginAndSync().get());
        EditarClienteActivity edit = Robolectric.buildActivity(EditarClienteActivity.class, create(list))
                .setup().get();
        // The registry lookup answers asynchronously, so the test waits until the name field is
        // filled. The answer arrives through the fields' masks, as the formatted CEP and phone
        // show.
        type(edit.findViewById(R.id.edit_code_customer), "34343434000106");
        edit.findViewById(R.id.btn_search_code_customer_edit).performClick();
        AppFlow.waitUntil("the registry", () -> !text(edit, R.id.edit_name_customer).isEmpty());
        assertEquals("DISTRIBUIDORA DE PECAS SERTAO LTDA", text(edit, R.id.edit_name_customer));
        assertEquals("58.700-000", text(edit, R.id.edit_zipcode_customer));
        assertEquals("(83)3421-5566", text(edit, R.id.edit_phone_customer));
        assertEquals("PATOS/PB", text(edit, R.id.edit_city_customer) + "/" + text(edit, R.id.edit_uf_customer));
        // Only the email's letters are compared in lower case, so its case in the registry's
        // answer does not matter.
        assertEquals("compras@sertaopecas.example", text(edit, R.id.edit_email_customer).toLowerCase());

        // A CEP lookup overwrites the street, block, city and state left by the CNPJ lookup. The
        // wait is on the block because the name is already filled.
        type(edit.findViewById(R.id.edit_zipcode_customer), "58038000");
        edit.findViewById(R.id.btn_search_zipcode_customer_edit).performClick();
        AppFlow.waitUntil("the CEP", () -> text(edit, R.id.edit_block_customer).equals("TAMBAUZINHO"));
        assertEquals("AVENIDA EPITACIO PESSOA", text(edit, R.id.edit_address_customer));
        assertEquals("JOAO PESSOA/PB", text(edit, R.id.edit_city_customer) + "/" + text(edit, R.id.edit_uf_customer));

        // A CEP the lookup does not know gives zipcode_error, and an unknown CNPJ gives
        // registration_error; each arrives later as a snackbar.
        type(edit.findViewById(R.id.edit_zipcode_customer), "99999999");
        edit.findViewById(R.id.btn_search_zipcode_customer_edit).performClick();
        AppFlow.waitUntil("zipcode_error", () -> edit.getString(R.string.zipcode_error).equals(AppFlow.snackbar(edit)));
        type(edit.findViewById(R.id.edit_code_customer), "11444777000161");
        edit.findViewById(R.id.btn_search_code_customer_edit).performClick();
        AppFlow.waitUntil("registration_error", () -> edit.getString(R.string.registration_error).equals(AppFlow.snackbar(edit)));
        // A JSON answer without "status" (here the CEP lookup's) is an error too, not silence.
        int[] tag = {0};
        // RegistroTask is pointed straight at the CEP route, whose JSON answer has no "status".
        // The callback must still arrive, and with TAG_ERROR.
        new RegistroTask(edit, (model, route, responseTag) -> tag[0] = responseTag)
                .execute(edit.getString(R.string.route_get_buscar_cep, "58038000"));
        AppFlow.waitUntil("the registry's error", () -> tag[0] == JSONTask.TAG_ERROR);

        // With no active network, both lookup buttons show no_connection at once. The assertion
        // runs right after the click, with no wait.
        shadowOf((ConnectivityManager) edit.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        for (int button : new int[]{R.id.btn_search_code_customer_edit, R.id.btn_search_zipcode_customer_edit}) {
            edit.findViewById(button).performClick();
            assertEquals(edit.getString(R.string.no_connection), AppFlow.snackbar(edit));
        }
    }

    @Test
    public void newAndEditedCustomersReachTheServerAtTheNextSync() throws Exception {
        // main is kept because the syncs below are opened from its drawer.
        MainActivity main = AppFlow.loginAndSync().get();
        ClienteActivity list = openCustomers(main);
        String cpf = newCpf();
        Intent form = create(list);
        EditarClienteActivity edit = Robolectric.buildActivity(EditarClienteActivity.class, form).setup().get();
        fill(edit, cpf, "84988776655");
        saveAndReturn(list, form, edit);
        DB db = new DB(main);

        // The sync sends the pending customer: the server's RN list then has it with the typed
        // phone, and its update flag in SQLite drops back to 0.
        sync(main);
        assertEquals("84988776655", onServer(cpf).getString("telefone"));
        assertEquals(0, db.getCustomer().list(null, null, cpf).get(0).getAtualizar());

        // The list holds only this customer, so the first row is the one just created.
        form = editFirstRow(list);
        edit = Robolectric.buildActivity(EditarClienteActivity.class, form).setup().get();
        // The stored bare digits come back through the phone mask.
        assertEquals("(84)98877-6655", text(edit, R.id.edit_phone_customer));
        type(edit.findViewById(R.id.edit_phone_customer), "8432015000");
        saveAndReturn(list, form, edit);
        // Saving an edited customer changes the existing row and adds none, so the list still has
        // one name.
        assertEquals(Arrays.asList("CLIENTE NOVO " + cpf), names(list));
        // A second sync sends the edit as well, and the flag returns to 0 again.
        sync(main);
        assertEquals("8432015000", onServer(cpf).getString("telefone"));
        assertEquals(0, db.getCustomer().list(null, null, cpf).get(0).getAtualizar());
    }

    // ------------------------------------------------------------------ helpers

    /** Taps the list's + button and returns the form's intent. */
    private static Intent create(ClienteActivity list) {
        // Robolectric only records the started intent; the caller builds the form from it.
        list.findViewById(R.id.fab).performClick();
        return AppFlow.nextStarted(list, EditarClienteActivity.class);
    }

    /** Options mode, then the edit button of the first row. */
    private static Intent editFirstRow(ClienteActivity list) {
        ((Toolbar) list.findViewById(R.id.toolbar_customer_list)).getMenu()
                .performIdentifierAction(R.id.action_options_customer_list, 0);
        // After the options action, the first row's edit button opens the form for that customer.
        CustomerTest.row(list.findViewById(R.id.view_customer_list), 0)
                .findViewById(R.id.btn_edit_customer_list).performClick();
        return AppFlow.nextStarted(list, EditarClienteActivity.class);
    }

    private static void fill(EditarClienteActivity edit, String cpf, String phone) {
        // Parallel to REQUIRED. The name mixes case and the email has capitals, so the tests can
        // check how the form normalises them.
        String[] values = {cpf, "Cliente Novo " + cpf, "Rua das Flores", "Centro", "Natal", "59064000", "RN", phone};
        for (int i = 0; i < REQUIRED.length; i++) {
            type(edit.findViewById(REQUIRED[i]), values[i]);
        }
        type(edit.findViewById(R.id.edit_email_customer), "Novo@Cliente.example");
    }

    /**
     * Runs the toolbar's save item as if it had been tapped.
     */
    private static void save(EditarClienteActivity edit) {
        ((Toolbar) edit.findViewById(R.id.toolbar_customer_edit)).getMenu()
                .performIdentifierAction(R.id.action_save_customer_edit, 0);
    }

    /** Saves, waits for the form to close and hands its answer to the list. */
    private static void saveAndReturn(ClienteActivity list, Intent form, EditarClienteActivity edit) {
        // The success snackbar is shown right away, but the form closes later, so the test waits
        // for isFinishing before passing the result code and intent back to the list by hand.
        save(edit);
        assertEquals(edit.getString(R.string.customer_update_success), AppFlow.snackbar(edit));
        AppFlow.waitUntil("the form to close", edit::isFinishing);
        shadowOf(list).receiveResult(form, shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
    }

    /** Types key by key, as the field's mask sees a keyboard. */
    private static void type(EditText field, String text) {
        // Clears first so that the text is replaced, not added to. Appending one character at a
        // time makes every change reach the field's watchers.
        field.setText("");
        for (char c : text.toCharArray()) {
            field.append(String.valueOf(c));
        }
    }

    private static String text(Activity activity, int id) {
        // Casts to EditText, so an id of any other view type throws ClassCastException.
        return ((EditText) activity.findViewById(id)).getText().toString();
    }

    private static void sync(MainActivity main) {
        Intent intent = AppFlow.openFromDrawer(main, R.id.nav_sync, SyncActivity.class);
        // The sync screen is built from the drawer's intent and then run to the end by
        // AppFlow.runSync.
        AppFlow.runSync(Robolectric.buildActivity(SyncActivity.class, intent).setup().get());
    }

    /** The customer as the shared server lists it for route RN. */
    private static JSONObject onServer(String cpf) throws Exception {
        // The stub server on the local port. Route RN with a start date of 1900-01-01 lists every
        // RN customer, so both the new and the edited customer show up.
        try (InputStream in = new URL("http://127.0.0.1:" + StubServer.PORT
                + "/api/get_cliente/RN/1900-01-01/jalmetra").openStream()) {
            // The "\\A" delimiter makes Scanner return the whole body as one token. The rows are
            // under a key named after the ViewCliente class.
            JSONArray rows = new JSONObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next())
                    .getJSONObject("data").getJSONArray("br.com.sollarix.model.ViewCliente");
            for (int i = 0; i < rows.length(); i++) {
                // The first row whose cpfcnpj equals the CPF is returned.
                if (rows.getJSONObject(i).getString("cpfcnpj").equals(cpf)) {
                    return rows.getJSONObject(i);
                }
            }
        }
        // Reached when the loop finds no match, so a customer the sync did not send fails the test
        // here.
        throw new AssertionError("the server does not know " + cpf);
    }

    /** A CPF with right check digits, new on every run. */
    private static String newCpf() {
        StringBuilder cpf = new StringBuilder();
        Random random = new Random();
        // Positions 0 to 8 are random digits, and positions 9 and 10 are check digits with weights
        // n+1-i over all earlier digits. For example, 529982247 gives a sum of 295, and 2950 % 11
        // % 10 = 2. Then 5299822472 gives 347, and 3470 % 11 = 5, which yields the valid
        // 52998224725 used above.
        for (int n = 0; n < 11; n++) {
            // The sum is also computed for the random positions, but only positions 9 and 10 use
            // it.
            int sum = 0;
            for (int i = 0; i < n; i++) {
                sum += (cpf.charAt(i) - '0') * (n + 1 - i);
            }
            cpf.append(n < 9 ? random.nextInt(10) : sum * 10 % 11 % 10);
        }
        return cpf.toString();
    }
}
