/*
 * Static helpers shared by the Robolectric tests: they take the app from login to a synced main
 * screen and then drive its screens by taps. Robolectric starts no activity on its own, so each
 * step waits with nextStarted for the intent a screen starts and builds the next activity from it.
 * waitUntil turns the main looper and sleeps in real time so the app's background HTTP work can
 * finish. The order is typeLogin (which starts StubServer), login, main, then openFromDrawer and
 * runSync; loginAndSync runs them in that order.
 */
package br.com.jalmetra.euridessale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.squareup.picasso.PicassoProvider;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Drives the app as a user does, through its own screens: login on LoginActivity, then the main
 * screen, then a sync through SyncActivity against the replacement server of stubs/.
 */
public final class AppFlow {

    public static final String USER = "JOAO";
    public static final String PASSWORD = "1234";

    private AppFlow() {
    }

    /** Runs the main looper and waits (real time, for the HTTP threads) until the condition holds. */
    public static void waitUntil(String what, BooleanSupplier condition) {
        // At most 600 rounds with a 50 ms sleep each, about 30 seconds plus looper time, before
        // the test fails naming what it waited for.
        for (int i = 0; i < 600; i++) {
            // Idling first lets callbacks posted by finished background work update the views
            // before the condition reads them.
            ShadowLooper.idleMainLooper();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                // An interrupt ends the wait as an unchecked exception, so callers need no throws
                // clause.
                throw new RuntimeException(e);
            }
        }
        fail("timed out waiting for " + what);
    }

    /** Waits for the next activity an activity starts and returns its intent. */
    public static Intent nextStarted(Activity activity, Class<?> expected) {
        ShadowActivity shadow = shadowOf(activity);
        // A one-element array lets the lambda hand the found intent out, since captured locals
        // must be effectively final.
        Intent[] next = new Intent[1];
        waitUntil("start of " + expected.getSimpleName(), () -> {
            // Skips what the system answers itself, such as the permission request.
            next[0] = shadow.getNextStartedActivity();
            // Each poll removes the intent it returns, so intents without a component are consumed
            // and skipped.
            return next[0] != null && next[0].getComponent() != null;
        });
        // The first intent with a component must be for the expected screen; a different one fails
        // the test at once.
        assertEquals(expected.getName(), next[0].getComponent().getClassName());
        return next[0];
    }

    /** Types user and password on the login screen and taps the button. */
    public static LoginActivity typeLogin(String user, String password) throws Exception {
        // The stub server is started before the login screen is built, so it is running before the
        // button is tapped.
        StubServer.start();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.edit_user_login)).setText(user);
        ((EditText) login.findViewById(R.id.edit_password_login)).setText(password);
        login.findViewById(R.id.btn_login).performClick();
        return login;
    }

    /** Logs in and returns the intent that starts the main screen. */
    public static Intent login() throws Exception {
        return nextStarted(typeLogin(USER, PASSWORD), MainActivity.class);
    }

    /** Opens the main screen as the login starts it. */
    public static ActivityController<MainActivity> main(Intent fromLogin) {
        // setup() takes the activity through create, start and resume, so its views and menus
        // exist when the caller reads them.
        return Robolectric.buildActivity(MainActivity.class, fromLogin).setup();
    }

    /** Logs in, opens the main screen and runs a full sync through SyncActivity. */
    public static ActivityController<MainActivity> loginAndSync() throws Exception {
        ActivityController<MainActivity> main = main(login());
        // Sync is reached from the drawer, as a user does, and SyncActivity is built from the
        // intent the main screen started.
        Intent syncIntent = openFromDrawer(main.get(), R.id.nav_sync, SyncActivity.class);
        SyncActivity sync = Robolectric.buildActivity(SyncActivity.class, syncIntent).setup().get();
        runSync(sync);
        return main;
    }

    /** Taps start on the sync screen and waits until the button is enabled again. */
    public static void runSync(SyncActivity sync) {
        sync.findViewById(R.id.btn_progresso_sync).performClick();
        TextView operacao = sync.findViewById(R.id.txt_operacao_sync);
        TextView erro = sync.findViewById(R.id.txt_error_sync);
        // Success and failure both end the wait, since either text being non-empty is enough; a
        // failed sync shows up only in later assertions.
        waitUntil("the sync to end", () -> sync.findViewById(R.id.btn_progresso_sync).isEnabled()
                && (operacao.getText().length() > 0 || erro.getText().length() > 0));
    }

    /** Taps a drawer item and returns the intent of the screen it starts. */
    public static Intent openFromDrawer(MainActivity main, int itemId, Class<?> expected) {
        android.support.design.widget.NavigationView nav = main.findViewById(R.id.nav_bar_view);
        // Calls the activity's listener directly instead of tapping the drawer, so the drawer's
        // open or closed state plays no part.
        main.onNavigationItemSelected(nav.getMenu().findItem(itemId));
        return nextStarted(main, expected);
    }

    /** A phone creates the manifest's providers at start, Robolectric does not; Picasso needs its own. */
    public static void startPicasso() {
        Robolectric.setupContentProvider(PicassoProvider.class);
    }

    /** The text of the newest Snackbar (MessageUtil's toasts) on the activity's window, or null. */
    public static String snackbar(Activity activity) {
        // Half a second of looper time lets a Snackbar posted by the last action be shown before
        // the view tree is searched.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        List<TextView> found = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), found);
        // The last match in depth-first order is taken as the newest.
        return found.isEmpty() ? null : found.get(found.size() - 1).getText().toString();
    }

    private static void collect(View view, List<TextView> found) {
        // Matched only by the design library's snackbar_text id, so any view with that id in the
        // window counts.
        if (view.getId() == android.support.design.R.id.snackbar_text) {
            found.add((TextView) view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), found);
            }
        }
    }
}
