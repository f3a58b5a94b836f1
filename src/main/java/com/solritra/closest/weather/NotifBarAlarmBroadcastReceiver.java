package com.solritra.closest.weather;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.PowerManager;
import android.widget.RemoteViews;

public class NotifBarAlarmBroadcastReceiver extends BroadcastReceiver {

    public static void refreshBar(Context context, boolean isOnNotification) {
        SharedPreferences sharedPref = context.getSharedPreferences("MainActivity", 0);
        String placeName = sharedPref.getString(context.getString(R.string.son_yer), "");
        String zmw = sharedPref.getString(context.getString(R.string.son_yer_zmw), "");
        RemoteViews remoteView = new RemoteViews(context.getPackageName(), R.layout.notification_bar_layout);

        //disable refresh
        {
            remoteView.setBoolean(R.id.notifybar_yenile_btn, "setEnabled", false);
            Intent refreshIntent = new Intent(context, NotifBarAlarmBroadcastReceiver.class);
            final PendingIntent refreshPendingIntent = PendingIntent.getBroadcast(context, 0, refreshIntent, 0);
            remoteView.setOnClickPendingIntent(R.id.notifybar_yenile_btn, refreshPendingIntent);
        }

        WeatherNotificationHelper weatherNotificationHelper = new WeatherNotificationHelper();
        weatherNotificationHelper.refreshNotification(context,remoteView,placeName,zmw,false);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            PowerManager pm=(PowerManager) context.getSystemService(Context.POWER_SERVICE);
            PowerManager.WakeLock wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,
                    "wakelock:myNotiftag1");
            wakeLock.acquire();

            if (intent != null) {
                String intentAction = intent.getAction();
                if (intentAction != null && !intentAction.isEmpty()) {
                    if (intentAction.equals(Intent.ACTION_BOOT_COMPLETED)) // reset the stored value after boot
                    {
                        try {
                            SharedPreferences sharedPrefs2 = context.getSharedPreferences(WeatherNotificationHelper.taskPrefsName, 0);
                            SharedPreferences.Editor sEdit2 = sharedPrefs2.edit();
                            sEdit2.putInt(WeatherNotificationHelper.iconIdKey, 0);
                            sEdit2.commit();
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                }
            }

            final SharedPreferences sharedPrefForValues = context.getSharedPreferences(Ayarlar.getPrefsName(), 0);
            boolean isOnNotifi = sharedPrefForValues.getBoolean(Ayarlar.getNotifBarKey(), true);
            if (isOnNotifi) {
                refreshBar(context, true);
            }

            wakeLock.release();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
