/*
 * Launches the app from its splash activity against the local stub server and waits until the
 * splash starts the login activity. It then builds that activity from the very same intent and
 * writes a 480 by 800 PNG of its window. The native graphics mode is what lets the drawing produce
 * real pixels in the bitmap.
 */
package br.com.jalmetra.euridessale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start: Robolectric is the host that launches the manifest's launcher activity, as a phone
 * does; the splash hands over to the login screen, whose picture is saved under target/screens.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest {

    @Test
    public void launcherShowsTheLoginScreen() throws Exception {
        StubServer.start();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();

        Intent next = null;
        // Polls at most 100 times with 100 ms sleeps, about ten seconds in all, idling the main
        // looper each round so the splash's posted work runs; the loop stops as soon as a started
        // intent appears.
        for (int i = 0; i < 100 && next == null; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
            next = shadowOf(splash).getNextStartedActivity();
        }
        assertNotNull("the splash started nothing", next);
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());

        // Building from the captured intent passes on whatever extras the splash put into it.
        Activity login = Robolectric.buildActivity(LoginActivity.class, next).setup().get();
        File png = save(login, new File("target/screens/login.png"));
        System.out.println("Login screen saved to " + png.getAbsolutePath());
    }

    static File save(Activity activity, File file) throws Exception {
        View root = activity.getWindow().getDecorView();
        // Fixes the window's size to exactly that of the bitmap, so the whole layout lands on the
        // 480 by 800 picture.
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // Creates target/screens when missing; PNG is lossless, so the quality argument of 100 has
        // no effect.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }
}
