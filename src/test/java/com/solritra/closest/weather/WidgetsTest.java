/*
 * Drives the three home-screen widget providers through Robolectric's widget manager, with weather
 * requests answered by the local test server. A test saves a place to the "MainActivity"
 * preferences, creates a widget, idles the main looper so the provider's update runs, and reads
 * the host view. AsyncTasks run inline, so one idle finishes the fetch and its result. refresh
 * taps a widget's button and hands the recorded broadcast to the provider, since nothing delivers
 * it here. Expected temperatures are asked of the test server directly and compared in °F.
 */
package com.solritra.closest.weather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.RemoteViews;
import android.widget.TextClock;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.util.ReflectionHelpers;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Scanner;

/**
 * The shadow class below replaces Robolectric's AppWidgetManager shadow for every test in this
 * class.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = WidgetsTest.ShadowProviderUpdates.class)
public class WidgetsTest {

    /**
     * An update by provider (AlarmManagerBroadcastReceiver's) reaches its bound widgets, and a
     * partial update changes the shown views, as on a device.
     */
    @Implements(AppWidgetManager.class)
    public static class ShadowProviderUpdates extends ShadowAppWidgetManager {
        @Implementation
        protected void updateAppWidget(ComponentName provider, RemoteViews views) {
            // Fans the provider-wide update out to every widget id bound to that provider, so the
            // views read by id show it.
            updateAppWidget(getAppWidgetIds(provider), views);
        }

        @Implementation
        protected void partiallyUpdateAppWidget(int appWidgetId, RemoteViews views) {
            // Reapplies the changes onto the existing host view instead of replacing it, so values
            // set earlier stay, as on a device.
            views.reapply(RuntimeEnvironment.getApplication(), getViewFor(appWidgetId));
        }
    }

    private Application context;
    private ShadowAppWidgetManager widgets;

    @Before
    public void setUp() throws Exception {
        TestServer.start();
        // Background work of every AsyncTask runs on the calling thread, so idling the looper
        // completes fetch and UI update together.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        context = RuntimeEnvironment.getApplication();
        widgets = shadowOf(AppWidgetManager.getInstance(context));
        // a fresh host view per update, so that the grids' remote adapters bind as on a launcher
        widgets.setAlwaysRecreateViewsDuringUpdate(true);
    }

    @Test
    public void havaWidgetShowsPlaceAndRefreshes() throws Exception {
        // Coordinates are stored in the same "lat,lon;" form the weather requests use.
        savePlace("Ankara", "39.9334,32.8597;");
        int id = widgets.createWidget(HavaWidget.class, R.layout.hava_widget);
        View v = idleView(id);
        assertEquals("Ankara", text(v, R.id.widget_text_yer));
        // Checked against what the test server gives for these coordinates now, not a fixed
        // number.
        assertPlaceTemp("39.9334,32.8597", text(v, R.id.widget_text_sicaklik));
        assertTrue(text(v, R.id.widget_text_bilgi).startsWith("Son güncelleme: "));

        savePlace("Bursa", "40.1885,29.0610;");
        // The new place is saved first, so this passes only if the provider reads the preferences
        // again on every tap.
        v = refresh(id, v, R.id.widget_yenile_btn);
        assertEquals("Bursa", text(v, R.id.widget_text_yer));
        assertPlaceTemp("40.1885,29.0610", text(v, R.id.widget_text_sicaklik));
        // The button must be usable again once the refresh has finished.
        assertTrue(v.findViewById(R.id.widget_yenile_btn).isEnabled());
    }

    @Test
    public void widgetHavaTahminiShowsPlaceGridAndRefreshes() throws Exception {
        savePlace("İzmir", "38.4237,27.1428;");
        int id = widgets.createWidget(WidgetHavaTahmini.class, R.layout.widget_hava_tahmini);
        View v = idleView(id);
        assertEquals("İzmir", text(v, R.id.widget_ht_text_yer));
        assertPlaceTemp("38.4237,27.1428", text(v, R.id.widget_ht_text_sicaklik));
        assertGrid(v, R.id.widget_ht_tahmin_grid, R.id.widget_ht_tahmin_zaman_text, R.id.widget_ht_tahmin_sicaklik_text);

        savePlace("Konya", "37.8746,32.4932;");
        v = refresh(id, v, R.id.widget_ht_yenile_btn);
        assertEquals("Konya", text(v, R.id.widget_ht_text_yer));
        assertPlaceTemp("37.8746,32.4932", text(v, R.id.widget_ht_text_sicaklik));
        assertTrue(text(v, R.id.widget_ht_text_bilgi).startsWith("Son güncelleme: "));
    }

    @Test
    public void widget4x3ShowsPlaceGridRefreshesAndKeepsClock() throws Exception {
        savePlace("Kayseri", "38.7312,35.4787;");
        int id = widgets.createWidget(Widget4x3.class, R.layout.widget4x3);
        View v = idleView(id);
        assertEquals("Kayseri", text(v, R.id.widget4x3_text_yer));
        assertPlaceTemp("38.7312,35.4787", text(v, R.id.widget4x3_text_sicaklik));
        assertGrid(v, R.id.widget4x3_tahmin_grid, R.id.widget4x3_tahmin_zaman_text, R.id.widget4x3_tahmin_sicaklik_text);

        savePlace("Samsun", "41.2867,36.3300;");
        v = refresh(id, v, R.id.widget4x3_yenile_btn);
        assertEquals("Samsun", text(v, R.id.widget4x3_text_yer));
        assertPlaceTemp("41.2867,36.3300", text(v, R.id.widget4x3_text_sicaklik));

        // the clock keeps itself from API 17 on; the minute alarm's receiver writes the time below it
        assertTrue(widgets.getViewFor(id).findViewById(R.id.widget4x3_saat_text) instanceof TextClock);
        // Replaces the widget with a bare layout, so the time and date read below can only come
        // from the receiver's update.
        AppWidgetManager.getInstance(context).updateAppWidget(id, new RemoteViews(context.getPackageName(), R.layout.widget4x3));
        // Taken before and after the receive, so a minute change during the call still passes.
        String before = new SimpleDateFormat("HH:mm", Locale.getDefault()).format(new Date());
        new AlarmManagerBroadcastReceiver().onReceive(context, new Intent(context, AlarmManagerBroadcastReceiver.class));
        String after = new SimpleDateFormat("HH:mm", Locale.getDefault()).format(new Date());
        String shown = text(widgets.getViewFor(id), R.id.widget4x3_saat_text);
        assertTrue(shown, shown.equals(before) || shown.equals(after));
        // The full date in the default locale, e.g. day, month name, year and weekday.
        assertEquals(new SimpleDateFormat("d MMMM yyyy EEEE", Locale.getDefault()).format(new Date()),
                text(widgets.getViewFor(id), R.id.widget4x3_tarih_text));
    }

    @Test
    public void widgetsWithoutPlaceAskForOne() throws Exception {
        // With no saved place, every widget must ask for one instead of fetching.
        context.getSharedPreferences("MainActivity", 0).edit().clear().commit();
        // Each row holds a widget id, its info text id and its refresh button id.
        int[][] w = {
                {widgets.createWidget(HavaWidget.class, R.layout.hava_widget), R.id.widget_text_bilgi, R.id.widget_yenile_btn},
                {widgets.createWidget(WidgetHavaTahmini.class, R.layout.widget_hava_tahmini), R.id.widget_ht_text_bilgi, R.id.widget_ht_yenile_btn},
                {widgets.createWidget(Widget4x3.class, R.layout.widget4x3), R.id.widget4x3_text_bilgi, R.id.widget4x3_yenile_btn}};
        for (int[] x : w) {
            View v = idleView(x[0]);
            assertEquals("Şehir bilgisi eksik", text(v, x[1]));
            v = refresh(x[0], v, x[2]);
            assertEquals("Şehir bilgisi eksik", text(v, x[1]));
            // The refresh button still answers.
            refresh(x[0], v, x[2]);
        }
    }

    @Test
    public void widgetsWithoutDataShowUpdateError() throws Exception {
        // no data kept yet and the weather server unreachable (the widgets have no network check of their own)
        Object kept = ReflectionHelpers.getStaticField(WeatherService.class, "weatherData");
        // Requests go to the host in this property. The old value is kept so that finally can
        // restore it, together with the kept data.
        String host = System.getProperty("weather.stub.host");
        try {
            // With no data held, the widgets have nothing to fall back on and must show the error.
            ReflectionHelpers.setStaticField(WeatherService.class, "weatherData", null);
            // Points requests at a loopback port where fetches fail.
            System.setProperty("weather.stub.host", "127.0.0.1:1");
            savePlace("Trabzon", "41.0027,39.7168;");
            int[][] w = {
                    {widgets.createWidget(HavaWidget.class, R.layout.hava_widget), R.id.widget_text_bilgi, R.id.widget_text_yer},
                    {widgets.createWidget(WidgetHavaTahmini.class, R.layout.widget_hava_tahmini), R.id.widget_ht_text_bilgi, R.id.widget_ht_text_yer},
                    {widgets.createWidget(Widget4x3.class, R.layout.widget4x3), R.id.widget4x3_text_bilgi, R.id.widget4x3_text_yer}};
            for (int[] x : w) {
                View v = idleView(x[0]);
                assertEquals("Güncelleme hatası", text(v, x[1]));
                // No place name is shown when the update failed.
                assertEquals("", text(v, x[2]));
            }
        } finally {
            System.setProperty("weather.stub.host", host);
            ReflectionHelpers.setStaticField(WeatherService.class, "weatherData", kept);
        }
    }

    // helpers ###########################################################################################

    private void savePlace(String name, String coordinates) {
        // commit writes synchronously, so the provider reads the new place on its next update.
        context.getSharedPreferences("MainActivity", 0).edit()
                .putString("son_yer", name).putString("son_yer_zmw", coordinates).commit();
    }

    private View idleView(int id) {
        // Runs every task queued on the main looper, including the posted widget updates, before
        // the view is read.
        shadowOf(Looper.getMainLooper()).idle();
        return widgets.getViewFor(id);
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /** Taps the refresh button and hands its broadcast to the widget's provider, as the host does. */
    private View refresh(int id, View v, int buttonId) {
        // Counted first, so exactly one new broadcast must come from the click.
        int sent = shadowOf(context).getBroadcastIntents().size();
        // The click only records the button's broadcast; it is handed to the provider by hand
        // below.
        v.findViewById(buttonId).performClick();
        List<Intent> broadcasts = shadowOf(context).getBroadcastIntents();
        assertEquals(sent + 1, broadcasts.size());
        Intent tap = broadcasts.get(sent);
        AppWidgetProvider provider = widgets.getAppWidgetProviderFor(id);
        // The broadcast must name the widget's own provider class as its target.
        assertEquals(provider.getClass().getName(), tap.getComponent().getClassName());
        provider.onReceive(context, tap);
        return idleView(id);
    }

    /** The widget shows the current temperature the weather server gives for these coordinates (°F, en-US). */
    private static void assertPlaceTemp(String latLon, String shown) throws Exception {
        assertTrue(shown, shown.endsWith(" °F"));
        int expected = stubTempF(latLon);
        // Allows one degree of difference: "68 °F" passes against an expected 69, but not against
        // 70.
        assertTrue(shown + " vs " + expected, Math.abs(Integer.parseInt(shown.split(" ")[0]) - expected) <= 1);
    }

    /** The current temperature (°F, from its °C) the stub weather server computes for "lat,lon" now. */
    static int stubTempF(String latLon) throws Exception {
        HttpURLConnection c = (HttpURLConnection) ServiceConfig.url("https://api.worldweatheronline.com/premium/v1/weather.ashx"
                + "?key=stubwwo3f02da62ad077a28e3adee3fe4&format=json&num_of_days=0&q=" + latLon).openConnection();
        try (InputStream in = c.getInputStream()) {
            // The "\\A" delimiter makes the whole body one token.
            String body = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
            // Converted as the widgets show it: 20 °C gives round(68.0) = 68.
            return Math.round(new JSONObject(body).getJSONObject("data").getJSONArray("current_condition").getJSONObject(0).getInt("temp_C") * 1.8f + 32);
        }
    }

    /** The grid shows three days: WeatherService's first three forecasts. */
    private void assertGrid(View v, int gridId, int dayId, int tempId) {
        AdapterView<?> grid = v.findViewById(gridId);
        Adapter adapter = grid.getAdapter();
        assertNotNull(adapter);
        // Exactly three rows, even if WeatherService holds more days.
        assertEquals(3, adapter.getCount());
        List<ForecastItem> days = WeatherService.getDailyForecasts();
        for (int i = 0; i < 3; i++) {
            // Each row is built through the adapter, as the launcher would, and checked against
            // the same forecast index.
            View row = adapter.getView(i, null, grid);
            assertEquals(days.get(i).getTimeLabel(), text(row, dayId));
            // The int casts truncate, so a maximum of 71.6 is shown as 71.
            assertEquals((int) days.get(i).getMaxTemp() + " / " + (int) days.get(i).getMinTemp() + " °F", text(row, tempId));
        }
    }
}
