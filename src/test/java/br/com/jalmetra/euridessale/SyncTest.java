/*
 * Drives the sync screen the way a user would. Each test logs in, opens SyncActivity from the main
 * drawer, ticks options and runs the sync, then reads the step counter, the status texts and the
 * table counts. The step and progress labels get text listeners before the run, so their whole
 * history can be checked afterwards. Every database read opens a fresh DatabaseHelper and closes
 * it at once. Tests that change Config, the network state or JVM proxy properties put them back
 * before the next case, because later steps of the same test reuse the same app.
 */
package br.com.jalmetra.euridessale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.CheckBox;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.lang.reflect.Method;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import br.com.sollarix.dao.DatabaseHelper;
import br.com.jalmetra.euridessale.sync.SyncThread;
import br.com.sollarix.model.CarrinhoCompra;
import br.com.sollarix.model.CarrinhoCompraSelecaoSpinnerItem;
import br.com.sollarix.model.Cliente;
import br.com.sollarix.model.Promocao;
import br.com.sollarix.model.ViewCliente;
import br.com.sollarix.raccoon.RaccoonRequest;
import br.com.sollarix.types.TipoContribuinteDFe;
import br.com.sollarix.types.TipoPessoa;
import br.com.sollarix.raccoon.ProgressInputStreamReader;
import br.com.sollarix.repository.DB;
import br.com.sollarix.util.Util;

/**
 * Sync (SyncActivity + SyncThread) against the replacement server: first and update imports, send
 * carts only, database upload, product pictures, and the error paths.
 */
@RunWith(RobolectricTestRunner.class)
public class SyncTest {

    /**
     * Text of the operation label after a successful run; a cart send appends the amount sent.
     */
    private static final String DONE = "SINCRONIA CONCLUIDA COM SUCESSO";
    /** Carts of data.json for JOAO, found by their integration key. */
    private static final String SEEDED_CART = "9D1E4F2A6B3C4D5E8F7A6B5C4D3E2F10";

    /**
     * The promotions spinner holds seven entries before the sync and nine after it, which shows
     * the main screen rebuilds its lists only once the sync result reaches it.
     */
    @Test
    public void firstSyncImportsEverythingAndMainRebuildsStoresAndPromotions() throws Exception {
        MainActivity main = AppFlow.main(AppFlow.login()).get();
        Spinner promocoes = main.findViewById(R.id.sp_promocoes);
        assertEquals(7, promocoes.getAdapter().getCount());

        Intent syncIntent = AppFlow.openFromDrawer(main, R.id.nav_sync, SyncActivity.class);
        SyncActivity sync = Robolectric.buildActivity(SyncActivity.class, syncIntent).setup().get();
        // The watchers go on before the run, so the very first step text is caught.
        List<String> steps = record(sync.findViewById(R.id.btn_tarefas_sync));
        List<String> progress = record(sync.findViewById(R.id.btn_progresso_sync));
        AppFlow.runSync(sync);

        assertEquals("", text(sync, R.id.txt_error_sync));
        assertEquals(DONE, text(sync, R.id.txt_operacao_sync));
        // Labels read "step / total". Step 4 appears only when carts are downloaded, and a clean
        // install downloads them.
        assertEquals("1 / 22", steps.get(0));
        assertEquals("22 / 22", steps.get(steps.size() - 1));
        assertTrue("carts of a clean install are imported: " + steps, steps.contains("4 / 22"));
        // A step may repeat while it reports more work, but the count never goes back.
        for (int i = 1; i < steps.size(); i++) {
            assertTrue("steps go forward: " + steps, step(steps.get(i)) >= step(steps.get(i - 1)));
        }
        assertTrue("progress reaches 100%: " + progress, progress.contains("100%"));

        // The seeded cart arrives from the server already marked as sent.
        assertEquals("ENVIADO", cartStatus(sync, "integracao", SEEDED_CART));
        assertEquals(6, count(sync, "municipio"));      // PB and PE, not RN
        assertEquals(5, count(sync, "formapagamento"));
        assertEquals(14, count(sync, "viewproduto"));   // one row per product and store
        assertEquals(2, count(sync, "promocao"));
        assertEquals(6, count(sync, "viewcobranca"));
        DB db = new DB(sync);
        assertTrue(db.getCustomer().exists("11222333000181"));
        assertFalse("customers out of the route stay out", db.getCustomer().exists("12121212000106"));
        db.close();
        // The stored update date is today's in yyyy-MM-dd, the same pattern this check formats.
        assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(new Date()),
                new Config(sync).getDateUpdated());

        assertEquals(Activity.RESULT_OK, shadowOf(sync).getResultCode());
        // The result is handed to main by hand; only then does it rebuild the promotions spinner
        // and the drawer.
        shadowOf(main).receiveResult(syncIntent, shadowOf(sync).getResultCode(),
                shadowOf(sync).getResultIntent());
        SpinnerAdapter adapter = promocoes.getAdapter();
        assertEquals(9, adapter.getCount());
        assertEquals("QUEIMA DE ESTOQUE", ((Promocao) adapter.getItem(7)).getDescricao());
        android.support.design.widget.NavigationView nav = main.findViewById(R.id.nav_bar_view);
        // After the rebuild, the submenu of the ninth drawer item holds two entries.
        assertEquals(2, nav.getMenu().getItem(8).getSubMenu().size());
    }

    @Test
    public void updateSyncReplacesOnlyWhatChangedSinceTheLastOne() throws Exception {
        MainActivity main = AppFlow.loginAndSync().get();
        int produtos = count(main, "viewproduto");
        int clientes = count(main, "viewcliente");
        // 1001002 changed today on the server, 1001001 long ago: both are altered locally.
        execSql(main, "UPDATE viewproduto SET descricao = ? WHERE id IN (?, ?)", "LOCAL", 1001002, 1001001);

        SyncActivity sync = openSync(main);
        // After a successful first sync the full-update box starts unticked, so this run only asks
        // for changes.
        assertFalse(((CheckBox) sync.findViewById(R.id.ch_forcar_atualizacao_completa_sync)).isChecked());
        List<String> steps = record(sync.findViewById(R.id.btn_tarefas_sync));
        AppFlow.runSync(sync);

        assertEquals(DONE, text(sync, R.id.txt_operacao_sync));
        // Step 4, the cart download, belongs to the first sync only.
        assertFalse("no cart download after the first sync: " + steps, steps.contains("4 / 22"));
        // The counts are unchanged, which proves that changed rows replace the old ones instead of
        // being added again.
        assertEquals("no duplicate rows", produtos, count(sync, "viewproduto"));
        assertEquals(clientes, count(sync, "viewcliente"));
        DB db = new DB(sync);
        // 1001002 changed on the server, so its local text is overwritten; 1001001 did not change,
        // so the local edit survives.
        assertFalse("LOCAL".equals(db.getProduct().find(1001002, "JALMETRA").getDescricao()));
        assertEquals("LOCAL", db.getProduct().find(1001001, "JALMETRA").getDescricao());
        db.close();
        assertEquals(6, count(sync, "municipio"));
        assertEquals(5, count(sync, "formapagamento"));
        assertEquals(2, count(sync, "promocao"));
    }

    @Test
    public void sendCartsOnlySendsThePickedCartThenAllClosedOnes() throws Exception {
        MainActivity main = AppFlow.main(AppFlow.login()).get();
        DB db = new DB(main);
        // Two carts for different stores and customers, each closed on its own, give the picker
        // two entries.
        closeCart(db, "JOAO", "JALMETRA", "11222333000181", 1001001, 3, 41.1);
        closeCart(db, "JOAO", "CAMPINA", "44555666000181", 1001002, 5, 12.88);
        db.close();

        SyncActivity sync = openSync(main);
        sync.findViewById(R.id.ch_enviar_carrinho_sync).performClick();
        Spinner picker = sync.findViewById(R.id.sp_enviar_carirnho_selecionado_sync);
        assertEquals(View.VISIBLE, picker.getVisibility());
        assertEquals(3, picker.getAdapter().getCount());    // title + 2 closed carts
        CarrinhoCompraSelecaoSpinnerItem picked = (CarrinhoCompraSelecaoSpinnerItem) picker.getAdapter().getItem(1);
        CarrinhoCompraSelecaoSpinnerItem other = (CarrinhoCompraSelecaoSpinnerItem) picker.getAdapter().getItem(2);
        // The tick box lives in the drop-down row view, so it is clicked there rather than on the
        // spinner.
        picker.getAdapter().getDropDownView(1, null, picker)
                .findViewById(R.id.ch_selected_shopcart_item_spinner).performClick();
        List<String> steps = record(sync.findViewById(R.id.btn_tarefas_sync));
        AppFlow.runSync(sync);

        assertEquals("", text(sync, R.id.txt_error_sync));
        // Only the picked cart's total is reported, formatted with two decimals and grouping in
        // the default locale.
        assertEquals(DONE + " " + String.format("COM R$ %,.2f DE CARRINHOS ENVIADOS", picked.getTotal()),
                text(sync, R.id.txt_operacao_sync));
        assertEquals("ENVIADO", cartStatus(sync, "token", picked.getToken()));
        assertEquals("FECHADO", cartStatus(sync, "token", other.getToken()));
        assertFalse("send carts only stops before the imports: " + steps, steps.contains("9 / 22"));
        // Products stay empty: this login never imported anything, and a send-only run skips the
        // imports.
        assertEquals(0, count(sync, "viewproduto"));
        // A sent cart leaves the picker, so only the title and the other cart remain.
        assertEquals(2, picker.getAdapter().getCount());

        // A second send-only run with nothing picked sends the remaining closed cart.
        SyncActivity again = openSync(main);
        again.findViewById(R.id.ch_enviar_carrinho_sync).performClick();
        AppFlow.runSync(again);
        assertEquals("", text(again, R.id.txt_error_sync));
        assertEquals("ENVIADO", cartStatus(again, "token", other.getToken()));
    }

    @Test
    public void uploadDatabaseSendsACopyAndStops() throws Exception {
        MainActivity main = AppFlow.main(AppFlow.login()).get();
        SyncActivity sync = openSync(main);
        sync.findViewById(R.id.ch_enviar_db_sync).performClick();
        List<String> steps = record(sync.findViewById(R.id.btn_tarefas_sync));
        AppFlow.runSync(sync);

        assertEquals("", text(sync, R.id.txt_error_sync));
        assertEquals(DONE, text(sync, R.id.txt_operacao_sync));
        // Step 5 is the upload; the run ends there with the success text and never reaches step 6.
        assertTrue(steps.toString(), steps.contains("5 / 22"));
        assertFalse("the upload ends the sync: " + steps, steps.contains("6 / 22"));
        // The copy made for the upload sits in the cache dir under a name ending in the user.
        // listFiles returns null when the dir does not exist, hence the guard.
        File[] left = sync.getCacheDir().listFiles((dir, name) -> name.endsWith("_joao"));
        assertEquals("the local copy is removed", 0, left == null ? 0 : left.length);
        assertEquals(0, count(sync, "viewproduto"));
        // No import ran, so the app is still not marked as updated.
        assertFalse(new Config(sync).isUpdated());
    }

    @Test
    public void picturesComeAsUpdateThenAsTotalZip() throws Exception {
        MainActivity main = AppFlow.main(AppFlow.login()).get();
        SyncActivity sync = openSync(main);
        sync.findViewById(R.id.ch_download_imagens_sync).performClick();
        // Ticking the picture download enables the choice between update and total.
        assertTrue(sync.findViewById(R.id.rb_update).isEnabled());
        List<String> steps = record(sync.findViewById(R.id.btn_tarefas_sync));
        AppFlow.runSync(sync);

        assertEquals("", text(sync, R.id.txt_error_sync));
        assertTrue(steps.toString(), steps.contains("21 / 22"));
        // The update run fetches only the pictures that changed recently.
        assertTrue("changed this week", Util.isFileDownloadExists("1001002.jpg"));
        assertFalse("unchanged for long: not in update.zip", Util.isFileDownloadExists("1001001.jpg"));

        SyncActivity total = openSync(main);
        total.findViewById(R.id.ch_download_imagens_sync).performClick();
        // The total choice downloads a picture for every product.
        total.findViewById(R.id.rb_total).performClick();
        AppFlow.runSync(total);

        assertEquals("", text(total, R.id.txt_error_sync));
        // DISTINCT is needed because viewproduto keeps one row per product and store, so ids
        // repeat.
        try (DatabaseHelper helper = new DatabaseHelper(total);
             Cursor c = helper.getReadableDatabase().rawQuery("SELECT DISTINCT id FROM viewproduto", null)) {
            assertEquals(8, c.getCount());
            while (c.moveToNext()) {
                assertTrue(c.getInt(0) + ".jpg", Util.isFileDownloadExists(c.getInt(0) + ".jpg"));
            }
        }
        File downloads = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        assertEquals("zips are removed once unpacked", 0,
                downloads.listFiles((dir, name) -> name.endsWith(".zip")).length);
        // Lists the JVM's open file descriptors through Linux /proc; any link to a .zip means an
        // unpacked archive was never closed. The File::exists filter drops descriptors that were
        // closed while the listing ran.
        for (File fd : new File("/proc/self/fd").listFiles(File::exists)) {
            assertFalse("zip left open", Files.readSymbolicLink(fd.toPath()).toString().contains(".zip"));
        }
    }

    /** Progress counts what read() returned, not the buffer length asked for. */
    @Test
    public void progressFollowsTheCharactersActuallyRead() throws Exception {
        // 1000 bytes, handed out 250 at a time, as a network stream does.
        ByteArrayInputStream in = new ByteArrayInputStream(new byte[1000]) {
            // Caps every read at 250 bytes whatever buffer is offered, so the 1000 bytes take four
            // reads.
            @Override
            public synchronized int read(byte[] b, int off, int len) {
                return super.read(b, off, Math.min(len, 250));
            }

            // Always 0, so nothing about the remaining length can come from available().
            @Override
            public synchronized int available() {
                return 0;
            }
        };
        ProgressInputStreamReader reader = new ProgressInputStreamReader(in, 1000);
        List<Integer> reported = new ArrayList<>();
        reader.setOnProgressListener(reported::add);
        char[] buffer = new char[4096];

        // The 4096-char buffer could hold everything, yet only 250 chars come back: 250 of 1000 is
        // 25%.
        assertEquals(250, reader.read(buffer, 0, buffer.length));
        assertEquals("no 100% before the data is read", "[25]", reported.toString());
        while (reader.read(buffer, 0, buffer.length) != -1) {
            // reads the rest
        }
        // Each further 250 adds 25%: 500, 750 and 1000 report 50, 75 and 100, and the final -1
        // adds no report.
        assertEquals("[25, 50, 75, 100]", reported.toString());
    }

    @Test
    public void errorsLeaveTheLocalDataAsItWas() throws Exception {
        MainActivity main = AppFlow.loginAndSync().get();
        int produtos = count(main, "viewproduto");
        int clientes = count(main, "viewcliente");

        // Offline: the sync does not start.
        ConnectivityManager cm = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = cm.getActiveNetworkInfo();
        // With no active network the sync refuses to start and shows the no-connection snackbar.
        shadowOf(cm).setActiveNetworkInfo(null);
        SyncActivity offline = openSync(main);
        offline.findViewById(R.id.btn_progresso_sync).performClick();
        AppFlow.waitUntil("the toast", () -> AppFlow.snackbar(offline) != null);
        assertEquals(main.getString(R.string.no_connection), AppFlow.snackbar(offline));
        assertEquals("", text(offline, R.id.txt_operacao_sync));
        // The saved network info is put back before the next case.
        shadowOf(cm).setActiveNetworkInfo(network);

        // Wrong password: the server's message, nothing deleted.
        Config config = new Config(main);
        // The server rejects this password. Its own message is shown, and the local tables stay as
        // they were.
        config.setDefaultPassword("0000");
        SyncActivity refused = openSync(main);
        AppFlow.runSync(refused);
        assertEquals("USUÁRIO OU SENHA INVÁLIDOS", text(refused, R.id.txt_error_sync));
        assertEquals(produtos, count(main, "viewproduto"));
        assertEquals(clientes, count(main, "viewcliente"));
        // viewUserEnterprise still holds both entries.
        assertEquals(2, count(main, "viewUserEnterprise"));
        config.setDefaultPassword(AppFlow.PASSWORD);

        // A server that does not answer: the requests go through a proxy port nobody listens on.
        int deadPort;
        // Port 0 picks a free port, and closing the socket at once leaves that port with no
        // listener.
        try (ServerSocket socket = new ServerSocket(0)) {
            deadPort = socket.getLocalPort();
        }
        String[] keys = {"http.proxyHost", "http.proxyPort", "http.nonProxyHosts"};
        String[] values = {"127.0.0.1", String.valueOf(deadPort), ""};
        for (int i = 0; i < keys.length; i++) {
            // setProperty returns the old value, which overwrites the new one in values, so the
            // finally block can restore each key or clear it when it had none. An empty
            // nonProxyHosts keeps the JVM from bypassing the proxy for loopback hosts, which its
            // default list exempts.
            values[i] = System.setProperty(keys[i], values[i]);
        }
        try {
            SyncActivity silent = openSync(main);
            AppFlow.runSync(silent);
            // Only the start of the message is fixed.
            assertTrue(text(silent, R.id.txt_error_sync),
                    text(silent, R.id.txt_error_sync).startsWith("Não foi possível conectar ao servidor"));
        } finally {
            for (int i = 0; i < keys.length; i++) {
                if (values[i] == null) {
                    System.clearProperty(keys[i]);
                } else {
                    System.setProperty(keys[i], values[i]);
                }
            }
        }
        assertEquals(produtos, count(main, "viewproduto"));
        assertEquals(clientes, count(main, "viewcliente"));
    }

    @Test
    @SuppressWarnings("unchecked")
    public void aFormattedCpfIsSentAsAnIndividual() throws Exception {
        MainActivity main = AppFlow.loginAndSync().get();
        DB db = new DB(main);
        // Finds the customer by its bare digits, then stores it again with dots and dash and flags
        // it for sending.
        ViewCliente cliente = db.getCustomer().list(null, null, "98765432100").get(0);
        cliente.setCpfcnpj("987.654.321-00");
        cliente.setAtualizar(1);
        db.getCustomer().insert(cliente);
        db.close();
        // createClienteRequest is private, so reflection calls it on a new SyncThread to inspect
        // what would be sent without running a sync.
        Method request = SyncThread.class.getDeclaredMethod("createClienteRequest");
        request.setAccessible(true);
        Cliente sent = ((RaccoonRequest<Cliente>) request.invoke(new SyncThread(main))).getData().get(0);
        // The request carries the digits only, and the customer goes out as an individual (F) that
        // is not a tax contributor.
        assertEquals("98765432100", sent.getCpfcnpj());
        assertEquals(TipoPessoa.F.toString(), sent.getTipoPessoa());
        assertEquals(TipoContribuinteDFe.inNaoContribuinte.toString(), sent.getTipoContribuinte());
    }

    /** ANA's server answers a remote version above 312 and a cart total one real above the sum. */
    @Test
    public void outdatedAppAndWrongCartTotalAreRefused() throws Exception {
        // Logs in as ANA instead of the default user, because the server answers differently for
        // her.
        MainActivity main = AppFlow.main(
                AppFlow.nextStarted(AppFlow.typeLogin("ANA", "1111"), MainActivity.class)).get();
        SyncActivity sync = openSync(main);
        AppFlow.runSync(sync);

        // The data sync still completes; the version problem is reported afterwards in a dialog.
        assertEquals(DONE, text(sync, R.id.txt_operacao_sync));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        assertEquals(sync.getString(R.string.out_of_date_version),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        assertFalse("an outdated app must sync again", new Config(sync).isUpdated());

        DB db = new DB(main);
        String token = closeCart(db, "ANA", "CAMPINA", "44555666000181", 1001002, 2, 10.5);
        db.close();
        SyncActivity send = openSync(main);
        // The last sync left the app not updated, so the full-update box starts ticked.
        assertTrue(((CheckBox) send.findViewById(R.id.ch_forcar_atualizacao_completa_sync)).isChecked());
        send.findViewById(R.id.ch_enviar_carrinho_sync).performClick();
        AppFlow.runSync(send);
        // The server refuses the cart whose total disagrees, so the cart keeps its closed status.
        assertEquals(main.getString(R.string.shopcart_send_error), text(send, R.id.txt_error_sync));
        assertEquals("FECHADO", cartStatus(send, "token", token));
    }

    // ---------------------------------------------------------------------------------------------

    private static SyncActivity openSync(MainActivity main) {
        // Each call builds a new SyncActivity from the drawer's intent, so the options start from
        // their defaults.
        Intent intent = AppFlow.openFromDrawer(main, R.id.nav_sync, SyncActivity.class);
        return Robolectric.buildActivity(SyncActivity.class, intent).setup().get();
    }

    /** Every text the view is given from now on. */
    private static List<String> record(TextView view) {
        List<String> texts = new ArrayList<>();
        // Only afterTextChanged records, once per change and with the whole new text. The returned
        // list is live and keeps filling after this method returns.
        view.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                texts.add(s.toString());
            }
        });
        return texts;
    }

    private static int step(String text) {
        // Reads the number before the first space, so "12 / 22" gives 12; a text with no space
        // throws.
        return Integer.parseInt(text.substring(0, text.indexOf(' ')));
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static int count(Context context, String table) {
        // Each count opens and closes its own helper, so no connection stays open between checks.
        try (DatabaseHelper helper = new DatabaseHelper(context)) {
            return (int) DatabaseUtils.queryNumEntries(helper.getReadableDatabase(), table);
        }
    }

    private static void execSql(Context context, String sql, Object... args) {
        try (DatabaseHelper helper = new DatabaseHelper(context)) {
            // The arguments are bound, not pasted into the SQL.
            helper.getWritableDatabase().execSQL(sql, args);
        }
    }

    private static String cartStatus(Context context, String column, String value) {
        try (DatabaseHelper helper = new DatabaseHelper(context)) {
            // Only the value is bound; the column name goes straight into the SQL text.
            // stringForQuery returns the first row's status and throws when no row matches.
            return DatabaseUtils.stringForQuery(helper.getReadableDatabase(),
                    "SELECT DISTINCT status FROM carrinhocompras WHERE " + column + " = ?", new String[]{value});
        }
    }

    /** One-item cart, added and closed as the cart screens do; returns its token. */
    private static String closeCart(DB db, String user, String store, String cpfCnpj, int product,
                                    int quantity, double value) {
        // Sets term 1 and a price table equal to the product id, with the value and the original
        // value the same.
        CarrinhoCompra cart = new CarrinhoCompra();
        cart.setEmpresa(store);
        cart.setCpfCnpj(cpfCnpj);
        cart.setUsuario(user);
        cart.setProdutoId(product);
        cart.setPrazo(1);
        cart.setQuantidade(quantity);
        cart.setValor(value);
        cart.setValorOriginal(value);
        cart.setTabelaId(product);
        cart.setComercio("ATACADO");
        // insert returns the new row id, which is cast down to look the line up again and read the
        // token that closing gave it.
        long id = db.getShopCart().insert(cart, "PRODUTO " + product);
        // Closes the open lines with payment "30/BL" and gives them a token.
        db.getShopCart().fecharCarrinho("", "30/BL", store, cpfCnpj, "ATACADO");
        return db.getShopCart().get((int) id).getToken();
    }
}
