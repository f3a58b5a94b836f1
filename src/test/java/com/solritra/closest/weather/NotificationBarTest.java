/*
 * Delivers intents straight to NotifBarAlarmBroadcastReceiver, then inspects the notification it
 * posts and the alarm it schedules. Two sets of preferences decide the outcome: the bar switch
 * under Ayarlar's prefs name, and the place kept in MainActivity's preferences. The posted
 * RemoteViews are inflated into a FrameLayout so their text can be read. The small icon must match
 * the derece_ drawable for the shown temperature, and the receiver's next alarm must fall within a
 * minute of the expected delay. One test alters WeatherService's private weatherData and
 * lastFetchTime and restores them in finally.
 */
package com.solritra.closest.weather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.util.ReflectionHelpers;

import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class NotificationBarTest {

    /**
     * The Robolectric application, used for every preference, notification and alarm lookup.
     */
    private Application context;

    @Before
    public void setUp() throws Exception {
        TestServer.start();
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        context = RuntimeEnvironment.getApplication();
        // The bar is on before every test; a test that needs it off turns it off itself.
        setBar(true);
    }

    @Test
    public void alarmPostsOngoingForecastAndSetsNextRefresh() throws Exception {
        savePlace("Eskişehir", "39.7767,30.5206;");
        Notification n = deliver(null);
        // FLAG_ONGOING_EVENT marks a notification that the user cannot swipe away.
        assertTrue((n.flags & Notification.FLAG_ONGOING_EVENT) != 0);
        View v = content(n);
        assertEquals("Eskişehir", text(v, R.id.notifbar_text_yer));
        String shown = text(v, R.id.notifbar_text_sicaklik);
        // Drops the trailing degree sign before parsing: 72° gives 72.
        int degree = Integer.parseInt(shown.substring(0, shown.length() - 1));
        // The shown value may differ from WidgetsTest.stubTempF for the same coordinates by one
        // degree.
        assertTrue(shown, shown.endsWith("°") && Math.abs(degree - WidgetsTest.stubTempF("39.7767,30.5206")) <= 1);
        // Negative values use the derece_e prefix with the absolute value: -5 looks up derece_e5,
        // and 12 looks up derece_12. getIdentifier returns 0 when no such drawable exists.
        int icon = context.getResources().getIdentifier(degree < 0 ? "derece_e" + -degree : "derece_" + degree, "drawable", context.getPackageName());
        assertTrue(icon != 0);
        assertEquals(icon, n.getSmallIcon().getResId());
        assertTrue(text(v, R.id.notifybar_son_guncelleme).startsWith("En Yakın Hava - Güncelleme: "));
        // 21600 seconds is six hours.
        assertNextRefreshIn(21600);
    }

    @Test
    public void barOffPostsNothingAndMissingPlaceIsShown() throws Exception {
        savePlace("Eskişehir", "39.7767,30.5206;");
        setBar(false);
        // Delivered by hand rather than through deliver, which asserts that a notification was
        // posted.
        new NotifBarAlarmBroadcastReceiver().onReceive(context, new Intent(context, NotifBarAlarmBroadcastReceiver.class));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, shadowOf(notifications()).size());
        // With the bar off, no refresh alarm is scheduled either.
        assertNull(refreshAlarm());

        setBar(true);
        // Clearing MainActivity's preferences removes the kept place.
        context.getSharedPreferences("MainActivity", 0).edit().clear().commit();
        Notification n = deliver(null);
        assertEquals("Şehir bilgisi eksik. Uygulamadan bir şehir seçin.", text(content(n), R.id.notifybar_son_guncelleme));
        assertEquals(R.drawable.uyari_icon, n.getSmallIcon().getResId());
        // Without a place the next try comes after 360 seconds, which is six minutes.
        assertNextRefreshIn(360);
    }

    @Test
    public void failedUpdatesKeepLastIconUntilBootResetsIt() throws Exception {
        savePlace("Diyarbakır", "37.9144,40.2306;");
        // A successful update with a temperature icon, kept here for comparison.
        int lastIcon = deliver(null).getSmallIcon().getResId();
        assertTrue(lastIcon != R.drawable.uyari_icon);

        // Saved so the finally can restore WeatherService's state for other tests.
        Object data = ReflectionHelpers.getStaticField(WeatherService.class, "weatherData");
        Object fetched = ReflectionHelpers.getStaticField(WeatherService.class, "lastFetchTime");
        String host = System.getProperty("weather.stub.host");
        try {
            System.setProperty("weather.stub.host", "127.0.0.1:1");
            // no data kept and the server unreachable (the bar has no network check of its own)
            ReflectionHelpers.setStaticField(WeatherService.class, "weatherData", null);
            Notification n = deliver(null);
            assertEquals("Güncellenemedi", text(content(n), R.id.notifybar_son_guncelleme));
            // The failed update keeps the previous temperature icon.
            assertEquals(lastIcon, n.getSmallIcon().getResId());
            assertNextRefreshIn(360);

            // data older than an hour after a reboot: the kept icon was reset, the bar is posted again
            ReflectionHelpers.setStaticField(WeatherService.class, "weatherData", data);
            // 2 * 3600 * 1000L is 7,200,000 ms, which puts the fetch time two hours in the past.
            ReflectionHelpers.setStaticField(WeatherService.class, "lastFetchTime", new Date(System.currentTimeMillis() - 2 * 3600 * 1000L));
            n = deliver(Intent.ACTION_BOOT_COMPLETED);
            View v = content(n);
            assertEquals("Güncellenemedi", text(v, R.id.notifybar_son_guncelleme));
            // After the reboot the place text is empty.
            assertEquals("", text(v, R.id.notifbar_text_yer));
            assertEquals(R.drawable.uyari_icon, n.getSmallIcon().getResId());
            assertNextRefreshIn(360);
        } finally {
            System.setProperty("weather.stub.host", host);
            ReflectionHelpers.setStaticField(WeatherService.class, "weatherData", data);
            ReflectionHelpers.setStaticField(WeatherService.class, "lastFetchTime", fetched);
        }
    }

    // helpers ###########################################################################################

    private void savePlace(String name, String coordinates) {
        context.getSharedPreferences("MainActivity", 0).edit()
                .putString("son_yer", name).putString("son_yer_zmw", coordinates).commit();
    }

    private void setBar(boolean on) {
        context.getSharedPreferences(Ayarlar.getPrefsName(), 0).edit().putBoolean(Ayarlar.getNotifBarKey(), on).commit();
    }

    private NotificationManager notifications() {
        return (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /** The receiver gets the alarm's intent (or the boot broadcast) and the bar is posted. */
    private Notification deliver(String action) {
        // null means the alarm's explicit intent to the receiver; any other value is sent as a
        // bare action intent.
        Intent intent = action == null ? new Intent(context, NotifBarAlarmBroadcastReceiver.class) : new Intent(action);
        new NotifBarAlarmBroadcastReceiver().onReceive(context, intent);
        shadowOf(Looper.getMainLooper()).idle();
        // The notification is found by WeatherNotificationHelper.notificationId, and assertNotNull
        // fails the test when nothing was posted.
        Notification n = shadowOf(notifications()).getNotification(WeatherNotificationHelper.notificationId);
        assertNotNull(n);
        return n;
    }

    private View content(Notification n) {
        // apply inflates the RemoteViews into real views so their text can be read.
        return n.contentView.apply(context, new FrameLayout(context));
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    private ShadowAlarmManager.ScheduledAlarm refreshAlarm() {
        ShadowAlarmManager alarms = shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));
        for (ShadowAlarmManager.ScheduledAlarm a : alarms.getScheduledAlarms()) {
            // The saved intent behind each alarm's PendingIntent names its target; alarms for
            // other components are skipped.
            Intent i = shadowOf(a.operation).getSavedIntent();
            // Intents without a component are skipped before their class name would be read.
            if (i.getComponent() != null && NotifBarAlarmBroadcastReceiver.class.getName().equals(i.getComponent().getClassName())) return a;
        }
        return null;
    }

    private void assertNextRefreshIn(long seconds) {
        ShadowAlarmManager.ScheduledAlarm a = refreshAlarm();
        assertNotNull(a);
        // Milliseconds from now until the alarm's trigger time.
        long in = a.triggerAtTime - System.currentTimeMillis();
        // Allows 60,000 ms either side of the expected delay to cover the time between scheduling
        // and this check. For example, 360 seconds expects about 360,000 ms.
        assertTrue(in + " ms", Math.abs(in - seconds * 1000) < 60000);
    }
}
