/*
 * Starts MainActivity with no keys held and checks that keys arrive from the local server and are
 * stored in MainActivity.weatherDb. The geocoder keys are expected right after start-up. The
 * weather keys are expected only after a suggestion is chosen, which starts a weather load.
 * AsyncTask work runs inline, so idling the main looper completes each step.
 */
package com.solritra.closest.weather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.AutoCompleteTextView;
import android.widget.ListPopupWindow;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;

/**
 * With no keys stored, the start fetches the DES-encrypted geocoder keys and a load the
 * weather keys from the app's service; both are stored and used for the suggestions and the weather.
 */
@RunWith(RobolectricTestRunner.class)
public class ServiceKeysTest {

    @Before
    public void setUp() throws Exception {
        TestServer.start();
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void keysLoadedFromServiceStoredAndUsed() {
        // The database is new; no keys are held from earlier tests either.
        WeatherService.setApiKeys(null);
        // cachedAccounts is a private static field, so it is reset by reflection.
        ReflectionHelpers.setStaticField(LocationFinder.class, "cachedAccounts", null);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        // After start-up, two geocoder keys are stored.
        assertEquals(2, MainActivity.weatherDb.getHereKeys().size());

        AutoCompleteTextView box = main.findViewById(R.id.ana_arama_text);
        // Typing part of a name makes the box ask for suggestions; exactly one comes back.
        box.setText("Kadik");
        idle();
        assertEquals(1, main.suggestionAdapter.getCount());
        // The drop-down is a private field of the box, read by reflection so its first item can be
        // clicked as a user would.
        ListPopupWindow popup = ReflectionHelpers.getField(box, "mPopup");
        assertTrue(popup.performItemClick(0));
        idle();
        // Both weather keys are stored, in this order.
        assertEquals(Arrays.asList("stubwwo3f02da62ad077a28e3adee3fe4", "stzizicxl0735ura38m2vd79178d9851x"),
                MainActivity.weatherDb.getWwoKeys());
        // A current temperature is shown, so the weather request succeeded with those keys.
        assertFalse(((TextView) main.findViewById(R.id.anlik_sicaklik_text)).getText().toString().isEmpty());
    }
}
