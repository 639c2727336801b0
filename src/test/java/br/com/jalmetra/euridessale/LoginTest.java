/*
 * Drives the login screen and the main screen it opens under Robolectric, using the shared AppFlow
 * helpers to type credentials, read snackbars and wait for background work. The tests check
 * several things in turn: what the local database holds after a first login, the messages shown
 * for empty fields, a missing network and a wrong password, and what the main screen builds from
 * the logged-in user and the stored stores. Network state is shared through the shadowed
 * ConnectivityManager. A test that removes the network puts the previous one back before a later
 * step needs the server.
 */
package br.com.jalmetra.euridessale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.speech.tts.TextToSpeech;
import android.support.design.widget.NavigationView;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.SubMenu;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import br.com.sollarix.model.UsuarioHelper;
import br.com.sollarix.repository.DB;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowTextToSpeech;

import java.util.Locale;

/**
 * Login (online the first time, then from the local table) and the main screen it opens.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    @Test
    public void firstLoginIsOnlineAndStoresTheUserThenLoginIsLocal() throws Exception {
        // With nothing stored yet, this login has to be answered by the server. The intent it
        // yields is the one that opens the main screen and carries the user.
        Intent main = AppFlow.login();
        UsuarioHelper user = (UsuarioHelper) main.getSerializableExtra("USER");
        assertEquals("JOAO", user.getNome());
        assertEquals("JOAO DA SILVA", user.getPessoa());

        // A fresh DB on the application context reads back what that login saved: the user with
        // the same password and the two stores. It is closed before the next login runs.
        DB db = new DB(RuntimeEnvironment.getApplication());
        assertNotNull(db.getUser().login("JOAO", "1234"));
        assertEquals(2, db.getEnterprise().list().size());
        db.close();

        // Without a network the stored user still gets in, at once (no request on a thread).
        setNetwork(null);
        // The name is typed with a leading space and in lower case, so this passes only if the
        // stored user is matched after trimming and ignoring case, with the network off.
        LoginActivity second = AppFlow.typeLogin(" joao", "1234");
        Intent next = shadowOf(second).getNextStartedActivity();
        // Started intents without a component are skipped. The loop stops at the first explicit
        // start, or at null when none is left.
        while (next != null && next.getComponent() == null) {
            next = shadowOf(second).getNextStartedActivity();
        }
        assertNotNull("the stored user was not let in offline", next);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void emptyFieldsWrongPasswordAndNoConnectionGetTheirMessages() throws Exception {
        // An empty user name must put the required-field error on the user box. The next call
        // checks the same error on the password box.
        LoginActivity login = AppFlow.typeLogin("", "1234");
        String required = login.getString(R.string.error_field_required);
        assertEquals(required, String.valueOf(((EditText) login.findViewById(R.id.edit_user_login)).getError()));
        login = AppFlow.typeLogin("JOAO", "");
        assertEquals(required, String.valueOf(((EditText) login.findViewById(R.id.edit_password_login)).getError()));
        assertNoMainStarted(login);

        // First run (user not stored) without a connection cannot reach the server.
        NetworkInfo network = setNetwork(null);
        login = AppFlow.typeLogin("JOAO", "1234");
        assertEquals(login.getString(R.string.no_connection), AppFlow.snackbar(login));
        assertNoMainStarted(login);
        setNetwork(network);

        // Wrong password against the server, then against the stored user.
        login = AppFlow.typeLogin("JOAO", "9999");
        // A separate reference for the lambda, since login is reassigned below.
        LoginActivity wrong = login;
        AppFlow.waitUntil("the server's refusal", () -> AppFlow.snackbar(wrong) != null);
        // The server's text may differ in case from the resource, hence equalsIgnoreCase. The
        // local refusal further down is compared exactly.
        assertTrue(login.getString(R.string.login_invalid).equalsIgnoreCase(AppFlow.snackbar(login)));
        assertNoMainStarted(login);
        // A correct login stores the user, so the next wrong password is refused locally and the
        // snackbar is there without waiting.
        AppFlow.login();
        login = AppFlow.typeLogin("JOAO", "9999");
        assertEquals(login.getString(R.string.login_invalid), AppFlow.snackbar(login));
        assertNoMainStarted(login);

        // Refused again on the same screen (audio on): one engine speaks both, shut when it goes.
        ActivityController<LoginActivity> screen = Robolectric.buildActivity(LoginActivity.class).setup();
        ((EditText) screen.get().findViewById(R.id.edit_user_login)).setText("JOAO");
        ((EditText) screen.get().findViewById(R.id.edit_password_login)).setText("9999");
        // The first refused click creates the speech engine and the second must reuse that same
        // instance. Destroying the screen must then shut it down.
        screen.get().findViewById(R.id.btn_login).performClick();
        TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
        screen.get().findViewById(R.id.btn_login).performClick();
        assertSame(tts, ShadowTextToSpeech.getLastTextToSpeechInstance());
        screen.destroy();
        assertTrue(shadowOf(tts).isShutdown());
    }

    @Test
    public void mainScreenShowsUserStoresTabsAndEmptyCartAndGreetsWithAudio() throws Exception {
        Intent fromLogin = AppFlow.login();
        MainActivity main = AppFlow.main(fromLogin).get();
        NavigationView nav = main.findViewById(R.id.nav_bar_view);
        View header = nav.getHeaderView(0);
        assertEquals("JOAO", ((TextView) header.findViewById(R.id.txt_user_profile)).getText().toString());
        assertEquals("JOAO DA SILVA", ((TextView) header.findViewById(R.id.txt_name_profile)).getText().toString());

        // The store submenu is item 8 of the drawer menu; the checks depend on that position.
        SubMenu stores = nav.getMenu().getItem(8).getSubMenu();
        assertEquals(2, stores.size());
        assertEquals("JALMETRA", stores.getItem(0).getTitle().toString());
        assertTrue(stores.getItem(0).isChecked());
        assertEquals("VENDA | JALMETRA", ((Toolbar) main.findViewById(R.id.toolbar_main)).getTitle().toString());
        View swAll = nav.getMenu().findItem(R.id.nav_show_all_enterprises).getActionView().findViewById(R.id.sw_all);
        assertTrue("show-all needs more than one store", swAll.isEnabled());

        TabLayout tabs = main.findViewById(R.id.tabs_main);
        assertEquals(3, tabs.getTabCount());
        assertEquals(0, tabs.getSelectedTabPosition());
        // The bottom bar stays hidden while the cart is empty.
        assertEquals(View.GONE, main.findViewById(R.id.lay_bottom_main).getVisibility());

        // Audio on and another store chosen in the drawer: both hold on the next opening.
        main.onNavigationItemSelected(nav.getMenu().findItem(R.id.nav_audio));
        // Choosing the second store retitles the toolbar. A main screen built again from the same
        // intent must come up with that store checked and the audio on.
        main.onNavigationItemSelected(stores.getItem(1));
        assertEquals("VENDA | CAMPINA", ((Toolbar) main.findViewById(R.id.toolbar_main)).getTitle().toString());

        // The default locale is made available to the shadowed engine before the new screen starts
        // speaking.
        ShadowTextToSpeech.addLanguageAvailability(Locale.getDefault());
        MainActivity again = AppFlow.main(fromLogin).get();
        SubMenu storesAgain = ((NavigationView) again.findViewById(R.id.nav_bar_view)).getMenu().getItem(8).getSubMenu();
        assertTrue(storesAgain.getItem(1).isChecked());
        assertFalse(storesAgain.getItem(0).isChecked());
        assertEquals("VENDA | CAMPINA", ((Toolbar) again.findViewById(R.id.toolbar_main)).getTitle().toString());

        TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
        assertNotNull("nothing was spoken", tts);
        // The init listener is fired by hand with SUCCESS, and only then is the welcome text,
        // formatted with the user name, expected as spoken.
        shadowOf(tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        assertEquals(again.getString(R.string.wellcome_message, "JOAO"), shadowOf(tts).getLastSpokenText());
    }

    @Test
    public void mainWithoutStoresClearsTheDrawerAndSaysSo() throws Exception {
        Intent fromLogin = AppFlow.login();
        MainActivity first = AppFlow.main(fromLogin).get();
        // Every store is deleted after a first opening, so the second opening finds none. Its
        // drawer menu is expected to be empty and a snackbar says why.
        DB db = new DB(first);
        db.getEnterprise().deleteAll();
        db.close();

        MainActivity main = AppFlow.main(fromLogin).get();
        Menu menu = ((NavigationView) main.findViewById(R.id.nav_bar_view)).getMenu();
        assertEquals(0, menu.size());
        assertEquals(main.getString(R.string.nenhuma_empresa_cadastrada), AppFlow.snackbar(main));
    }

    /** Sets the active network (null: none) and returns the previous one. */
    private static NetworkInfo setNetwork(NetworkInfo network) {
        // The shadow replaces what getActiveNetworkInfo reports; null means no active network.
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo previous = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(network);
        return previous;
    }

    private static void assertNoMainStarted(Activity activity) {
        // Pending main-looper work runs first, so a start posted by the login is seen before the
        // check.
        shadowOf(Looper.getMainLooper()).idle();
        for (Intent next = shadowOf(activity).getNextStartedActivity(); next != null;
             next = shadowOf(activity).getNextStartedActivity()) {
            // Intents without a component are allowed; only an explicit start, such as the main
            // screen, fails the test.
            assertNull("main screen started", next.getComponent());
        }
    }

}
