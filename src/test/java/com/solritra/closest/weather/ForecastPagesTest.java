/*
 * Loads Istanbul's weather into MainActivity and checks the daily and hourly pages in its
 * ViewPager. Row counts are tied to WeatherApp.getPurchaseLevel: one daily row per day, and 24
 * hourly rows per day less the hours already past. The current hour is taken from the local time
 * in WeatherService's private weatherData. A daily tap must switch to the hourly page scrolled to
 * that day's midnight. Pages detached and attached again must show the same loaded rows.
 */
package com.solritra.closest.weather;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Locale;

/** The daily page with its special-day notes and its tap to the hourly page; the hourly page. */
@RunWith(RobolectricTestRunner.class)
public class ForecastPagesTest {

    /**
     * The place's zone, used to line up this machine's date with the place's date.
     */
    private static final ZoneId ISTANBUL_ZONE = ZoneId.of("Europe/Istanbul");

    @Before
    public void setUp() throws Exception {
        TestServer.start();
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    /** Starts MainActivity with Istanbul kept as the last place, so its weather loads. */
    private static MainActivity startInIstanbul() {
        RuntimeEnvironment.getApplication().getSharedPreferences("MainActivity", Context.MODE_PRIVATE).edit()
                .putString("son_yer", "İstanbul").putString("son_yer_zmw", "41.0082,28.9784;").commit();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    /** The place's hour in the loaded answer (its local time). */
    private static int loadedHour() {
        JSONObject data = ReflectionHelpers.getStaticField(WeatherService.class, "weatherData");
        // substring(11, 13) takes the two hour digits when localtime has the yyyy-MM-dd HH:mm
        // layout.
        return Integer.parseInt(data.optJSONArray("time_zone").optJSONObject(0).optString("localtime").substring(11, 13));
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void dailyRowsCarrySpecialDaysAndATapOpensThatDaysHours() {
        MainActivity main = startInIstanbul();
        ListView daily = main.findViewById(R.id.tahmin_liste);
        // The daily list has exactly getPurchaseLevel rows.
        assertEquals(WeatherApp.getPurchaseLevel(main), daily.getAdapter().getCount());

        // "Bahar Şenliği" is the stub's special day two days from (this machine's) today.
        int bahar = 2 - (int) ChronoUnit.DAYS.between(LocalDate.now(), LocalDate.now(ISTANBUL_ZONE));
        for (int i = 0; i < daily.getAdapter().getCount(); i++) {
            String title = text(daily.getAdapter().getView(i, null, daily), R.id.text_tahminler_baslik);
            // Only that row's title ends with the note on its own line; every other title must
            // not.
            assertEquals(title, i == bahar, title.endsWith("\nBahar Şenliği"));
        }

        daily.performItemClick(null, 2, 2);
        // idleFor advances the paused clock by one second. Tasks the tap posted with a delay also
        // run, not only those already due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        ViewPager pager = main.findViewById(R.id.ana_view_pager);
        assertEquals(ServiceConfig.PAGE_HOURLY, pager.getCurrentItem());
        // The hourly list starts at day 2's first hour: row 2 * 24 - the first row's hour.
        ListView hourly = main.findViewById(R.id.st_tahmin_liste);
        // Hourly rows begin at the current hour, so day 2's midnight lies 48 rows in, minus the
        // hours already gone. At hour 14 that is row 34.
        int row = 2 * 24 - loadedHour();
        // The first visible position shows the list was scrolled to that row, not merely filled.
        assertEquals(row, hourly.getFirstVisiblePosition());
        assertEquals("00:00", text(hourly.getAdapter().getView(row, null, hourly), R.id.st_satir_saat_text));
    }

    @Test
    public void hourlyRowsRunFromThePlacesCurrentHour() {
        MainActivity main = startInIstanbul();
        ListView hourly = main.findViewById(R.id.st_tahmin_liste);
        int hour = loadedHour();
        // Rows run from the current hour to the end of the last day. With 3 days at hour 14, that
        // is 72 - 14 = 58 rows.
        assertEquals(WeatherApp.getPurchaseLevel(main) * 24 - hour, hourly.getAdapter().getCount());
        View first = hourly.getAdapter().getView(0, null, hourly);
        // Locale.US keeps the formatted digits ASCII whatever the default locale is.
        assertEquals(String.format(Locale.US, "%02d:00", hour), text(first, R.id.st_satir_saat_text));
    }

    @Test
    public void pagesMadeAgainShowTheLoadedRows() {
        MainActivity main = startInIstanbul();
        // The pager detaches a page it leaves and attaches it again, with a new view.
        FragmentManager fragments = main.getSupportFragmentManager();
        // A copy is iterated because detaching removes a fragment from the manager's list while
        // the loop runs.
        for (Fragment page : new ArrayList<>(fragments.getFragments())) {
            // commitNow applies each step at once, so each page's view is destroyed and built
            // again before the next page is handled.
            fragments.beginTransaction().detach(page).commitNow();
            fragments.beginTransaction().attach(page).commitNow();
        }
        ListView daily = main.findViewById(R.id.tahmin_liste);
        // The rebuilt views show the same counts as after the load.
        assertEquals(WeatherApp.getPurchaseLevel(main), daily.getAdapter().getCount());
        ListView hourly = main.findViewById(R.id.st_tahmin_liste);
        assertEquals(WeatherApp.getPurchaseLevel(main) * 24 - loadedHour(), hourly.getAdapter().getCount());
    }
}
