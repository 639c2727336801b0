/*
 * Checks Config.isUpdated against the stored sync date and default UF. Each check builds a new
 * Config on the same context, so the values must survive through storage rather than through one
 * instance. Two days old counts as updated and three does not. With BA, three still counts while
 * five does not.
 */
package br.com.jalmetra.euridessale;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v7.app.AppCompatActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Calendar;
import java.util.Date;

/**
 * Config.isUpdated, the check that sends the user to the sync when the data is too old.
 */
@RunWith(RobolectricTestRunner.class)
public class ConfigTest {

    @Test
    public void dataOlderThanTwoDaysIsStaleExceptFourDaysInBahia() {
        AppCompatActivity context = Robolectric.buildActivity(AppCompatActivity.class).get();
        Config config = new Config(context);
        // With no sync date stored, the data counts as not updated.
        assertFalse("never synced", config.isUpdated());

        config.setDateUpdated(daysAgo(2));
        assertTrue(new Config(context).isUpdated());
        config.setDateUpdated(daysAgo(3));
        assertFalse(new Config(context).isUpdated());

        // The UF stored by another instance counts on a fresh one
        new Config(context).setDefaultUF("BA");
        assertTrue(new Config(context).isUpdated());
        config.setDateUpdated(daysAgo(5));
        assertFalse(new Config(context).isUpdated());
    }

    private static Date daysAgo(int days) {
        Calendar calendar = Calendar.getInstance();
        // Going back whole calendar days keeps the time of day, so the age is an exact number of
        // days from now.
        calendar.add(Calendar.DAY_OF_MONTH, -days);
        return calendar.getTime();
    }
}
