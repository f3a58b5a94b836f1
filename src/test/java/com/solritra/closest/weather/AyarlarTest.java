/*
 * Robolectric tests that drive the Ayarlar screen as a user would and then check both what it
 * saved in its preferences and what that changed elsewhere. The changes checked are redrawn widget
 * backgrounds, how MainActivity starts (through CurrentLocationTest helpers), and the notification
 * bar's alarm and notification. setUp starts TestServer, runs AsyncTasks inline and opens the same
 * preferences file the screen writes. Widgets, permissions and location fixes are set up before
 * open(), so the screen finds them when it is created.
 */
package com.solritra.closest.weather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.app.Application;
import android.app.NotificationManager;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** Settings: widget transparency sliders, location tracking, notification bar on/off. */
@RunWith(RobolectricTestRunner.class)
public class AyarlarTest {

    private Application app;
    private Ayarlar ayarlar;
    private SharedPreferences prefs;

    @Before
    public void setUp() throws Exception {
        TestServer.start();
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        app = RuntimeEnvironment.getApplication();
        // The file named by Ayarlar.getPrefsName() is the one the screen writes, so reads here see
        // its saves.
        prefs = app.getSharedPreferences(Ayarlar.getPrefsName(), Context.MODE_PRIVATE);
    }

    private void open() {
        // Each call creates a new activity, so a second call reloads its state from the saved
        // preferences.
        ayarlar = Robolectric.buildActivity(Ayarlar.class).setup().get();
    }

    /** Drags the slider to percent and lets go, as a user's gesture does. */
    private void drag(int seekBarId, int percent) {
        SeekBar bar = ayarlar.findViewById(seekBarId);
        SeekBar.OnSeekBarChangeListener listener = shadowOf(bar).getOnSeekBarChangeListener();
        // setProgress alone fires only onProgressChanged; wrapping it in the start and stop calls
        // also runs any work the screen does on release.
        listener.onStartTrackingTouch(bar);
        bar.setProgress(percent);
        listener.onStopTrackingTouch(bar);
        // Idling runs anything the release posted to the main thread, such as the widget redraws.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static int backgroundAlpha(ShadowAppWidgetManager widgets, int widgetId, int viewId) {
        // Reads the 0–255 alpha of the widget view's background colour; this only works when that
        // background is a ColorDrawable.
        return Color.alpha(((ColorDrawable) widgets.getViewFor(widgetId).findViewById(viewId).getBackground()).getColor());
    }

    @Test
    public void slidersSavedAndWidgetsRedrawn() {
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
        int w4x1 = widgets.createWidget(HavaWidget.class, R.layout.hava_widget);
        int w4x2 = widgets.createWidget(WidgetHavaTahmini.class, R.layout.widget_hava_tahmini);
        int w4x3 = widgets.createWidget(Widget4x3.class, R.layout.widget4x3);
        open();
        // Stored 80 (the default opacity) shows as 20 % transparency.
        assertEquals(getString(R.string.mtn_actvty_ayar_4x1_widget_seffaflik) + " %20",
                ((TextView) ayarlar.findViewById(R.id.ayar_w4x1_text)).getText().toString());

        // The slider shows transparency and the store keeps opacity as 100 minus it: 30 → 70, 50 →
        // 50, 90 → 10.
        drag(R.id.ayar_w4x1_seekbar, 30);
        drag(R.id.ayar_w4x2_seekbar, 50);
        drag(R.id.ayar_w4x3_seekbar, 90);

        assertEquals(getString(R.string.mtn_actvty_ayar_4x1_widget_seffaflik) + " %30",
                ((TextView) ayarlar.findViewById(R.id.ayar_w4x1_text)).getText().toString());
        assertEquals(70, prefs.getInt("widget4x1_seffaf_seekbar", -1));
        assertEquals(50, prefs.getInt("widget4x2_seffaf_seekbar", -1));
        assertEquals(10, prefs.getInt("widget4x3_seffaf_seekbar", -1));
        // Alpha is opacity × 255 / 100 in integer arithmetic: 70 gives 17850 / 100 = 178, 50 gives
        // 127 and 10 gives 25.
        assertEquals(70 * 255 / 100, backgroundAlpha(widgets, w4x1, R.id.w_4x1));
        assertEquals(50 * 255 / 100, backgroundAlpha(widgets, w4x2, R.id.w_4x2));
        assertEquals(10 * 255 / 100, backgroundAlpha(widgets, w4x3, R.id.w_4x3));

        // Opening the screen again shows the saved values.
        open();
        // The stored opacity of 70 is shown again as 30 % transparency.
        assertEquals(30, ((SeekBar) ayarlar.findViewById(R.id.ayar_w4x1_seekbar)).getProgress());
    }

    @Test
    public void locationTrackingSwitchDecidesTheStart() {
        // No saved place; the device has the permission and a fix.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        CurrentLocationTest.fixAt(41.0082, 28.9784);

        open();
        Switch tracking = ayarlar.findViewById(R.id.ayar_konum_takibi_switch);
        // With nothing saved, tracking starts switched on.
        assertTrue(tracking.isChecked());
        tracking.performClick();
        // A default of true means reading false proves the click wrote the value.
        assertFalse(prefs.getBoolean(getString(R.string.ayarlar_konum_takip), true));
        // Off: the start loads no weather and sends the user to the search box.
        MainActivity main = CurrentLocationTest.start();
        // An empty temperature means no weather was loaded.
        assertEquals("", CurrentLocationTest.temperature(main));
        assertTrue(main.findViewById(R.id.ana_arama_text).isFocused());

        open();
        tracking = ayarlar.findViewById(R.id.ayar_konum_takibi_switch);
        assertFalse(tracking.isChecked());
        tracking.performClick();
        // A default of false means reading true proves the second click wrote the value.
        assertTrue(prefs.getBoolean(getString(R.string.ayarlar_konum_takip), false));
        // On: the start loads the fix's weather.
        assertFalse(CurrentLocationTest.temperature(CurrentLocationTest.start()).isEmpty());
    }

    @Test
    public void notificationBarSwitchedOffAndOn() {
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        open();
        Switch bar = ayarlar.findViewById(R.id.bildirim_switch);
        // The bar starts on, so the next two clicks switch it off and back on, and the turn-on
        // path runs in full.
        assertTrue(bar.isChecked());

        // On: the receiver's alarm is set for now; when it fires the bar is shown.
        bar.performClick();
        bar.performClick();
        assertTrue(prefs.getBoolean(Ayarlar.getNotifBarKey(), false));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        assertNotNull(alarm);
        assertEquals(NotifBarAlarmBroadcastReceiver.class.getName(),
                shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
        // A trigger time at or before now means the receiver is due at once.
        assertTrue(alarm.triggerAtTime <= System.currentTimeMillis());
        // Firing delivers the alarm's PendingIntent to the receiver, and idling lets it post the
        // notification.
        alarms.fireAlarm(alarm);
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(shadowOf(nm).getNotification(WeatherNotificationHelper.notificationId));

        // Off: the notification and the alarm go, the choice is saved.
        bar.performClick();
        assertFalse(prefs.getBoolean(Ayarlar.getNotifBarKey(), true));
        assertNull(shadowOf(nm).getNotification(WeatherNotificationHelper.notificationId));
        // A null here means the alarm was cancelled, not just never fired.
        assertNull(alarms.peekNextScheduledAlarm());
    }

    private String getString(int id) {
        return app.getString(id);
    }
}
