/*
 * Keeps the weather notification bar refreshed. setAlarm schedules a broadcast to this receiver.
 * onReceive holds a wake lock, clears the stored icon id after a reboot and, if the bar setting is
 * on (default on), calls refreshBar. refreshBar builds the bar's RemoteViews from the last saved
 * place and coordinates, with refresh disabled and wired to the same broadcast, and hands them to
 * WeatherNotificationHelper.
 */
package com.solritra.closest.weather;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.PowerManager;
import android.widget.RemoteViews;

import java.util.Calendar;

public class NotifBarAlarmBroadcastReceiver extends BroadcastReceiver {

    /**
     * Sets the alarm that WeatherNotificationHelper re-sets after each refresh (this receiver's
     * intent, request code 0, so either replaces the other). With delayed false it fires now, so
     * the bar shows at once (Ayarlar, when the bar is switched on); with true it waits the 6 hours
     * that follow a good update.
     */
    public static void setAlarm(Context context, boolean delayed) {
        AlarmManager alrm = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(context, NotifBarAlarmBroadcastReceiver.class);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        // Cancels any pending alarm for the same intent first, so only the new time remains.
        alrm.cancel(pendingIntent);

        // 21600 * 1000 is computed in int as 21,600,000 ms, which fits, and is then added to the
        // current wall-clock time.
        long at = Calendar.getInstance().getTimeInMillis() + (delayed ? 21600 * 1000 : 0);
        // Uses exact idle-allowed alarms from API 23 so the bar still refreshes in Doze, exact
        // alarms from API 19, where set became inexact, and plain set below that; RTC_WAKEUP wakes
        // the device at that wall-clock time.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            alrm.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, at, pendingIntent);
        else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
            alrm.setExact(AlarmManager.RTC_WAKEUP, at, pendingIntent);
        else
            alrm.set(AlarmManager.RTC_WAKEUP, at, pendingIntent);
    }

    public static void refreshBar(Context context, boolean isOnNotification) {
        SharedPreferences sharedPref = context.getSharedPreferences("MainActivity", Context.MODE_PRIVATE);
        String placeName = sharedPref.getString(context.getString(R.string.son_yer), "");
        String coordinates = sharedPref.getString(context.getString(R.string.son_yer_zmw), "");
        RemoteViews remoteView = new RemoteViews(context.getPackageName(), R.layout.notification_bar_layout);

        //disable refresh
        {
            // The refresh button starts disabled; its click sends the same broadcast as the alarm
            // (same class, request code 0), so a tap runs onReceive again.
            remoteView.setBoolean(R.id.notifybar_yenile_btn, "setEnabled", false);
            Intent refreshIntent = new Intent(context, NotifBarAlarmBroadcastReceiver.class);
            final PendingIntent refreshPendingIntent = PendingIntent.getBroadcast(context, 0, refreshIntent, 0);
            remoteView.setOnClickPendingIntent(R.id.notifybar_yenile_btn, refreshPendingIntent);
        }

        new WeatherNotificationHelper().refreshNotification(context,remoteView,placeName,coordinates,false);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        PowerManager.WakeLock wakeLock = null;
        try {
            PowerManager pm=(PowerManager) context.getSystemService(Context.POWER_SERVICE);
            // A partial wake lock keeps the CPU on while the refresh starts; the finally block
            // releases it even when something throws.
            wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,
                    "wakelock:myNotiftag1");
            wakeLock.acquire();

            if (intent != null) {
                String intentAction = intent.getAction();
                if (intentAction != null && !intentAction.isEmpty()) {
                    if (intentAction.equals(Intent.ACTION_BOOT_COMPLETED)) // reset the stored value after boot
                    {
                        try {
                            // After boot, the stored icon id is set to 0 in the helper's own
                            // preferences; commit writes it synchronously before the refresh
                            // below.
                            SharedPreferences taskPrefs = context.getSharedPreferences(WeatherNotificationHelper.taskKey, Context.MODE_PRIVATE);
                            SharedPreferences.Editor editor = taskPrefs.edit();
                            editor.putInt(WeatherNotificationHelper.iconIdKey, 0);
                            editor.commit();
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                }
            }

            final SharedPreferences sharedPrefForValues = context.getSharedPreferences(Ayarlar.getPrefsName(), Context.MODE_PRIVATE);
            // The bar counts as on when the user never set the option.
            boolean isOnNotifi = sharedPrefForValues.getBoolean(Ayarlar.getNotifBarKey(), true);
            if (isOnNotifi) {
                refreshBar(context, true);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (wakeLock != null && wakeLock.isHeld())
                wakeLock.release();
        }
    }

}
