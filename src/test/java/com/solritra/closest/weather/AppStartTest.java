/*
 * Robolectric tests of the app's start: the splash screen hands off to MainActivity with its
 * three-page pager, and special-day dialogs appear on successive starts until each message's show
 * count is used up. Every test first starts TestServer and makes AsyncTask work run inline on the
 * calling thread, so by the time the paused main looper is idled, any loads have finished and
 * their results are on screen.
 */
package com.solritra.closest.weather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;

import androidx.viewpager.widget.ViewPager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Before
    public void setUp() throws Exception {
        TestServer.start();
        // Runnable::run executes each task at once instead of on a background pool, so the
        // assertions never race a load.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    @Test
    public void splashOpensMainActivity() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // The main looper is paused, so nothing the splash posts runs until time is advanced;
        // moving the clock 3 s lets a start it delays within that span fire.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // Building MainActivity from the splash's own intent starts it with whatever extras the
        // splash passed.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        // The pager holds the three pages: current, daily and hourly.
        ViewPager pager = main.findViewById(R.id.ana_view_pager);
        assertEquals(3, pager.getAdapter().getCount());
        assertNotNull(main.findViewById(R.id.anlik_linear));
        assertNotNull(main.findViewById(R.id.tahmin_liste));
        assertNotNull(main.findViewById(R.id.st_tahmin_liste));
    }

    @Test
    public void specialDayMessageShowsUpToItsShowCount() {
        // The stub's days with a start message: "Dünya Meteoroloji Günü" (today, up to 3 times) and
        // "Tahmin Haftası" (no dates, up to 2 times); one message a start.
        Map<String, Integer> shown = new HashMap<>();
        // The show counts add up to 3 + 2 = 5, so starts 0 to 4 each expect one dialog and start 5
        // expects none.
        for (int i = 0; i < 6; i++) {
            // Clearing the shadow's record stops a dialog from an earlier start from being read as
            // this start's dialog.
            ShadowAlertDialog.reset();
            Robolectric.buildActivity(MainActivity.class).setup();
            shadowOf(Looper.getMainLooper()).idle();
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            if (i == 5) {
                assertNull(dialog);
            } else {
                assertTrue(dialog.isShowing());
                // Titles are tallied per start, so the totals show how often each message
                // appeared.
                shown.merge(shadowOf(dialog).getTitle().toString(), 1, Integer::sum);
            }
        }
        Map<String, Integer> expected = new HashMap<>();
        expected.put("Dünya Meteoroloji Günü", 3);
        expected.put("Tahmin Haftası", 2);
        // Comparing whole maps also proves that no other title was ever shown.
        assertEquals(expected, shown);
    }
}
